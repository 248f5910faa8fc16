/*
 * Only the user listener is stored, in a static field; the init, exit and charge listeners travel
 * with each platform call instead. Each static report forwards to the stored listener. When none
 * is set it drops the event without error, so anything reported before setOnUserListener is lost.
 */
package com.valrovan.sdk.open;

import com.valrovan.sdk.vo.PayResult;

/**
 * The game's listeners. The user listener is set once by the game; the platforms report through
 * the static methods.
 */
public class CallbackHandler {

    private static OnUserListener sOnUserListener;

    /**
     * A later call replaces the earlier listener, and passing null turns the user reports off.
     */
    public static void setOnUserListener(OnUserListener listener) {
        sOnUserListener = listener;
    }

    public static void onLoginSuccess(String account, String uid, String token) {
        if (sOnUserListener != null) {
            sOnUserListener.onLoginSuccess(account, uid, token);
        }
    }

    public static void onLoginFailure(int errorCode, String errorMsg) {
        if (sOnUserListener != null) {
            sOnUserListener.onLoginFailure(errorCode, errorMsg);
        }
    }

    public static void onLogoutSuccess() {
        if (sOnUserListener != null) {
            sOnUserListener.onLogoutSuccess();
        }
    }

    public interface OnUserListener {
        void onLoginSuccess(String account, String uid, String token);

        void onLoginFailure(int errorCode, String errorMsg);

        void onLogoutSuccess();
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int errorCode, String errorMsg);
    }
}
