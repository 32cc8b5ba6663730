package com.galretec.ttskompas.api;

import android.content.Context;

/**
 * Base of the Api* requests: the same transport as BaseApi, answered through onFinishRequest.
 */
public abstract class BaseApi2 extends BaseApi {

    public BaseApi2(Context context) {
        super(context);
    }

    /**
     * The response is a String; whether it is null on failure is up to the subclass.
     */
    public abstract void onFinishRequest(boolean success, String response);
}
