/*
 * Loads the voucher transactions for one user and turns them into VoucherHistory objects. Unlike
 * the crossword lists, the reply is a JSON object whose "transaction" array holds the entries.
 * getData prepares params and responseHandler; onFinishAjax receives true with the list, or false
 * with null when parsing or the request fails.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.galretec.ttskompas.model.VoucherHistory;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;
import com.radyalabs.json.JSONObject;

import java.util.ArrayList;

import org.apache.http.Header;

public abstract class GetVoucherHistory extends BaseApi {

	public GetVoucherHistory(Context context) {
		super(context);
	}
	
	public void getData(String user_id) {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("privatekey", apiKey);
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getVoucherListByEmail");
		params.put("id_user", user_id);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					String content = new String(item);
					JSONObject json = new JSONObject(content);
					// A reply without a "transaction" array throws here, so the subclass gets
					// false and null rather than an empty list. An empty array still gives true
					// with an empty list.
					JSONArray arrayData = json.getJSONArray("transaction");
					ArrayList<VoucherHistory> listData = new ArrayList<>();
					for (int i = 0; i < arrayData.length(); i++) {
						VoucherHistory voucher = new VoucherHistory(arrayData.getJSONObject(i));
						listData.add(voucher);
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
					// The failure body is decoded only for the log line; the callback never
					// receives it.
					String content = item == null ? null : new String(item);
					AppUtility.logD(endpointApi, "content : " + content);
					onFinishAjax(false, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	public abstract void onFinishAjax(boolean success, ArrayList<VoucherHistory> listData);

}
