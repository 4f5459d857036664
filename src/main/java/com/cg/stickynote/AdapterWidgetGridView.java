/*
 * Supplies the home-screen widget's grid, built from notes read once from the database when the
 * factory is created. Each note becomes a tile showing up to 20 characters of content, its
 * background and font colour, and a refresh badge while unsynced. A final "add new note" tile
 * shows a plus image. Every tile carries its note id as a click fill-in extra.
 */
package com.cg.stickynote;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.List;

public class AdapterWidgetGridView implements RemoteViewsService.RemoteViewsFactory {
	
	int postNotes[] = {R.drawable.post_note_2, R.drawable.post_note_1, 
			R.drawable.post_note_3, R.drawable.post_note_4, R.drawable.post_note_5, 
			R.drawable.post_note_6, R.drawable.post_note_7, R.drawable.post_note_8 };

	private List<Note> listItemList = new ArrayList<Note>();
	private Context context = null;
	
	public AdapterWidgetGridView(Context context, Intent intent) {
		super();
		this.context = context;
		Log.i("AdapterWidgetGridView","AdapterWidgetGridView");
		populateListItem();
	}
	
	/**
	 * Fills the list only here, from the constructor; onDataSetChanged does nothing, so later
	 * database changes need a new factory to appear.
	 */
	private void populateListItem() {
		Log.i("AdapterWidgetGridView","populateListItem");
		SQLiteDatabase sqlDB = new MyDatabase(context).getReadableDatabase();
		Cursor cursor = sqlDB.query(MyDatabase.TABLE_NOTES, new String[] {"_id","content","bgNote","fontColor","synced" },null, null, null, null, null);
		// The add tile is appended only when at least one note exists, so an empty table gives a
		// count of 0 and no tiles.
		if(cursor!=null && cursor.getCount()>0){
			while(cursor.moveToNext()){			
				listItemList.add(new Note(Long.parseLong(cursor.getString(cursor.getColumnIndex("_id"))), cursor.getString(cursor.getColumnIndex("content")),cursor.getInt(cursor.getColumnIndex("bgNote")), cursor.getInt(cursor.getColumnIndex("fontColor")), 0, 0, 0, 0L, 0L, 0L, cursor.getInt(cursor.getColumnIndex("synced"))));
			}
			// last item is the "add new note" tile
			listItemList.add(new Note(0L, "ADD NEW NOTE",0, 0, 0, 0, 0, 0L, 0L, 0L, 0));
		}
		cursor.close();
		sqlDB.close();
	}
	
	@Override
	public int getCount() {
		return listItemList.size();
	}
	
	@Override
	public void onDataSetChanged() {
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		Log.i("AdapterWidgetGridView","getViewAt");
		RemoteViews remoteView = new RemoteViews(
				context.getPackageName(), R.layout.list_row);
		String content = listItemList.get(position).getContent();
		// Longer content is cut to 20 characters plus "...", so a 25-character note shows 23
		// characters.
		if(content.length()>20){
			content = content.substring(0,20)+"...";
		}
		int noteBG = listItemList.get(position).getPostNoteType();
		int color = listItemList.get(position).getFontColor();
		if(color!=0)
			remoteView.setTextColor(R.id.content,color);
		Log.i("AdapterWidgetGridView","id = "+listItemList.get(position).getId());
		// The last position is always treated as the add tile, whatever note it holds, and its
		// text is blanked.
		if(position == getCount()-1){
			remoteView.setTextViewText(R.id.content,"");
			remoteView.setImageViewResource(R.id.imageView1, R.drawable.plus);
		}
		else {
			remoteView.setImageViewResource(R.id.imageView1, postNotes[noteBG]);
			remoteView.setTextViewText(R.id.content, content);
			int sync = listItemList.get(position).getSync();
			// An unsynced note gets the refresh icon; resource 0 clears the icon for synced notes.
			if(sync == 0)
				remoteView.setImageViewResource(R.id.sync, R.drawable.refresh_small);
			else
				remoteView.setImageViewResource(R.id.sync, 0);
		}
		Bundle extras = new Bundle();
		extras.putLong("noteID", listItemList.get(position).getId());
		Intent fillInIntent = new Intent();
		fillInIntent.putExtras(extras);
		// A fill-in intent carries only extras, which Android merges into the collection's click
		// template when the tile is tapped.
		remoteView.setOnClickFillInIntent(R.id.widgerGridLayout, fillInIntent);
		return remoteView;
	}
	
	/**
	 * Builds a broadcast carrying ACTION and the note id at pos; using pos as the request code
	 * keeps one PendingIntent per position, and FLAG_UPDATE_CURRENT refreshes its extras.
	 */
	private PendingIntent getPendingIntent(int pos) {
		Log.i("AdapterWidgetGridView","getPendingIntent"+pos);
		Intent notesIntent = new Intent();
		notesIntent.setAction(BroadcastRecieverWidgetStickNote.ACTION);
		notesIntent.putExtra("noteID", listItemList.get(pos).getId());
		
		return PendingIntent.getBroadcast(context, pos, notesIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
