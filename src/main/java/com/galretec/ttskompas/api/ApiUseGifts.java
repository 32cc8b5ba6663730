package com.galretec.ttskompas.api;

import android.content.Context;

/**
 * Uses the user's gift from a puzzle: the request of ApiPostGifts with gift_isused "1" (ApiSendGifts
 * sends "2"); the parsed "GiftList" goes to modelGift.
 */
public abstract class ApiUseGifts extends ApiPostGifts {

	/**
	 * The user's gift for the puzzle idTts is marked as used by this "1"; everything else in the
	 * request comes from ApiPostGifts.
	 */
	public ApiUseGifts(Context context, String idUser, String idTts) {
		super(context, idUser, idTts);
		params.put("gift_isused", "1");
	}
}
