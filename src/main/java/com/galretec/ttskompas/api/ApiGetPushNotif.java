/*
 * Requests the pending push message for one device and turns the reply into a ModelPushNotif. The
 * constructor fills the GET parameters and installs a response handler. That handler unwraps the
 * first element of the JSON array reply and maps it with a Gson instance whose Date fields go
 * through DateDeserializer. It stores the result in modelPushNotif and then reports through
 * onFinishRequest. The class is abstract, so a subclass is what gets built, and it can read
 * modelPushNotif, rawContent and contentRaw once the success flag is true.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.galretec.ttskompas.model.ModelPushNotif;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.Header;

public abstract class ApiGetPushNotif extends BaseApi2 {
	/**
	 * Assigned only after a full parse and just before onFinishRequest(true, ...); a failure
	 * anywhere earlier leaves it as it was.
	 */
	protected ModelPushNotif modelPushNotif;
	/**
	 * The whole reply body as text, whereas contentRaw holds only its first array element written
	 * back out as JSON.
	 */
	protected String rawContent = null;
	protected String contentRaw = null;
	private static final String[] DATE_FORMATS = new String[] {
		"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
	};

	public ApiGetPushNotif(Context context, String deviceid) {
		super(context);
		getApiKey();
		ajaxType = AjaxType.GET;

		params.put("app", "ttsand");
		params.put("method", "getPushMessage");		
		params.put("format", "json");
		params.put("os", "android");
		params.put("deviceid", deviceid);
		params.put("privatekey", apiKey);


		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				try {					
					// Decodes with the platform default charset; a null body throws here and ends
					// in the catch, which reports false.
					rawContent = new String(binaryData);
					
					JsonParser parser = new JsonParser();
					// The reply must be a JSON array: an object or bare value makes getAsJsonArray
					// throw, and an empty array makes get(0) throw, both reported as false.
					JsonArray jArr = parser.parse(rawContent).getAsJsonArray();
					
					// String.valueOf turns the first element back into JSON text, e.g. [{"a":1}]
					// gives {"a":1}, which is logged, parsed again below and handed to
					// onFinishRequest.
					contentRaw = String.valueOf(jArr.get(0));					
					AppUtility.logD("push notif", "push notif response = " + contentRaw);
					
					JsonParser jParser = new JsonParser();
					// A first element that is not an object, such as a string or number, throws
					// here.
					JsonObject jObj = jParser.parse(contentRaw).getAsJsonObject();
					
								
					// Every Date field of ModelPushNotif goes through DateDeserializer, so a date
					// matching none of DATE_FORMATS throws and ends as false.
					GsonBuilder builder = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer());
					
					Gson gson = builder.create();
					
					modelPushNotif = gson.fromJson(jObj, ModelPushNotif.class);
					
					onFinishRequest(true, contentRaw);

				} catch (Exception e) {
					e.printStackTrace();
					// contentRaw is passed as it stands, so it is still null when the failure came
					// before it was set, such as a non-array reply.
					onFinishRequest(false, contentRaw);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				// An error response may carry no body, in which case content stays null.
				String content = null;
				if (binaryData != null)
					content = new String(binaryData);

				onFinishRequest(false, content);
			}
		};

	}

	// Tries each supported date format in turn
	private class DateDeserializer implements JsonDeserializer<Date> {
	    /**
	     * For example, "2015/03/04 10:20:30" matches the first format, while "2015-03-04" fails
	     * both formats with a time and yields midnight from the last, in the default time zone and
	     * locale.
	     */
	    public Date deserialize(JsonElement json, Type typeOF, JsonDeserializationContext context)
	            throws JsonParseException {
			// Order matters: "yyyy-MM-dd" comes last, as it would parse only the date of
			// "2015-03-04 10:20:30" and yield midnight of that day.
			for (String format : DATE_FORMATS) {
		        try {
		            // A new SimpleDateFormat per attempt, since instances are not thread-safe.
		            return new SimpleDateFormat(format).parse(json.getAsString());
		        } catch (ParseException e) {
		        }
			}
	        // Reached only when every format fails; the exception surfaces through gson.fromJson
	        // into the catch in onSuccess.
	        throw new JsonParseException("Unparseable date: \"" + json.getAsString()
	                + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
	    }
	}
}
