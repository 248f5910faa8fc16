/*
 * Holds the official layer's listener interfaces and the single user listener that Api calls on
 * login, login failure and logout.
 */
package com.valrovan.official.open;

import com.valrovan.official.vo.PayResult;

public class CallbackHelper {

    /**
     * Package-private so that Api reads it directly. Each set replaces the previous listener, and
     * null silences user events.
     */
    static OnUserListener sOnUserListener;

    public static void setOnUserListener(OnUserListener listener) {
        sOnUserListener = listener;
    }

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int errorCode, String errorMsg);
    }

    public interface OnUserListener {
        void onLogout();

        void onLoginSuccess(String account, String unionUid, String loginToken);

        void onLoginFailure(int errorCode, String errorMsg);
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
