/*
 * Sends form-encoded POSTs through one shared Volley queue and turns every outcome, success or
 * failure, into an HttpResponseResult. The three public entry points all go through enqueue.
 * enqueue flattens the parameters to strings, allows a single uncached attempt, and adds a
 * FormRequest to the queue, which getQueue rebuilds whenever the SDK's context changes.
 * FormRequest adds the device token header, parses the body, and routes errors back through
 * deliverResponse, so every caller gets one result with Error set on failure.
 */
package com.galvanix.openitemsdk.helpers.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POSTs to the server over Volley. Every request carries the device token in the DeviceToken
 * header. A value that is null is left out of the form. The answer is always delivered as an
 * HttpResponseResult, on the main thread; a failure is one whose Error is set.
 */
public class HttpClientHelper {

    public static final String HEADER_DEVICE_TOKEN = "DeviceToken";
    /**
     * With zero retries and a backoff multiplier of 1, each request gets one 30-second attempt and
     * then fails with a Volley timeout.
     */
    private static final int TIMEOUT_MS = 30000;

    private static RequestQueue sQueue;
    /**
     * The context the current queue was built for. getQueue compares it by identity with
     * OpenItemSDK.getContext().
     */
    private static Context sQueueContext;

    public interface Callback {
        void onResult(HttpResponseResult result);
    }

    /**
     * Synchronized so that two threads cannot each build a queue at the same time.
     */
    private static synchronized RequestQueue getQueue() {
        Context context = OpenItemSDK.getContext();
        if (sQueue == null || sQueueContext != context) {
            // The old queue is stopped before it is replaced, so its dispatcher threads end.
            if (sQueue != null) {
                sQueue.stop();
            }
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
            sQueueContext = context;
        }
        return sQueue;
    }

    /**
     * Failures also arrive through onSuccess, with Error set, rather than through onError, so
     * subscribers must check Error.
     */
    public static io.reactivex.rxjava3.core.Single<HttpResponseResult> Post(String url, Map<String, String> params) {
        return io.reactivex.rxjava3.core.Single.create(emitter -> {
            FormRequest request = enqueue(url, params, emitter::onSuccess);
            // Disposing the subscription cancels the Volley request, and Volley delivers nothing
            // for a cancelled request.
            emitter.setCancellable(request::cancel);
        });
    }

    /**
     * The callback may be null; FormRequest checks it before delivering.
     */
    public static void volleyPOST(String url, Map<String, ?> params, Callback callback) {
        enqueue(url, params, callback);
    }

    /**
     * The RxJava 2 form of Post. It accepts values of any type, which enqueue turns into text.
     */
    public static io.reactivex.Single<HttpResponseResult> volleyPOSTFormDataWithObservable(String url, Map<String, ?> params) {
        return io.reactivex.Single.create(emitter -> {
            FormRequest request = enqueue(url, params, emitter::onSuccess);
            emitter.setCancellable(request::cancel);
        });
    }

    private static FormRequest enqueue(String url, Map<String, ?> params, Callback callback) {
        Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // A null value is dropped, and any other value becomes text through
                // String.valueOf, e.g. Integer 42 becomes "42".
                if (entry.getValue() != null) {
                    form.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        FormRequest request = new FormRequest(url, form, callback);
        // Zero retries mean a POST that timed out is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        request.setShouldCache(false);
        getQueue().add(request);
        return request;
    }

    /** Fills a result's JSON fields from a body: an object, an array, or nothing. */
    static void parseBody(HttpResponseResult result, String body) {
        // A null body counts as empty. A body starting with neither brace, e.g. plain OK, leaves
        // both JSON fields null and sets no error.
        String text = body == null ? "" : body.trim();
        try {
            if (text.startsWith("{")) {
                result.JSONObjectResult = new JSONObject(text);
            } else if (text.startsWith("[")) {
                result.JSONArrayResult = new JSONArray(text);
            }
        } catch (Exception e) {
            // An error already on the result, such as deliverError's VolleyError, is kept.
            // Otherwise a 200 response with malformed JSON is turned into a failure here.
            if (result.Error == null) {
                result.Error = e;
            }
        }
    }

    private static class FormRequest extends Request<HttpResponseResult> {
        private final Map<String, String> mForm;
        private final Callback mCallback;

        FormRequest(String url, Map<String, String> form, Callback callback) {
            // No error listener is passed; deliverError is overridden and reports through the
            // callback instead.
            super(Method.POST, url, null);
            mForm = form;
            mCallback = callback;
        }

        @Override
        protected Map<String, String> getParams() {
            // Volley form-encodes this map as the POST body.
            return mForm;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            // Read when Volley builds the connection, so the token current at send time is used.
            headers.put(HEADER_DEVICE_TOKEN, OpenItemData.getInstance().getDeviceToken());
            return headers;
        }

        @Override
        protected Response<HttpResponseResult> parseNetworkResponse(NetworkResponse response) {
            HttpResponseResult result = new HttpResponseResult();
            result.StatusCode = response.statusCode;
            // Decoded with the charset named in Content-Type, or UTF-8 when none is given. The
            // null cache entry matches the queue's NoCache.
            parseBody(result, new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8"))));
            return Response.success(result, null);
        }

        @Override
        protected void deliverResponse(HttpResponseResult response) {
            if (mCallback != null) {
                mCallback.onResult(response);
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            HttpResponseResult result = new HttpResponseResult();
            result.Error = error;
            // Null for a timeout or a lost connection, in which case StatusCode stays 0. For a
            // non-2xx answer it carries the status code and body, which is decoded as UTF-8
            // whatever the headers say.
            NetworkResponse response = error.networkResponse;
            if (response != null) {
                result.StatusCode = response.statusCode;
                if (response.data != null) {
                    parseBody(result, new String(response.data, Charset.forName("UTF-8")));
                }
            }
            // An empty object is put in when no object body was parsed, so failure handlers can
            // read JSONObjectResult without a null check. getReturnCode then falls back to
            // StatusCode.
            if (result.JSONObjectResult == null) {
                result.JSONObjectResult = new JSONObject();
            }
            // Hands the failure to the same callback path as a success.
            deliverResponse(result);
        }
    }
}
