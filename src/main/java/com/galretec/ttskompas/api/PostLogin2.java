/*
 * Checks a user's login status with a username or email and a password on a different address,
 * passing the raw reply to the subclass. The query settings and the private key are built into
 * baseApi itself; only the two credentials go in params, sent by POST. As with PostLogin, an empty
 * reply means failure and any other text means success.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class PostLogin2 extends BaseApi {

    public PostLogin2(Context context) {
        super(context);
    }

    public void setData(String useroremail, String plainpass) {
        String edition = "alldevice";
        // This overload takes the edition. apiKey is read on the next line, so this call must come
        // first.
        getApiKey(edition);
        String privatekey = apiKey;
        baseApi = "https://api.news-portal.example/1.5/index-dev6.php?format=json&app=APP_ID_PLACEHOLDER&client=ttsmobile&method=getloginstatus&edition=alldevice&privatekey="+privatekey+"";
        // Cleared, so the handler log lines below use an empty tag.
        endpointApi = "";
        ajaxType = AjaxType.POST;
        params.put("useroremail", useroremail);
        params.put("plainpass", plainpass);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
                try {
                    String content = new String(item);
                    // An empty body gives false with null; anything else is returned unparsed as
                    // success.
                    if (!content.isEmpty()) {
                        onFinishAjax(true, content);
                    } else {
                        onFinishAjax(false, null);
                    }
                } catch (Exception e) {
                    AppUtility.logD(endpointApi, "error "+e.toString());
                    e.printStackTrace();
                    onFinishAjax(false, null);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] item,
                                  Throwable error) {
                try {
                    String content = item == null ? null : new String(item);
                    AppUtility.logD(endpointApi, "content : " + content);
                    onFinishAjax(false, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public abstract void onFinishAjax(boolean success, String result);
}
