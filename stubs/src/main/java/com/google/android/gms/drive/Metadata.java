/* Stand-in for Google Play services' Drive API: a resource's metadata. */
package com.google.android.gms.drive;

public abstract class Metadata {
	public abstract String getTitle();

	public abstract DriveId getDriveId();

	public abstract String getDescription();

	public abstract String getMimeType();

	public abstract long getFileSize();

	public abstract boolean isInAppFolder();
}
