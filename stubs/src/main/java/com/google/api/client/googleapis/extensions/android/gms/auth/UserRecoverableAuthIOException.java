/* Stand-in for Google sign-in (google-api-client-android, over Play services): authorization that the user can give through the intent. */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {

	final Intent intent;

	public UserRecoverableAuthIOException(Intent intent) {
		super("The user must act before the request can be authorized");
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
