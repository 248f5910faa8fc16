/*
 * Sends SDK step logs to a server as a form POST and passes step notifications on to a registered
 * callback. getInstance hands out one shared instance, which holds the single callback stored by
 * init. report forwards to that callback and does nothing until init has been called. reportLog
 * turns a ReportLogRequest into key-sorted form fields via makeUpKeyValueMap, posts them
 * synchronously to the given URL, logs the reply and records a trace entry, and turns IO failures
 * into HttpAccessException. ReportLog groups the fixed message strings, and ReportGameLogCallback
 * is the hook type that init accepts.
 */
package com.valrovan.official.google;

import android.app.Activity;

import com.google.gson.Gson;
import com.valrovan.official.common.Constant;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.official.exception.ParseJsonException;
import com.valrovan.official.util.LogUtil;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReportGameLogManager {

    private static final String TAG = ReportGameLogManager.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call. The method is synchronized, so concurrent
     * first calls still end up sharing one instance.
     */
    private static ReportGameLogManager sInstance;
    /**
     * Null until init runs. Each later init call replaces it, so only the most recently registered
     * callback receives reports.
     */
    private ReportGameLogCallback mCallback;

    public static synchronized ReportGameLogManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReportGameLogManager();
        }
        return sInstance;
    }

    private ReportGameLogManager() {
    }

    public void init(ReportGameLogCallback callback) {
        mCallback = callback;
    }

    /**
     * Runs the callback on the caller's thread and silently drops the step when no callback is
     * registered.
     */
    public void report(int step, String msg) {
        if(mCallback != null) {
            mCallback.report(step, msg);
        }
    }

    /**
     * Blocks until the server replies because it uses execute() rather than enqueue, so on Android
     * it has to be called off the main thread. It returns nothing, and the server's reply is only
     * logged.
     */
    public void reportLog(Activity activity, String url, ReportLogRequest request) throws HttpAccessException, ParseJsonException {
        // A new client is built for every report, so no client configuration is shared between
        // calls.
        OkHttpClient client = new OkHttpClient();

        FormBody.Builder builder = new FormBody.Builder();
        // TreeMap iterates keys in sorted order, so fields are always added in the same sequence:
        // channel_sign, game_id, game_name, model, net, rd_device_id, sign, step, step_name, time.
        TreeMap<String, String> paramsMap = request.makeUpKeyValueMap();
        for (String key : paramsMap.keySet()) {
            builder.add(key, paramsMap.get(key));
        }

        RequestBody formBody = builder.build();
        Request httpRequest = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        // Logs the exact parameters and target URL before the request is sent, so the log entry
        // exists even if the call then fails.
        LogUtil.Network.i(TAG + "-post", new Gson().toJson(paramsMap) + ", " + url);

        // Becomes true only after the response body has been read, so an IOException thrown by
        // execute() or while reading the body is reported as a connection error.
        boolean isConnectSuc = false;
        try {
            Response response = client.newCall(httpRequest).execute();
            // string() reads the whole body and consumes it. The status code is not inspected, so
            // any reply that arrives is logged and processing continues to the trace step.
            LogUtil.Network.i(TAG, "response:" + response.body().string());
            isConnectSuc = true;

            // Rebuilds the parameter map from the request to record the same key/value JSON in the
            // trace log.
            LNTraceCheckSDK.addTraceInfo(activity, TraceType.SDK_LOG, "report", "SDK 上报 服务端：" + new Gson().toJson(request.makeUpKeyValueMap()));
        } catch (IOException e) {
            e.printStackTrace();
            if (!isConnectSuc) {
                // Both branches use code -103 and the URL followed by ", " as the detail; only the
                // message constant differs. The original IOException is attached as the cause.
                throw new HttpAccessException(-103, Constant.Message.HTTP_CONNECT_ERROR,
                        url + ", ", e);
            } else {
                throw new HttpAccessException(-103, Constant.Message.HTTP_SERVER_ERROR,
                        url + ", ", e);
            }
        }
    }

    /**
     * Holds the fixed English message strings for each login or registration outcome, grouped by
     * method with the plain, success and failed variants side by side.
     */
    public static final class ReportLog {

        public static final String SHOW_LOGIN_VIEW = "sdk_game login view is showed";

        public static final String TOKEN_LOGIN = "sdk_game token login";
        public static final String TOKEN_LOGIN_SUCCESS = "sdk_game token login success";
        public static final String TOKEN_LOGIN_FAILED = "sdk_game token login failed";

        public static final String EMAIL_LOGIN = "sdk_game email login";
        public static final String EMAIL_LOGIN_SUCCESS = "sdk_game email login success";
        public static final String EMAIL_LOGIN_FAILED = "sdk_game email login failed";

        public static final String EMAIL_REGISTER_SUCCESS = "sdk_game email register success";
        public static final String EMAIL_REGISTER_FAILED = "sdk_game email register failed";

        public static final String GUEST_LOGIN = "sdk_game guest login";
        public static final String GUEST_LOGIN_SUCCESS = "sdk_game guest login success";
        public static final String GUEST_LOGIN_FAILED = "sdk_game guest login failed";

        public static final String ACCOUNT_LOGIN = "sdk_game account login";
        public static final String ACCOUNT_LOGIN_SUCCESS = "sdk_game account login success";
        public static final String ACCOUNT_LOGIN_FAILED = "sdk_game account login failed";

        public static final String ACCOUNT_REGISTER_SUCCESS = "sdk_game account register success";
        public static final String ACCOUNT_REGISTER_FAILED = "sdk_game account register failed";

        public static final String AUTO_LOGIN = "sdk_game auto login";
        public static final String AUTO_LOGIN_SUCCESS = "sdk_game auto login success";
        public static final String AUTO_LOGIN_FAILED = "sdk_game auto login failed";

        public static final String FACEBOOK_LOGIN = "sdk_game facebook login";
        public static final String FACEBOOK_LOGIN_FAILED = "sdk_game facebook login failed";
        public static final String FACEBOOK_LOGIN_VALROVAN = "sdk_game facebook valrovan login";
        public static final String FACEBOOK_LOGIN_VALROVAN_FAILED = "sdk_game facebook login valrovan failed";
        public static final String FACEBOOK_LOGIN_VALROVAN_SUCCESS = "sdk_game facebook login valrovan success";
        public static final String FACEBOOK_LOGIN_SUCCESS = "sdk_game facebook login success";

        public static final String GOOGLE_LOGIN = "sdk_game google login";
        public static final String GOOGLE_LOGIN_SUCCESS = "sdk_game google login success";
        public static final String GOOGLE_LOGIN_FAILED = "sdk_game google login failed";

        public static final String NAVER_LOGIN = "sdk_game naver login";
        public static final String NAVER_LOGIN_SUCCESS = "sdk_game naver login success";
        public static final String NAVER_LOGIN_FAILED = "sdk_game naver login failed";

        public static final String KAKAO_LOGIN = "sdk_game kakao login";
        public static final String KAKAO_LOGIN_SUCCESS = "sdk_game kakao login success";
        public static final String KAKAO_LOGIN_FAILED = "sdk_game kakao login failed";
    }

    /**
     * Each String field corresponds one-to-one to a form key of the same name in
     * makeUpKeyValueMap. Every field stays null until its setter is called.
     */
    public static class ReportLogRequest {
        private String game_id;
        private String game_name;
        private String rd_device_id;
        private String time;
        private String net;
        private String channel_sign;
        private String model;
        private String step;
        private String step_name;
        private String sign;

        public String getGame_id() {
            return game_id;
        }

        public void setGame_id(String game_id) {
            this.game_id = game_id;
        }

        public String getGame_name() {
            return game_name;
        }

        public void setGame_name(String game_name) {
            this.game_name = game_name;
        }

        public String getRd_device_id() {
            return rd_device_id;
        }

        public void setRd_device_id(String rd_device_id) {
            this.rd_device_id = rd_device_id;
        }

        public String getNet() {
            return net;
        }

        public void setNet(String net) {
            this.net = net;
        }

        public String getChannel_sign() {
            return channel_sign;
        }

        public void setChannel_sign(String channel_sign) {
            this.channel_sign = channel_sign;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getStep() {
            return step;
        }

        public void setStep(String step) {
            this.step = step;
        }

        public String getStep_name() {
            return step_name;
        }

        public void setStep_name(String step_name) {
            this.step_name = step_name;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getTime() {
            return time;
        }

        /**
         * Returns a new map on every call, so callers can change it without affecting the request.
         * Fields never set are stored as null values, which TreeMap accepts; for example, a
         * request with only game_id set yields ten entries, nine of them null.
         */
        public TreeMap<String, String> makeUpKeyValueMap() {
            TreeMap<String, String> map = new TreeMap<>();
            map.put("game_id", game_id);
            map.put("game_name", game_name);
            map.put("rd_device_id", rd_device_id);
            map.put("time", time);
            map.put("net", net);
            map.put("channel_sign", channel_sign);
            map.put("model", model);
            map.put("step", step);
            map.put("step_name", step_name);
            map.put("sign", sign);
            return map;
        }
    }

    /**
     * Implemented by the host and registered through init. It receives the step number and message
     * exactly as they were passed to report.
     */
    public interface ReportGameLogCallback {
        void report(int step, String msg);
    }
}
