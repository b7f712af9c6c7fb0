/*
 * Wraps one Volley JSON GET request. create fills in the URL from a UrlBuilder, the queue tag and
 * the callback; setTimeout can raise the timeout; load starts the request. load would answer from
 * the Volley cache when caching is on, but cacheEnabled is private and create sets it to false, so
 * load always reaches send. send queues the request on the app-wide queue, reports onStart with
 * the URL, and routes the response text to onSuccess or any failure to onError.
 */
package mobi.melvevo.downloadvideoplus.api;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import mobi.melvevo.downloadvideoplus.app.BrowserApp;

import org.json.JSONObject;

public final class ApiRequest {
    private ApiCallback callback;
    private boolean cacheEnabled;
    private boolean cancelable = false;
    private Context context;
    private String message;
    private String requestTag;
    private boolean showProgress = false;
    private ProgressDialog progressDialog;
    private String url;
    /**
     * -1 means no custom retry policy, so Volley's default applies; send applies any positive
     * value.
     */
    private int timeoutMs = -1;

    public static final ApiRequest create(UrlBuilder urlBuilder, String tag, ApiCallback apiCallback) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.url = urlBuilder.build();
        apiRequest.cacheEnabled = false;
        apiRequest.requestTag = tag;
        apiRequest.callback = apiCallback;
        return apiRequest;
    }

    /**
     * Sets a 60 000 ms per-attempt timeout. It must be called before load, because send reads
     * timeoutMs only once, while building the request.
     */
    public final ApiRequest setTimeout() {
        timeoutMs = 60000;
        return this;
    }

    public final void load() {
        if (cacheEnabled) {
            Cache.Entry entry = BrowserApp.getInstance().getRequestQueue().getCache().get(url);
            if (entry != null) {
                try {
                    // The cached bytes are decoded as UTF-8 and handed over as if they were a
                    // fresh response, so the network is skipped.
                    callback.onSuccess(new String(entry.data, "UTF-8"));
                    return;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        send();
    }

    private void send() {
        if (showProgress && this.context != null) {
            progressDialog = new ProgressDialog(this.context);
            progressDialog.setCancelable(cancelable);
            progressDialog.setMessage(message);
        }
        // With only a URL and two listeners, this is a GET with no body.
        JsonObjectRequest request = new JsonObjectRequest(this.url, new Response.Listener<JSONObject>() {
            public final void onResponse(JSONObject response) {
                try {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The JSON object is serialised back to text. Anything the callback throws is
                    // caught and printed here, so it does not escape into Volley's delivery code.
                    callback.onSuccess(response.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            public final void onErrorResponse(VolleyError volleyError) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                callback.onError();
            }
        });
        if (timeoutMs > 0) {
            // One retry with a 1.0 backoff multiplier means a failing request gets up to two
            // attempts, each with the same 60 s timeout, before onError runs.
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 1, 1.0f));
        }
        BrowserApp.getInstance().addToRequestQueue(request, requestTag);
        // onStart fires only after the request has been queued. The dialog is shown last.
        callback.onStart(url);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }
}
