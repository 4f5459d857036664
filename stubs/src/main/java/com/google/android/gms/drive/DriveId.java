/* Stand-in for Google Play services' Drive API: names a file or folder of the Drive store stand-in. */
package com.google.android.gms.drive;

public class DriveId {

	final String resourceId;

	DriveId(String resourceId) {
		this.resourceId = resourceId;
	}

	public DriveFile asDriveFile() {
		return new DriveFile(this);
	}

	public DriveFolder asDriveFolder() {
		return new DriveFolder(this);
	}

	public String encodeToString() {
		return "DriveId:" + resourceId;
	}

	@Override
	public String toString() {
		return encodeToString();
	}
}
