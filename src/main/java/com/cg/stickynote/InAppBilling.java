/*
 * Sells a single premium item through an in-app billing helper. init creates the helper and starts
 * its setup; an upgrade click queries the inventory, whose listener either turns on the pro
 * version when the item is owned or launches a purchase with a fresh payload. The purchase
 * listener accepts a result only when its payload matches the one sent, then turns on the pro
 * version. User messages go out as long toasts.
 */
package com.cg.stickynote;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.vending.util.IabHelper;
import com.android.vending.util.IabResult;
import com.android.vending.util.Inventory;
import com.android.vending.util.Purchase;

public class InAppBilling {
	public IabHelper mHelper;
	Context context;
	String TAG = "InAppBilling";
	static final String SKU_PREMIUM = "premium";
	// request code for the purchase flow
	static final int RC_REQUEST = 10001;
	/**
	 * Payload sent with the latest purchase request; verifyDeveloperPayload compares the returned
	 * purchase against it.
	 */
	String request_payload;
	SessionIdentifierGenerator sessionGenerator;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;
			
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				setWaitScreen(false);
				return;
			} 
			else if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				setWaitScreen(false);
				return;
			}
			
			Log.d(TAG, "Purchase successful.");

            // Only the premium item turns on the pro version; a successful purchase of another
            // item just logs.
            if (purchase.getSku().equals(SKU_PREMIUM)) {
                Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
                complain("Thank you for upgrading to premium!");
                ((MainActivity) context).setProVersion();
                setWaitScreen(false);
			}
		            
		}
	};

	/**
	 * Must run before any click, as the listeners use mHelper and context; context must be a
	 * MainActivity, since both success paths cast it, and an Activity for the purchase flow.
	 */
	void init(Context c, String b64) {
		context = c;
		
		sessionGenerator = new SessionIdentifierGenerator();
		
		mHelper = new IabHelper(context, b64);
		mHelper.enableDebugLogging(false);
		
		// Start setup; the listener is called once setup completes.
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				
				if (!result.isSuccess()) {
					// Oh no, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}
				
				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;
				
				Log.d(TAG, "Setup successful. Querying inventory.");
			}

		});
	}

	public void complain(String result) {
		Toast.makeText(context, result, Toast.LENGTH_LONG).show();
	}

	// User clicked the "Upgrade to Premium" button.
	public void onUpgradeAppButtonClicked(View view) {
		Log.d(TAG,
				"Upgrade button clicked; launching purchase flow for upgrade.");
		setWaitScreen(true);

		
		// The purchase starts from the inventory listener rather than here, so an item already
		// owned is not bought again.
		mHelper.queryInventoryAsync(mGotInventoryListener);

	}

	void setWaitScreen(boolean b) {
	}

	public IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");

			// Do we have the premium upgrade?
			Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
			Boolean mIsPremium = (premiumPurchase != null);

			if (mIsPremium) {
				complain("This is premium version");
				((MainActivity) context).setProVersion();
			} else {
				// A new id for each attempt, so a result verifies only against the most recent
				// request.
				request_payload=sessionGenerator.nextSessionId();
				// While another helper call is running nothing is launched, and the click has no
				// effect.
				if (!mHelper.isAsyncInProgress())
					mHelper.launchPurchaseFlow((Activity) context, SKU_PREMIUM,
							RC_REQUEST, mPurchaseFinishedListener,
							request_payload);

			}

			setWaitScreen(false);

		}

	};
	/**
	 * True only when a payload was sent and the purchase carries exactly that string; with no
	 * stored payload every purchase fails.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		if (request_payload != null && request_payload.equals(payload)) {
			return true;
		}
		
		return false;

	}

}
