/*
 * GameActivity shows the wiring a game needs: register the user listener, get the platform from
 * SdkAgent.init, call its onCreate, then forward every lifecycle, intent, result and permission
 * callback to it. On the way up (create, start, restart, resume) super runs first and the platform
 * second. On the way down (pause, stop, destroy) the platform runs before super. play drives one
 * session and waits between steps on the game's answer list or on the server's records, because
 * the SDK's work completes asynchronously.
 */
package com.valrovan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start for a person: a plain game Activity, run under Robolectric with
 * mvn -q test -Dtest=GameExample. It starts the stand-in server, starts the SDK as a game does,
 * then plays: login, role data, pay, an event, bind-email and exit, printing each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static class GameActivity extends Activity {

        /**
         * One Game object serves as the user listener, the init listener passed to SdkAgent.init,
         * and later the charge and exit listener, so every answer lands in one list.
         */
        final TestSupport.Game game = new TestSupport.Game();
        ThridPartyPlatform platform;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before init, so a login reported early is not dropped by CallbackHandler's null
            // check.
            CallbackHandler.setOnUserListener(game);
            // platform is null until this line, so every forwarding method below depends on
            // onCreate having run first.
            platform = SdkAgent.init(this, game);
            platform.onCreate(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            platform.onStart(this);
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            platform.onRestart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            platform.onResume(this);
        }

        @Override
        protected void onPause() {
            platform.onPause(this);
            super.onPause();
        }

        @Override
        protected void onStop() {
            platform.onStop(this);
            super.onStop();
        }

        @Override
        protected void onDestroy() {
            platform.onDestroy(this);
            super.onDestroy();
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            platform.onNewIntent(intent);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            platform.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Test
    public void play() throws Exception {
        StandInServer server = TestSupport.startServer();
        try {
            // setup() runs create, start and resume, so the platform has received onCreate,
            // onStart and onResume before play continues.
            ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
            GameActivity activity = controller.get();
            // Answer 1 is the init result. The wait idles the main looper until it arrives, or
            // fails after its attempts run out.
            TestSupport.await(activity.game.answers, 1);

            activity.platform.login(activity);
            // Answer 2 is the login result, success or failure alike, since the Game records both.
            TestSupport.await(activity.game.answers, 2);

            GameRoleBean role = new GameRoleBean();
            role.setRoleid("r1");
            role.setRolename("Ann");
            role.setLevel("1");
            role.setServer_id("s1");
            role.setType("1");
            activity.platform.setRoleData(activity, role);
            // Role data sends no answer to the game, so the test waits instead for the server to
            // record one post on /official/role.
            System.out.println("server stored role: " + TestSupport.awaitReceived(server, "/official/role", 1).get(0));

            // The order is written as single-quoted JSON, which Gson's parser accepts. Its result
            // goes to the Game as charge listener, but nothing waits for it here.
            activity.platform.parseOrderAndPay(activity, JsonParser.parseString("{'config':{'sku':'gem_60'},'ext':'',"
                    + "'gold':600,'order_id':'o1','cp_goodName':'60 gems','cp_serverNo':'s1','cp_roleName':'Ann',"
                    + "'cp_rolelevel':'1','cp_isFixed':true}").getAsJsonObject(), activity.game);

            // The method name plus a JSON string, the same pair the float page passes through
            // FusionSdkJsApiAdapter.
            activity.platform.invokeMethod(activity, "reportEvent", "{\"event_name\":\"level_achieved_30\"}");
            // Counts come from Robolectric's captured logs, so 0 means no message under that tag
            // contained the text; the TikTok count looks for ACHIEVE_LEVEL rather than the event
            // name.
            System.out.println("trackers got level_achieved_30: "
                    + TestSupport.logged("FirebaseAnalytics", "level_achieved_30") + " Firebase, "
                    + TestSupport.logged("TikTokBusinessSdk", "ACHIEVE_LEVEL") + " TikTok");

            activity.platform.invokeMethod(activity, "gotoBindEmail", "");
            // The page is expected as the latest dialog, whose content view has a WebView as its
            // first child; any other layout makes the cast throw.
            ViewGroup page = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
            System.out.println("bind-email page: " + ((WebView) page.getChildAt(0)).getUrl());

            // exit answers through the Game's OnExitListener. The controller then runs pause, stop
            // and destroy, so the platform's teardown hooks also run.
            activity.platform.exit(activity, activity.game);
            controller.pause().stop().destroy();
        } finally {
            // Stopped in finally, so a failed step does not leave the port taken for the next
            // test.
            server.stop();
        }
    }
}
