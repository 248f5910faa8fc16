/*
 * Static helpers for the install id, the current time in seconds and the merged asset properties.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

public class AndroidUtil {

    private static final String TAG = "AndroidUtil";

    /**
     * An id made once for this install and kept.
     */
    public static String getUniqueID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("ln_sdk", Context.MODE_PRIVATE);
        String id = prefs.getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk later, but the in-memory preferences already hold the id, so
            // the next call in this process returns the same value.
            prefs.edit().putString("unique_id", id).apply();
        }
        return id;
    }

    /**
     * Now, in seconds.
     */
    public static long getSecondTimestampTwo() {
        // Integer division drops the milliseconds: 1700000000999 becomes 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * channel.properties and ln_version.properties from the assets, in one Properties.
     */
    public static Properties loadProperties(Context context) {
        Properties properties = new Properties();
        // Files load in this order, so a key in ln_version.properties overrides the same key from
        // channel.properties.
        for (String name : new String[]{"channel.properties", "ln_version.properties"}) {
            try (InputStream is = context.getAssets().open(name)) {
                properties.load(is);
            } catch (IOException e) {
                // A missing or unreadable file is only logged and the other file still loads; with
                // neither, the result is empty.
                Log.e(TAG, name + " could not be read", e);
            }
        }
        return properties;
    }
}
