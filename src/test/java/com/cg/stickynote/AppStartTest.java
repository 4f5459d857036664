package com.cg.stickynote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherFromManifestStartsWithTheApplication() throws Exception {
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof UtilApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(activity instanceof MainActivity);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, ((GridView) activity.findViewById(R.id.gridViewNotes)).getCount());
	}
}
