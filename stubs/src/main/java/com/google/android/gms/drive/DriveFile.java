/* Stand-in for Google Play services' Drive API: a file of the Drive store stand-in. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import standin.drive.DriveStore;

public class DriveFile implements DriveResource {

	public static final int MODE_READ_ONLY = 268435456;
	public static final int MODE_WRITE_ONLY = 536870912;

	final DriveId driveId;

	DriveFile(DriveId driveId) {
		this.driveId = driveId;
	}

	@Override
	public DriveId getDriveId() {
		return driveId;
	}

	public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
		DriveStore store = client.driveStore();
		File content = store.content(driveId.resourceId);
		try {
			// Contents opened other than read-only carry no input stream here, so getInputStream
			// gives null, where Play services throws IllegalStateException.
			FileInputStream in = mode == MODE_READ_ONLY ? new FileInputStream(content) : null;
			if (listener != null)
				listener.onProgress(content.length(), content.length());
			return DriveContents.result(Status.SUCCESS, new DriveContents(driveId, store, in));
		} catch (FileNotFoundException e) {
			return DriveContents.result(new Status(1502, "DRIVE_RESOURCE_NOT_AVAILABLE"), null);
		}
	}

	/** Change events go to a DriveEventService, which this app has not; a file that exists can be subscribed to. */
	public PendingResult<Status> addChangeSubscription(GoogleApiClient client) {
		boolean exists = client.driveStore().content(driveId.resourceId).exists();
		return new PendingResult<Status>(exists ? Status.SUCCESS : new Status(1502, "DRIVE_RESOURCE_NOT_AVAILABLE"));
	}

	public interface DownloadProgressListener {
		void onProgress(long bytesDownloaded, long bytesExpected);
	}
}
