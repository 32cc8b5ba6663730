/*
 * Looks up one gift of a user by its numeric ID and maps the reply into ModelGiftDetail. The
 * constructor puts the request parameters in place and sets a handler that, on success, parses the
 * body as a JSON array, takes its first element, selects the GiftGiftByUserById object and maps it
 * with Gson plus a multi-pattern date adapter. Both success and failure end in onFinishRequest, so
 * a subclass learns the outcome there and reads modelGift after a true result.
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
import com.galretec.ttskompas.model.ModelGiftDetail;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.Header;

public abstract class ApiGetGiftsDetail extends BaseApi2 {
    protected String rawContent = null;
    protected String contentRaw = null;
    protected ModelGiftDetail modelGift;

    public ApiGetGiftsDetail(Context ctx, String email, long idGift) {
        super(ctx);

        // Must come before apiKey is read into the privatekey parameter.
        getApiKey();

        ajaxType = AjaxType.GET;
        params.put("app", "ttsand");
        params.put("method", "getGiftByUserByGiftId");
        params.put("format", "json");
        // The long becomes its decimal text, so 42 is sent as "42".
        params.put("id_gift", idGift + "");
        params.put("id_user", email);
        params.put("privatekey", apiKey);

        responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] contentByte) {
                try {
                    // A reply that is not a non-empty JSON array throws on this line or the next,
                    // and failure is reported with contentRaw not set by this response.
                    rawContent = new String(contentByte);
                    JsonArray parent = new JsonParser().parse(rawContent).getAsJsonArray();

                    contentRaw = String.valueOf(parent.get(0));
                    // An absent GiftGiftByUserById member yields null, which Gson turns into a
                    // null modelGift while success is still reported.
                    JsonObject contentElement = new JsonParser().parse(contentRaw).getAsJsonObject().getAsJsonObject("GiftGiftByUserById");

                    // Logged before mapping, unlike the other gift requests, so the raw object
                    // shows in the log even when mapping then fails.
                    AppUtility.logD("ApiGetGiftsDetail", "JSON = " + contentElement);

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                    Gson gson = gsonBuilder.create();
                    modelGift = gson.fromJson(contentElement, ModelGiftDetail.class);

                    // An exception from the callback itself falls into the catch, which calls it
                    // again with false.
                    onFinishRequest(true, contentRaw);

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
                // Reports failure with null content when no body came back.
                onFinishRequest(false, content);
            }
        };
    }

    /**
     * Tried in order, timed patterns first; "HH" is the 0-23 hour.
     */
    private static final String[] DATE_FORMATS = new String[] {
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"};


    /**
     * Returns the first successful parse, each attempt using a new SimpleDateFormat with the
     * default locale and time zone. A string no pattern accepts throws JsonParseException and
     * fails the mapping of the whole gift.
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
