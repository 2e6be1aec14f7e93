/*
 * Posts the running app's version string to the force-update endpoint and reports the server's
 * answer through one registered listener. A caller registers the listener with
 * setOnApplicationVersionUpdateListener, then calls doApplicationUpdate. When the response
 * arrives, onSuccess reads the first entry of the "result" array, saves its "version" into
 * ApplicationPref and passes the "update" flag and that version to the listener. The listener is
 * called directly from onSuccess, so it has to be set before the response comes back. Parse errors
 * and HTTP failures show an error toast and do not reach the listener.
 */
package in.veldelia.callBacks;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import in.veldelia.R;
import in.veldelia.util.ApplicationPref;
import in.veldelia.util.Constants;
import in.veldelia.util.RequestHandler;
import in.veldelia.util.StaticData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationVersionUpdate {


    private static final String TAG = ApplicationVersionUpdate.class.getSimpleName();
    /**
     * Set through the setter and read only inside onSuccess; it holds one listener, so a second
     * registration replaces the first.
     */
    private OnApplicationVersionUpdateListener applicationVersionUpdateListener;


    public void setOnApplicationVersionUpdateListener(OnApplicationVersionUpdateListener
                                                              applicationVersionUpdateListener) {
        this.applicationVersionUpdateListener = applicationVersionUpdateListener;
    }


    public void doApplicationUpdate(final Context context, String version) {

        RequestParams params = new RequestParams();
        // Sent as the form field "version"; the listener later receives the version from the
        // reply, not this argument.
        params.put("version", version);

        new RequestHandler().post(Constants.URL_ForceUpdate_API, params, new AsyncHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Decoded with the platform default charset, since no charset is passed.
                String jsonResponse = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);

                    Log.w(TAG, " responseBody " + jsonObject);
                    JSONArray resultJsonArray = jsonObject.getJSONArray("result");


                    // An empty "result" array makes this throw JSONException. That is caught
                    // below, so the listener gets no callback and the error toast shows.
                    JSONObject singleObject = resultJsonArray.getJSONObject(0);
                    // Stays null when the entry has no "version" key, and the listener then
                    // receives null; the stored preference is left untouched in that case.
                    String version = null;
                    if (singleObject.has("version")) {
                        version = singleObject.getString("version");
                        ApplicationPref.getInstance(context).setValue("PRRF_APPLICATION_VERSION", singleObject.getString("version"));
                    }
                    boolean update;
                    // A missing "update" key counts as false: {"result":[{"version":"2.1"}]} gives
                    // the listener (false, "2.1").
                    if (singleObject.has("update")) {
                        update = singleObject.getBoolean("update");
                    } else {
                        update = false;
                    }

                    applicationVersionUpdateListener.onApplicationVersionUpdateListener(update, version);

                } catch (JSONException e) {
                    e.printStackTrace();
                    StaticData.showErrorToast(context, context.getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Covers network errors and non-success status codes; the listener is not called
                // on this path either.
                Log.w(TAG, "onFailure: ", error);
                StaticData.showErrorToast(context, context.getString(R.string.error_message));

            }
        });

    }


    public interface OnApplicationVersionUpdateListener {
        void onApplicationVersionUpdateListener(boolean updateApplication, String version);
    }

}
