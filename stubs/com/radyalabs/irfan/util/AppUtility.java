// Replacement for the outside library class com.radyalabs.irfan.util.AppUtility (not served): the
// members the app calls, written from its callers.
package com.radyalabs.irfan.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;

public class AppUtility {
	public static boolean ENABLE_LOG = false;

	public static void logD(String tag, String msg) {
		if (ENABLE_LOG)
			Log.d(tag == null || tag.isEmpty() ? "AppUtility" : tag, String.valueOf(msg));
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getDip(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
