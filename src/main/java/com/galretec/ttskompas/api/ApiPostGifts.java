/*
 * Posts a gift for id_user and id_tts to the server and maps the reply's GiftList object into a
 * ModelGift. The constructor fills the GET parameters and installs a handler. That handler unwraps
 * the first element of the JSON array reply and picks its GiftList member. It maps that member
 * with a Gson instance whose Date fields go through DateDeserializer, stores the result in
 * modelGift and reports through onFinishRequest.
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
import com.galretec.ttskompas.model.ModelGift;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.Header;

public abstract class ApiPostGifts extends BaseApi2 {
	/**
	 * Set from the GiftList member on each parsed reply; a failure before the assignment leaves
	 * the previous value untouched.
	 */
	protected ModelGift modelGift;
	protected String rawContent = null;
	protected String contentRaw = null;
	private static final String[] DATE_FORMATS = new String[] {
		"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
	};

	public ApiPostGifts(final Context context, String id_user, String id_tts) {
		super(context);
		getApiKey();
		ajaxType = AjaxType.GET;

		params.put("app", "ttsand");		
		params.put("method", "postGiftToUserByTts");
		params.put("format", "json");
		params.put("id_tts", id_tts);
		params.put("id_user", id_user);
		params.put("privatekey", apiKey);
			
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				try {										
					rawContent = new String(binaryData);					
					
					JsonParser parser = new JsonParser();
					JsonArray jArr = parser.parse(rawContent).getAsJsonArray();
					
					// The first array element is written back out as JSON text; an empty array or
					// a non-array reply throws before this value is set.
					contentRaw = String.valueOf(jArr.get(0));
					 											
					JsonParser jParser = new JsonParser();
					JsonObject jObj = jParser.parse(contentRaw).getAsJsonObject();					
					// An absent GiftList gives null rather than an exception, while a GiftList
					// that is not an object throws ClassCastException, which is caught below.
					JsonObject jObj2 = jObj.getAsJsonObject("GiftList");												
								
					// Dates in ModelGift are read by DateDeserializer, so a date in none of
					// DATE_FORMATS throws JsonParseException and ends as false.
					GsonBuilder builder = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer());
					
					Gson gson = builder.create();										
					
					modelGift = gson.fromJson(jObj2, ModelGift.class);					
				
					onFinishRequest(true, contentRaw);
					
					// Runs after the callback, so this log appears only when onFinishRequest
					// returns normally; an exception from it reaches the catch instead.
					AppUtility.logD("ApiPostGifts", "JSON = " + jObj2);

				} catch (Exception e) {
					e.printStackTrace();
					onFinishRequest(false, contentRaw);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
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
	     * Returns the first format that parses; a prefix match suffices, so "yyyy-MM-dd" comes last
	     * and a date-time string keeps its time.
	     */
	    public Date deserialize(JsonElement json, Type typeOF, JsonDeserializationContext context)
	            throws JsonParseException {
			// Formats are tried in array order, e.g. "2015-03-04 10:20:30" fails the first at the
			// dash and matches the second.
			for (String format : DATE_FORMATS) {
		        try {
		            return new SimpleDateFormat(format).parse(json.getAsString());
		        } catch (ParseException e) {
		        }
			}
	        // Thrown only when all three formats fail, e.g. for text that does not start with
	        // digits, such as "yesterday".
	        throw new JsonParseException("Unparseable date: \"" + json.getAsString()
	                + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
	    }
	}
}
