/*
 * Exercises ReportGameLogManager from the outside, in two tests. The first checks that a step
 * reported while the callback is null disappears, and that later steps reach the callback as "step
 * msg". The second posts a fully filled ReportLogRequest to /report/step, then posts it again with
 * the server stopped and expects an exception. The singleton keeps its callback between calls, so
 * the order of init and report within a test matters.
 */
package com.valrovan.official.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.valrovan.TestSupport;
import com.valrovan.official.exception.HttpAccessException;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.standin.StandInServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportGameLogManagerTest {

    @Test
    public void stepsReachTheCallbackOnlyAfterInit() {
        final List<String> steps = new ArrayList<>();
        // With init(null) in place, step 1 has no callback to reach, so the expected list holds
        // step 2 only.
        ReportGameLogManager.getInstance().init(null);
        ReportGameLogManager.getInstance().report(1, ReportGameLogManager.ReportLog.SHOW_LOGIN_VIEW);
        ReportGameLogManager.getInstance().init(new ReportGameLogManager.ReportGameLogCallback() {
            @Override
            public void report(int step, String msg) {
                steps.add(step + " " + msg);
            }
        });
        ReportGameLogManager.getInstance().report(2, ReportGameLogManager.ReportLog.GUEST_LOGIN);
        // GUEST_LOGIN is expected to read "sdk_game guest login", so step 2 gives "2 sdk_game
        // guest login".
        assertEquals(Collections.singletonList("2 sdk_game guest login"), steps);
    }

    @Test
    public void reportLogPostsEveryFieldAndADeadUrlThrows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built from the assets' ln_host, whose port is the one TestSupport.startServer listens
        // on.
        String url = AndroidUtil.loadProperties(activity).getProperty("ln_host") + "/report/step";
        ReportGameLogManager.ReportLogRequest request = new ReportGameLogManager.ReportLogRequest();
        request.setGame_id("1001");
        request.setGame_name("sample");
        request.setRd_device_id("d1");
        request.setTime("1700000000");
        request.setNet("wifi");
        request.setChannel_sign("c1");
        request.setModel("robolectric");
        request.setStep("2");
        request.setStep_name(ReportGameLogManager.ReportLog.GUEST_LOGIN);
        request.setSign("s1");
        StandInServer server = TestSupport.startServer();
        try {
            ReportGameLogManager.getInstance().reportLog(activity, url, request);
            // The server must have received exactly the map that makeUpKeyValueMap builds, so
            // every field set above has to reach the post.
            assertEquals(request.makeUpKeyValueMap(), server.received("/report/step").get(0));
        } finally {
            server.stop();
        }
        try {
            // The server is stopped by now, so this post is expected to throw HttpAccessException
            // with code -103.
            ReportGameLogManager.getInstance().reportLog(activity, url, request);
            fail("nothing listens on " + url);
        } catch (HttpAccessException e) {
            assertEquals(-103, e.getCode());
        }
    }
}
