/* Stand-in for Google Play services' Drive API: entry points over the Drive store stand-in. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public class DriveApi {

	/**
	 * Looks the id up in the store before returning, unlike Play services, which finishes
	 * asynchronously; a read error counts as not found.
	 */
	public PendingResult<DriveIdResult> fetchDriveId(GoogleApiClient client, final String resourceId) {
		boolean found;
		try {
			found = client.driveStore().get(resourceId) != null;
		} catch (IOException e) {
			found = false;
		}
		final Status status = found ? Status.SUCCESS : new Status(1502, "DRIVE_RESOURCE_NOT_AVAILABLE");
		return new PendingResult<DriveIdResult>(new DriveIdResult() {
			public Status getStatus() {
				return status;
			}

			public DriveId getDriveId() {
				return status.isSuccess() ? new DriveId(resourceId) : null;
			}
		});
	}

	public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
		return DriveContents.result(Status.SUCCESS, new DriveContents(null, client.driveStore(), null));
	}

	public DriveFolder getAppFolder(GoogleApiClient client) {
		return new DriveFolder(new DriveId("appDataFolder"));
	}

	public interface DriveIdResult extends Result {
		DriveId getDriveId();
	}

	public interface DriveContentsResult extends Result {
		DriveContents getDriveContents();
	}
}
