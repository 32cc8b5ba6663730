// Plain stand-in for the Facebook SDK (a sign-in and share service, not rebuilt here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	public static void sdkInitialize(Context context) {
	}
}
