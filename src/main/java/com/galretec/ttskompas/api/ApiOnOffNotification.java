/*
 * Switches push notifications on or off for one device registration and mirrors the outcome on the
 * device. The constructor sends checkBoxStatus as the status parameter and also keeps it in a
 * field. On a reply containing regDeviceResult, the handler shows a toast and saves the matching
 * flag through GlobalVariable. On an HTTP failure, it shows a connection error toast before
 * reporting false.
 */
package com.galretec.ttskompas.api;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galretec.ttskompas.utility.GlobalVariable;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiOnOffNotification extends BaseApi2 {
	protected String rawContent = null;
	protected String contentRaw = null;
	/**
	 * Kept so the response handler can choose the toast and the saved flag once the request
	 * returns.
	 */
	private String checkBoxStatus;

	public ApiOnOffNotification(final Context context,String checkBoxStatus, String regid) {
		super(context);
		this.checkBoxStatus=checkBoxStatus;
		getApiKey();
		ajaxType = AjaxType.GET;

		params.put("app", "ttsand");
		params.put("method", "putPushChannelDeviceOnOrOff");		
		params.put("format", "json");
		params.put("os", "android");
		params.put("privatekey", apiKey);
		params.put("devregid", regid);
		params.put("status", checkBoxStatus);
		
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] binaryData) {
				
				try {
					rawContent = new String(binaryData);					
					
					JsonParser parser = new JsonParser();
					JsonArray jArr = parser.parse(rawContent).getAsJsonArray();
					
					contentRaw = String.valueOf(jArr.get(0));
					
			 JsonObject jObj2 = new JsonParser().parse
					(contentRaw).getAsJsonObject().getAsJsonObject("regDeviceResult");
					if(jObj2!=null){
						// Only "1" counts as on, while "0" or any other string takes the off
						// branch; a null status throws here and ends in the catch.
						if(ApiOnOffNotification.this.checkBoxStatus.equals("1")){
						Toast.makeText(context, "Notification On", Toast.LENGTH_SHORT).show();
						GlobalVariable.saveNotificationStat(context, true);
					}
						else{
							Toast.makeText(context, "Notification Off", Toast.LENGTH_SHORT).show();
							GlobalVariable.saveNotificationStat(context, false);}
					}
					
					
					// Logged whenever parsing got this far, whether or not regDeviceResult was
					// present.
					AppUtility.logD("On Off Notification", "sukses!");
				} catch (Exception e) {
					e.printStackTrace();
					onFinishRequest(false, contentRaw);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] binaryData, Throwable error) {
				
				if(ApiOnOffNotification.this.checkBoxStatus.equals("0"))
				Toast.makeText(context, "Connection Error", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, "Connection Error", Toast.LENGTH_SHORT).show();
					
				String content = null;
				if (binaryData != null)
					content = new String(binaryData);

				onFinishRequest(false, content);
			}
		};

	}
}
