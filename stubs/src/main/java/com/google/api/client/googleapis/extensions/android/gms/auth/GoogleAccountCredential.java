/*
 * Stand-in for Google sign-in (google-api-client-android's credential, over Play services): it
 * authorizes a request for the selected Google account when that account is on the device, with
 * a bearer token naming the account, which the Drive store stand-in reads. Otherwise the request
 * fails with a UserRecoverableAuthIOException whose intent lets the user add the account.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer, HttpExecuteInterceptor {

	static final String ACCOUNT_TYPE = "com.google";

	final Context context;
	String accountName;

	GoogleAccountCredential(Context context) {
		this.context = context;
	}

	public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
		return new GoogleAccountCredential(context);
	}

	public GoogleAccountCredential setSelectedAccountName(String accountName) {
		this.accountName = accountName;
		return this;
	}

	/** The back-off paces retries of the token service, which the stand-in has no need of. */
	public GoogleAccountCredential setBackOff(BackOff backOff) {
		return this;
	}

	public Intent newChooseAccountIntent() {
		return AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null);
	}

	@Override
	public void initialize(HttpRequest request) {
		request.setInterceptor(this);
	}

	@Override
	public void intercept(HttpRequest request) throws IOException {
		for (Account account : AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				request.getHeaders().setAuthorization("Bearer " + accountName);
				return;
			}
		}
		throw new UserRecoverableAuthIOException(new Intent(Settings.ACTION_ADD_ACCOUNT)
				.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE }));
	}
}
