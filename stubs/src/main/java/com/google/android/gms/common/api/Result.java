/* Stand-in for Google Play services' client library (not served; it needs the Play services app): a call's result. */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
