/*
 * Conversion data comes back synchronously, at most once per init and with no server lookup, and
 * the uid is new per process, where the real SDK keeps one per install.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer SDK (an AAR, not usable from Maven). It logs what it is handed under
 * the tag "AppsFlyerLib". With no ad network here every install is organic: start answers the
 * conversion listener once with af_status "Organic", or with a failure when the dev key is empty.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static AppsFlyerLib sInstance;
    private final String mUid = UUID.randomUUID().toString();
    private String mDevKey;
    private String mCustomerUserId;
    private AppsFlyerConversionListener mListener;
    private boolean mConversionSent;

    public interface RequestListener {
        void onSuccess();

        void onError(int code, String error);
    }

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.i(TAG, "init devKey=" + devKey);
        mDevKey = devKey;
        mListener = listener;
        mConversionSent = false;
        return this;
    }

    public void setCustomerUserId(String customerUserId) {
        Log.i(TAG, "setCustomerUserId " + customerUserId);
        mCustomerUserId = customerUserId;
    }

    /**
     * Only logs; the real SDK holds start back until a customer user id is set.
     */
    public void waitForCustomerUserId(boolean wait) {
        Log.i(TAG, "waitForCustomerUserId " + wait);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "setDebugLog " + debug);
    }

    public void start(Context context) {
        Log.i(TAG, "start customerUserId=" + mCustomerUserId);
        if (mListener == null || mConversionSent) {
            return;
        }
        mConversionSent = true;
        if (mDevKey == null || mDevKey.isEmpty()) {
            mListener.onConversionDataFail("dev key is empty");
            return;
        }
        Map<String, Object> conversionData = new HashMap<>();
        conversionData.put("af_status", "Organic");
        conversionData.put("is_first_launch", true);
        mListener.onConversionDataSuccess(conversionData);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, RequestListener listener) {
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public String getAppsFlyerUID(Context context) {
        return mUid;
    }
}
