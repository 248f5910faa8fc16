/*
 * Fixed messages that HttpUtil puts first in its exception texts, ahead of the bracketed url or
 * response detail.
 */
package com.valrovan.official.common;

public class Constant {

    public static final class Message {
        public static final String HTTP_CONNECT_ERROR = "network connection failed";
        public static final String HTTP_SERVER_ERROR = "server response could not be read";
        public static final String PARSE_JSON_ERROR = "server response is not JSON";
    }
}
