/*
 * Submits a voucher id for a user and passes the raw reply text to the subclass. Unlike the other
 * post calls, onFinishAjax receives the body as well as the flag, so the caller must read the
 * server's answer itself.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class PostVoucher extends BaseApi {

	public PostVoucher(Context context) {
		super(context);
	}

	public void getData(String idUser, String idVoucher) {
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "postVoucher");
		params.put("id_user", idUser);
		params.put("id_voucher", idVoucher);
		params.put("privatekey", apiKey);
		AppUtility.logD("postVoucher", idUser+" "+idVoucher);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				try {
					String content = new String(item);
					AppUtility.logD("postVoucher", content);
					// Any body, even an empty one, is passed on as success; nothing here checks
					// what it says.
					onFinishAjax(true, content);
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
					// The failure path always passes null, never the error body logged just above.
					onFinishAjax(false, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public abstract void onFinishAjax(boolean success, String result);

}
