/*
 * getInstance makes a new object per call where Firebase keeps one, and getAppInstanceId returns
 * the id directly where Firebase returns a Task.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Firebase Analytics (an AAR, not usable from Maven): logs each event under the tag
 * "FirebaseAnalytics"; the app instance id is made once per install and kept.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private final Context mContext;

    private FirebaseAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics(context);
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent " + name + " " + params);
    }

    public String getAppInstanceId() {
        SharedPreferences prefs = mContext.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).apply();
        }
        return id;
    }
}
