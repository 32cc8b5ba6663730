/*
 * Fetches a page of crossword entries of type "latest" and turns the JSON array reply into
 * TTSModel objects for the subclass. getData only fills the inherited params and sets
 * responseHandler; it sends nothing itself. The handler reports back through onFinishAjax: true
 * with the parsed list, or false with null on any parse error or failed request.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.galretec.ttskompas.model.TTSModel;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class GetTTSArsip extends BaseApi {

	public GetTTSArsip(Context context) {
		super(context);
	}
	
	public void getData(String isLogin, String isSubscribe, int start,
			int offset) {
		// getApiKey must run before apiKey is read for "privatekey" on the next lines.
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("privatekey", apiKey);
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getAvailableCrossword");
		params.put("type", "latest");
		// Concatenating with "" turns the ints into decimal strings, e.g. start 20 becomes "20".
		params.put("start", "" + start);
		params.put("offset", "" + offset);
		// isLogin is already a String, but concatenating with "" turns a null into the text "null"
		// instead of leaving the parameter empty.
		params.put("is_login", "" + isLogin);
		params.put("is_subscriber", "" + isSubscribe);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					// A null body throws here and lands in the catch, which reports false. An
					// empty array reports true with an empty list.
					String content = new String(item);
					JSONArray arrayData = new JSONArray(content);
					ArrayList<TTSModel> listData = new ArrayList<>();
					for (int i = 0; i < arrayData.length(); i++) {
						TTSModel dataTTS = new TTSModel(arrayData.getJSONObject(i));
						AppUtility.logD("GetTTS arsip", dataTTS.getDate_of_publish());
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
