/*
 * A static switch, off until setEnabled(true), gates one INFO log line per report; context is
 * never read.
 */
package com.valrovan.sdk.tracecheck;

import android.content.Context;
import android.util.Log;

import com.valrovan.sdk.tracecheck.bean.TraceType;

/**
 * Logs each tracked report while trace checking is on (ln_trace_check), so a tester can follow them.
 */
public class LNTraceCheckSDK {

    private static final String TAG = "LNTraceCheckSDK";
    private static boolean sEnabled;

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void addTraceInfo(Context context, TraceType type, String event, String desc) {
        if (sEnabled) {
            // For example, AF_LOG with event purchase and desc ok prints "AF_LOG purchase: ok".
            Log.i(TAG, type + " " + event + ": " + desc);
        }
    }
}
