/*
 * Application class that starts Flurry analytics with logging and crash capture at launch, and
 * offers helpers for one-off and timed events.
 */
package com.cg.stickynote;

import android.app.Activity;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.flurry.android.FlurryAgent;

public class UtilApplication extends MultiDexApplication{


	@Override
	public void onCreate() {
		super.onCreate();
	
		new FlurryAgent.Builder()
		 .withLogEnabled(true)
		 .withCaptureUncaughtExceptions(true)
		 .withContinueSessionMillis(10)
		 .withLogEnabled(true)
		 .withLogLevel(Log.VERBOSE)
		 .build(this, "YOUR_FLURRY_API_KEY");
		
	}
	
	
	public void logEvent(Activity act,String eventId)
	{
		FlurryAgent.logEvent(eventId);	
	}
	
	public void logStartEventSession(String eventId)
	{
		// Passing true starts a timed event, which logStopEventSession ends under the same id.
		FlurryAgent.logEvent(eventId,true);
	}
	
	
	public void logStopEventSession(String eventId)
	{
		FlurryAgent.endTimedEvent(eventId);
	}
		
}
