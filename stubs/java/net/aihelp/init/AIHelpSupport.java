package net.aihelp.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Stand-in for the AIHelp support SDK (an AAR, not usable from Maven): there is no support desk
 * here, so show() opens a plain dialog naming the entry and the logged-in user.
 */
public class AIHelpSupport {

    private static final String TAG = "AIHelpSupport";
    private static Activity sActivity;
    private static String sUserId;
    private static String sUserName;

    public interface Listener {
        void onInitialized(boolean isSuccess, String message);

        void onUnreadCount(int count);
    }

    /**
     * This stub always reports success synchronously inside init and never uses appKey, whereas
     * the AIHelp SDK reports the outcome of its own initialisation through the listener.
     */
    public static void init(Activity activity, String appKey, String domain, String appId, String language, Listener listener) {
        Log.i(TAG, "init appId=" + appId + " domain=" + domain + " language=" + language);
        sActivity = activity;
        listener.onInitialized(true, "initialized " + appId);
    }

    public static void login(String userId, String userName, String serverId) {
        Log.i(TAG, "login " + userId + " " + userName);
        sUserId = userId;
        sUserName = userName;
    }

    public static void show(String entranceId, String welcomeMessage) {
        Log.i(TAG, "show " + entranceId + " for " + sUserId);
        new AlertDialog.Builder(sActivity)
                .setTitle("Support")
                .setMessage("entry " + entranceId + ", user " + sUserName + " (" + sUserId + ")")
                .setPositiveButton("OK", null)
                .show();
    }
}
