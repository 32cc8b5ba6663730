/*
 * Requests a user's profile and maps the reply into ModelProfile. The handler parses the body as a
 * JSON array, takes the first element as an object and maps its ProfileView member with a plain
 * Gson, which has no custom date handling. Every outcome ends in onFinishRequest.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galretec.ttskompas.model.ModelProfile;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiGetProfile extends BaseApi2 {
    protected String rawContent = null;
    protected String contentRaw = null;
    protected ModelProfile modelProfile;

    public ApiGetProfile(Context ctx, String email) {
        super(ctx);

        // Precedes the parameter setup because privatekey reads apiKey.
        getApiKey();

        ajaxType = AjaxType.GET;
        params.put("app", "ttsand");
        params.put("method", "getProfile");
        params.put("format", "json");
        params.put("id_user", email);
        params.put("privatekey", apiKey);

        responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] contentByte) {
                try {
                    rawContent = new String(contentByte);
                    // A non-array or empty-array body throws here or at get(0), so failure is
                    // reported before contentRaw is set.
                    JsonArray parent = new JsonParser().parse(rawContent).getAsJsonArray();

                    contentRaw = String.valueOf(parent.get(0));
                    // A missing ProfileView member gives null, so modelProfile is null even though
                    // success is reported.
                    JsonObject contentElement = new JsonParser().parse(contentRaw).getAsJsonObject().getAsJsonObject("ProfileView");

                    Gson gson = new GsonBuilder().create();
                    modelProfile = gson.fromJson(contentElement, ModelProfile.class);

                    // If this callback throws, the catch calls it again with false.
                    onFinishRequest(true, contentRaw);
                    AppUtility.logD("ApiGetProfile", "JSON = " + contentElement);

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
                // content stays null when the failure has no body.
                onFinishRequest(false, content);
            }
        };
    }

}
