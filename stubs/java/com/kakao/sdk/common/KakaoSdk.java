/*
 * Only logs; the real init keeps the key for later SDK calls.
 */
package com.kakao.sdk.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Kakao SDK's init (an AAR, not usable from Maven): logs the app key it is handed.
 */
public class KakaoSdk {

    public static void init(Context context, String appKey) {
        Log.i("KakaoSdk", "init appKey=" + appKey);
    }
}
