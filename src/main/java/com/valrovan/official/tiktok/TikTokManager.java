/*
 * Wraps the TikTok business SDK in a lazily created instance. init passes the ids and the debug
 * flag, and every event goes through trackEvent with a name, an event id and optional properties.
 */
package com.valrovan.official.tiktok;

import android.content.Context;

import com.tiktok.TikTokBusinessSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the game's events to the TikTok business SDK.
 */
public class TikTokManager {

    private static TikTokManager sInstance;

    public enum Event {
        REGISTRATION, LOGIN, CREATE_ROLE, COMPLETE_TUTORIAL, ACHIEVE_LEVEL, UNLOCK_ACHIEVEMENT
    }

    public enum Currency {
        USD, CNY
    }

    public static synchronized TikTokManager getInstance() {
        if (sInstance == null) {
            sInstance = new TikTokManager();
        }
        return sInstance;
    }

    public void init(Context context, String appId, String ttAppId, boolean debug) {
        TikTokBusinessSdk.initializeSdk(context, appId, ttAppId, debug);
    }

    public void trackEvent(Event event, String eventId) {
        // The enum constant's name is the event name, so Event.CREATE_ROLE is sent as CREATE_ROLE.
        TikTokBusinessSdk.trackEvent(event.name(), eventId, null);
    }

    public void checkoutEvent() {
        // Checkout and purchase events send an empty event id.
        TikTokBusinessSdk.trackEvent("CHECKOUT", "", null);
    }

    public void customEvent(String eventName, String eventId) {
        TikTokBusinessSdk.trackEvent(eventName, eventId, null);
    }

    public void purchaseEvent(Currency currency, double value) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("currency", currency.name());
        // The currency code and value go as properties, for example USD with 4.99.
        properties.put("value", value);
        TikTokBusinessSdk.trackEvent("PURCHASE", "", properties);
    }
}
