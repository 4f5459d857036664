package com.cg.stickynote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * The home-screen widget: a grid of notes filled by WidgetService, whose taps go to
 * BroadcastRecieverWidgetStickNote with the noteID of the tapped row.
 */
public class WidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			Intent intent = new Intent(context, WidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The data makes each widget's intent distinct, so each widget gets its own factory.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
			views.setRemoteAdapter(R.id.gridViewWidget, intent);

			// Each row's fill-in intent adds its noteID to this template.
			Intent openNote = new Intent(context, BroadcastRecieverWidgetStickNote.class);
			openNote.setAction(BroadcastRecieverWidgetStickNote.ACTION);
			views.setPendingIntentTemplate(R.id.gridViewWidget,
					PendingIntent.getBroadcast(context, 0, openNote, PendingIntent.FLAG_UPDATE_CURRENT));

			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}
}
