/*
 * A thin wrapper that sends info messages straight to android.util.Log.
 */
package com.valrovan.sdk.util;

import android.util.Log;

public class LogUtil {

    public static class Info {
        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
