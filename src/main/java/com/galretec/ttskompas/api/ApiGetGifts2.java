/*
 * Fetches every gift the server lists for one user and maps the reply into ModelGiftByUser. The
 * constructor sets the GET parameters and a response handler. On success the handler parses the
 * body as a JSON array, re-reads its first element as an object and hands its GiftListByUser
 * member to Gson, with a date adapter that tries three patterns. Success or failure is then
 * reported through onFinishRequest, and a subclass reads modelGift from there.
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
import com.galretec.ttskompas.model.ModelGiftByUser;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.Header;

public abstract class ApiGetGifts2 extends BaseApi2 {
    protected String rawContent = null;
    protected String contentRaw = null;
    /**
     * Stays null until a response maps; it is also null when the reply lacks a GiftListByUser
     * member.
     */
    protected ModelGiftByUser modelGift;

    public ApiGetGifts2(Context ctx, String email) {
        super(ctx);

        // Runs before apiKey is copied into the privatekey parameter.
        getApiKey();

        ajaxType = AjaxType.GET;
        params.put("app", "ttsand");
        params.put("method", "getGiftByUser");
        params.put("format", "json");
        params.put("id_user", email);
        params.put("privatekey", apiKey);

        responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] contentByte) {
                try {
                    // An empty array or a non-array body throws at parse or at get(0), so the
                    // catch reports failure before contentRaw is set.
                    rawContent = new String(contentByte);
                    JsonArray parent = new JsonParser().parse(rawContent).getAsJsonArray();

                    // String.valueOf serializes the element back to JSON text, which is then
                    // parsed a second time to reach its members.
                    contentRaw = String.valueOf(parent.get(0));
                    JsonObject contentElement = new JsonParser().parse(contentRaw).getAsJsonObject().getAsJsonObject("GiftListByUser");

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                    Gson gson = gsonBuilder.create();
                    modelGift = gson.fromJson(contentElement, ModelGiftByUser.class);

                    // The success callback runs before the debug log, and an exception thrown
                    // inside it leads to a second callback with false.
                    onFinishRequest(true, contentRaw);
                    AppUtility.logD("ApiGetGifts2", "JSON = " + contentElement);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, contentRaw);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] contentByte, Throwable error) {
                String content = null;
                if (contentByte != null){
                    content = new String(contentByte);
                }
                // Passes null when the server sent no body with the failure.
                onFinishRequest(false, content);
            }
        };
    }

    /**
     * The first format that parses wins, so timed values match the timed patterns and date-only
     * values fall through to "yyyy-MM-dd".
     */
    private static final String[] DATE_FORMATS = new String[] {
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"};


    /**
     * Patterns are tried in DATE_FORMATS order with a fresh parser each time, in the default
     * locale and time zone. For example, a dash-separated date with no time fails the two timed
     * patterns and is taken by the third. When all three fail, JsonParseException aborts the Gson
     * mapping.
     */
    private class DateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement jsonElement, Type typeOF, JsonDeserializationContext context)
                throws JsonParseException {
            for (String format : DATE_FORMATS) {
                try {
                    return new SimpleDateFormat(format).parse(jsonElement.getAsString());
                } catch (ParseException e) {
                    // try the next format
                }
            }
            throw new JsonParseException("Unparseable date: \"" + jsonElement.getAsString()
                    + "\". Supported formats: " + Arrays.toString(DATE_FORMATS));
        }
    }
}
