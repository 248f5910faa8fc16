/*
 * One instance serves every page. Each getInstance call rebinds it to the Activity passed, so
 * invokeMethod always targets whichever Activity asked last.
 */
package com.valrovan.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.valrovan.sdk.agent.SdkAgent;

/**
 * The object the float page reaches from JavaScript: it hands a method and its params to the
 * platform's invokeMethod on the UI thread.
 */
public class FusionSdkJsApiAdapter {

    private static FusionSdkJsApiAdapter sInstance;
    private Activity mActivity;

    public static synchronized FusionSdkJsApiAdapter getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new FusionSdkJsApiAdapter();
        }
        sInstance.mActivity = activity;
        return sInstance;
    }

    @JavascriptInterface
    public void invokeMethod(final String methodName, final String params) {
        // JavaScript interface methods run on a WebView background thread, so the call is posted
        // to the main thread. It returns at once, and the platform's return value is dropped.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SdkAgent.getPlatform().invokeMethod(mActivity, methodName, params);
            }
        });
    }
}
