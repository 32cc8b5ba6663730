/*
 * Asks the server which gifts a user earns for one puzzle and maps the reply into a ModelGift. The
 * constructor fills the GET parameters and installs a response handler. On success the handler
 * takes the first element of the JSON array reply, picks its GiftList object and maps it with
 * Gson, using a date adapter that tries several patterns. Every path ends in onFinishRequest,
 * which gets true only when parsing and mapping finished without an exception, so subclasses read
 * modelGift there.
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

public abstract class ApiGetGifts extends BaseApi2 {
    /**
     * rawContent keeps the whole reply body, while contentRaw keeps only the first array element
     * as JSON text, which is what onFinishRequest receives.
     */
    protected String rawContent = null;
    protected String contentRaw = null;
    protected ModelGift modelGift;

    public ApiGetGifts(Context ctx, String email, String idTTs) {
        super(ctx);

        // Called before apiKey is read into the privatekey parameter below.
        getApiKey();

        ajaxType = AjaxType.GET;
        params.put("app", "ttsand");
        params.put("method", "postGiftToUserByTts");
        params.put("format", "json");
        params.put("id_tts", idTTs);
        params.put("id_user", email);
        params.put("privatekey", apiKey);

        responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] contentByte) {
                try {
                    // Decoded with the platform default charset. A body that is not a JSON array,
                    // or is an empty one, throws here or at get(0), and the catch then reports
                    // failure with contentRaw not yet set by this response.
                    rawContent = new String(contentByte);
                    JsonArray parent = new JsonParser().parse(rawContent).getAsJsonArray();

                    contentRaw = String.valueOf(parent.get(0));
                    // A missing GiftList key gives null here, Gson maps that to a null modelGift,
                    // and success is still reported; a GiftList that is not an object throws
                    // instead.
                    JsonObject contentElement = new JsonParser().parse(contentRaw).getAsJsonObject().getAsJsonObject("GiftList");

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                    Gson gson = gsonBuilder.create();
                    modelGift = gson.fromJson(contentElement, ModelGift.class);

                    // If onFinishRequest itself throws, the catch below calls it a second time,
                    // with false.
                    onFinishRequest(true, contentRaw);
                    AppUtility.logD("ApiGetGifts", "JSON = " + contentElement);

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
                // content stays null when the failure carries no body.
                onFinishRequest(false, content);
            }
        };
    }

    /**
     * Tried in order, and the first one that parses wins: the timed patterns come first, since
     * "yyyy-MM-dd" would also take the date of a timed value and drop its time.
     */
    private static final String[] DATE_FORMATS = new String[] {
            "yyyy/MM/dd HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"};


    /**
     * Each attempt builds its own SimpleDateFormat in the default locale and time zone, so calls
     * share no parser state. A value that no pattern accepts raises JsonParseException, which
     * aborts the whole Gson mapping and sends the handler to its catch.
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
