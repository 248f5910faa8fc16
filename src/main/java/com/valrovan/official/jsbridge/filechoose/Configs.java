/*
 * Builds the file provider authority from the package name, so a package a.b gives
 * a.b.fileprovider.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.content.Context;

public class Configs {

    public static String getFileProvider(Context context) {
        return context.getPackageName() + ".fileprovider";
    }
}
