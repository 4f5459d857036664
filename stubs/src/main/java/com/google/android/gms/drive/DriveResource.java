/* Stand-in for Google Play services' Drive API: a file or folder. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;

public interface DriveResource {

	DriveId getDriveId();

	interface MetadataResult extends Result {
		Metadata getMetadata();
	}
}
