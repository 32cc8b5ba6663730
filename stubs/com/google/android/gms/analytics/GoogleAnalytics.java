// Plain stand-in for Google Analytics (an analytics service, not rebuilt here): hits go nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static final GoogleAnalytics instance = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return instance;
	}

	/**
	 * The configuration resource is ignored.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	public void dispatchLocalHits() {
	}
}
