/* Stand-in for Google Play services' Drive API (not served; it needs the Play services app), kept in the Drive store stand-in. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Api;

public final class Drive {
	public static final Api API = new Api();
	public static final DriveApi DriveApi = new DriveApi();
}
