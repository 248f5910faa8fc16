/*
 * Checks and requests runtime permissions through the Activity's own methods, which exist from
 * Android 6 on.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionUtil {

    public static boolean isPermissionValid(Activity activity, String... permissions) {
        // Returns false at the first permission not granted; with no permissions given the loop
        // never runs and the answer is true.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        activity.requestPermissions(permissions, requestCode);
    }
}
