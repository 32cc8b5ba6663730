/*
 * Asks for the "latest" crosswords with start and offset both fixed at "1", then parses the JSON
 * array reply into TTSModel objects for onFinishAjax. It sends the same query as the archive
 * request, except that the caller cannot choose the paging. Success gives true with the list; a
 * parse error or failed request gives false with null.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.galretec.ttskompas.model.TTSModel;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class GetTTSTerbaru extends BaseApi {

	public GetTTSTerbaru(Context context) {
		super(context);
	}
	
	public void getData(String isLogin, String isSubscribe) {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("privatekey", apiKey);
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getAvailableCrossword");
		params.put("type", "latest");
		// "" + 1 yields the string "1", used for both start and offset.
		params.put("start", "" + 1);
		params.put("offset", "" + 1);
		params.put("is_login", "" + isLogin);
		params.put("is_subscriber", "" + isSubscribe);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					String content = new String(item);
					JSONArray arrayData = new JSONArray(content);
					ArrayList<TTSModel> listData = new ArrayList<>();
					for (int i = 0; i < arrayData.length(); i++) {
						TTSModel dataTTS = new TTSModel(arrayData.getJSONObject(i));
						AppUtility.logD("GetTTS", dataTTS.getDate_of_publish());
						listData.add(dataTTS);
					}
					// If the subclass callback throws here, the catch below calls onFinishAjax
					// again, this time with false and null.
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
					// The failure body may be null, so it is converted only when present, and only
					// for logging.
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
