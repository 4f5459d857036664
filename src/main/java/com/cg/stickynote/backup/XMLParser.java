package com.cg.stickynote.backup;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a backup file that MainActivity.exportDB writes: a Notes element holding one Note
 * element per note, whose child elements are named after the columns of the Notes table.
 */
public class XMLParser {

	/** Returns the notes of the file, or null when it is not such a file. */
	public List<XMLParserObject> parse(InputStream in) throws IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			parser.nextTag();
			if (!parser.getName().equals("Notes"))
				return null;
			List<XMLParserObject> notes = new ArrayList<XMLParserObject>();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				XMLParserObject note = new XMLParserObject();
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					String column = parser.getName();
					note.values.put(column, parser.nextText());
				}
				notes.add(note);
			}
			return notes;
		} catch (XmlPullParserException e) {
			return null;
		} finally {
			in.close();
		}
	}
}
