/*
 * Requests the start-up ad. getData() sets the GET params and a handler, then executeAjax() sends
 * them. The handler turns the first object of the reply array into an AdsModel for onFinishAjax. A
 * reply that cannot be read as that array reports false with null, just as a failed request does,
 * so the caller sees a single failure path.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.galretec.ttskompas.model.AdsModel;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;

import org.apache.http.Header;

/**
 * The start-up ad; the reply is a JSON array whose first object holds is_ads, uri and linkto.
 */
public abstract class GetAds extends BaseApi {

	public GetAds(Context context) {
		super(context);
	}

	public void getData() {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getAds");
		params.put("privatekey", apiKey);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				AdsModel ads;
				try {
					String content = new String(item);
					AppUtility.logD("GetAds", content);
					ads = new AdsModel(new JSONArray(content).getJSONObject(0));
				} catch (Exception e) {
					AppUtility.logD("GetAds", "error " + e.toString());
					onFinishAjax(false, null);
					return;
				}
				// Outside the try, so an exception thrown inside the caller's callback is not
				// caught here and reported a second time as a failed read.
				onFinishAjax(true, ads);
			}

			@Override
			public void onFailure(int codeReturn, Header[] headers, byte[] item,
								  Throwable error) {
				AppUtility.logD("GetAds", "failed " + codeReturn);
				onFinishAjax(false, null);
			}
		};
	}

	public abstract void onFinishAjax(boolean isSucces, AdsModel result);
}
