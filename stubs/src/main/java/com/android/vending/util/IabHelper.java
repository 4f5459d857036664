/*
 * Stand-in for the in-app billing helper, which talks to the Play Store app (not here): it
 * answers unpaid. Setup succeeds, the inventory holds no purchase, and the purchase flow, whose
 * answer comes back through handleActivityResult, ends without one. Only a test's own call to
 * ownPurchase or approveNextPurchase gives it a purchase.
 */
package com.android.vending.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	final Inventory inventory = new Inventory();
	int requestCode;
	String sku, payload;
	OnIabPurchaseFinishedListener purchaseListener;
	boolean approveNext;
	String approvedPayload;

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	public boolean isAsyncInProgress() {
		return purchaseListener != null;
	}

	/** Opens the store's purchase screen; its result reaches handleActivityResult under requestCode. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		this.sku = sku;
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		this.payload = payload;
		act.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku)
				.putExtra("DEVELOPER_PAYLOAD", payload), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != this.requestCode)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode == Activity.RESULT_OK && approveNext) {
			approveNext = false;
			Purchase purchase = new Purchase(sku, approvedPayload != null ? approvedPayload : payload);
			inventory.purchases.put(sku, purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed."), null);
		}
		return true;
	}

	/** Test hook: the inventory holds a purchase of sku. */
	public void ownPurchase(String sku, String payload) {
		inventory.purchases.put(sku, new Purchase(sku, payload));
	}

	/** Test hook: the next purchase flow goes through, with payload, or with the one sent when null. */
	public void approveNextPurchase(String payload) {
		approveNext = true;
		approvedPayload = payload;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}
}
