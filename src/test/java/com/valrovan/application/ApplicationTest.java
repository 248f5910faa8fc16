/*
 * Checks the Application that Robolectric builds for the app, CompatApplication, in two ways.
 * First, starting it initialises each tracker once and sends one afReport with an organic
 * conversion to the server. Second, it forwards each Application callback to the classes named in
 * the manifest meta-data. The server runs for the whole class because the report fires while the
 * Application is created, before any test method runs. Recorder subclasses log each callback by
 * simple class name into the shared CALLS list, which the second test compares with the expected
 * order.
 */
package com.valrovan.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.TestSupport;
import com.valrovan.standin.StandInServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private static StandInServer server;

    // Up before the host creates the Application, whose conversion report it receives.
    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void appStartReportsTheOrganicConversion() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CompatApplication);
        // Each count is expected to be exactly 1, so a second init or launch event during
        // Application start fails.
        assertEquals(1, TestSupport.logged("AppsFlyerLib", "init devKey=sampleAfDevKey"));
        assertEquals(1, TestSupport.logged("AppsFlyerLib", "logEvent launch"));
        assertEquals(1, TestSupport.logged("TikTokBusinessSdk", "init appId=sampleTikTokAppId"));

        // Takes the first form post on /fusion/report; its data field holds a JSON string that is
        // parsed below.
        Map<String, String> report = TestSupport.awaitReceived(server, "/fusion/report", 1).get(0);
        assertEquals("afReport", report.get("type"));
        JSONObject data = new JSONObject(report.get("data"));
        assertEquals("1", data.getString("af_init_type"));
        assertEquals("Organic", data.getString("af_status"));
    }

    /**
     * Static, so all five delegates append to one list that gives a single order to compare.
     */
    static final List<String> CALLS = new ArrayList<>();

    public static class Recorder extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // getClass returns the subclass, so the entry reads Game.attach, not Recorder.attach.
            CALLS.add(getClass().getSimpleName() + ".attach");
        }

        @Override
        public void onCreate() {
            CALLS.add(getClass().getSimpleName() + ".create");
        }

        @Override
        public void onTerminate() {
            CALLS.add(getClass().getSimpleName() + ".terminate");
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            CALLS.add(getClass().getSimpleName() + ".config");
        }

        @Override
        public void onLowMemory() {
            CALLS.add(getClass().getSimpleName() + ".lowMemory");
        }
    }

    public static class Game extends Recorder {
    }

    public static class Sdk extends Recorder {
    }

    public static class Official extends Recorder {
    }

    public static class AssistA extends Recorder {
    }

    public static class AssistB extends Recorder {
    }

    @Test
    public void delegatesGetEveryCallInOrderAndAnUnloadableOneIsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable package info lets the test rewrite the manifest meta-data before
        // CompatApplication is built.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putString("LN_GAME_APPLICATION", Game.class.getName());
        metaData.putString("LN_SDK_APPLICATION", Sdk.class.getName());
        metaData.putString("LN_OFFICIAL_APPLICATION", Official.class.getName());
        // Three names in one comma-separated value. com.example.Missing cannot be loaded and has
        // no entry in the expected list, so the test checks that it is skipped and AssistB still
        // runs.
        metaData.putString("LN_ASSIST_APPLICATION", AssistA.class.getName() + ", com.example.Missing, " + AssistB.class.getName());
        // Cleared here, so entries recorded earlier in this JVM do not count.
        CALLS.clear();

        // A fresh instance driven by hand, so only the meta-data set above and only these five
        // calls are in play.
        CompatApplication compat = new CompatApplication();
        compat.attachBaseContext(app.getBaseContext());
        compat.onCreate();
        compat.onConfigurationChanged(new Configuration());
        compat.onLowMemory();
        compat.onTerminate();

        List<String> expected = new ArrayList<>();
        // The outer loop runs over calls and the inner over delegates, so every delegate gets one
        // call before any gets the next; for example, AssistB.attach comes before Game.create.
        for (String call : Arrays.asList("attach", "create", "config", "lowMemory", "terminate")) {
            for (String app2 : Arrays.asList("Game", "Sdk", "Official", "AssistA", "AssistB")) {
                expected.add(app2 + "." + call);
            }
        }
        assertEquals(expected, CALLS);
    }
}
