/*
 * Gives each widget an AdapterWidgetGridView built from the application context and the incoming
 * intent.
 */
package com.cg.stickynote;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
	
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) 
	{
		// Falls back to INVALID_APPWIDGET_ID when the intent carries no id; the value is only
		// logged.
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				AppWidgetManager.INVALID_APPWIDGET_ID);
		Log.i("WidgetService", "appWidgetId = "+appWidgetId);
		
		return(new AdapterWidgetGridView(getApplicationContext(), intent));
	}
}
