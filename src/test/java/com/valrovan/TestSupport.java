/*
 * startServer reads channel.properties from the source tree rather than the runtime assets, so the
 * server listens on the port the SDK will call. start repeats GameActivity's onCreate wiring for
 * tests that use a plain Activity. await and awaitReceived poll by idling the main looper and
 * sleeping 10 ms, up to 500 rounds, then assert. A hang therefore becomes a failure after about 5
 * seconds plus idle time.
 */
package com.valrovan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.PayResult;
import com.valrovan.standin.StandInServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.robolectric.shadows.ShadowLog;

/**
 * The game's side for the tests and GameExample: the stand-in server on ln_host's port, a game
 * that records (and prints) every answer it gets, and waits that idle the main looper while the
 * SDK's network work runs in the background.
 */
public class TestSupport {

    public static StandInServer startServer() throws IOException {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/channel.properties")) {
            properties.load(in);
        }
        // Only the port of ln_host is used: for a host URL ending in :8080 the server takes 8080.
        // URI.getPort gives -1 when the URL names no port.
        return StandInServer.start(URI.create(properties.getProperty("ln_host")).getPort());
    }

    /**
     * SdkAgent.init and the activity's onCreate, as a game does them; waits for the init answer.
     */
    public static ThridPartyPlatform start(Activity activity, Game game) {
        // Counting from the current size lets start run again on the same Game and still wait for
        // exactly one new answer.
        int answered = game.answers.size();
        // Registered before init, as in GameActivity, so an early login report is not dropped.
        CallbackHandler.setOnUserListener(game);
        ThridPartyPlatform platform = SdkAgent.init(activity, game);
        platform.onCreate(activity);
        await(game.answers, answered + 1);
        return platform;
    }

    public static void await(List<?> list, int size) {
        // Stops as soon as the list reaches the size; otherwise the assertion after 500 rounds
        // shows the list's contents.
        for (int i = 0; i < 500 && list.size() < size; i++) {
            idleAndPause();
        }
        // >= lets extra answers pass; only too few fail.
        assertTrue("waited for " + size + " in " + list, list.size() >= size);
    }

    public static List<Map<String, String>> awaitReceived(StandInServer server, String path, int size) {
        // Waits on what the server recorded, for steps that send no answer to the game.
        for (int i = 0; i < 500 && server.received(path).size() < size; i++) {
            idleAndPause();
        }
        assertTrue("waited for " + size + " on " + path, server.received(path).size() >= size);
        // and for the answer to reach the main thread
        for (int i = 0; i < 10; i++) {
            idleAndPause();
        }
        return server.received(path);
    }

    private static void idleAndPause() {
        // Runs every task queued on Robolectric's main looper, which is how posted callbacks get
        // delivered; the sleep gives background threads time to post more.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Interruption is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * How many messages logged under the tag contain the text.
     */
    public static int logged(String tag, String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts messages, not tags: two matching messages give 2, and a tag with no logs
            // gives 0.
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    public static class Game implements CallbackHandler.OnInitListener, CallbackHandler.OnUserListener,
            CallbackHandler.OnExitListener, CallbackHandler.OnChargeListener {

        /**
         * Collections.synchronizedList synchronizes adds and size reads made from different
         * threads.
         */
        public final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

        private void answer(String answer) {
            System.out.println("game got: " + answer);
            answers.add(answer);
        }

        public String last() {
            // Throws IndexOutOfBoundsException when no answer has arrived yet.
            return answers.get(answers.size() - 1);
        }

        /**
         * The no-argument onSuccess is the init listener's; the PayResult overload below is the
         * charge listener's.
         */
        @Override
        public void onSuccess() {
            answer("init ok");
        }

        @Override
        public void onFailure(int errorCode, String errorMsg) {
            // Shared by OnInitListener and OnChargeListener, whose onFailure signatures match, so
            // code 5 and msg timeout record "failure 5 timeout" from either.
            answer("failure " + errorCode + " " + errorMsg);
        }

        @Override
        public void onLoginSuccess(String account, String uid, String token) {
            answer("login " + account + " " + uid + " " + token);
        }

        @Override
        public void onLoginFailure(int errorCode, String errorMsg) {
            answer("login failure " + errorCode + " " + errorMsg);
        }

        @Override
        public void onLogoutSuccess() {
            answer("logout");
        }

        @Override
        public void onGameExit() {
            answer("exit");
        }

        @Override
        public void onChannelExit() {
            answer("channel exit");
        }

        @Override
        public void onSuccess(PayResult payResult) {
            // An amount of 600 with payIdentify p1 records "paid 600 p1".
            answer("paid " + payResult.getAmount() + " " + payResult.getPayIdentify());
        }
    }
}
