/*
 * A lazily created singleton fixes the URL base once from the asset properties. It then posts each
 * report as a two-field form, type and data, with a callback from HttpUtil.logged(TAG).
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.official.util.HttpUtil;
import com.valrovan.sdk.util.AndroidUtil;

/**
 * Sends the assist reports (such as afReport) to the fusion server. It runs from
 * Application.onCreate, before SdkAgent.init, so it reads ln_host itself.
 */
public class AssistSdkManager {

    private static final String TAG = "AssistSdkManager";
    private static AssistSdkManager sInstance;
    private final String mHost;

    private AssistSdkManager(Context context) {
        mHost = AndroidUtil.loadProperties(context).getProperty("ln_host");
    }

    public static synchronized AssistSdkManager getInstance(Context context) {
        if (sInstance == null) {
            // The application context is used so the singleton never holds an Activity; contexts
            // passed on later calls are ignored.
            sInstance = new AssistSdkManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * context is not read here. With type afReport, for example, the post goes to ln_host +
     * /fusion/report.
     */
    public void applicationReportMethod(Context context, String type, String data) {
        HttpUtil.post(mHost + "/fusion/report", HttpUtil.form("type", type, "data", data), HttpUtil.logged(TAG));
    }
}
