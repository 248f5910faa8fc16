/*
 * Connects the official layer's calls to the server at ValroVanContext.host. Init stores the host
 * and the float page url. Login saves a token in private preferences and reports through
 * CallbackHelper's user listener. The role and pay posts carry the stored union uid. HttpUtil
 * delivers every answer on the main thread, and valroVanInit must run first, or the other urls
 * begin with null.
 */
package com.valrovan.official.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.logic.OverseaFloatManager;
import com.valrovan.official.util.HttpUtil;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.GameRoleBean;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.util.AndroidUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * The official layer's entry: init, login, role data and pay against the server given in AppInfo,
 * and the float view through the activity lifecycle.
 */
public class Api {

    private static final String TAG = "Api";
    private static final String PREFS = "valrovan_official";
    private static final String KEY_LOGIN_TOKEN = "login_token";

    private static Api sInstance;

    public static synchronized Api getInstance() {
        if (sInstance == null) {
            sInstance = new Api();
        }
        return sInstance;
    }

    /**
     * Being private, the constructor leaves getInstance as the only way to get an Api.
     */
    private Api() {
    }

    public void valroVanInit(Activity activity, AppInfo appInfo, final CallbackHelper.OnInitListener listener) {
        // The host is stored before the request goes out, so it is kept even when init fails.
        ValroVanContext.host = appInfo.getHost();
        HttpUtil.post(ValroVanContext.host + "/official/init", HttpUtil.form("app_id", appInfo.getAppId(),
                "ad_ver", appInfo.getAdVer(), "language", appInfo.getLanguage()), new HttpUtil.Callback() {
            @Override
            public void onSuccess(JSONObject body) {
                // Only float_url is taken from the answer; optString turns a missing value into an
                // empty string.
                ValroVanContext.floatUrl = body.optJSONObject("data").optString("float_url");
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    /**
     * Logs in this device's account; a silent login uses the token saved by the last login instead.
     */
    public void valroVanLogin(Activity activity, boolean silent) {
        // Private preferences keep the last login token across app restarts.
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Map<String, String> params = HttpUtil.form("device_id", AndroidUtil.getUniqueID(activity));
        String savedToken = prefs.getString(KEY_LOGIN_TOKEN, "");
        // A plain login, or a silent one with no saved token, sends only the device id.
        if (silent && !savedToken.isEmpty()) {
            params.put("login_token", savedToken);
        }
        HttpUtil.post(ValroVanContext.host + "/official/login", params, new HttpUtil.Callback() {
            @Override
            public void onSuccess(JSONObject body) {
                JSONObject data = body.optJSONObject("data");
                ValroVanContext.unionUid = data.optString("union_uid");
                // Each successful login overwrites the saved token, so the next silent login uses
                // the newest one.
                prefs.edit().putString(KEY_LOGIN_TOKEN, data.optString("login_token")).apply();
                // The user listener may be unset, and the result is then dropped.
                if (CallbackHelper.sOnUserListener != null) {
                    CallbackHelper.sOnUserListener.onLoginSuccess(data.optString("account"), ValroVanContext.unionUid, data.optString("login_token"));
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (CallbackHelper.sOnUserListener != null) {
                    CallbackHelper.sOnUserListener.onLoginFailure(code, msg);
                }
            }
        });
    }

    public void valroVanLogout(Activity activity) {
        // Logout is local only: no request is sent. The uid and the saved token are cleared, so
        // the next silent login falls back to the device id alone.
        ValroVanContext.unionUid = null;
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_LOGIN_TOKEN).apply();
        if (CallbackHelper.sOnUserListener != null) {
            CallbackHelper.sOnUserListener.onLogout();
        }
    }

    /**
     * Only a game exit is reported; onChannelExit is never called here.
     */
    public void ValroVanExit(Activity activity, CallbackHelper.OnExitListener listener) {
        listener.onGameExit();
    }

    public void setRoleData(Context context, GameRoleBean info) {
        // The role goes as Gson's JSON of GameRoleBean in a single form field, and the answer is
        // only logged.
        HttpUtil.post(ValroVanContext.host + "/official/role", HttpUtil.form("union_uid", ValroVanContext.unionUid,
                "role", new Gson().toJson(info)), HttpUtil.logged(TAG));
    }

    /**
     * Buys the product through Play Billing, then has the server confirm the purchase for the order.
     */
    public void valroVanCharge(Context context, String orderId, String productName, final long amount, String serverId,
                               String roleName, String roleLevel, boolean isFixed, String ext, String productNo,
                               final CallbackHelper.OnChargeListener listener) {
        // Built before billing so that the same map can gain purchase_token once the purchase
        // succeeds; amount is sent as a decimal string.
        final Map<String, String> params = HttpUtil.form("union_uid", ValroVanContext.unionUid, "order_id", orderId,
                "product_no", productNo, "product_name", productName, "amount", String.valueOf(amount),
                "server_id", serverId, "role_name", roleName, "role_level", roleLevel,
                "is_fixed", String.valueOf(isFixed), "ext", ext);
        // Billing answers through onPurchasesUpdated with a response code and a purchase token.
        BillingClient.launchBillingFlow(context, productNo, orderId, new BillingClient.PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, String purchaseToken) {
                // Any code other than OK stops here, so no pay request is sent.
                if (responseCode != BillingClient.OK) {
                    listener.onFailure(responseCode, "purchase not paid");
                    return;
                }
                params.put("purchase_token", purchaseToken);
                HttpUtil.post(ValroVanContext.host + "/official/pay", params, new HttpUtil.Callback() {
                    @Override
                    public void onSuccess(JSONObject body) {
                        PayResult result = new PayResult();
                        result.setAmount(amount);
                        // The result carries the amount the caller passed, not one from the
                        // server, plus the server's pay_identify.
                        result.setPayIdentify(body.optJSONObject("data").optString("pay_identify"));
                        listener.onSuccess(result);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        listener.onFailure(code, msg);
                    }
                });
            }
        });
    }

    /**
     * The empty lifecycle hooks let the game forward every call; only resume, pause and destroy
     * act.
     */
    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    /**
     * Shows the ball again after pause hid it; nothing happens when no ball exists.
     */
    public void onResume(Activity activity) {
        OverseaFloatManager.getInstance().setVisible(true);
    }

    public void onPause(Activity activity) {
        OverseaFloatManager.getInstance().setVisible(false);
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        // Detaches and drops the ball so it does not outlive the activity.
        OverseaFloatManager.getInstance().remove();
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
