// Replacement for the outside library class com.radyalabs.json.JSONArray (not served): a thin wrapper
// over Android's org.json that throws unchecked exceptions, as its callers catch none.
package com.radyalabs.json;

public class JSONArray {
	final org.json.JSONArray json;

	public JSONArray(String source) {
		try {
			json = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public JSONObject getJSONObject(int index) {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	public String getString(int index) {
		try {
			return json.getString(index);
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
