/*
 * Drives ThridPartyPlatform.invokeMethod and the bind-email float page under Robolectric against a
 * StandInServer, with startAndLogin first logging a guest in. Trackers are checked by counting
 * what the stub SDKs log, dialogs and the web view through Robolectric shadows, and traffic
 * through the forms the server keeps per path. Some tests overwrite static state the platform
 * reads, FusionSdkContext.initResult and ValroVanContext.floatUrl.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.valrovan.TestSupport;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.util.HttpUtil;
import com.valrovan.official.view.OverseaFloatView;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.InitResult;
import com.valrovan.sdk.js.FusionSdkJsApiAdapter;
import com.valrovan.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InvokeMethodTest {

    private StandInServer server;
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TestSupport.Game game = new TestSupport.Game();
    private ThridPartyPlatform platform;

    @Before
    public void startAndLogin() throws Exception {
        server = TestSupport.startServer();
        platform = TestSupport.start(activity, game);
        // Login answers asynchronously; waiting for the second answer, after the "init ok" that
        // start gives, means account u10001 exists before a test begins.
        platform.login(activity);
        TestSupport.await(game.answers, 2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void reportEvent(String params) {
        platform.invokeMethod(activity, "reportEvent", params);
    }

    /**
     * An event reaches the Firebase, Facebook and AppsFlyer stubs under its own name, and TikTok
     * under a mapped one: level_achieved_30 becomes ACHIEVE_LEVEL and purchase_first becomes
     * CHECKOUT, while guild_joined, which has no mapping, keeps its own name.
     */
    @Test
    public void plainEventsGoToEveryTrackerAndToTikTokByTheMapping() {
        reportEvent("{\"event_name\":\"level_achieved_30\"}");
        // The trailing space is the stubs' separator before the parameters, so the event name is
        // matched whole.
        for (String tracker : new String[]{"FirebaseAnalytics", "AppEventsLogger", "AppsFlyerLib"}) {
            assertEquals(tracker, 1, TestSupport.logged(tracker, "logEvent level_achieved_30 "));
        }
        assertEquals(1, TestSupport.logged("LNTraceCheckSDK", "AF_LOG level_achieved_30"));
        // The TikTok stub drops events before initializeSdk, so this count also shows that start
        // initialized it.
        assertEquals(1, TestSupport.logged("TikTokBusinessSdk", "trackEvent ACHIEVE_LEVEL"));

        reportEvent("{\"event_name\":\"purchase_first\"}");
        assertEquals(1, TestSupport.logged("TikTokBusinessSdk", "trackEvent CHECKOUT"));
        reportEvent("{\"event_name\":\"guild_joined\"}");
        assertEquals(1, TestSupport.logged("TikTokBusinessSdk", "trackEvent guild_joined"));
    }

    /**
     * With both report switches at "0", as /fusion/init returns them, a purchase goes as
     * purchase_revenue to Firebase and AppsFlyer, as the purchaseId gem_60 with its order id to
     * Facebook, and as PURCHASE to TikTok.
     */
    @Test
    public void purchaseReportsRevenueWhereTheSwitchesSay() {
        // data holds a JSON object written as a string, hence the doubled escaping.
        String purchase = "{\"event_name\":\"value\",\"data\":\"{\\\"purchaseId\\\":\\\"gem_60\\\",\\\"amount\\\":\\\"4.99\\\","
                + "\\\"currency\\\":\\\"CNY\\\",\\\"roleId\\\":\\\"r7\\\",\\\"roleName\\\":\\\"Ann\\\",\\\"orderId\\\":\\\"o9\\\","
                + "\\\"goodsName\\\":\\\"60 gems\\\",\\\"goodsId\\\":\\\"g60\\\"}\"}";
        reportEvent(purchase);
        // These expected texts rely on the key order that Bundle and the map print in their
        // toString.
        assertEquals(1, TestSupport.logged("FirebaseAnalytics", "logEvent purchase_revenue Bundle[{value=4.99, currency=CNY}]"));
        assertEquals(1, TestSupport.logged("AppsFlyerLib", "logEvent purchase_revenue {af_currency=CNY, af_revenue=4.99}"));
        assertEquals(1, TestSupport.logged("AppEventsLogger", "logEvent gem_60 Bundle[{fb_currency=CNY, fb_order_id=o9, revenue=4.99}]"));
        assertEquals(1, TestSupport.logged("TikTokBusinessSdk", "trackEvent PURCHASE {currency=CNY, value=4.99}"));

        // With both switches at "1", Firebase and AppsFlyer stay at the one purchase_revenue from
        // the first report, while purchase_player_number, Facebook's purchase_revenue and
        // AppsFlyer's gem_60 event add up to 2 over the two reports.
        FusionSdkContext.initResult = new Gson().fromJson("{\"is_sdk_firebase_report\":\"1\",\"is_sdk_afpay_report\":\"1\"}", InitResult.class);
        reportEvent(purchase);
        assertEquals(2, TestSupport.logged("FirebaseAnalytics", "logEvent purchase_player_number"));
        assertEquals(1, TestSupport.logged("FirebaseAnalytics", "logEvent purchase_revenue"));
        assertEquals(1, TestSupport.logged("AppsFlyerLib", "logEvent purchase_revenue"));
        assertEquals(2, TestSupport.logged("AppEventsLogger", "logEvent purchase_revenue"));
        assertEquals(2, TestSupport.logged("AppsFlyerLib", "logEvent gem_60 {af_currency=CNY, af_order_id=o9}"));
    }

    @Test
    public void openAiHelpShowsSupportForTheEntryAndTheUser() {
        platform.invokeMethod(activity, "openAiHelp", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("entry E001, user guest1 (u10001)", shadowOf(dialog).getMessage().toString());
    }

    /**
     * The dialog's content frame holds the WebView as its first child; the cast breaks if that
     * layout changes.
     */
    private WebView openBindEmail() {
        platform.invokeMethod(activity, "gotoBindEmail", "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The page loads the float url from official init with JavaScript on, and the adapter under
     * JS_INTERFACE calls back into the platform, so openAiHelp from the page shows the support
     * dialog.
     */
    @Test
    public void bindEmailOpensTheFloatPageWhoseCallsReachThePlatform() {
        WebView webView = openBindEmail();
        assertEquals(ValroVanContext.floatUrl, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        FusionSdkJsApiAdapter adapter = (FusionSdkJsApiAdapter) shadowOf(webView).getJavascriptInterface(OverseaFloatView.JS_INTERFACE);
        adapter.invokeMethod("openAiHelp", "");
        AlertDialog support = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(support).getMessage().toString().startsWith("entry E001"));

        // An empty float url makes gotoBindEmail show nothing, so the latest dialog is still the
        // support one.
        ValroVanContext.floatUrl = "";
        platform.invokeMethod(activity, "gotoBindEmail", "");
        assertSame(support, ShadowDialog.getLatestDialog());
    }

    /**
     * Only the mode varies; createIntent gives null, so the intents checked below are built by the
     * chooser code itself.
     */
    private static WebChromeClient.FileChooserParams mode(final int mode) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return mode;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }

    /**
     * Single mode shows a "please choose" list; item 0 asks for READ_MEDIA_IMAGES, and ACTION_PICK
     * starts only after the permission result goes through the platform, which also relays the
     * pick's result to the page callback.
     */
    @Test
    public void thePageFileInputPicksFromTheGalleryAfterThePermission() {
        WebView webView = openBindEmail();
        WebChromeClient client = shadowOf(webView).getWebChromeClient();
        final List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value);
            }
        };
        ShadowActivity shadowActivity = shadowOf(activity);

        assertTrue(client.onShowFileChooser(webView, callback, mode(WebChromeClient.FileChooserParams.MODE_OPEN)));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("please choose", shadowOf(options).getTitle().toString());
        shadowOf(options).clickOnItem(0);
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        // Granting both in the shadow application satisfies a check on either; 0 in the results is
        // PackageManager.PERMISSION_GRANTED.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
        platform.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0});
        ShadowActivity.IntentForResult pick = shadowActivity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        platform.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, chosen.get(0));

        // With the permission already held, item 0 starts the pick at once, and a cancelled pick
        // with no data still answers the callback, with null.
        client.onShowFileChooser(webView, callback, mode(WebChromeClient.FileChooserParams.MODE_OPEN));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        platform.onActivityResult(shadowActivity.getNextStartedActivityForResult().requestCode, Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));

        // Multiple mode starts ACTION_GET_CONTENT with no item click or permission step in
        // between.
        client.onShowFileChooser(webView, callback, mode(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE));
        assertEquals(Intent.ACTION_GET_CONTENT, shadowActivity.getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * A 300x200 PNG passed as a file uri comes out as icon.jpg in the external files dir at
     * 100x100.
     */
    @Test
    public void doCropWritesASquareIconOfAtMost100Pixels() throws Exception {
        File source = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        platform.invokeMethod(activity, "doCrop", "{\"cropUriStr\":\"" + Uri.fromFile(source) + "\"}");
        Bitmap icon = BitmapFactory.decodeFile(new File(activity.getExternalFilesDir(null), "icon.jpg").getPath());
        assertEquals(100, icon.getWidth());
        assertEquals(100, icon.getHeight());
    }

    /**
     * The ball is the last view in the content frame and child 1 is its red dot, shown while the
     * account has no e-mail, since red_dot answers show=true until one is bound. Idling 60 s
     * brings the next check, which hides it; once onDestroy detaches the ball, 120 s more idling
     * and a short real sleep for any request in flight leave the count at 2.
     */
    @Test
    public void theFloatBallShowsTheRedDotUntilAnEmailIsBound() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        OverseaFloatView ball = (OverseaFloatView) content.getChildAt(content.getChildCount() - 1);
        TestSupport.awaitReceived(server, "/official/red_dot", 1);
        assertEquals(View.VISIBLE, ball.getChildAt(1).getVisibility());

        // Binding goes straight to the server, so the ball learns of it only through its own next
        // red_dot request.
        HttpUtil.post(ValroVanContext.host + "/official/bind_email", HttpUtil.form("union_uid", ValroVanContext.unionUid, "email", "ann@example.com"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TestSupport.awaitReceived(server, "/official/red_dot", 2);
        assertEquals(View.GONE, ball.getChildAt(1).getVisibility());

        platform.onDestroy(activity);
        assertNull(ball.getParent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Thread.sleep(100);
        assertEquals(2, server.received("/official/red_dot").size());
    }
}
