/*
 * Static fields shared across the official layer. host is written as soon as valroVanInit runs;
 * floatUrl and unionUid are written only once the server answers, so they stay null until then.
 */
package com.valrovan.official.common;

/**
 * State of the official layer: the server and float page from init, the logged-in account, and
 * the init flags copied from the fusion layer.
 */
public class ValroVanContext {

    public static String host;
    public static String floatUrl;
    public static String unionUid;
    public static InitResultBean initResultBean = new InitResultBean();

    public static class InitResultBean {
        public boolean isAntiAddiction;
        public String fusion_login_notice;
    }
}
