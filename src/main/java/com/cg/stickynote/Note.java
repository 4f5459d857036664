/*
 * Holds one sticky note's content, styling, alarm and timestamp fields, and supplies comparators
 * for sorting notes. Six static comparators order by upper-cased content or by created or modified
 * time, each ascending or descending, and static getters hand them out. The instance compare
 * method orders by content as written, case included.
 */
package com.cg.stickynote;

import android.util.Log;

import java.util.Comparator;

/**
 * Implements Comparator itself, so any note instance can serve to sort notes by content.
 */
public class Note implements Comparator<Note> {
	
	/**
	 * Row id; both the constructor and getId log it.
	 */
	long id;
	String content;
	int postNoteType;
	int fontSize;
	int fontStyle;
	int fontColor;
	int alarmID;
	/**
	 * Reminder, creation and modification times as longs; the date comparators order by the last
	 * two.
	 */
	long reminder;
	long dateCreated; 
	long dateModification;
	int sync;
	
	/**
	 * Arguments come in a different order from the fields: font color, then style, then size;
	 * modification fills dateModification.
	 */
	public Note(long id, String content, int postNoteType,int fontColor,int fontStyle,int fontSize, int alarmID,long reminder,long dateCreated,long modification,int sync) {
		
		Log.d("Note","id: "+id);
		this.id = id;
		this.content = content;
		this.postNoteType = postNoteType;
		this.fontSize=fontSize;
		this.fontStyle=fontStyle;
		this.fontColor=fontColor;
		this.alarmID=alarmID;
		this.reminder=reminder;
		this.dateCreated=dateCreated;
		this.dateModification=modification;
		this.sync=sync;
	}

	
	
	/**
	 * Returns the shared static instance, so callers do not allocate a new comparator.
	 */
	public static Comparator<Note> getNameAscendComparator() {
		return NameAscendComparator;
	}

	public static Comparator<Note> getNameDecendComparator() {
		return NameDescendComparator;
	}

	public static Comparator<Note> getDateCreatedAscendComparator() {
		return DateCreatedAscendComparator;
	}

	public static Comparator<Note> getDateCreatedDecendComparator() {
		return DateCreatedDescendComparator;
	}

	public static Comparator<Note> getDateUpdatedAscendComparator() {
		return DateUpdatedAscendComparator;
	}

	public static Comparator<Note> getDateUpdatedDecendComparator() {
		return DateUpdatedDescendComparator;
	}
	
	
	public int getSync() {
		return sync;
	}



	public void setSync(int sync) {
		this.sync = sync;
	}



	public long getId()
	{
		Log.d("Note","id: "+id);
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	
public long getReminder() {
		return reminder;
	}



	public void setReminder(long reminder) {
		this.reminder = reminder;
	}



	public long getDateCreated() {
		return dateCreated;
	}



	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}


	
	public int getAlarmID() {
		return alarmID;
	}



	public void setAlarmID(int alarmID) {
		this.alarmID = alarmID;
	}



	public long getDateModification() {
		return dateModification;
	}



	public void setDateModification(long dateModification) {
		this.dateModification = dateModification;
	}



	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
	public int getPostNoteType() {
		return postNoteType;
	}

	public void setPostNoteType(int postNoteType) {
		this.postNoteType = postNoteType;
	}

	
	public int getFontColor() {
		return fontColor;
	}



	public void setFontColor(int fontColor) {
		this.fontColor = fontColor;
	}



	public int getFontSize() {
		return fontSize;
	}



	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}



	public int getFontStyle() {
		return fontStyle;
	}



	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}



	
	/**
	 *  to sort the notes in ascending order based on content
	 */
	public static Comparator<Note> NameAscendComparator=new Comparator<Note>() {

		@Override
		public int compare(Note note1,Note note2) {
			// Upper-casing both sides makes the order ignore case, so "apple" sorts before
			// "Banana"; null content throws here.
			String noteName1 = note1.getContent().toUpperCase();
			String noteName2 = note2.getContent().toUpperCase();

			// ascending order
			return noteName1.compareTo(noteName2);
		}
	};
	
	/**
	 *  to sort the notes in descending order based on content
	 */
	public static Comparator<Note> NameDescendComparator=new Comparator<Note>() {

		@Override
		public int compare(Note note1,Note note2) {
			// Same keys as the ascending form; only the operands are swapped in the comparison.
			String noteName1 = note1.getContent().toUpperCase();
			String noteName2 = note2.getContent().toUpperCase();

			// descending order
			 return noteName2.compareTo(noteName1);
		}
	};
	
	
	/**
	*  to sort the notes in ascending order based on date created
	 */
	public static Comparator<Note> DateCreatedAscendComparator=new Comparator<Note>() {

		@Override
		public int compare(Note note1,Note note2) {
			// Compared by explicit tests, not subtraction, since the difference of two longs can
			// overflow and does not fit an int result. Example: 5 against 9 gives -1.
			long noteDateCreated1 = note1.getDateCreated();
			long noteDateCreated2 = note2.getDateCreated();

			// ascending order
			return noteDateCreated1==noteDateCreated2?0:noteDateCreated1 > noteDateCreated2?1:-1;
		}
		
		
	};
	
	
	/**
	 *  to sort the notes in descending order based on date created
	 */
	public static Comparator<Note> DateCreatedDescendComparator=new Comparator<Note>() {

		@Override
		public int compare(Note note1,Note note2) {
			// Reversed sense: 9 against 5 gives -1, so the newest note comes first.
			long noteDateCreated1 = note1.getDateCreated();
			long noteDateCreated2 = note2.getDateCreated();

			// descending order
			return noteDateCreated1==noteDateCreated2?0:noteDateCreated2 > noteDateCreated1?1:-1;
		}
		
		
	};
	
	/**
	 *  to sort the notes in ascending order based on DateModification
	 */
	public static Comparator<Note> DateUpdatedAscendComparator=new Comparator<Note>() {

		@Override
		public int compare(Note note1,Note note2) {
			// Same pattern as the created-date comparators, applied to the modification time.
			long noteDateUpdated1 = note1.getDateModification();
			long noteDateUpdated2 = note2.getDateModification();

			// ascending order
			return noteDateUpdated1==noteDateUpdated2?0:noteDateUpdated1 > noteDateUpdated2?1:-1;
		}
		
		
	};
	
	
	/**
	 *  to sort the notes in descending order based on DateModification
	 */
	public static Comparator<Note> DateUpdatedDescendComparator=new Comparator<Note>() {

		@Override
		public int compare(Note note1,Note note2) {
			// Most recently modified first; equal times give 0, keeping their relative order under
			// a stable sort.
			long noteDateUpdated1 = note1.getDateModification();
			long noteDateUpdated2 = note2.getDateModification();

			// descending order
			return noteDateUpdated1==noteDateUpdated2?0:noteDateUpdated2 > noteDateUpdated1?1:-1;
		}
		
		
	};
	
	
	
	/**
	 * Plain String order on the raw content, so upper-case letters sort before lower-case ones,
	 * unlike NameAscendComparator; it reads only its arguments, not this note.
	 */
	@Override
	public int compare(Note note1, Note note2) {
		
		String title1 = note1.getContent();
		String title2 = note2.getContent();
		return title1.compareTo(title2);
	}
	
	
}
