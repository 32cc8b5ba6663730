/*
 * Registers this device with the server, sending its device id, its push registration id and the
 * user's email. The constructor fills the GET parameters and installs a handler. On any successful
 * HTTP response, that handler saves a registered flag through GlobalVariable, then parses the JSON
 * array reply and keeps the body and its first element in rawContent and contentRaw. An HTTP
 * failure reports false through onFinishRequest, with the error body if there is one.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.Header;

public abstract class ApiRegisterDevice extends BaseApi2 {
	protected String rawContent = null;
	protected String contentRaw = null;
	private static final String[] DATE_FORMATS = new String[] {
		"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
	};

	public ApiRegisterDevice(final Context context, String deviceid, String email, String devregid) {
		super(context);
		getApiKey();
		ajaxType = AjaxType.GET;

		params.put("app", "ttsand");
		params.put("method", "postPushDeviceIdandEmail");		
		params.put("format", "json");
		params.put("os", "android");
		params.put("deviceid", deviceid);
		// The email argument is sent under the id_user key.
		params.put("id_user", email);
		params.put("privatekey", apiKey);
		params.put("devregid", devregid);

		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				// Saved before any parsing, so a successful response with an unreadable body still
				// marks the device as registered.
				GlobalVariable.saveRegisterBefore(context, true);
				try {
					rawContent = new String(binaryData);					
					
					JsonParser parser = new JsonParser();
					JsonArray jArr = parser.parse(rawContent).getAsJsonArray();
					
					// The first array element is written back out as JSON text, e.g.
					// [{"regDeviceResult":{...}}] gives {"regDeviceResult":{...}}.
					contentRaw = String.valueOf(jArr.get(0));
					
					JsonParser jParser = new JsonParser();
					// A non-array reply, an empty array or a first element that is not an object
					// throws, and the catch reports false with contentRaw as set so far.
					JsonObject jObj = jParser.parse(contentRaw).getAsJsonObject();
								
		jObj.getAsJsonObject("regDeviceResult");
			AppUtility.logD("Register Device", "register sukses!");
				
				} catch (Exception e) {
					e.printStackTrace();
					onFinishRequest(false, contentRaw);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				// Stays null when the error response carries no body.
				String content = null;
				if (binaryData != null)
					content = new String(binaryData);

				onFinishRequest(false, content);
			}
		};

	}
	// Tries each supported date format in turn
	private class DateDeserializer implements JsonDeserializer<Date> {
	    public Date deserialize(JsonElement json, Type typeOF, JsonDeserializationContext context)
	            throws JsonParseException {
			for (String format : DATE_FORMATS) {
		        try {
		            return new SimpleDateFormat(format).parse(json.getAsString());
		        } catch (ParseException e) {
		        }
			}
	        throw new JsonParseException("Unparseable date: \"" + json.getAsString()
	                + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
	    }
	}
}
