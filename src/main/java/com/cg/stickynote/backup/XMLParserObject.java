package com.cg.stickynote.backup;

import android.content.ContentValues;

/**
 * One note of a backup file: its Notes columns by name, as the file gives them.
 */
public class XMLParserObject {

	final ContentValues values = new ContentValues();

	public ContentValues getValues() {
		return values;
	}

	public int getSynced() {
		Integer synced = values.getAsInteger("synced");
		return synced == null ? 0 : synced;
	}

	public long getDateUpdated() {
		Long dateUpdated = values.getAsLong("dateUpdated");
		return dateUpdated == null ? 0 : dateUpdated;
	}
}
