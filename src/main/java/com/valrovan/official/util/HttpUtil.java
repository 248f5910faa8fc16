/*
 * Sends form POSTs with OkHttp and turns each reply into a JSONObject. The blocking post builds
 * the form, executes the call, and maps I/O and parse failures to exceptions with codes -103 and
 * -104. The callback post runs that on a shared cached thread pool, reads code and msg from the
 * body, and delivers success or failure on the main thread. A reply with code 0 is the only
 * success.
 */
package com.valrovan.official.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrovan.official.common.Constant;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form POSTs to the server, in the manner of ReportGameLogManager.reportLog. Every answer is JSON
 * {"code":0,"msg":"..","data":{..}}; a code other than 0 is a failure.
 */
public class HttpUtil {

    private static final String TAG = "HttpUtil";
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent posts do not
     * wait for each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public interface Callback {
        void onSuccess(JSONObject body);

        void onFailure(int code, String msg);
    }

    /**
     * Builds a form from key, value pairs, in their order.
     */
    public static Map<String, String> form(String... keyValues) {
        // LinkedHashMap keeps insertion order; a repeated key keeps its first position but takes
        // the last value.
        Map<String, String> params = new LinkedHashMap<>();
        // Pairs are read two at a time, and an odd last key has no value and is dropped, so
        // form("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    /**
     * A callback for posts whose answer is only logged.
     */
    public static Callback logged(final String tag) {
        return new Callback() {
            @Override
            public void onSuccess(JSONObject body) {
                Log.i(tag, "ok: " + body);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.e(tag, "failed: " + code + " " + msg);
            }
        };
    }

    /**
     * Blocks on the network, so it must run off the main thread. A null value is sent empty.
     */
    public static JSONObject post(String url, Map<String, String> params) throws HttpAccessException, ParseJsonException {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        LogUtil.Network.i(TAG + "-post", params + ", " + url);
        String body;
        try {
            Request request = new Request.Builder().url(url).post(builder.build()).build();
            // A new client is made for each call, and execute blocks until the response arrives.
            // The body is read whatever the HTTP status and is judged only by its JSON.
            Response response = new OkHttpClient().newCall(request).execute();
            body = response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR, url, e);
        }
        LogUtil.Network.i(TAG, "response:" + body);
        try {
            // A body that is empty or not a JSON object ends in ParseJsonException.
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ParseJsonException(-104, Constant.Message.PARSE_JSON_ERROR, url + ", " + body, e);
        }
    }

    /**
     * Posts off the main thread and answers the callback on the main thread.
     */
    public static void post(final String url, final Map<String, String> params, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = null;
                int code;
                String msg;
                try {
                    body = post(url, params);
                    // A body without a code counts as -1, a failure, so only an explicit 0
                    // succeeds.
                    code = body.optInt("code", -1);
                    msg = body.optString("msg");
                } catch (HttpAccessException e) {
                    code = e.getCode();
                    // The message includes the bracketed detail, for example network connection
                    // failed (url).
                    msg = e.getMessage();
                } catch (ParseJsonException e) {
                    code = e.getCode();
                    msg = e.getMessage();
                }
                // Copied into final locals because the inner Runnable can only capture effectively
                // final variables, and code and msg are assigned in more than one branch.
                final JSONObject result = body;
                final int resultCode = code;
                final String resultMsg = msg;
                // Posting to the main looper makes every callback run on the UI thread, so callers
                // may touch views directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode == 0) {
                            callback.onSuccess(result);
                        } else {
                            // On failure only the code and message reach the callback; any body is
                            // discarded.
                            callback.onFailure(resultCode, resultMsg);
                        }
                    }
                });
            }
        });
    }
}
