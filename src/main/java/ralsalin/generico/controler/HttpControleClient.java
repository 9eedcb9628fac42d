package ralsalin.generico.controler;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

public class HttpControleClient {

    private static AsyncHttpClient client = new AsyncHttpClient();
    private static AsyncHttpClient clientSincrono = new SyncHttpClient();

    /**
     * A handler made on a thread without a Looper (the Timer tasks) can't take callbacks later, and
     * loopj refuses it on the async client: there the request runs on the calling thread.
     */
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (Looper.myLooper() == null) {
            clientSincrono.get(url, params, responseHandler);
        } else {
            client.get(url, params, responseHandler);
        }
    }
}
