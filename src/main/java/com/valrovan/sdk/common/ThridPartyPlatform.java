/*
 * Subclasses supply the channel-specific work behind each abstract method, including the Activity
 * lifecycle and result hooks that a game forwards one for one. doFusionSdkLogin is the one shared
 * step: it turns a channel's credentials into a fusion-server session. It calls response.onStart,
 * asks the subclass for its login JSON, flattens that JSON into a form map and posts it to
 * FusionSdkContext.host plus /fusion/login. It then ends with exactly one of onComplete or
 * onError. The host is read at call time, so it has to hold the server address before any login
 * starts.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valrovan.official.util.HttpUtil;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game calls on a channel's platform, and the fusion server's login shared by all of them.
 */
public abstract class ThridPartyPlatform {

    public abstract void init(Activity activity, Properties properties, CallbackHandler.OnInitListener initListener);

    public abstract void login(Activity activity);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity, CallbackHandler.OnExitListener onExitListener);

    public abstract void setRoleData(Context context, GameRoleBean gameRoleBean);

    public abstract void parseOrderAndPay(Context context, JsonObject parseConfig, CallbackHandler.OnChargeListener onChargeListener);

    public abstract Object invokeMethod(Activity activity, String methodName, String params);

    public abstract void onCreate(Activity activity);

    public abstract void onStart(Activity activity);

    public abstract void onRestart(Activity activity);

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);

    public abstract void onStop(Activity activity);

    public abstract void onDestroy(Activity activity);

    public abstract void onNewIntent(Intent intent);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Each subclass maps its own channel credentials from args into form fields; a JSONException
     * here ends the login before any request is sent.
     */
    protected abstract JSONObject getLoginParam(String... args) throws JSONException;

    /**
     * Logs the channel's account in to the fusion server with getLoginParam(args). With notifyGame
     * the game hears the result through CallbackHandler as well.
     */
    protected void doFusionSdkLogin(Activity activity, final boolean notifyGame, final IResponse<LoginResponse> response, String... args) {
        response.onStart();
        final JSONObject loginParam;
        try {
            loginParam = getLoginParam(args);
        } catch (JSONException e) {
            // Code -1 marks a local failure to build the parameters; notifyGame is not consulted
            // on this path, so the game hears nothing through CallbackHandler.
            response.onError(new ValroVanFusionException(-1, e.getMessage()));
            return;
        }
        Map<String, String> params = HttpUtil.form();
        // Every top-level key becomes one form field, and optString turns numbers and booleans
        // into text, so {"account":"a1","age":3} posts account=a1 and age=3.
        for (Iterator<String> keys = loginParam.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, loginParam.optString(key));
        }
        HttpUtil.post(FusionSdkContext.host + "/fusion/login", params, new HttpUtil.Callback() {
            @Override
            public void onSuccess(JSONObject body) {
                // Gson reparses the body text into LoginResponse; keys absent from the JSON leave
                // their fields at null or 0.
                LoginResponse loginResponse = new Gson().fromJson(body.toString(), LoginResponse.class);
                if (notifyGame) {
                    // The account comes from the posted parameters, not from the server's answer,
                    // while uid and token come from its data block; the game is told before the
                    // caller's onComplete runs.
                    CallbackHandler.onLoginSuccess(loginParam.optString("account"), loginResponse.data.getUid(), loginResponse.data.getToken());
                }
                response.onComplete(loginResponse);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (notifyGame) {
                    // The HttpUtil code and message pass unchanged to both the game and the
                    // caller.
                    CallbackHandler.onLoginFailure(code, msg);
                }
                response.onError(new ValroVanFusionException(code, msg));
            }
        });
    }
}
