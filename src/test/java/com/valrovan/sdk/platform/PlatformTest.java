/*
 * Checks the platform's init, login, logout, exit and role reporting against a StandInServer under
 * Robolectric, reading the game's answers in order and the forms the server kept per path. Tracker
 * reports are counted through the lines the stub SDKs log, summed by tracked. One test switches on
 * ln_repackage through reflection on SdkAgent's static properties so that login also goes through
 * the fusion server.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.valrovan.TestSupport;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.open.Api;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.standin.StandInServer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {

    private static final String[] TRACKERS = {"FirebaseAnalytics", "AppEventsLogger", "AppsFlyerLib"};
    private StandInServer server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TestSupport.Game game = new TestSupport.Game();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * How many trackers got the event: TikTok under its own name.
     */
    private int tracked(String event, String tikTokEvent) {
        // Counts log lines, not trackers: an event sent once to all four gives 4, and sent twice
        // gives 8, as the repackage test expects.
        int count = TestSupport.logged("TikTokBusinessSdk", "trackEvent " + tikTokEvent + " ");
        for (String tracker : TRACKERS) {
            count += TestSupport.logged(tracker, "logEvent " + event + " ");
        }
        return count;
    }

    @Test
    public void initReachesTheGameAndAFailedOneToo() {
        TestSupport.start(activity, game);
        assertEquals("init ok", game.last());
        assertTrue(FusionSdkContext.initResult.getLoginNotice().startsWith("app 1001"));
        assertEquals("0", FusionSdkContext.initResult.getIs_sdk_afpay_report());
        assertTrue(ValroVanContext.floatUrl.startsWith("http://127.0.0.1:18090/official/float"));

        server.stop();
        TestSupport.start(activity, game);
        assertTrue(game.last(), game.last().startsWith("failure -103 "));
    }

    /**
     * Login answers "login <account> <union uid> <token>". A second login from the same device
     * gets the same account, since the server maps the device id to it. A silent login sends the
     * token the last login returned, seen in the third /official/login form, and gets the same
     * uid; a stored token the server never issued ends in its failure 1002.
     */
    @Test
    public void loginGivesTheDeviceItsAccountAndSilentLoginReusesTheToken() {
        ThridPartyPlatform platform = TestSupport.start(activity, game);
        platform.login(activity);
        TestSupport.await(game.answers, 2);
        String[] first = game.last().split(" ");
        assertEquals("login", first[0]);
        assertEquals("u10001", first[2]);
        platform.login(activity);
        TestSupport.await(game.answers, 3);
        assertEquals(first[1], game.last().split(" ")[1]);

        String savedToken = game.last().split(" ")[3];
        Api.getInstance().valroVanLogin(activity, true);
        TestSupport.await(game.answers, 4);
        assertEquals(savedToken, server.received("/official/login").get(2).get("login_token"));
        assertEquals(first[2], game.last().split(" ")[2]);

        // commit writes synchronously, so the next silent login reads the forged token.
        activity.getSharedPreferences("valrovan_official", Context.MODE_PRIVATE).edit().putString("login_token", "forged").commit();
        Api.getInstance().valroVanLogin(activity, true);
        TestSupport.await(game.answers, 5);
        assertEquals("login failure 1002 unknown login token", game.last());
    }

    /**
     * With ln_repackage on, login goes on to /fusion/login with union uid u10001 and answers with
     * the fusion uid fu10001. The server marks the user new only on the first call, so
     * registration reaches all four trackers once (4), while a second login lifts the login count
     * from 4 to 8.
     */
    @Test
    public void repackageLoginGoesThroughTheFusionServerAndRegistersOnce() throws Exception {
        ThridPartyPlatform platform = TestSupport.start(activity, game);
        // as if channel.properties said ln_repackage=true
        Field properties = SdkAgent.class.getDeclaredField("sProperties");
        properties.setAccessible(true);
        ((Properties) properties.get(null)).setProperty("ln_repackage", "true");

        platform.login(activity);
        TestSupport.await(game.answers, 2);
        assertTrue(game.last(), game.last().matches("login guest1 fu10001 \\S+"));
        assertEquals(4, tracked("registration", "REGISTRATION"));
        assertEquals(4, tracked("login", "LOGIN"));
        Map<String, String> fusionLogin = server.received("/fusion/login").get(0);
        assertEquals("u10001", fusionLogin.get("union_uid"));

        platform.login(activity);
        TestSupport.await(game.answers, 3);
        assertEquals(4, tracked("registration", "REGISTRATION"));
        assertEquals(8, tracked("login", "LOGIN"));
    }

    /**
     * Each call answers the game at once, in call order; a new HwValroVanPlatform answers exit
     * without ever being started.
     */
    @Test
    public void logoutAndExitReachTheGame() {
        ThridPartyPlatform platform = TestSupport.start(activity, game);
        platform.logout(activity);
        platform.exit(activity, game);
        new HwValroVanPlatform().exit(activity, game);
        assertEquals(Arrays.asList("init ok", "logout", "exit", "exit"), game.answers);
    }

    /**
     * Only type "1" reports a new role: type "2" sends creat_role nowhere, type "1" sends it to
     * all four. Both calls post the role to /official/role with the account's union uid; the two
     * forms are joined before checking, so either arrival order passes.
     */
    @Test
    public void roleDataReachesTheServerAndANewRoleTheTrackers() {
        ThridPartyPlatform platform = TestSupport.start(activity, game);
        platform.login(activity);
        TestSupport.await(game.answers, 2);
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("r7");
        role.setType("2");
        platform.setRoleData(activity, role);
        assertEquals(0, tracked("creat_role", "CREATE_ROLE"));
        role.setType("1");
        platform.setRoleData(activity, role);
        assertEquals(4, tracked("creat_role", "CREATE_ROLE"));

        List<Map<String, String>> stored = TestSupport.awaitReceived(server, "/official/role", 2);
        assertEquals("u10001", stored.get(0).get("union_uid"));
        String roles = stored.get(0).get("role") + stored.get(1).get("role");
        assertTrue(roles, roles.contains("{\"roleid\":\"r7\",\"type\":\"2\"}") && roles.contains("{\"roleid\":\"r7\",\"type\":\"1\"}"));
    }
}
