/*
 * Turns a widget broadcast carrying ACTION into launching MainActivity with the same noteID extra.
 * Other actions are ignored.
 */
package com.cg.stickynote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class BroadcastRecieverWidgetStickNote extends BroadcastReceiver{

	static final String ACTION = "com.cg.action.opennote";

	String TAG = "BroadcastRecieverWidgetStickNote";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,"BroadcastRecieverWidgetStickNote");

		// The action comparison ignores case.
		if (intent.getAction().equalsIgnoreCase(ACTION)) {

			Log.i(TAG,"com.cg.action.opennote");

			Bundle extras = intent.getExtras();
			long noteID = extras.getLong("noteID");	
			
			Intent optionIntent = new Intent(context,  MainActivity.class);
			optionIntent.putExtra("noteID", noteID);
			// A receiver has no activity task, so NEW_TASK is needed to start an activity from its
			// context.
			optionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			Log.i(TAG,"noteID = "+noteID);
			context.startActivity(optionIntent);										
		}

	}	
}
