/* Stand-in for Google Play services' client library: a call's status; code 0 is success. */
package com.google.android.gms.common.api;

public class Status implements Result {

	public static final Status SUCCESS = new Status(0, "SUCCESS");

	final int code;
	final String message;

	public Status(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + message + "}";
	}
}
