/* Stand-in for Google Play services' Drive API: metadata changes, kept as Drive v3 file fields for the Drive store stand-in. */
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.gson.JsonObject;

public class MetadataChangeSet {

	final JsonObject fields;

	MetadataChangeSet(JsonObject fields) {
		this.fields = fields;
	}

	public static class Builder {
		final JsonObject fields = new JsonObject();

		public Builder setTitle(String title) {
			fields.addProperty("name", title);
			return this;
		}

		public Builder setMimeType(String mimeType) {
			fields.addProperty("mimeType", mimeType);
			return this;
		}

		/** Public properties are the Drive file's properties, private ones its appProperties. */
		public Builder setCustomProperty(CustomPropertyKey key, String value) {
			String group = key.getVisibility() == CustomPropertyKey.PUBLIC ? "properties" : "appProperties";
			if (!fields.has(group))
				fields.add(group, new JsonObject());
			fields.getAsJsonObject(group).addProperty(key.getKey(), value);
			return this;
		}

		public MetadataChangeSet build() {
			return new MetadataChangeSet(fields);
		}
	}
}
