/*
 * Backs the note grid by keeping the full note list plus a filtered list and drawing each tile
 * from the filtered one. The filter upper-cases both the query and each note's content, so
 * matching ignores case, then swaps in the matches and tells the grid to redraw. Each tile shows
 * the note's first two words, its font colour, a sync badge while unsynced, and a background
 * chosen by post-note type.
 */
package com.cg.stickynote;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Adapter extends BaseAdapter implements Filterable {
	
	/**
	 * A null constraint restores the whole original list; any other text keeps notes whose content
	 * contains it, so an empty string matches every note.
	 */
	public Filter nameFilter = new Filter() {
		protected void publishResults(CharSequence constraint, FilterResults results) {   
			listFiltered = (List<Note>) results.values;
			notifyDataSetChanged();
		}

		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result = new FilterResults();
			if (constraint != null) {
				String sstring = constraint.toString().toUpperCase();
				List<Note> filteredItems = new ArrayList<Note>();
				for(Note note:listOriginal) {
					if (note.getContent().toUpperCase().contains(sstring)) {
						filteredItems.add(note);
					}
				}
				result.values = filteredItems;
				result.count = filteredItems.size();
			} else {
				synchronized (result) {
					result.values = listOriginal;
					result.count = listOriginal.size();
				}
			}
			return result;
		}
	};
	Context context;
	/**
	 * listFiltered drives getCount and getView, and listOriginal is what the filter searches; the
	 * constructor copies into the first but keeps the caller's own list as the second.
	 */
	List<Note> listFiltered = new ArrayList<Note>();
	List<Note> listOriginal;
	int sortingType;
	
	public int getCount() {
		return listFiltered.size();
	}

	public Object getItem(int position) {
		return  position;
	}

	public long getItemId(int position) {
		return  position;
	}

	/**
	 * Indexed by a note's post-note type, so that type must lie in 0 to 7; index 0 holds
	 * post_note_2 and index 1 holds post_note_1.
	 */
	int postNotes[] = {R.drawable.post_note_2, R.drawable.post_note_1, 
			R.drawable.post_note_3, R.drawable.post_note_4, R.drawable.post_note_5, 
			R.drawable.post_note_6, R.drawable.post_note_7, R.drawable.post_note_8 };

	// constructor 
	public Adapter(Context ctx, List<Note> list){
		listFiltered.addAll(list);
		listOriginal = list;
		context = ctx;
	}
	
	public void setSortingType(int type) {
		sortingType = type;
	}
	
	/**
	 * Points both fields at one list, which resets the filtered view to every note; this method
	 * does not call notifyDataSetChanged.
	 */
	void setList(List<Note> list) {
		listFiltered =  list;
		listOriginal = list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("Adapter","getView");
		ViewHolder holder = null;
		// Newly inflated rows cache their views in a ViewHolder tag and get the bounce animation;
		// recycled rows just read the tag back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_layout, null);
			
			holder = new ViewHolder();
			holder.txtTitle = (TextView) convertView.findViewById(R.id.textViewNoteTitle);
			holder.imageBG = (ImageView) convertView.findViewById(R.id.imageViewBG);
			holder.syncImg = (ImageView) convertView.findViewById(R.id.sync);
			convertView.setTag(holder);
			
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce);
			convertView.setAnimation(animation);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Note note = listFiltered.get(position);
		String content = note.getContent();
		content = getNoteTitle(content);
		holder.txtTitle.setText(content);
		int color = note.getFontColor();
		// A font colour of 0 counts as unset and falls back to black.
		if(color != 0)
			holder.txtTitle.setTextColor(color);
		else
			holder.txtTitle.setTextColor(Color.parseColor("#000000"));
		
		int synced = note.getSync();
		if (synced == 1) 
			holder.syncImg.setVisibility(View.GONE);
		else
			holder.syncImg.setVisibility(View.VISIBLE);
		int postNote = listFiltered.get(position).getPostNoteType();
		
		holder.imageBG.setImageResource(postNotes[postNote]);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView txtTitle;
		ImageView imageBG;
		ImageView syncImg;
	}

	/**
	 * Joins at most the first two whitespace-separated words with one space, e.g. "Buy  milk\nand
	 * eggs" gives "Buy milk"; blank content gives an empty string.
	 */
	public String getNoteTitle(String content) {
		String noteTitle = "";
		StringTokenizer st = new StringTokenizer(content);
		int count = 0;
		// title is made of the first two words
		while (st.hasMoreTokens() && (count < 2)) {
			count++;
			if (count == 1){
				noteTitle = st.nextToken();
			} else {
				noteTitle = noteTitle + " " + st.nextToken();
			}
		}
		return noteTitle;
	}

	@Override
	public Filter getFilter() {
		return nameFilter;
	}
}
