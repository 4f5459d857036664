/*
 * Stand-in for Google Play services' Drive API: a file's contents, read from the Drive store
 * stand-in or written into a buffer that createFile or commit stores.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import standin.drive.DriveStore;

public class DriveContents {

	final DriveId driveId;
	final DriveStore store;
	final InputStream in;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();

	DriveContents(DriveId driveId, DriveStore store, InputStream in) {
		this.driveId = driveId;
		this.store = store;
		this.in = in;
	}

	static PendingResult<DriveApi.DriveContentsResult> result(final Status status, final DriveContents contents) {
		return new PendingResult<DriveApi.DriveContentsResult>(new DriveApi.DriveContentsResult() {
			public Status getStatus() {
				return status;
			}

			public DriveContents getDriveContents() {
				return contents;
			}
		});
	}

	public DriveId getDriveId() {
		return driveId;
	}

	public InputStream getInputStream() {
		return in;
	}

	public ByteArrayOutputStream getOutputStream() {
		return out;
	}

	public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet) {
		try {
			store.update(driveId.resourceId, changeSet.fields, out.toByteArray());
			return new PendingResult<Status>(Status.SUCCESS);
		} catch (IOException e) {
			return new PendingResult<Status>(new Status(8, "INTERNAL_ERROR"));
		}
	}

	/**
	 * Only the buffer is emptied and the contents stay usable, whereas Play services closes
	 * discarded contents.
	 */
	public void discard(GoogleApiClient client) {
		out.reset();
	}
}
