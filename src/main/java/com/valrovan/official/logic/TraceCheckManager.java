package com.valrovan.official.logic;

import android.content.Context;

import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.util.AndroidUtil;

public class TraceCheckManager {

    /**
     * Turns trace checking on when channel.properties sets ln_trace_check to true.
     */
    public static void init(Context context) {
        LNTraceCheckSDK.setEnabled(Boolean.parseBoolean(AndroidUtil.loadProperties(context).getProperty("ln_trace_check")));
    }
}
