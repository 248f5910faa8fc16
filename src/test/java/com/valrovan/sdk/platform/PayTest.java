/*
 * Runs one logged-in account through parseOrderAndPay with the BillingClient stub switched between
 * unpaid and paid, and checks both the answers the game hears and the forms StandInServer got on
 * /official/pay.
 */
package com.valrovan.sdk.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valrovan.TestSupport;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Single quotes work because Gson's JsonParser.parseString reads leniently; %s takes the order
     * id.
     */
    private static final String ORDER = "{'config':{'sku':'gem_60'},'ext':'x','gold':600,'order_id':'%s','cp_goodName':'60 gems',"
            + "'cp_serverNo':'s1','cp_roleName':'Ann','cp_rolelevel':'12','cp_isFixed':true}";
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // The paid switch is static in the stub, so it goes back to unpaid for whatever runs next
        // in the same JVM.
        BillingClient.setAnswerPaid(false);
        server.stop();
    }

    /**
     * The stub answers unpaid synchronously, so the failure is read without waiting; its 1 is the
     * stub's USER_CANCELED. Once paid, o1 gets the server's pay_identify P1-o1 with the order's
     * 600 gold, and paying o1 again relays the server's 1007. An order without config still pays,
     * as P2-o2 with an empty product_no, in the third form /official/pay received, so the unpaid
     * attempt never posted there.
     */
    @Test
    public void unpaidFailsAndAPaidOrderPaysOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TestSupport.Game game = new TestSupport.Game();
        ThridPartyPlatform platform = TestSupport.start(activity, game);
        platform.login(activity);
        TestSupport.await(game.answers, 2);

        platform.parseOrderAndPay(activity, order("o1"), game);
        assertEquals("failure 1 purchase not paid", game.last());

        BillingClient.setAnswerPaid(true);
        platform.parseOrderAndPay(activity, order("o1"), game);
        TestSupport.await(game.answers, 4);
        assertEquals("paid 600 P1-o1", game.last());
        assertEquals("u10001", server.received("/official/pay").get(0).get("union_uid"));

        platform.parseOrderAndPay(activity, order("o1"), game);
        TestSupport.await(game.answers, 5);
        assertEquals("failure 1007 order o1 is already paid", game.last());

        JsonObject withoutSku = order("o2");
        withoutSku.remove("config");
        platform.parseOrderAndPay(activity, withoutSku, game);
        TestSupport.await(game.answers, 6);
        assertEquals("paid 600 P2-o2", game.last());
        assertEquals("", server.received("/official/pay").get(2).get("product_no"));
    }

    /**
     * Each call parses afresh, so removing config from one order leaves the others intact.
     */
    private static JsonObject order(String orderId) {
        return JsonParser.parseString(String.format(ORDER, orderId)).getAsJsonObject();
    }
}
