/*
 * Requests a page of "popular" crosswords, sending the caller's login and subscriber flags with
 * start and offset, and parses the JSON array reply into TTSModel objects. getData only stores
 * params and responseHandler for the inherited request code. Results reach the subclass through
 * onFinishAjax: true with the list, or false with null.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.galretec.ttskompas.model.TTSModel;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class GetTTSTerpopuler extends BaseApi {

	public GetTTSTerpopuler(Context context) {
		super(context);
	}

	public void getData(String isLogin, String isSubscribe, int start,
			int offset) {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("privatekey", apiKey);
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getAvailableCrossword");
		// Only this type value differs from the parameters of the archive request.
		params.put("type", "popular");
		params.put("start", "" + start);
		params.put("offset", "" + offset);
		// Both flags are sent as given; concatenating with "" turns a null into the text "null".
		params.put("is_login", "" + isLogin);
		params.put("is_subscriber", "" + isSubscribe);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					// Expects the body to be a bare JSON array. A JSON object or an empty body
					// throws and is reported as false with null.
					String content = new String(item);
					JSONArray arrayData = new JSONArray(content);
					ArrayList<TTSModel> listData = new ArrayList<>();
					for (int i = 0; i < arrayData.length(); i++) {
						TTSModel dataTTS = new TTSModel(arrayData.getJSONObject(i));
						AppUtility.logD("GetTTS", dataTTS.getDate_of_publish());
						listData.add(dataTTS);
					}
					onFinishAjax(true, listData);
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

	public abstract void onFinishAjax(boolean success, ArrayList<TTSModel> listData);

}
