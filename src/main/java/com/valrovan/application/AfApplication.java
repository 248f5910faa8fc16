/*
 * Sets up third-party SDKs when the app process starts. It reads channel.properties from assets
 * into mProperties, then uses that shared state first for the AppsFlyer token and later for the
 * TikTok IDs, so the load has to come before both. AppsFlyer conversion results, success or
 * failure, are packed into JSON and passed to valroVanReportMethod, which hands them to
 * AssistSdkManager. Kakao login, TikTok and Firebase are initialized after AppsFlyer has started
 * and logged its launch event.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.kakao.sdk.common.util.Utility;
import com.valrovan.official.kakao.KaKaoLoginManager;
import com.valrovan.official.logic.TraceCheckManager;
import com.valrovan.official.tiktok.TikTokManager;
import com.valrovan.sdk.firebase.FirebaseManager;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.AndroidUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class AfApplication extends Application {
	private static String TAG = "AfApplication";
	private Properties mProperties = new Properties();
	private InputStream is;
	// appsflyer
	private static final String APPSFLYER_TOKEN = "af_appToken";
	private static final String TIKTOK_APPID = "tiktok_appId";
	private static final String TIKTOK_TTAPPID = "tiktok_ttAppId";
	private static final String TIKTOK_DEBUG = "tiktok_debug";
	@Override
	public void attachBaseContext(Context base) {
		super.attachBaseContext(base);

	}

	@Override
	public void onCreate() {
		super.onCreate();

		TraceCheckManager.init(this);

		try {
			is = this.getAssets().open("channel.properties");
			// If the asset cannot be opened, the exception is only printed, mProperties stays
			// empty and the token read below is null.
			mProperties.load(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		String af_appToken = mProperties.getProperty(APPSFLYER_TOKEN);

		AppsFlyerLib.getInstance().init(af_appToken, new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> map) {
				// Throws NullPointerException when the conversion map has no af_status entry, so
				// nothing is reported in that case.
				Object status = Objects.requireNonNull(map.get("af_status"));
				Log.e("afsdk","status-"+status.toString());
				Log.e("afsdk","map-"+map);
				JSONObject jsonObject=new JSONObject();
				try {
					// af_init_type is "1" here and "0" in onConversionDataFail, which lets the
					// receiver tell the two outcomes apart.
					jsonObject.put("af_init_type","1");
					jsonObject.put("lnid", AndroidUtil.getUniqueID(AfApplication.this));
					jsonObject.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(AfApplication.this));
					jsonObject.put("af_status",status.toString());
					jsonObject.put("af_init_time", AndroidUtil.getSecondTimestampTwo());
					jsonObject.put("af_init_result",map);
					valroVanReportMethod(getApplicationContext(),"afReport",jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.e("AssistSdkManager","11");
			}

			@Override
			public void onConversionDataFail(String s) {
				Log.e("afsdk","status-"+s);
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("af_init_type","0");
					jsonObject.put("lnid", AndroidUtil.getUniqueID(AfApplication.this));
					jsonObject.put("afid", AppsFlyerLib.getInstance().getAppsFlyerUID(AfApplication.this));
					jsonObject.put("af_status","");
					jsonObject.put("af_init_time", AndroidUtil.getSecondTimestampTwo());
					jsonObject.put("af_init_result",s);
					valroVanReportMethod(getApplicationContext(),"afReport",jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {

			}

			@Override
			public void onAttributionFailure(String s) {

			}
		}, this);

		// The device unique ID is set as the customer user ID before start, so the attribution
		// session is keyed to the same ID that is sent as lnid in the reports.
		AppsFlyerLib.getInstance().setCustomerUserId(AndroidUtil.getUniqueID(this));
		//归因等待流程
		AppsFlyerLib.getInstance().waitForCustomerUserId(true);
		AppsFlyerLib.getInstance().start(this);
		AppsFlyerLib.getInstance().setDebugLog(true);
		AppsFlyerLib.getInstance().logEvent(this, "launch", null, null);
		Log.e(TAG, "appsflyer-打开游戏-launch");
		LNTraceCheckSDK.addTraceInfo(this, TraceType.AF_LOG, "launch", "AppsFlyerLib 上报启动事件");

		// kakao_key
		Properties props = new Properties();
		try {
			InputStream is = this.getAssets().open("channel.properties");
			props.load(is);
			is.close();
			// Properties.load adds to the same props, so a key present in both files takes its
			// value from ln_version.properties.
			InputStream isVersion = this.getAssets().open("ln_version.properties");
			props.load(isVersion);
			isVersion.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		// A missing kakao_key gives an empty string, not null.
		String KAKAO = props.getProperty("kakao_key", "");
		KaKaoLoginManager.getInstance().init(this, KAKAO);
		Log.e("kakao", "keyhash:" + Utility.INSTANCE.getKeyHash(this));

		//Tiktok init
		String appid = mProperties.getProperty(TIKTOK_APPID, "");
		String ttAppid = mProperties.getProperty(TIKTOK_TTAPPID, "");
		String isDebug = mProperties.getProperty(TIKTOK_DEBUG, "false");
		// Only a value equal to "true" in any letter case turns TikTok debug on; a missing key
		// falls back to "false".
		TikTokManager.getInstance().init(this, appid, ttAppid, "true".equalsIgnoreCase(isDebug));

		//google
		FirebaseManager.getInstance().setAppInstanceId(this);
	}

	public void valroVanReportMethod(Context context,String Type,String Data){
		Log.e("AssistSdkManager",""+context);
		// Any exception from the report is logged and swallowed, so a failed report cannot break
		// the AppsFlyer callback that called this method.
		try {
			AssistSdkManager.getInstance(context).applicationReportMethod(context,Type,Data);
		}catch (Exception e){
			Log.e("AssistSdkManager",""+e.getMessage());
			e.printStackTrace();

		}


	}
}
