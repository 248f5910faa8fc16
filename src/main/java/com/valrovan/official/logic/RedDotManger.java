/*
 * Posts the logged-in union uid to the red dot endpoint and passes the server's data.show flag to
 * the callback on the main thread.
 */
package com.valrovan.official.logic;

import android.app.Activity;
import android.util.Log;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.HttpUtil;

import org.json.JSONObject;

public class RedDotManger {

    private static final String TAG = "RedDotManger";
    private static RedDotManger sInstance;

    public static synchronized RedDotManger getInstance() {
        if (sInstance == null) {
            sInstance = new RedDotManger();
        }
        return sInstance;
    }

    public interface ShowCallback {
        void callback(boolean isShow);
    }

    /**
     * Asks the server whether the logged-in account has something to show (no bound e-mail yet).
     */
    public void getRedDot(Activity activity, final ShowCallback callback) {
        // Before login unionUid is null, and HttpUtil then sends it as an empty value.
        HttpUtil.post(ValroVanContext.host + "/official/red_dot", HttpUtil.form("union_uid", ValroVanContext.unionUid), new HttpUtil.Callback() {
            @Override
            public void onSuccess(JSONObject body) {
                // A missing show flag reads as false through optBoolean.
                callback.callback(body.optJSONObject("data").optBoolean("show"));
            }

            @Override
            public void onFailure(int code, String msg) {
                // On failure the error is only logged, and the callback is not called at all.
                Log.e(TAG, "red dot failed: " + code + " " + msg);
            }
        });
    }
}
