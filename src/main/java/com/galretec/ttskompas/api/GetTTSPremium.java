/*
 * Requests the "premium" crossword list for one user, paged by start and offset, and hands the
 * parsed TTSModel list to the subclass through onFinishAjax. getData only prepares params and
 * responseHandler. Unlike the latest and popular queries, it sends id_user and no login or
 * subscriber flags.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.galretec.ttskompas.model.TTSModel;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class GetTTSPremium extends BaseApi {

	public GetTTSPremium(Context context) {
		super(context);
	}

	public void getData(String user_id, int start,
			int offset) {
		// Fills apiKey, which the following lines copy into "privatekey", so it has to come first.
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("privatekey", apiKey);
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getAvailableCrossword");
		params.put("type", "premium");
		params.put("id_user", user_id);
		params.put("start", "" + start);
		params.put("offset", "" + offset);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					// Each array element becomes one TTSModel in reply order. If any element fails
					// to parse, the whole list is dropped and the catch reports false with null.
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
