/*
 * code and msg carry the server's status. data is null when the JSON lacks it and otherwise holds
 * the session uid, the token and the int is_new_user.
 */
package com.valrovan.sdk.dto;

/**
 * The fusion server's login answer; Gson fills the fields by name.
 */
public class LoginResponse {

    public int code;
    public String msg;
    public Data data;

    public static class Data {
        private String uid;
        private String token;
        private int is_new_user;

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public int getIs_new_user() {
            return is_new_user;
        }
    }
}
