/*
 * Fetches a user's point records and maps them into ModelPoin. The constructor sets the GET
 * parameters and a response handler. On success the handler reads the body as a JSON array,
 * re-parses its first element as an object and gives its PointListByUser member to Gson, which
 * uses a date adapter that tries several patterns. Each outcome ends in onFinishRequest, and a
 * subclass reads modelPoin after a true result.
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
import com.galretec.ttskompas.model.ModelPoin;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.Header;

public abstract class ApiGetPoin extends BaseApi2 {
    protected String rawContent = null;
    protected String contentRaw = null;
    protected ModelPoin modelPoin;

    public ApiGetPoin(Context ctx, String email) {
        super(ctx);

        // Called ahead of the parameter setup, since the privatekey parameter reads apiKey.
        getApiKey();

        ajaxType = AjaxType.GET;
        params.put("app", "ttsand");
        params.put("method", "getpostPointByUser");
        params.put("format", "json");
        params.put("id_user", email);
        params.put("privatekey", apiKey);

        responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] contentByte) {
                try {
                    rawContent = new String(contentByte);
                    // A body that is not a JSON array, or is an empty one, throws here or at
                    // get(0), and failure is reported with contentRaw not set by this response.
                    JsonArray parent = new JsonParser().parse(rawContent).getAsJsonArray();

                    contentRaw = String.valueOf(parent.get(0));
                    // When PointListByUser is absent this is null, so modelPoin ends up null while
                    // success is still reported.
                    JsonObject contentElement = new JsonParser().parse(contentRaw).getAsJsonObject().getAsJsonObject("PointListByUser");

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                    Gson gson = gsonBuilder.create();
                    modelPoin = gson.fromJson(contentElement, ModelPoin.class);

                    // A throw from inside the callback makes the catch call it again with false.
                    onFinishRequest(true, contentRaw);
                    AppUtility.logD("ApiGetPoin", "JSON = " + contentElement);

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
                // content is null when the failure came without a body.
                onFinishRequest(false, content);
            }
        };
    }

    /**
     * Tried in order, and the first that parses is used. The timed patterns come before the
     * date-only one, which would otherwise accept the date part of a timed value and drop the
     * time.
     */
    private static final String[] DATE_FORMATS = new String[] {
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"};


    /**
     * Builds a new SimpleDateFormat for every attempt, in the default locale and time zone. If all
     * three patterns reject the value, JsonParseException aborts mapping of the whole point list.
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
