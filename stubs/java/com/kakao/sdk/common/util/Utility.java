/*
 * All signatures feed one digest, so several certificates give one combined hash, and any
 * exception gives null.
 */
package com.kakao.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Stand-in for the Kakao SDK's Utility (an AAR, not usable from Maven): the key hash is the
 * Base64 SHA-1 of the app's signing certificates.
 */
public class Utility {

    public static final Utility INSTANCE = new Utility();

    public String getKeyHash(Context context) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures != null) {
                for (Signature signature : signatures) {
                    digest.update(signature.toByteArray());
                }
            }
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
