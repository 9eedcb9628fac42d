package ralsalin.generico.controler;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpControleClient {

    /**
     * A handler made on a thread without a Looper (the Timer tasks) can't take callbacks later, and
     * loopj refuses it on the async client: there the request runs on the calling thread.
     * Each request gets its own client: loopj shares one HttpContext among a client's requests, and
     * two at once (a start sends several) could read each other's connection and fail with
     * "Connection has been shut down".
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (Looper.myLooper() == null) {
            new SyncHttpClient().get(url, params, responseHandler);
        } else {
            new AsyncHttpClient().get(url, params, responseHandler);
        }
    }
}
