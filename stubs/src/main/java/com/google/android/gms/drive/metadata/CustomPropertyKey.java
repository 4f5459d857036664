/* Stand-in for Google Play services' Drive API: the key of a custom file property. */
package com.google.android.gms.drive.metadata;

public class CustomPropertyKey {

	public static final int PRIVATE = 0;
	public static final int PUBLIC = 1;

	final String key;
	final int visibility;

	public CustomPropertyKey(String key, int visibility) {
		this.key = key;
		this.visibility = visibility;
	}

	public String getKey() {
		return key;
	}

	public int getVisibility() {
		return visibility;
	}
}
