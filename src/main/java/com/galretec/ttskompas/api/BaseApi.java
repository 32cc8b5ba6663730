package com.galretec.ttskompas.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.radyalabs.async.AsyncHttpResponseHandler;

import java.util.Locale;

/**
 * Base of the requests: a subclass fills params, ajaxType and responseHandler, then executeAjax()
 * sends them to baseApi + endpointApi (GET in the query, POST as a form body). The handler is made
 * on the main thread, so its callbacks arrive there.
 */
public abstract class BaseApi {

    /**
     * The setting that points every request at a server of choice: a "scheme://host:port" that
     * replaces the one of each URL. Unset, the addresses the code gives are used.
     */
    public static final String SERVER_SETTING = "ttskompas.server";
    public static final String DEFAULT_EDITION = "android";

    public enum AjaxType { GET, POST }

    protected Context context;
    protected String baseApi = "https://api.puzzle.example/1.5/";
    protected String endpointApi = "index-dev6.php";
    protected String appname = "ttsand";
    protected String apiKey;
    protected AjaxType ajaxType = AjaxType.GET;
    protected RequestParams params = new RequestParams();
    protected AsyncHttpResponseHandler responseHandler;

    /**
     * The context is kept for the request; executeAjax passes it to the client with every call.
     */
    public BaseApi(Context context) {
        this.context = context;
    }

    /**
     * Fills apiKey for the "android" edition; call it before apiKey is put into params, or
     * privatekey is sent as null.
     */
    public void getApiKey() {
        getApiKey(DEFAULT_EDITION);
    }

    /**
     * The private key of an edition; the server checks it against the edition it is sent with.
     */
    public void getApiKey(String edition) {
        // Locale.US keeps the upper-casing the same on every device, since under a Turkish locale
        // "i" would become a dotted capital and change the key.
        apiKey = "PRIVATEKEY_" + edition.toUpperCase(Locale.US);
    }

    /**
     * params is kept between calls, so a second call sends the same request again, plus anything
     * added since.
     */
    public void executeAjax() {
        // The setting is read on every send, so a change takes effect from the next request on.
        String url = pointAtServer(baseApi + endpointApi);
        // A client of its own: loopj's client shares one HttpContext between the requests it runs
        // at the same time.
        AsyncHttpClient client = new AsyncHttpClient();
        // Anything other than POST is sent as GET, with params in the query string.
        if (ajaxType == AjaxType.POST)
            client.post(context, url, params, responseHandler);
        else
            client.get(context, url, params, responseHandler);
    }

    /**
     * Replaces the scheme, host and port of the url with the server of SERVER_SETTING, if set.
     */
    public static String pointAtServer(String url) {
        // Setting the property to null or "" leaves every url as the code builds it.
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty())
            return url;
        return url.replaceFirst("^[a-zA-Z]+://[^/?#]*", server);
    }
}
