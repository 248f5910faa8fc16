/*
 * Reads the properties file, stores its host and the device language in FusionSdkContext, creates
 * the HwValroVanPlatform and posts to the fusion init endpoint. The platform is stored and
 * returned at once, but its own init runs only after the server's answer is parsed into
 * FusionSdkContext.initResult, on the main thread. On failure the init listener is told, and the
 * platform is then never initialised.
 */
package com.valrovan.sdk.agent;

import android.app.Activity;

import com.google.gson.Gson;
import com.valrovan.official.util.HttpUtil;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.InitResult;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.platform.HwValroVanPlatform;
import com.valrovan.sdk.util.AndroidUtil;

import java.util.Locale;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The start the game calls. It loads the settings, asks the server's fusion init for its switches,
 * then initialises the platform, which the game keeps and forwards its activity lifecycle to.
 */
public class SdkAgent {

    /**
     * Starts empty so that isRepackage answers false before init loads the file.
     */
    private static Properties sProperties = new Properties();
    private static ThridPartyPlatform sPlatform;

    public static ThridPartyPlatform init(final Activity activity, final CallbackHandler.OnInitListener initListener) {
        sProperties = AndroidUtil.loadProperties(activity);
        FusionSdkContext.host = sProperties.getProperty("ln_host");
        // Only the language code is kept, for example ko for a Korean locale.
        FusionSdkContext.language = Locale.getDefault().getLanguage();
        final ThridPartyPlatform platform = new HwValroVanPlatform();
        sPlatform = platform;
        // A missing ln_host makes the url begin with null, which HttpUtil reports as a connection
        // failure with code -103.
        HttpUtil.post(FusionSdkContext.host + "/fusion/init", HttpUtil.form("app_id", sProperties.getProperty("ln_appid"),
                "fusion_ver", sProperties.getProperty("ln_fusion_ver")), new HttpUtil.Callback() {
            @Override
            public void onSuccess(JSONObject body) {
                // Gson maps the data object onto InitResult by field name and ignores extra keys.
                FusionSdkContext.initResult = new Gson().fromJson(body.optJSONObject("data").toString(), InitResult.class);
                platform.init(activity, sProperties, initListener);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (initListener != null) {
                    initListener.onFailure(code, msg);
                }
            }
        });
        // Returned before the server answers, so callers wait for the init listener before relying
        // on it.
        return platform;
    }

    public static ThridPartyPlatform getPlatform() {
        // Null until init has run.
        return sPlatform;
    }

    public static boolean isRepackage() {
        // True only when ln_repackage reads true, ignoring case; a missing key gives false.
        return Boolean.parseBoolean(sProperties.getProperty("ln_repackage"));
    }
}
