/*
 * Saves a user's name and mobile phone number on the server and reads back the profile in the
 * reply. The handler unwraps the first element of the JSON array reply, maps its ProfileView
 * object into modelProfile with a plain Gson instance, and reports success only when that object
 * is present.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galretec.ttskompas.model.ModelProfile;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiUpdateProfile extends BaseApi2 {
	/**
	 * Holds the profile as mapped from the reply, not the values that were sent.
	 */
	protected ModelProfile modelProfile;
	protected String rawContent = null;
	protected String contentRaw = null;

	public ApiUpdateProfile(final Context context, String id_user, String user_name, String mobilephone) {
		super(context);
		getApiKey();
		ajaxType = AjaxType.GET;

		params.put("app", "ttsand");		
		params.put("method", "putProfile");
		params.put("format", "json");
		params.put("id_user", id_user);
		params.put("privatekey", apiKey);
		params.put("user_name", user_name);
		params.put("mobilephone", mobilephone);
			
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				
				try {										
					rawContent = new String(binaryData);					
					
					JsonParser parser = new JsonParser();
					JsonArray jArr = parser.parse(rawContent).getAsJsonArray();
					
					// A non-array reply or an empty array throws before this is set, so false is
					// reported with contentRaw at its prior value.
					contentRaw = String.valueOf(jArr.get(0));
					 											
					JsonParser jParser = new JsonParser();
					JsonObject jObj = jParser.parse(contentRaw).getAsJsonObject();					
					// A missing "ProfileView" leaves jObj2 null, so modelProfile is null and
					// false is reported.
					JsonObject jObj2 = jObj.getAsJsonObject("ProfileView");												
					
					// No Date adapter is registered here, so any Date field in ModelProfile would
					// use Gson's default date parsing.
					Gson gson = new GsonBuilder().create();										
					
					modelProfile = gson.fromJson(jObj2, ModelProfile.class);
				
					onFinishRequest(modelProfile != null, contentRaw);
					
					AppUtility.logD("ApiUpdateProfile", "JSON = " + jObj2);

				} catch (Exception e) {
					e.printStackTrace();
					onFinishRequest(false, contentRaw);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				// Null when the error response carries no body.
				String content = null;
				if (binaryData != null)
					content = new String(binaryData);

				onFinishRequest(false, content);
			}
		};

	}

}
