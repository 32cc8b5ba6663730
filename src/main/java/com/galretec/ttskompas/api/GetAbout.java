/*
 * Builds a GET for the about text. getData() fills the key, the query params and a handler, and
 * the caller then runs executeAjax(). A success hands the whole body to onFinishAjax unparsed,
 * while a failure hands null, so the caller parses and checks the array itself.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

/**
 * The about text; the raw reply, a JSON array whose first object holds "KompasTTSAboutApp", goes to
 * the caller.
 */
public abstract class GetAbout extends BaseApi {

	public GetAbout(Context context) {
		super(context);
	}

	/**
	 * Must run before executeAjax(), which sends whatever params and handler are set at that
	 * moment.
	 */
	public void getData() {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getAboutApp");
		params.put("privatekey", apiKey);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				String content = new String(item);
				AppUtility.logD("GetAbout", content);
				onFinishAjax(true, content);
			}

			@Override
			public void onFailure(int codeReturn, Header[] headers, byte[] item,
								  Throwable error) {
				AppUtility.logD("GetAbout", "failed " + codeReturn);
				onFinishAjax(false, null);
			}
		};
	}

	public abstract void onFinishAjax(boolean isSuccess, String dataJson);
}
