/*
 * Stand-in for Google Play services' client (not served; it needs the Play services app): it
 * reaches the Drive store stand-in of its account once connected.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import standin.drive.DriveStore;

public class GoogleApiClient {

	final String accountName;
	boolean connected;

	GoogleApiClient(String accountName) {
		this.accountName = accountName;
	}

	public void connect() {
		connected = true;
	}

	/** The account's Drive store; as with Play services, only a connected client reaches it. */
	public DriveStore driveStore() {
		if (!connected)
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		return new DriveStore(accountName);
	}

	public static class Builder {
		String accountName;

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder setAccountName(String accountName) {
			this.accountName = accountName;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(accountName);
		}
	}
}
