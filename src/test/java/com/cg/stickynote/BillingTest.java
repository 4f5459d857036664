/*
 * Exercises the Upgrade button's in-app purchase flow: an unpaid attempt, an already owned premium
 * purchase, and a purchase whose developer payload must match the one sent. Premium status is read
 * back from the "ProVersion" flag in the "Settings" preferences, and the Upgrade button must hide
 * once that flag is set.
 */
package com.cg.stickynote;

import static com.cg.stickynote.NoteScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/** Taps Upgrade; the store's purchase screen answers with resultCode. Returns its request. */
	static ShadowActivity.IntentForResult upgrade(MainActivity activity, int resultCode) {
		// When nothing is started for a result, as when premium is already owned, purchase is null
		// and no result is delivered.
		activity.findViewById(R.id.buttonUpgrade).performClick();
		ShadowActivity.IntentForResult purchase = shadowOf(activity).getNextStartedActivityForResult();
		if (purchase != null)
			shadowOf(activity).receiveResult(purchase.intent, resultCode, null);
		return purchase;
	}

	static boolean premium(MainActivity activity) {
		return activity.getSharedPreferences("Settings", 0).getBoolean("ProVersion", false);
	}

	@Test
	public void unpaidUpgradeLaunchesWithFreshPayloadAndEndsInFailure() {
		MainActivity activity = start();
		ShadowActivity.IntentForResult first = upgrade(activity, Activity.RESULT_OK);
		assertEquals(InAppBilling.RC_REQUEST, first.requestCode);
		// A RESULT_OK that carries no purchase data still ends in an error toast rather than
		// premium.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error purchasing: "));
		ShadowActivity.IntentForResult second = upgrade(activity, Activity.RESULT_CANCELED);
		// Each launch carries its own DEVELOPER_PAYLOAD extra, so two attempts never share a
		// payload.
		assertNotEquals(first.intent.getStringExtra("DEVELOPER_PAYLOAD"), second.intent.getStringExtra("DEVELOPER_PAYLOAD"));
		assertFalse(premium(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonUpgrade).getVisibility());
	}

	@Test
	public void ownedPremiumIsRestoredAndKeptForTheNextStart() {
		MainActivity activity = start();
		// Marking the SKU as already owned makes Upgrade restore premium without opening the
		// purchase screen, which is why upgrade returns null.
		activity.inAppBilling.mHelper.ownPurchase(InAppBilling.SKU_PREMIUM, "earlier");
		assertNull(upgrade(activity, Activity.RESULT_OK));
		assertEquals("This is premium version", ShadowToast.getTextOfLatestToast());
		assertTrue(premium(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.buttonUpgrade).getVisibility());
		// A new start reads the saved flag and keeps the button hidden from the outset.
		assertEquals(View.GONE, start().findViewById(R.id.buttonUpgrade).getVisibility());
	}

	@Test
	public void purchaseGoesThroughOnlyWithThePayloadSent() {
		MainActivity activity = start();
		// A purchase approved with the payload "forged" must be refused with the authenticity
		// message and leave the flag unset.
		activity.inAppBilling.mHelper.approveNextPurchase("forged");
		upgrade(activity, Activity.RESULT_OK);
		assertEquals("Error purchasing. Authenticity verification failed.", ShadowToast.getTextOfLatestToast());
		assertFalse(premium(activity));

		activity = start();
		// The test expects the approval passed null to count as the payload the app sent, so this
		// purchase succeeds and hides the button.
		activity.inAppBilling.mHelper.approveNextPurchase(null);
		upgrade(activity, Activity.RESULT_OK);
		assertEquals("Thank you for upgrading to premium!", ShadowToast.getTextOfLatestToast());
		assertTrue(premium(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.buttonUpgrade).getVisibility());
	}
}
