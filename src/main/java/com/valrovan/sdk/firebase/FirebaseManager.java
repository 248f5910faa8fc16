/*
 * A lazily created process-wide instance reads the Firebase Analytics app-instance id for the
 * given context, keeps it in mAppInstanceId and logs it at INFO level.
 */
package com.valrovan.sdk.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseManager {

    private static final String TAG = "FirebaseManager";
    private static FirebaseManager sInstance;
    private String mAppInstanceId;

    /**
     * Synchronized, so two threads calling at once cannot create two instances.
     */
    public static synchronized FirebaseManager getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseManager();
        }
        return sInstance;
    }

    public void setAppInstanceId(Context context) {
        mAppInstanceId = FirebaseAnalytics.getInstance(context).getAppInstanceId();
        Log.i(TAG, "appInstanceId:" + mAppInstanceId);
    }
}
