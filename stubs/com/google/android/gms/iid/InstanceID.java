// Plain stand-in for GCM's InstanceID (a push service, not served): this installation's id and push
// token, made once and kept in the app's preferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {
	private final SharedPreferences preferences;

	private InstanceID(Context context) {
		preferences = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getId() {
		return value("id");
	}

	/**
	 * Random and local; GCM's getToken asks its server.
	 */
	public String getToken(String authorizedEntity, String scope, Bundle extras) {
		return value("token:" + authorizedEntity + ":" + scope);
	}

	private String value(String key) {
		String value = preferences.getString(key, null);
		if (value == null) {
			value = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(key, value).apply();
		}
		return value;
	}
}
