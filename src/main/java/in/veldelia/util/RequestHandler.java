/*
 * Sends GET and POST requests through one shared AsyncHttpClient and relays its start, success,
 * failure and finish callbacks to the caller's handler. Each request first asks
 * MainApplication.checkConnection. When that check returns false, nothing is sent and the handler
 * gets no callback at all, so callers that wait on onFinish must handle that case themselves.
 */
package in.veldelia.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import in.veldelia.MainApplication;

public class RequestHandler {
    private static RequestHandler instance;
    private AsyncHttpClient client;

    public RequestHandler() {
        client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 100000 is 100 seconds.
        client.setTimeout(100000);
    }

    /**
     * Creates the shared instance on first use; the public constructor still allows separate
     * clients to be made.
     */
    public static RequestHandler getInstance() {
        if (instance == null) {
            instance = new RequestHandler();
        }
        return instance;
    }

    /**
     * Posts params as the request body. The wrapper forwards every callback except onRetry, which
     * is dropped.
     */
    public void post(String url, RequestParams params, final AsyncHttpResponseHandler listener) {
        if (MainApplication.getInstance().checkConnection()) {
            // Each request gets a new anonymous wrapper, so the listener is captured per call and
            // calls share no callback state.
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    listener.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The connection check runs again here before the caller hears of the failure,
                    // and its return value is discarded.
                    MainApplication.getInstance().checkConnection();
                    listener.onFailure(statusCode, headers, responseBody, error);
                }

                @Override
                public void onFinish() {
                    listener.onFinish();
                    // The caller's onFinish runs before the library's own onFinish.
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Uses the same relay as the params overload, but this POST carries no parameters.
     */
    public void post(String url, final AsyncHttpResponseHandler listener) {
        if (MainApplication.getInstance().checkConnection()) {
            client.post(url, new AsyncHttpResponseHandler() {

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    listener.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    MainApplication.getInstance().checkConnection();
                    listener.onFailure(statusCode, headers, responseBody, error);
                }

                @Override
                public void onFinish() {
                    listener.onFinish();
                    super.onFinish();
                }
            });
        }
    }

    /**
     * Uses the same relay for a GET, so any query string must already be part of url.
     */
    public void get(String url, final AsyncHttpResponseHandler listener) {

        if (MainApplication.getInstance().checkConnection()) {
            client.get(url, new AsyncHttpResponseHandler() {

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    listener.onSuccess(statusCode, headers, responseBody);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    MainApplication.getInstance().checkConnection();
                    listener.onFailure(statusCode, headers, responseBody, error);
                }

                @Override
                public void onFinish() {
                    listener.onFinish();
                    super.onFinish();
                }
            });
        }
    }


}
