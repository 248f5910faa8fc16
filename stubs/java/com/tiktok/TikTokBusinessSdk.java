/*
 * Only logs, and initializeSdk here takes plain ids where the real SDK takes a TTConfig.
 */
package com.tiktok;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the TikTok business SDK (an AAR, not usable from Maven): logs each event under the
 * tag "TikTokBusinessSdk"; events before init are dropped.
 */
public class TikTokBusinessSdk {

    private static final String TAG = "TikTokBusinessSdk";
    private static boolean sInitialized;

    public static void initializeSdk(Context context, String appId, String ttAppId, boolean debug) {
        Log.i(TAG, "init appId=" + appId + " ttAppId=" + ttAppId + " debug=" + debug);
        sInitialized = true;
    }

    public static void trackEvent(String event, String eventId, Map<String, Object> properties) {
        if (!sInitialized) {
            Log.w(TAG, "not initialized, dropped " + event);
            return;
        }
        Log.i(TAG, "trackEvent " + event + " " + (properties == null ? "{}" : properties));
    }
}
