/*
 * Holds all its state in memory for one instance: a new device id gets account u10001, guest1,
 * then u10002, guest2 and so on; every login hands out a fresh random token mapped to its account;
 * /fusion/login marks a user new only on the first call; and /official/pay takes each order id
 * once, numbering pay_identify by the count of paid orders. A missing form field reads as empty,
 * and unknown paths answer ok with empty data.
 */
package com.valrovan.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the game's account and payment server, which is not rebuilt here: a small JDK HTTP
 * server on 127.0.0.1 that answers the SDK's form POSTs from the request and its own in-memory
 * state, as JSON {"code":0,"msg":"..","data":{..}} (a code other than 0 is a failure). Every form
 * it receives is kept by path. Start it with main(port), or start(port) and stop() from a test.
 */
public class StandInServer {

    private final HttpServer mServer;
    private final String mBase;
    private final Map<String, List<Map<String, String>>> mReceived = new HashMap<>();
    private final Map<String, String> mDeviceAccounts = new HashMap<>();
    private final Map<String, String> mAccounts = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Set<String> mFusionUsers = new HashSet<>();
    private final Map<String, String> mEmails = new HashMap<>();
    private final Set<String> mPaidOrders = new HashSet<>();

    private StandInServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mBase = "http://127.0.0.1:" + port;
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                byte[] answer = new Gson().toJson(answer(exchange.getRequestURI().getPath(), parseForm(body)))
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, answer.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            }
        });
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.mServer.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        start(port);
        System.out.println("stand-in server on http://127.0.0.1:" + port);
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The forms received on a path, oldest first.
     */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> forms = mReceived.get(path);
        return forms == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(forms);
    }

    private synchronized Map<String, Object> answer(String path, Map<String, String> form) {
        if (!mReceived.containsKey(path)) {
            mReceived.put(path, new ArrayList<Map<String, String>>());
        }
        mReceived.get(path).add(form);
        String unionUid = value(form, "union_uid");
        switch (path) {
            case "/fusion/init":
                if (value(form, "app_id").isEmpty()) {
                    return fail(1001, "unknown app");
                }
                return ok("isAntiAddiction", false, "isSilentLogin", false,
                        "loginNotice", "app " + form.get("app_id") + ", fusion " + value(form, "fusion_ver"),
                        "is_sdk_firebase_report", "0", "is_sdk_afpay_report", "0");
            case "/official/init":
                if (value(form, "app_id").isEmpty()) {
                    return fail(1001, "unknown app");
                }
                return ok("float_url", mBase + "/official/float?app_id=" + form.get("app_id") + "&language=" + value(form, "language"));
            case "/official/login":
                String token = value(form, "login_token");
                if (!token.isEmpty()) {
                    unionUid = mTokens.get(token);
                    if (unionUid == null) {
                        return fail(1002, "unknown login token");
                    }
                } else {
                    String deviceId = value(form, "device_id");
                    if (deviceId.isEmpty()) {
                        return fail(1003, "no device id");
                    }
                    unionUid = mDeviceAccounts.get(deviceId);
                    if (unionUid == null) {
                        unionUid = "u" + (10001 + mAccounts.size());
                        mDeviceAccounts.put(deviceId, unionUid);
                        mAccounts.put(unionUid, "guest" + (mAccounts.size() + 1));
                    }
                }
                token = UUID.randomUUID().toString();
                mTokens.put(token, unionUid);
                return ok("account", mAccounts.get(unionUid), "union_uid", unionUid, "login_token", token);
            case "/fusion/login":
                if (unionUid.isEmpty() || !unionUid.equals(mTokens.get(value(form, "login_token")))) {
                    return fail(1004, "login token does not match the account");
                }
                return ok("uid", "f" + unionUid, "token", UUID.randomUUID().toString(),
                        "is_new_user", mFusionUsers.add(unionUid) ? 1 : 0);
            case "/official/role":
                return mAccounts.containsKey(unionUid) ? ok() : fail(1005, "unknown account");
            case "/official/red_dot":
                return mAccounts.containsKey(unionUid) ? ok("show", !mEmails.containsKey(unionUid)) : fail(1005, "unknown account");
            case "/official/bind_email":
                if (!mAccounts.containsKey(unionUid) || !value(form, "email").contains("@")) {
                    return fail(1006, "unknown account or bad e-mail");
                }
                mEmails.put(unionUid, form.get("email"));
                return ok();
            case "/official/pay":
                if (!mAccounts.containsKey(unionUid) || value(form, "purchase_token").isEmpty()) {
                    return fail(1005, "unknown account or no purchase");
                }
                if (!mPaidOrders.add(value(form, "order_id"))) {
                    return fail(1007, "order " + form.get("order_id") + " is already paid");
                }
                return ok("pay_identify", "P" + mPaidOrders.size() + "-" + form.get("order_id"));
            default:
                return ok();
        }
    }

    private static String value(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            data.put((String) keyValues[i], keyValues[i + 1]);
        }
        Map<String, Object> answer = fail(0, "ok");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
