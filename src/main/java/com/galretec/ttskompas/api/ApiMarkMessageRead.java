/*
 * Tells the server that one push message, named by pushmsgid, has been read. The constructor fills
 * the GET parameters and installs a handler that saves a flag through GlobalVariable and keeps the
 * reply body and its first array element in rawContent and contentRaw.
 */
package com.galretec.ttskompas.api;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.radyalabs.async.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class ApiMarkMessageRead extends BaseApi2 {
	protected String rawContent = null;
	protected String contentRaw = null;

	public ApiMarkMessageRead(final Context context, String pushmsgid) {
		super(context);
		getApiKey();
		ajaxType = AjaxType.GET;

		params.put("app", "ttsand");
		params.put("method", "putPushMessageAsRead");		
		params.put("format", "json");
		params.put("os", "android");
		params.put("pushmsgid", pushmsgid);
		params.put("privatekey", apiKey);

		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				// Runs before parsing, so the flag is saved for every successful HTTP response,
				// even one whose body then fails to parse.
				GlobalVariable.saveRegisterBefore(context, true);
				try {
					rawContent = new String(binaryData);					
					
					JsonParser parser = new JsonParser();
					JsonArray jArr = parser.parse(rawContent).getAsJsonArray();
					
					// A non-array reply or an empty array throws here, and the catch reports false
					// with contentRaw as set so far.
					contentRaw = String.valueOf(jArr.get(0));
					
				} catch (Exception e) {
					e.printStackTrace();
					onFinishRequest(false, contentRaw);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				String content = null;
				if (binaryData != null)
					content = new String(binaryData);

				onFinishRequest(false, content);
			}
		};

	}
	
	


}
