/*
 * Returns the absolute path of the images folder under the external cache directory; the folder
 * itself is not created.
 */
package com.valrovan.official.jsbridge.filechoose;

import android.content.Context;

import java.io.File;

public class FileUtil {

    public static String getImageCachePath(Context context) {
        return new File(context.getExternalCacheDir(), "images").getAbsolutePath();
    }
}
