package com.galretec.ttskompas.api;

import android.content.Context;

import com.galretec.ttskompas.model.LeaderboardTTS;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONObject;

import org.apache.http.Header;

/**
 * Reads the ranking of the players of one TTS for a period; the reply is one JSON object with the
 * players under "players".
 */
public abstract class GetLeaderboardTTS extends BaseApi {

	/**
	 * The periods of a ranking; each name is sent as it is in "leaderboardtype".
	 */
	public enum LeaderboardType {
		/**
		 * Renaming a constant changes what is sent, since name() is the wire value.
		 */
		bythisyear, bythismonth, bythisweek, bythisday
	}

	public GetLeaderboardTTS(Context context) {
		super(context);
	}

	/**
	 * idTTS is sent as given; a null here is put into the params unchecked.
	 */
	public void getData(String idTTS, LeaderboardType type) {
		// apiKey must be loaded before params are built.
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("privatekey", apiKey);
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getLeaderboardTTS");
		// id_tts narrows the ranking to one puzzle; this is what sets it apart from
		// GetLeaderboardPlayer.
		params.put("id_tts", idTTS);
		params.put("leaderboardtype", type.name());
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				LeaderboardTTS data;
				try {
					String content = new String(item);
					// A reply that is not one JSON object fails here and is reported as (false,
					// null).
					data = new LeaderboardTTS(new JSONObject(content));
				} catch (Exception e) {
					AppUtility.logD(endpointApi, "error "+e.toString());
					e.printStackTrace();
					onFinishAjax(false, null);
					return;
				}
				// Called outside the try, so a fault in the caller's callback is not reported
				// as a second, failed answer.
				onFinishAjax(true, data);
			}

			@Override
			public void onFailure(int codeReturn, Header[] headers, byte[] item,
					Throwable error) {
				// The body may be null (no connection); the callback runs either way.
				if (item != null) {
					AppUtility.logD(endpointApi, "content : " + new String(item));
				}
				onFinishAjax(false, null);
			}
		};
	}

	public abstract void onFinishAjax(boolean success, LeaderboardTTS data);

}
