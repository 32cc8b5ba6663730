/*
 * Saves a player name for a user by sending id_user and user_name, and reports only success or
 * failure to the subclass. The reply body is converted but never inspected, so any reply that
 * reaches onSuccess with a body counts as success.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class PostNickname extends BaseApi {

	public PostNickname(Context context) {
		super(context);
	}
	
	public void getData(String idUser, String nick) {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "postPlayerName");
		params.put("id_user", idUser);
		params.put("user_name", nick);
		params.put("privatekey", apiKey);
		AppUtility.logD("postPlayerName", idUser+" "+nick);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					// A null body throws here and turns the result into false.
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
					// The body is decoded only for the log; the callback always gets false on this
					// path.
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
