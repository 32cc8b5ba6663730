// Replacement for the outside library class com.radyalabs.async.AsyncHttpResponseHandler (not served):
// it hands on to loopj's android-async-http handler, which has the same two abstract callbacks.
package com.radyalabs.async;

public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
