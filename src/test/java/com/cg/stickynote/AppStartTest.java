/*
 * Checks that launching the app the way the home screen launcher would gives the custom
 * Application and a main screen with a visible note grid. It then checks that analytics calls made
 * through that Application leave the Flurry agent recording events with an active session.
 */
package com.cg.stickynote;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherFromManifestStartsWithTheApplicationAndFlurry() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof UtilApplication);
		// The launch intent comes from the manifest's launcher entry, so without such an entry
		// launch is null and the next line throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class is loaded by the name the manifest gives, so the test follows
		// whatever the launcher starts. setup() takes it through create, start and resume before
		// any view is read.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(activity instanceof MainActivity);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gridViewNotes).getVisibility());

		UtilApplication application = (UtilApplication) app;
		application.logStartEventSession("Editing");
		application.logEvent(activity, "Saved");
		application.logStopEventSession("Editing");
		// The agent that onCreate built records events and keeps the session.
		assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("Probe"));
		assertTrue(FlurryAgent.isSessionActive());
	}
}
