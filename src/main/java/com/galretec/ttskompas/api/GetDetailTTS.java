package com.galretec.ttskompas.api;

import android.content.Context;

import com.galretec.ttskompas.model.Question;
import com.galretec.ttskompas.model.TTSModel;
import com.radyalabs.async.AsyncHttpResponseHandler;
import com.radyalabs.irfan.util.AppUtility;
import com.radyalabs.json.JSONArray;
import com.radyalabs.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Fetches one crossword with its questions. Nothing is saved here: the caller gets an unsaved
 * TTSModel and unsaved Questions that carry the requested id.
 */
public abstract class GetDetailTTS extends BaseApi {

	public GetDetailTTS(Context context) {
		super(context);
	}

	/**
	 * idTTS is sent as id_tts, written into the puzzle and given to each question, so all three
	 * carry the same id.
	 */
	public void getData(final String idTTS) {
		// Loads apiKey before it is added as privatekey.
		getApiKey();
		ajaxType = AjaxType.GET;
		params.put("format", "json");
		params.put("app", appname);
		params.put("method", "getDetailCrossword");
		params.put("id_tts", idTTS);
		params.put("privatekey", apiKey);
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int codeReturn, Header[] headers, byte[] item) {
				TTSModel dataTTS;
				try {
					String content = new String(item);
					// The body is the puzzle object itself, with its "questions" array; any other
					// shape throws and ends in onFinishAjax(false, null).
					JSONObject json = new JSONObject(content);
					// The puzzle keeps the id it was asked for, which is also the key its
					// questions are stored under.
					json.put("id", idTTS);
					dataTTS = new TTSModel(json);
					// A reply without "questions" fails the whole request; an empty array gives a
					// puzzle with an empty question list.
					JSONArray arrayQuestion = json.getJSONArray("questions");
					List<Question> questions = new ArrayList<>();
					for (int i = 0; i < arrayQuestion.length(); i++) {
						// If one question fails to parse, the whole puzzle fails, so no partial
						// list reaches the caller.
						questions.add(new Question(arrayQuestion.getJSONObject(i), idTTS));
					}
					dataTTS.setQuestions(questions);
				} catch (Exception e) {
					AppUtility.logD(endpointApi, "error "+e.toString());
					e.printStackTrace();
					onFinishAjax(false, null);
					return;
				}
				// Called outside the try, so a fault in the caller is not reported as a failed
				// request as well.
				onFinishAjax(true, dataTTS);
			}

			@Override
			public void onFailure(int codeReturn, Header[] headers, byte[] item,
					Throwable error) {
				// item is null when no response came back.
				if (item != null)
					AppUtility.logD(endpointApi, "content : " + new String(item));
				onFinishAjax(false, null);
			}
		};
	}

	public abstract void onFinishAjax(boolean success, TTSModel data);

}
