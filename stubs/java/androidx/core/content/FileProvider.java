/*
 * Puts the absolute path straight into the uri and checks no configured paths, unlike the real
 * FileProvider.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Stand-in for androidx core's FileProvider (an AAR, not usable from Maven): the content uri of a
 * file under the given authority.
 */
public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        Log.i("FileProvider", "getUriForFile " + authority + " " + file);
        return new Uri.Builder().scheme("content").authority(authority).encodedPath(file.getAbsolutePath()).build();
    }
}
