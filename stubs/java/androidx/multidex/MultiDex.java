/*
 * Only logs; the real install loads secondary dex files on VMs without native multidex.
 */
package androidx.multidex;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for androidx multidex (an AAR, not usable from Maven): there is nothing to load, the VM
 * reads every dex file itself.
 */
public class MultiDex {

    public static void install(Context context) {
        Log.i("MultiDex", "install: the VM loads every dex itself");
    }
}
