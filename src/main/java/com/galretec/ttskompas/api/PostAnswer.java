/*
 * Reports a finished crossword for a user, sending the puzzle id, timestamp, duration and trial
 * count. The subclass learns only whether the call went through: the reply body is never parsed,
 * so onFinishAjax carries a single success flag.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class PostAnswer extends BaseApi {

	public PostAnswer(Context context) {
		super(context);
	}

	public void getData(String idUser, String idTTS, String timestamp, String duration, String trial) {
		// Must run before "privatekey" is filled from apiKey, even though that put comes last.
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "postAnswer");
		params.put("id_user", idUser);
		params.put("id_tts", idTTS);
		params.put("timestamp", timestamp);
		params.put("duration", duration);
		// The score is always sent as "1"; callers cannot set it.
		params.put("score", "1");
		params.put("trial_count", trial);
		params.put("privatekey", apiKey);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					// Any reply with a non-null body counts as success, whatever it says. A null
					// body throws and reports false.
					String content = new String(item);
					onFinishAjax(true);
				} catch (Exception e) {
					AppUtility.logD(endpointApi, "error "+e.toString());
					e.printStackTrace();
					onFinishAjax(false);
				}
			}

			@Override
			public void onFailure(int codeReturn, Header[] headers, byte[] item,
					Throwable error) {
				try {
					String content = item == null ? null : new String(item);
					AppUtility.logD(endpointApi, "content : " + content);
					onFinishAjax(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public abstract void onFinishAjax(boolean success);

}
