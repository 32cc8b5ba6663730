/*
 * Tells the server that one crossword, identified by idTTS, was downloaded, and reports only
 * success or failure to the subclass. The reply body is logged but not read further.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class PostDownload extends BaseApi {

	public PostDownload(Context context) {
		super(context);
	}

	public void getData(String idTTS) {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "postDonwloadCrossword");
		params.put("id_tts", idTTS);
		params.put("privatekey", apiKey);
        AppUtility.logD("PostDownload", idTTS);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					String content = new String(item);
					// The body is logged under a fixed tag; its content has no effect on the true
					// result.
					AppUtility.logD("PostDownload", content);
					onFinishAjax(true);
				} catch (Exception e) {
					AppUtility.logD("PostDownload", "error " + e.toString());
					e.printStackTrace();
					onFinishAjax(false);
				}
			}

			@Override
			public void onFailure(int codeReturn, Header[] headers, byte[] item,
								  Throwable error) {
				// Unlike the other handlers, this one has no try block, so an exception thrown
				// from onFinishAjax here propagates out of onFailure.
				String content = item == null ? null : new String(item);
				AppUtility.logD(endpointApi, "PostDownload content : " + content);
				onFinishAjax(false);
			}
		};
	}

	public abstract void onFinishAjax(boolean success);

}
