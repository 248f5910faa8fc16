/*
 * Network failure that carries a numeric code; HttpUtil throws it with -103 and the url as the
 * bracketed detail.
 */
package com.valrovan.official.exception;

public class HttpAccessException extends Exception {

    private final int code;

    public HttpAccessException(int code, String msg, String detail, Throwable cause) {
        super(msg + " (" + detail + ")", cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
