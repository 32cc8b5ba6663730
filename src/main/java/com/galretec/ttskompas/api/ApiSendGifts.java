/*
 * Posts a gift for id_user and id_tts together with a gift_sendto recipient, and maps the reply's
 * GiftList object into a ModelGift. It calls the same server method as ApiPostGifts but also sends
 * gift_isused as "2" and the recipient. The handler unwraps the first element of the JSON array
 * reply and maps GiftList with a Gson instance whose Date fields go through DateDeserializer. It
 * stores the result in modelGift and reports success only when that mapping yields an object.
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

public abstract class ApiSendGifts extends BaseApi2 {
	/**
	 * Null after a reply without GiftList, since Gson maps a null tree to null.
	 */
	protected ModelGift modelGift;
	protected String rawContent = null;
	protected String contentRaw = null;
	private static final String[] DATE_FORMATS = new String[] {
		"yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"
	};

	public ApiSendGifts(final Context context, String id_user, String id_tts,String gift_sendto) {
		super(context);
		getApiKey();
		ajaxType = AjaxType.GET;

		params.put("app", "ttsand");		
		params.put("method", "postGiftToUserByTts");
		params.put("format", "json");
		params.put("id_tts", id_tts);
		params.put("id_user", id_user);
		// The fixed string "2" is sent with every request built here.
		params.put("gift_isused", "2");
		params.put("privatekey", apiKey);
		params.put("gift_sendto", gift_sendto);
			
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				try {										
					rawContent = new String(binaryData);					
					
					JsonParser parser = new JsonParser();
					JsonArray jArr = parser.parse(rawContent).getAsJsonArray();
					
					// For example, a reply [{"GiftList":{...}}] gives contentRaw
					// {"GiftList":{...}}, while an empty array throws instead.
					contentRaw = String.valueOf(jArr.get(0));
					 											
					JsonParser jParser = new JsonParser();
					JsonObject jObj = jParser.parse(contentRaw).getAsJsonObject();					
					// A missing "GiftList" gives null, so modelGift ends up null and false is
					// reported.
					JsonObject jObj2 = jObj.getAsJsonObject("GiftList");												
								
					// Registering the adapter for Date.class routes every Date field of ModelGift
					// through DateDeserializer.
					GsonBuilder builder = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer());
					
					Gson gson = builder.create();										
					
					modelGift = gson.fromJson(jObj2, ModelGift.class);					
				
					onFinishRequest(modelGift != null, contentRaw);
					
					// Runs after the callback, so this log shows only when onFinishRequest returns
					// normally.
					AppUtility.logD("ApiSendGifts", "JSON = " + jObj2);

				} catch (Exception e) {
					e.printStackTrace();
					// Covers malformed JSON, an unexpected shape and a JsonParseException from
					// DateDeserializer alike.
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
	     * The first format that parses wins; "yyyy-MM-dd" comes last, as it also accepts date-time
	     * strings and drops the time.
	     */
	    public Date deserialize(JsonElement json, Type typeOF, JsonDeserializationContext context)
	            throws JsonParseException {
			// For example, "2015/03/04" fails all three formats: the first needs a time after the
			// date, and the other two need dashes.
			for (String format : DATE_FORMATS) {
		        try {
		            return new SimpleDateFormat(format).parse(json.getAsString());
		        } catch (ParseException e) {
		        }
			}
	        // The message lists DATE_FORMATS so the stack trace printed in the catch shows which
	        // shapes were accepted.
	        throw new JsonParseException("Unparseable date: \"" + json.getAsString()
	                + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
	    }
	}
}
