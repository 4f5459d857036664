/* Stand-in for Google Play services' Drive API: a folder of the Drive store stand-in. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;

public class DriveFolder implements DriveResource {

	final DriveId driveId;

	DriveFolder(DriveId driveId) {
		this.driveId = driveId;
	}

	@Override
	public DriveId getDriveId() {
		return driveId;
	}

	/**
	 * Writes the file to the store before returning, unlike Play services, which creates it
	 * asynchronously; this folder's id becomes the file's only parent.
	 */
	public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
		JsonObject fields = changeSet.fields.deepCopy();
		JsonArray parents = new JsonArray();
		parents.add(driveId.resourceId);
		fields.add("parents", parents);
		Status status = Status.SUCCESS;
		DriveFile file = null;
		try {
			String id = client.driveStore().create(fields, contents.out.toByteArray()).get("id").getAsString();
			file = new DriveFile(new DriveId(id));
		} catch (IOException e) {
			status = new Status(8, "INTERNAL_ERROR");
		}
		final Status result = status;
		final DriveFile created = file;
		return new PendingResult<DriveFileResult>(new DriveFileResult() {
			public Status getStatus() {
				return result;
			}

			public DriveFile getDriveFile() {
				return created;
			}
		});
	}

	public interface DriveFileResult extends Result {
		DriveFile getDriveFile();
	}

	public interface DriveFolderResult extends Result {
		DriveFolder getDriveFolder();
	}
}
