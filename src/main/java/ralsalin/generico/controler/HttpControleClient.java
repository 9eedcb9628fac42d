package ralsalin.generico.controler;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

public class HttpControleClient {

    /*
     * loopj shares one HttpContext among a client's requests, and it isn't thread-safe: two requests
     * at once (a start sends several) could read each other's connection and fail with "Connection
     * has been shut down". Both clients give each request a context of its own.
     */
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
        }
    };
    private static AsyncHttpClient clientSincrono = new SyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext, HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
        }
    };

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
