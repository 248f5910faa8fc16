/*
 * Wraps the AIHelp support SDK in one lazily created instance. init starts the SDK and relays its
 * init result and unread-message count to the caller's callback; login and show pass their
 * arguments straight to the SDK.
 */
package com.valrovan.official.aihelp;

import android.app.Activity;

import net.aihelp.init.AIHelpSupport;

/**
 * Customer support through the AIHelp SDK.
 */
public class AiHelper {

    private static AiHelper sInstance;

    /**
     * Synchronized so that two threads calling first at the same time still share one instance.
     */
    public static synchronized AiHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AiHelper();
        }
        return sInstance;
    }

    public interface AiHelpCallback {
        void initResult(boolean b, String s);

        void unreadCount(int i);
    }

    public void init(Activity activity, String appId, String appKey, String domain, String language, final AiHelpCallback callback) {
        // Each listener method forwards unchanged to callback, so callback must be non-null by the
        // time the SDK reports.
        AIHelpSupport.init(activity, appKey, domain, appId, language, new AIHelpSupport.Listener() {
            @Override
            public void onInitialized(boolean isSuccess, String message) {
                callback.initResult(isSuccess, message);
            }

            @Override
            public void onUnreadCount(int count) {
                callback.unreadCount(count);
            }
        });
    }

    public void login(String userId, String userName, String serverId) {
        AIHelpSupport.login(userId, userName, serverId);
    }

    public void show(String entryId, String welcomeMessage) {
        AIHelpSupport.show(entryId, welcomeMessage);
    }
}
