/*
 * Keeps one lazily created instance whose init only hands the app key to the Kakao SDK; no login
 * call is made here.
 */
package com.valrovan.official.kakao;

import android.content.Context;

import com.kakao.sdk.common.KakaoSdk;

public class KaKaoLoginManager {

    private static KaKaoLoginManager sInstance;

    public static synchronized KaKaoLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new KaKaoLoginManager();
        }
        return sInstance;
    }

    public void init(Context context, String key) {
        KakaoSdk.init(context, key);
    }
}
