/*
 * Connects the game-facing platform calls to the Api singleton and to several analytics loggers.
 * init has to run first: it builds the Api, the Firebase and Facebook loggers and the JS adapter,
 * then registers a user listener. On login success that listener shows a floating web view, starts
 * a repeating red-dot poll and reports login and registration events. The lifecycle methods
 * forward to mApi, and onCreate creates the ChooseFileManager that the floating view and the
 * result callbacks rely on. parseOrderAndPay maps a JSON order into a charge call, and
 * invokeMethod runs string-named actions sent by the game, reading reporting switches from
 * FusionSdkContext.initResult.
 */
package com.valrovan.sdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.valrovan.official.aihelp.AiHelper;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.jsbridge.filechoose.ChooseFileManager;
import com.valrovan.official.logic.OverseaFloatManager;
import com.valrovan.official.logic.RedDotManger;
import com.valrovan.official.logic.ReportRetryManager;
import com.valrovan.official.open.Api;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.tiktok.TikTokManager;
import com.valrovan.official.view.OverseaFloatView;
import com.valrovan.official.vo.AppInfo;
import com.valrovan.official.vo.PayResult;
import com.valrovan.sdk.agent.SdkAgent;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.common.IResponse;
import com.valrovan.sdk.common.ThridPartyPlatform;
import com.valrovan.sdk.dto.LoginResponse;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.js.FusionSdkJsApiAdapter;
import com.valrovan.sdk.open.CallbackHandler;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.util.LogUtil;
import com.valrovan.sdk.vo.GameRoleBean;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most Api calls here are guarded by mApi != null. Before init, login, logout and the lifecycle
 * forwards do nothing, and exit falls back to onGameExit.
 */
public class HwValroVanPlatform extends ThridPartyPlatform {

    private static final String TAG = "HwValroVanPlatform";
    /**
     * Tag under which the red-dot poll is scheduled in ReportRetryManager. onDestroy cancels by
     * the same tag, so both places must use this constant.
     */
    private static final String RED_DOT_TASK = "red_dot_task";//红点任务的tag
    /**
     * Set only in init and null until then, which is what the null checks in the other methods
     * test.
     */
    protected Api mApi;

    /**
     * Holds the listener from the latest parseOrderAndPay call. The charge callback itself uses
     * the captured parameter, not this field.
     */
    protected CallbackHandler.OnChargeListener mOnChargeListener;

    /**
     * The Activity from the most recent onCreate call.
     */
    protected Activity mActivity;

    /**
     * Created in init. The reporting code checks this logger and appEventsLogger for null, so
     * events sent before init skip both of them while AppsFlyer still receives them.
     */
    protected FirebaseAnalytics mFirebaseAnalytics;
    protected AppEventsLogger appEventsLogger;
    /**
     * Starts empty; setAdjustList fills it from a JSON object and getAdjustEventCode reads from
     * it.
     */
    protected Properties mProperties = new Properties();
    /**
     * Read from the aihelp_entryid property, defaulting to empty, and passed to AiHelper.show when
     * invokeMethod gets "openAiHelp".
     */
    protected String mAihelpEntryId;
    /**
     * Created in onCreate and handed to the floating view. onActivityResult and
     * onRequestPermissionsResult call it without a null check, so they rely on onCreate having run
     * first.
     */
    protected ChooseFileManager mChooseFileManager;
    /**
     * JS bridge adapter from init, passed to every floating web view opened here.
     */
    protected FusionSdkJsApiAdapter mFusionSdkJsApiAdapter;

