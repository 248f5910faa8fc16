/*
 * A read-only holder of init flags: it has no setters, so its fields change only through
 * reflective parsing. The two *_report switches stay strings, null when the server omits them, and
 * the booleans default to false.
 */
package com.valrovan.sdk.dto;

/**
 * The switches from the server's fusion init; Gson fills the fields by name.
 */
public class InitResult {

    private boolean isAntiAddiction;
    private String loginNotice;
    private boolean isSilentLogin;
    private String is_sdk_firebase_report;
    private String is_sdk_afpay_report;

    public boolean isAntiAddiction() {
        return isAntiAddiction;
    }

    public String getLoginNotice() {
        return loginNotice;
    }

    public boolean getIsSilentLogin() {
        return isSilentLogin;
    }

    public String getIs_sdk_firebase_report() {
        return is_sdk_firebase_report;
    }

    public String getIs_sdk_afpay_report() {
        return is_sdk_afpay_report;
    }
}
