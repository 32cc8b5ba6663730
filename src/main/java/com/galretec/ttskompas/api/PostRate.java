/*
 * Sends a user's rating for one crossword and reports success or failure to the subclass. Both
 * handlers log the reply body but never parse it, so success only means a reply arrived with a
 * body.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class PostRate extends BaseApi {

	public PostRate(Context context) {
		super(context);
	}
	
	public void getData(String idUser, String idTTS, String rate) {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "postRate");
		params.put("id_user", idUser);
		params.put("id_tts", idTTS);
		// The rating is passed through as the caller's string; nothing here checks its range or
		// format.
		params.put("rate", rate);
		params.put("privatekey", apiKey);
		AppUtility.logD("postRate", idUser+" "+idTTS+" "+rate);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					String content = new String(item);
					// Logged under endpointApi; the text has no effect on the true result.
					AppUtility.logD(endpointApi, "content : " + content);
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