    /**
     * Sets up the Api, the loggers and the help desk, then installs the user listener. The init
     * result is reported to initListener only through the async callback, while the rest of the
     * setup runs right away without waiting for it.
     */
    @Override
    public void init(final Activity activity, Properties properties, final CallbackHandler.OnInitListener initListener) {
        mFusionSdkJsApiAdapter = FusionSdkJsApiAdapter.getInstance(activity);
        appEventsLogger = AppEventsLogger.newLogger(activity);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mApi = Api.getInstance();
        // AppInfo takes the ln_appid, ln_appkey and ln_fusion_ver properties plus the host and
        // language held in FusionSdkContext. A missing property is passed as null.
        AppInfo appInfo = new AppInfo();
        appInfo.setAppId(properties.getProperty("ln_appid"));
        appInfo.setAppSeceret(properties.getProperty("ln_appkey"));
        appInfo.setAdVer(properties.getProperty("ln_fusion_ver"));
        appInfo.setHost(FusionSdkContext.host);
        appInfo.setLanguage(FusionSdkContext.language);
        mApi.valroVanInit(activity, appInfo, new CallbackHelper.OnInitListener() {
            @Override
            public void onSuccess() {
                // Copies the anti-addiction flag and the login notice from the fusion init result
                // into ValroVanContext before the game's onSuccess runs, so the game already sees
                // them set.
                ValroVanContext.initResultBean.isAntiAddiction = FusionSdkContext.initResult.isAntiAddiction();
                ValroVanContext.initResultBean.fusion_login_notice = FusionSdkContext.initResult.getLoginNotice();

                if (initListener != null)
                    initListener.onSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (initListener != null)
                    initListener.onFailure(errorCode, errorMsg);

            }
        });
        // Help-desk settings default to empty strings when absent. Both help-desk callbacks are
        // empty, so its init result and unread count are ignored.
        String aihelp_appkey = properties.getProperty("aihelp_appkey"
                , "");
        String aihelp_domain = properties.getProperty("aihelp_domain"
                , "");
        String aihelp_appid = properties.getProperty("aihelp_appid"
                , "");
        mAihelpEntryId = properties.getProperty("aihelp_entryid", "");
        AiHelper.getInstance().init(activity, aihelp_appid, aihelp_appkey, aihelp_domain, "", new AiHelper.AiHelpCallback() {
            @Override
            public void initResult(boolean b, String s) {

            }

            @Override
            public void unreadCount(int i) {

            }
        });
        // Routes the Api's logout, login and login-failure events to CallbackHandler. Login
        // success first does extra work: help-desk login, the floating view and event reporting.
        CallbackHelper.setOnUserListener(new CallbackHelper.OnUserListener() {
            @Override
            public void onLogout() {
                CallbackHandler.onLogoutSuccess();
            }

            @Override
            public void onLoginSuccess(String account, String unionUid, String loginToken) {
                AiHelper.getInstance().login(unionUid,account,"");
                // The floating view and red-dot polling start only when a float URL is set. Both
                // null and empty count as unset.
                if (ValroVanContext.floatUrl != null && !ValroVanContext.floatUrl.isEmpty()) {
                    // The view is shown from runOnUiThread because it has to be created on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            OverseaFloatManager.getInstance().showOverseaFloatView(activity, ValroVanContext.floatUrl, mFusionSdkJsApiAdapter, mChooseFileManager);
                            try {
                                // Starts the poll under RED_DOT_TASK, with 60 * 1000, which is
                                // 60000, as the timing argument. Each schedule call asks
                                // RedDotManger for the dot state and posts the result back to the
                                // UI thread before touching the view.
                                ReportRetryManager.getInstance().start(RED_DOT_TASK, 60 * 1000, -1, true, new ReportRetryManager.ScheduleListener() {

                                    @Override
                                    public void schedule() {
                                        RedDotManger.getInstance().getRedDot(activity, new RedDotManger.ShowCallback() {
                                            @Override
                                            public void callback(final boolean isShow) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        OverseaFloatManager.getInstance().showRedDot(isShow);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                // If starting the poll throws, the error is printed and swallowed,
                                // and the floating view stays up without the red dot being
                                // refreshed.
                                e.printStackTrace();
                            }

                        }
                    });
                }
                Log.e(TAG,"account:"+account+"-unionUid:"+unionUid);
                //乐牛登录成功回调
                //如果是马甲包，则先走马甲包的自己登录流程
                if (SdkAgent.isRepackage()) {
                    doFusionSdkLogin(activity, true, new IResponse<LoginResponse>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onComplete(LoginResponse response) {

                            // One empty Bundle is shared by the Firebase registration and login
                            // events.
                            Bundle user = new Bundle();
                            //0否，1是
                            if (1 == response.data.getIs_new_user()) {
                                Log.e(TAG,"new_user");
                                if (mFirebaseAnalytics != null) {
                                    mFirebaseAnalytics.logEvent("registration", user);
                                    Log.e(TAG,"firebase-用户注册上报-registration");
                                }
                                if (appEventsLogger != null) {
                                    appEventsLogger.logEvent("registration");
                                    Log.e(TAG,"fb手动事件-用户注册上报-registration");
                                }
                                AppsFlyerLib.getInstance().logEvent(activity, "registration", null, null);
                                Log.e(TAG,"appsflyer-用户注册上报-registration");
                                LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG,"registration", "AppsFlyerLib 用户注册上报");

                                TikTokManager.getInstance().trackEvent(TikTokManager.Event.REGISTRATION, "");
                            }
                            if (mFirebaseAnalytics != null) {
                                mFirebaseAnalytics.logEvent("login", user);
                                Log.e(TAG,"firebase-登录上报-login");
                            }
                            if (appEventsLogger != null) {
                                appEventsLogger.logEvent("login");
                                Log.e(TAG,"fb手动事件-登录上报-login");
                            }
                            AppsFlyerLib.getInstance().logEvent(activity, "login", null, null);
                            Log.e(TAG,"appsflyer-登录上报-login");
                            LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG,"login","AppsFlyerLib 登录上报");

                            TikTokManager.getInstance().trackEvent(TikTokManager.Event.LOGIN, "");

                        }

                        // This error handler is empty, so a failed fusion login triggers no
                        // reporting and no CallbackHandler call from here.
                        @Override
                        public void onError(ValroVanFusionException e) {

                        }
                    }, account, unionUid, loginToken);
                } else {
                    CallbackHandler.onLoginSuccess(account, unionUid, loginToken);
                }
            }

            @Override
            public void onLoginFailure(int errorCode, String errorMsg) {
                CallbackHandler.onLoginFailure(errorCode, errorMsg);
            }
        });
    }



    /**
     * Passes the silent-login flag from the fusion init result. Before init, this call does
     * nothing.
     */
    @Override
    public void login(Activity activity) {
        if(mApi!=null) {
            mApi.valroVanLogin(activity, FusionSdkContext.initResult.getIsSilentLogin());
        }
    }

    @Override
    public void logout(Activity activity) {
        if (mApi != null) {
            mApi.valroVanLogout(activity);
        }
    }

    /**
     * When the Api is missing, onGameExit is called so the game can still close.
     */
    @Override
    public void exit(Activity activity, final CallbackHandler.OnExitListener onExitListener) {
        if(mApi!=null){
            mApi.ValroVanExit(activity,new CallbackHelper.OnExitListener(){
                @Override
                public void onGameExit() {
                    if (onExitListener != null) {
                        onExitListener.onGameExit();
                    }
                }

                @Override
                public void onChannelExit() {
                    if (onExitListener != null) {
                        onExitListener.onChannelExit();
                    }
                }
            }
            );
            }else {
            if (onExitListener != null) {
                onExitListener.onGameExit();
            }
        }
    }

    /**
     * Copies each field into the Api's own GameRoleBean type, but only once init has run. The
     * role-creation report below runs whether or not mApi is set.
     */
    @Override
    public void setRoleData(Context context, GameRoleBean gameRoleBean) {
        if(mApi!=null) {
            com.valrovan.official.vo.GameRoleBean info = new com.valrovan.official.vo.GameRoleBean();
            info.setBalance(gameRoleBean.getBalance());
            info.setChannel(gameRoleBean.getChannel());
            info.setLevel(gameRoleBean.getLevel());
            info.setMount(gameRoleBean.getMount());
            info.setPartyname(gameRoleBean.getPartyname());
            info.setRoleid(gameRoleBean.getRoleid());
            info.setRolename(gameRoleBean.getRolename());
            info.setServer_id(gameRoleBean.getServer_id());
            info.setSex(gameRoleBean.getSex());
            info.setSword(gameRoleBean.getSword());
            info.setType(gameRoleBean.getType());
            info.setVip(gameRoleBean.getVip());
            mApi.setRoleData(context, info);
        }
        // A type of "1" sends creat_role to Firebase, Facebook, AppsFlyer (with a trace entry) and
        // TikTok.
        if (gameRoleBean.getType().equals("1")) {
            Bundle bundle = new Bundle();
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("creat_role", bundle);
                Log.e(TAG,"firebase-创角上报-creat_role");
            }
            if (appEventsLogger != null) {
                appEventsLogger.logEvent("creat_role");
                Log.e(TAG,"fb手动事件-创角上报-creat_role");
            }
            AppsFlyerLib.getInstance().logEvent(context, "creat_role", null, null);
            Log.e(TAG,"appsflyer-创角上报-creat_role");
            LNTraceCheckSDK.addTraceInfo(context, TraceType.AF_LOG,"creat_role", "AppsFlyerLib 创角上报");

            TikTokManager.getInstance().trackEvent(TikTokManager.Event.CREATE_ROLE, "");
        }
    }

    /**
     * Each call creates a new ChooseFileManager, replacing the previous one. mApi.onCreate is
     * reached only if init ran before this call.
     */
    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
        mChooseFileManager = new ChooseFileManager(activity);
        if (mApi != null) {
            mApi.onCreate(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (mApi != null) {
            mApi.onStop(activity);
        }
    }

    /**
     * Cancels the red-dot task by its tag before destroying ReportRetryManager, so the scheduled
     * poll is stopped first.
     */
    @Override
    public void onDestroy(Activity activity) {
        if (mApi != null) {
            mApi.onDestroy(activity);
        }
        ReportRetryManager.getInstance().cancel(RED_DOT_TASK);
        ReportRetryManager.getInstance().destroy();
    }

    @Override
    public void onResume(Activity activity) {
        if (mApi != null) {
            mApi.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (mApi != null) {
            mApi.onPause(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mApi != null) {
            mApi.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        if (mApi != null) {
            mApi.onRestart(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mApi != null) {
            mApi.onNewIntent(intent);
        }
    }

    /**
     * The file chooser sees each result first, then the Api sees the same result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mChooseFileManager.onActivityResult(requestCode, resultCode, data);
        if (mApi != null) {
            mApi.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mChooseFileManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Maps positional arguments to JSON keys: args[0] is account, args[1] is union_uid and args[2]
     * is login_token. At least three arguments are required, or an ArrayIndexOutOfBoundsException
     * is thrown.
     */
    @Override
    protected JSONObject getLoginParam(String... args) throws JSONException {
        JSONObject loginParam = new JSONObject();
        loginParam.put("account", args[0]);
        loginParam.put("union_uid", args[1]);
        loginParam.put("login_token", args[2]);
        return loginParam;
    }

    /**
     * The listener is stored before the null check, so it is kept even when the call returns early
     * because init has not run.
     */
    @Override
    public void parseOrderAndPay(Context context, JsonObject parseConfig, final CallbackHandler.OnChargeListener onChargeListener) {
        this.mOnChargeListener = onChargeListener;
        if (mApi == null) {
            return;
        }

        // The sku is optional. If config or config.sku is missing or not a string, the exception
        // is logged and productNo stays "".
        String productNo = "";
        try {
            productNo = parseConfig.get("config").getAsJsonObject().get("sku").getAsString();
        } catch (Exception e) {
            Log.d(TAG, "sku获取错误");
        }
        Log.d(TAG, "sku:" + productNo);
        // The remaining keys are required. Gson's get returns null for a missing key, and the
        // getAs call on it then throws out of this method.
        String ext = parseConfig.get("ext").getAsString();

        long amount = parseConfig.get("gold").getAsLong();
        String orderId = parseConfig.get("order_id").getAsString();
        String productName = parseConfig.get("cp_goodName").getAsString();
        String serverId = parseConfig.get("cp_serverNo").getAsString();
        String roleName = parseConfig.get("cp_roleName").getAsString();
        String roleLevel = parseConfig.get("cp_rolelevel").getAsString();
        boolean isFixed = parseConfig.get("cp_isFixed").getAsBoolean();
        // On success, the Api's PayResult is turned into the SDK's PayResult, which carries only
        // amount and payIdentify. Failures pass the code and message through unchanged.
        mApi.valroVanCharge(context, orderId, productName, amount, serverId, roleName, roleLevel, isFixed, ext, productNo, new CallbackHelper.OnChargeListener() {

            @Override
            public void onSuccess(PayResult payResult) {
                if (onChargeListener != null) {
                    com.valrovan.sdk.vo.PayResult result =
                            new com.valrovan.sdk.vo.PayResult();
                    result.setAmount(payResult.getAmount());
                    result.setPayIdentify(payResult.getPayIdentify());
                    onChargeListener.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (onChargeListener != null) {
                    onChargeListener.onFailure(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Checks methodName against each action name in turn. Each name matches at most one block,
     * unknown names are only logged, and the method returns null in every case, including early
     * exit.
     */
    @Override
    public Object invokeMethod(final Activity activity,String methodName, String params) {
        Log.e(TAG,"methodName-"+methodName+"-params-"+params);
        //开启AiHelp
        if("openAiHelp".equals(methodName)){
            //展示客服页面
            AiHelper.getInstance().show(mAihelpEntryId,"");
        }
        //打开绑定邮箱的界面
        if("gotoBindEmail".equals(methodName)){
            //打开浮动悬浮框
            if (ValroVanContext.floatUrl != null && !ValroVanContext.floatUrl.isEmpty()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        OverseaFloatView.showWebView(activity, ValroVanContext.floatUrl, mFusionSdkJsApiAdapter, mChooseFileManager);

                    }
                });

            } else {
                LogUtil.Info.i(TAG,"gotoBindEmail.floatUrl is null or empty");
            }
        }

        // Reads cropUriStr from params. Bad JSON or null params are caught, and the crop still
        // starts with whatever uriStr holds.
        if("doCrop".equals(methodName)){
            Log.e(TAG,"第三方裁剪库-");
            String uriStr = "";
            try {
                JSONObject jsonObject = new JSONObject(params);
                uriStr = jsonObject.get("cropUriStr").toString();
                Log.e(TAG,"cropUriStr:"+uriStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException e1){
                e1.printStackTrace();
            }

            // The output always goes to icon.jpg in the app's external files directory, replacing
            // the previous crop. The result is square, 1:1 and at most 100 by 100, and it comes
            // back through the activity's onActivityResult.
            File file = new File(activity.getExternalFilesDir(null),"icon.jpg");
            Uri uri = Uri.parse(uriStr);
            Uri uCropUri = Uri.fromFile(file);
            Log.e(TAG,"cropUri:"+uri);
            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);

            UCrop.of(uri, uCropUri)
                    .withAspectRatio(1,1)
                    .withMaxResultSize(100,100)
                    .withOptions(options)
                    .start(activity);
        }
        // An event_name of "value" marks a purchase whose details are in params.data. Any other
        // name is sent as a plain event to each logger and mapped to a TikTok event.
        if("reportEvent".equals(methodName)){
            Bundle bundle = new Bundle();
            try {
                JSONObject jsonObject = new JSONObject(params);
                Log.e(TAG,"params-"+params);
                Log.e(TAG,"get-"+jsonObject.getString("event_name"));
                if (!jsonObject.getString("event_name").equals("value")) {
                    if (mFirebaseAnalytics != null) {
                        mFirebaseAnalytics.logEvent(jsonObject.getString("event_name"), bundle);
                        Log.e(TAG,"firebase-非充值埋点上报-"+jsonObject.getString("event_name"));
                    }
                    if (appEventsLogger != null) {
                        appEventsLogger.logEvent(jsonObject.getString("event_name"));
                        Log.e(TAG,"fb手动事件-非充值埋点上报-"+jsonObject.getString("event_name"));
                    }
                    AppsFlyerLib.getInstance().logEvent(activity, jsonObject.getString("event_name"), null, null);
                    Log.e(TAG,"appsflyer-非充值埋点上报-"+jsonObject.getString("event_name"));
                    LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG,jsonObject.getString("event_name"), "AppsFlyerLib 非充值埋点上报");

                    //ttad
                    String eventName = jsonObject.getString("event_name");
                    // TikTok mapping: for example "level_achieved_30" becomes ACHIEVE_LEVEL and
                    // "purchase_first" calls checkoutEvent. Any other name, such as "open_shop",
                    // becomes a custom event with the same name.
                    if("get_levelup_giftpack".equals(eventName)){
                        TikTokManager.getInstance().trackEvent(TikTokManager.Event.COMPLETE_TUTORIAL,"");
                    }else if("level_achieved_30".equals(eventName)){
                        TikTokManager.getInstance().trackEvent(TikTokManager.Event.ACHIEVE_LEVEL,"");
                    }else if("first_worldboss_finish".equals(eventName)){
                        TikTokManager.getInstance().trackEvent(TikTokManager.Event.UNLOCK_ACHIEVEMENT,"");
                    }else if(eventName.equals("purchase_first")){
                        TikTokManager.getInstance().checkoutEvent();
                    }else {
                        TikTokManager.getInstance().customEvent(eventName,"");
                    }

                }else {
                    Bundle bundleF = new Bundle();
                    Bundle bundleFb = new Bundle();
                    String purchaseId = "";
                    String amount = "";
                    String currency = "";
                    String orderId = null;
                    // data is read as a JSON string and parsed a second time. If it is absent or
                    // empty, the method returns before any purchase event is sent.
                    String payData = new JSONObject(params).optString("data", null);
                    if(payData == null || payData.isEmpty()){
                        return null;
                    }
                    JSONObject jsonObjectReal = new JSONObject(payData);
                    // All eight keys are required. A missing one throws a JSONException, which is
                    // caught at the end, so no purchase events are sent.
                    purchaseId = jsonObjectReal.get("purchaseId").toString();
                    amount = jsonObjectReal.get("amount").toString();
                    currency = jsonObjectReal.get("currency").toString();
                    String roleId = jsonObjectReal.get("roleId").toString();
                    String roleName = jsonObjectReal.get("roleName").toString();
                    orderId = jsonObjectReal.get("orderId").toString();
                    String goodsName = jsonObjectReal.get("goodsName").toString();
                    String goodsId = jsonObjectReal.get("goodsId").toString();
                    //日志上报
                    Log.e(TAG,"purchaseId-"+purchaseId+"amount-"+amount+"-currency-"+currency+"-roleId"+roleId+"-roleName"+roleName+"-orderId"+orderId+"-goodsName"+goodsName+"-goodsId"+goodsId);

                    // The purchase-count event goes out for every purchase, with no switch
                    // checked.
                    if(mFirebaseAnalytics!=null){
                        mFirebaseAnalytics.logEvent("purchase_player_number",bundleF);
                        Log.e(TAG,"firebase-充值人数上报-purchase_player_number");
                    }
                    if(appEventsLogger!=null){
                        appEventsLogger.logEvent("purchase_player_number");
                        Log.e(TAG,"fb手动事件-充值人数上报-purchase_player_number");
                    }
                    AppsFlyerLib.getInstance().logEvent(activity,"purchase_player_number",null,null);
                    Log.e(TAG,"appsflyer-充值人数上报-purchase_player_number");
                    LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG,"purchase_player_number", "AppsFlyerLib 充值人数上报");

                    // Firebase revenue is sent only when is_sdk_firebase_report is "0". The amount
                    // string is parsed to a double, so "4.99" is sent as 4.99.
                    if (mFirebaseAnalytics != null&&"0".equals(FusionSdkContext.initResult.getIs_sdk_firebase_report())) {
                        bundleF.putDouble("value", Double.parseDouble(amount));
                        bundleF.putString("currency", currency);
                        mFirebaseAnalytics.logEvent("purchase_revenue", bundleF);
                        Log.e(TAG,"firebase-充值金额上报-purchase_revenue");
                    }
                    // Facebook revenue is always sent, with the amount kept as a string under
                    // "revenue".
                    if (appEventsLogger != null) {
                        bundleFb.putString("revenue",amount);
                        bundleFb.putString("fb_currency",currency);
                        appEventsLogger.logEvent("purchase_revenue", bundleFb);
                        Log.e(TAG,"fb手动事件-充值金额上报-purchase_revenue");
                    }
                    // AppsFlyer revenue is gated by is_sdk_afpay_report being "0". The amount is
                    // passed unparsed under af_revenue.
                    if(FusionSdkContext.initResult.getIs_sdk_afpay_report().equals("0"))
                    {
                        Log.e(TAG,"appsflyer-充值金额上报-getIs_sdk_afpay_report-"+FusionSdkContext.initResult.getIs_sdk_afpay_report());
                        Map<String,Object> values = new HashMap<>();
                        values.put("af_revenue",amount);
                        values.put("af_currency",currency);
                        AppsFlyerLib.getInstance().logEvent(activity,"purchase_revenue",values,null);
                        Log.e(TAG,"appsflyer-充值金额上报-purchase_revenue");
                        LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG,"purchase_revenue", "AppsFlyerLib 充值金额上报");
                    }

                    // The event is named after purchaseId. bundleF is reused, so when the Firebase
                    // revenue step ran, this event also carries value, and currency is set again
                    // to the same string.
                    if(mFirebaseAnalytics!=null){
                        bundleF.putString("currency", currency);
                        bundleF.putString("orderId", orderId);
                        mFirebaseAnalytics.logEvent(jsonObjectReal.getString("purchaseId"), bundleF);
                        Log.e(TAG,"firebase-充值具体事项上报-"+jsonObjectReal.getString("purchaseId"));
                    }

                    // bundleFb is reused the same way, so this event also carries the revenue
                    // string set above.
                    if(appEventsLogger!=null){
                        bundleFb.putString("fb_currency", currency);
                        bundleFb.putString("fb_order_id", orderId);
                        appEventsLogger.logEvent(jsonObjectReal.getString("purchaseId"), bundleFb);
                        Log.e(TAG,"fb手动事件-充值具体事项上报-"+jsonObjectReal.getString("purchaseId"));
                    }
                    Map<String,Object> eventValues = new HashMap<>();
                    eventValues.put("af_currency",currency);
                    eventValues.put("af_order_id",orderId);
                    AppsFlyerLib.getInstance().logEvent(activity, jsonObjectReal.getString("purchaseId"), eventValues, null);
                    Log.e(TAG,"appsflyer-充值具体事项上报-"+jsonObjectReal.getString("purchaseId"));
                    LNTraceCheckSDK.addTraceInfo(activity, TraceType.AF_LOG,jsonObjectReal.getString("purchaseId"), "AppsFlyerLib 充值具体事项上报");
                    //TTADTIKTOK
                    TikTokManager.Currency ttadCurrency = TikTokManager.Currency.USD;
                    if (currency.equalsIgnoreCase("USD")){
                        ttadCurrency = TikTokManager.Currency.USD;
                    }else if(currency.equalsIgnoreCase("CNY")){
                        ttadCurrency = TikTokManager.Currency.CNY;
                    }
                    TikTokManager.getInstance().purchaseEvent(ttadCurrency, Double.parseDouble(amount));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取 adjust_event_code
     */
    private String getAdjustEventCode(String key) {
        Log.e(TAG, "adjust-" + mProperties.getProperty(key));
        return mProperties.getProperty(key);
    }

    /**
     * 解析需要adjust记录的事件
     */
    private void setAdjustList(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                mProperties.setProperty(key, jsonObject.get(key).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
