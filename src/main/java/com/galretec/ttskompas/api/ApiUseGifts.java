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

/**
 * Uses the user's gift from a puzzle: the same method as ApiSendGifts with gift_isused "1" and no
 * recipient; the parsed "GiftList" goes to modelGift.
 */
public abstract class ApiUseGifts extends BaseApi2 {
	protected ModelGift modelGift;
	protected String rawContent = null;
	protected String contentRaw = null;
	private static final String[] DATE_FORMATS = new String[] {
		"yyyy-MM-dd", "yyyy/MM/dd hh:mm:ss", "yyyy-MM-dd hh:mm:ss"
	};

	public ApiUseGifts(final Context context, String idUser, String idTts) {
		super(context);
		getApiKey();
		ajaxType = AjaxType.GET;

		params.put("app", "ttsand");
		params.put("method", "postGiftToUserByTts");
		params.put("format", "json");
		params.put("id_tts", idTts);
		params.put("id_user", idUser);
		params.put("gift_isused", "1");
		params.put("privatekey", apiKey);

		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				try {
					rawContent = new String(binaryData);

					JsonParser parser = new JsonParser();
					JsonArray jArr = parser.parse(rawContent).getAsJsonArray();
					JsonArray jArr2 = jArr.getAsJsonArray();

					contentRaw = String.valueOf(jArr2.get(0));

					JsonParser jParser = new JsonParser();
					JsonObject jObj = jParser.parse(contentRaw).getAsJsonObject();
					JsonObject jObj2 = jObj.getAsJsonObject("GiftList");

					GsonBuilder builder = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer());

					Gson gson = builder.create();

					modelGift = gson.fromJson(jObj2, ModelGift.class);

					onFinishRequest(true, contentRaw);

					AppUtility.logD("ApiUseGifts", "JSON = " + jObj2);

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
