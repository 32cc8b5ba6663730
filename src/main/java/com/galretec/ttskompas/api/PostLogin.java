/*
 * Signs a user in with email and password against a separate login service and hands the raw reply
 * text to the subclass. setData replaces baseApi with that service's address and clears
 * endpointApi. It never calls getApiKey and sends no privatekey, only the credential and client
 * fields.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class PostLogin extends BaseApi {

	public PostLogin(Context context) {
		super(context);
	}
	
	public void setData(String email, String pass) {
		baseApi = "https://login.news-portal.example/auth/access_token";
		endpointApi = "";
		// Unlike the other calls in this package, this one uses POST for its params.
		ajaxType = AjaxType.POST;
		params.put("email", email);
		params.put("password", pass);
		params.put("version", "1.0");
		params.put("service", "reader");
		params.put("source", "kcm-reader-1.0");
		params.put("consumer_id", "CONSUMER_ID_PLACEHOLDER");
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					String content = new String(item);
					// An empty body counts as failure. Any non-empty text, even an error message,
					// is passed on as success with the unparsed string.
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
