/*
 * Builds a POST request that sends a user name, email and plain password, and passes the server's
 * reply on to a subclass. setData fills the inherited request fields and installs a response
 * handler: the full URL with the API key appended, an empty endpoint, the POST type and three
 * parameters. Both handler paths end in onFinishAjax, which gets true and the body text only when
 * a success reply has a non-empty body.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

/**
 * Subclasses decide what to do with the result by implementing onFinishAjax; this class only
 * prepares the request.
 */
public abstract class Register extends BaseApi {
    public Register(Context ctx) {
        super(ctx);
    }

    public void setData(String user, String email, String plainpass) {
        // Runs before the URL is built because the URL ends with this.apiKey as read at that
        // moment.
        getApiKey("alldevice");
        baseApi = "https://api.puzzle.example/1.5/index-dev6.php?format=json&app=YOUR_APP_ID&client=ttsmobile&method=postloginrecord&edition=alldevice&privatekey="+this.apiKey;
        // Empty because the whole address, query included, is held in baseApi; endpointApi is also
        // the tag of the log lines below, so those logs have an empty tag.
        endpointApi = "";
        ajaxType = AjaxType.POST;
        params.put("user", user);
        params.put("email", email);
        params.put("plainpass", plainpass);
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
                try {
                    // Decodes the body with the platform default charset; a null body throws here
                    // and falls into the catch below, giving false.
                    String content = new String(item);
                    // A 2xx reply with an empty body is still reported as a failure, with null
                    // data.
                    if (!content.isEmpty()) {
                        onFinishAjax(true, content);
                    } else {
                        onFinishAjax(false, null);
                    }
                } catch (Exception e) {
                    AppUtility.logD(endpointApi, "error " + e.toString());
                    e.printStackTrace();
                    onFinishAjax(false, null);
                }

            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] item, Throwable error) {
                try {
                    // The body may be null on a failed request, so it is guarded before decoding;
                    // it is only logged, never passed on.
                    String content = item == null ? null : new String(item);
                    AppUtility.logD(endpointApi, "content : " + content);
                    // Every failure reports false with null data, whatever status code or body
                    // came back.
                    onFinishAjax(false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
    }

    /**
     * Receives data only when success is true; on every false call data is null.
     */
    public abstract void onFinishAjax(boolean success, String data);

}
