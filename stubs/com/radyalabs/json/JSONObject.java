// Replacement for the outside library class com.radyalabs.json.JSONObject (not served): a thin wrapper
// over Android's org.json that throws unchecked exceptions, as its callers catch none.
package com.radyalabs.json;

import java.util.Collection;

public class JSONObject {
	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public boolean has(String name) {
		return json.has(name);
	}

	public String getString(String name) {
		try {
			return json.getString(name);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public JSONObject getJSONObject(String name) {
		try {
			return new JSONObject(json.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** A JSON null gives null; a missing key throws. */
	public JSONArray getJSONArray(String name) {
		try {
			if (json.isNull(name) && json.has(name))
				return null;
			return new JSONArray(json.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** A collection is stored as a JSON array. */
	public JSONObject put(String name, Object value) {
		try {
			json.put(name, value instanceof Collection ? new org.json.JSONArray((Collection<?>) value) : value);
			return this;
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
