// Plain stand-in for Google Analytics' Tracker (an analytics service, not rebuilt here).
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
