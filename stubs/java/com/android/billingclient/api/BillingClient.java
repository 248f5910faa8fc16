/*
 * Answers at once from a static flag, where Play Billing shows its store screen and reports later
 * through the client's listener.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Google Play Billing (an AAR, not usable from Maven). There is no store here, so
 * every purchase is answered unpaid (USER_CANCELED). Only a test's own call to setAnswerPaid(true)
 * makes it answer paid, with a purchase token made from the order.
 */
public class BillingClient {

    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    private static final String TAG = "BillingClient";
    private static boolean sAnswerPaid;

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, String purchaseToken);
    }

    public static void setAnswerPaid(boolean answerPaid) {
        sAnswerPaid = answerPaid;
    }

    public static void launchBillingFlow(Context context, String productId, String orderId, PurchasesUpdatedListener listener) {
        Log.i(TAG, "launchBillingFlow " + productId + " order " + orderId + (sAnswerPaid ? ": paid" : ": unpaid"));
        if (!sAnswerPaid) {
            listener.onPurchasesUpdated(USER_CANCELED, null);
            return;
        }
        listener.onPurchasesUpdated(OK, UUID.nameUUIDFromBytes((productId + "/" + orderId).getBytes()).toString());
    }
}
