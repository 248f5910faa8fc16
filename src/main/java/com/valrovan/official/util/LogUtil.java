/*
 * Sends network logs to Android's info log under the given tag.
 */
package com.valrovan.official.util;

import android.util.Log;

public class LogUtil {

    public static class Network {
        public static void i(String tag, String msg) {
            Log.i(tag, msg);
        }
    }
}
