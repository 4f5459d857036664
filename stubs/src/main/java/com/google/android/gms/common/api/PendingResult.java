/*
 * Stand-in for Google Play services' client library: the stand-in's calls finish before they
 * return, so the callback gets the result at once.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

	final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
