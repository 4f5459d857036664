/*
 * Stand-in for google-http-client-android's AndroidHttp: Google's Drive server can't be reached
 * here, so the transport it hands out is the Drive store stand-in's (DriveStoreTransport).
 */
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

import standin.drive.DriveStoreTransport;

public class AndroidHttp {

	public static HttpTransport newCompatibleTransport() {
		return new DriveStoreTransport();
	}
}
