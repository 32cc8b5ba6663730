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

/**
 * Redeems a user's points for one item: the same method as ApiGetPoin plus point_redeem_list_id.
 * The reply's "PointListByUser" carries the messages and the new balance.
 */
public abstract class ApiUsePoin extends BaseApi2 {
    protected String rawContent = null;
    protected String contentRaw = null;
    protected ModelPoin modelGift;

    public ApiUsePoin(Context ctx, String email, String idPoin) {
        super(ctx);

        getApiKey();

        ajaxType = AjaxType.GET;
        params.put("app", "ttsand");
        params.put("method", "getpostPointByUser");
        params.put("format", "json");
        params.put("id_user", email);
        params.put("point_redeem_list_id", idPoin);
        params.put("privatekey", apiKey);

        responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] contentByte) {
                try {
                    rawContent = new String(contentByte);
                    JsonArray parent = new JsonParser().parse(rawContent).getAsJsonArray();

                    JsonArray element = parent.getAsJsonArray();
                    contentRaw = String.valueOf(element.get(0));
                    JsonObject contentElement = new JsonParser().parse(contentRaw).getAsJsonObject().getAsJsonObject("PointListByUser");

                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

                    Gson gson = gsonBuilder.create();
                    modelGift = gson.fromJson(contentElement, ModelPoin.class);

                    onFinishRequest(true, contentRaw);
                    AppUtility.logD("ApiUsePoin", "JSON = " + contentElement);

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
                onFinishRequest(false, content);
            }
        };
    }

    private static final String[] DATE_FORMATS = new String[] {
            "yyyy-MM-dd",
            "yyyy/MM/dd hh:mm:ss",
            "yyyy-MM-dd hh:mm:ss"};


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
