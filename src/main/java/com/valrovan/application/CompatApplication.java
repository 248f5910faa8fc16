/*
 * Acts as a host Application that builds other Application objects named in manifest meta-data and
 * forwards its own lifecycle callbacks to them. setReferApplication runs inside attachBaseContext,
 * so the delegates exist before any callback is forwarded. Each delegate is created through its
 * no-argument constructor and receives its base context by reflection. Each override runs its own
 * super call first and then calls the game, SDK and official delegates, followed by the assist
 * delegates in manifest order. A delegate whose class cannot be loaded is simply left out.
 */
package com.valrovan.application;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.valrovan.official.logic.TraceCheckManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Application相关的扩展兼容
 * 
 *  1.用于游戏Application融合到SDK模块中.
 *  
 *  2.集成到游戏中即可, 不用修改游戏代码不用继承.
		
		配置框架:
	 	<application
	        android:name="com.valrovan.application.CompatApplication">
	        <meta-data android:name="LN_GAME_APPLICATION" android:value="com.example.myapplicationdemo.GameApplication" />
	        <meta-data android:name="LN_SDK_APPLICATION" android:value="com.example.myapplicationdemo.SdkApplication" />
	        <meta-data android:name="LN_OFFICIAL_APPLICATION" android:value="com.example.myapplicationdemo.OfficialApplication" />
		    <meta-data android:name="LN_ASSIST_APPLICATION" android:value="com.example.myapplicationdemo.AssistApplication1, com.example.myapplicationdemo.AssistApplication2" />
		</application>
 */
public class CompatApplication extends Application {
	
	private static final String TAG = "ln-CompatApplication";
	
	private static final String META_GAMEAPP = "LN_GAME_APPLICATION";
	private static final String META_SDKAPP = "LN_SDK_APPLICATION";
	private static final String META_OFFICIALAPP = "LN_OFFICIAL_APPLICATION";
	private static final String META_ASSISTAPP = "LN_ASSIST_APPLICATION";
	
	/** 游戏 Application */
	private Application gameApp = null;
	/** SDK Application */
	private Application sdkApp = null;
	/** 官方 Application */
	private Application officialApp = null;
	/** Assist Application */
	private List<Application> assistApps = new ArrayList<Application>();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		
		// MultiDex is installed before the delegate classes are looked up, so classes placed in
		// secondary dex files can be found by Class.forName.
		MultiDex.install(this);
		
		// 设置引用的Application
		setReferApplication();
		
		// 依次调用Application
		if (gameApp != null) {
			// Delegates get the same base context as this host rather than one of their own.
			invokeAttachBaseContext(gameApp, base);
		}
		
		if (sdkApp != null) {
			invokeAttachBaseContext(sdkApp, base);
		}

		if (officialApp != null) {
			invokeAttachBaseContext(officialApp, base);
		}
		
		for (Application assistApp : assistApps) {
			invokeAttachBaseContext(assistApp, base);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// 若存在LeakCanary则安装
		installLeakCanary();

		// Runs after LeakCanary setup and before any delegate's onCreate; exceptions thrown by a
		// delegate's onCreate are not caught and stop the later delegates from running.
		TraceCheckManager.init(this);
		
		// 依次调用Application
		if (gameApp != null) {
			invokeOnCreate(gameApp);
		}
		
		if (sdkApp != null) {
			invokeOnCreate(sdkApp);
		}

		if (officialApp != null) {
			invokeOnCreate(officialApp);
		}
		
		for (Application assistApp : assistApps) {
			invokeOnCreate(assistApp);
		}
	}
	
    @Override  
    public void onTerminate() {  
    	super.onTerminate();
    	
		// 依次调用Application
    	if (gameApp != null) {
    		invokeOnTerminate(gameApp);
    	}
    	
    	if (sdkApp != null){
    		invokeOnTerminate(sdkApp);
    	}
    	
    	if(officialApp != null) {
			invokeOnTerminate(officialApp);
		}
		
		for (Application assistApp : assistApps) {
    		invokeOnTerminate(assistApp);
    	}
    }  
      
    @Override  
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);
        
		// 依次调用Application
    	if (gameApp != null) {
    		invokeOnConfigurationChanged(gameApp, newConfig);
    	}
    	
    	if (sdkApp != null){
    		invokeOnConfigurationChanged(sdkApp, newConfig);
    	}
    	
    	if(officialApp != null) {
			invokeOnConfigurationChanged(officialApp, newConfig);
		}
		
		for (Application assistApp : assistApps) {
    		invokeOnConfigurationChanged(assistApp, newConfig);
    	}
    }  
  
    @Override  
    public void onLowMemory() {  
        super.onLowMemory();
        
		// 依次调用Application
    	if (gameApp != null) {
    		invokeOnLowMemory(gameApp);
    	}
    	
    	if (sdkApp != null){
    		invokeOnLowMemory(sdkApp);
    	}
    	
    	if(officialApp != null) {
			invokeOnLowMemory(officialApp);
		}
		
		for (Application assistApp : assistApps) {
    		invokeOnLowMemory(assistApp);
    	}
    }
	
	/**
	 * 每次返回新建的Theme, 内容复制自父类的Theme
	 */
	@Override
	public Resources.Theme getTheme() {
		// A new Theme is built on every call from a copy of the parent theme, so changes a caller
		// makes to the returned theme do not carry over to later calls.
		Resources.Theme mTheme = getResources().newTheme();
		mTheme.setTo(super.getTheme());
		return mTheme;
	}

	/**
	 * 设置引用的Application
	 */
	private void setReferApplication() {
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            // Without any meta-data all delegate fields stay null and the list stays empty, so
            // every callback only runs the host's own code.
            if (metaData == null) {
            	Log.i(TAG, "No meta data");
            	return;
            }
            
            // 实例化
            if (metaData.containsKey(META_GAMEAPP)) {
            	try {
                    String className = metaData.getString(META_GAMEAPP);
					// A missing class, a failed constructor or a class that is not an Application
					// is only printed, and the field stays null.
					Class<?> clz= Class.forName(className);
                    gameApp = (Application) clz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (metaData.containsKey(META_SDKAPP)) {
            	try {
                    String className = metaData.getString(META_SDKAPP);
					Class<?> clz= Class.forName(className);
                    sdkApp = (Application) clz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (metaData.containsKey(META_OFFICIALAPP)) {
            	try {
                    String className = metaData.getString(META_OFFICIALAPP);
					Class<?> clz= Class.forName(className);
                    officialApp = (Application) clz.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            if (metaData.containsKey(META_ASSISTAPP)) {
            	String className = metaData.getString(META_ASSISTAPP);
            	// The value is split on commas and each part is trimmed, so "a.A1, a.A2" loads
            	// a.A1 and a.A2; an entry that fails is skipped and the rest are still added.
            	for (String assistClassName : className.split(",")) {
            		try {
						Class<?> clz= Class.forName(assistClassName.trim());
            			Application assistApp = (Application) clz.newInstance();
                        assistApps.add(assistApp);
					} catch (Exception e) {
			        	e.printStackTrace();
					}
            	}
            }
            
            // 解析结果输出
            JSONObject jo = new JSONObject();
            jo.put("gameApp", gameApp == null ? "null" : gameApp.getClass().getSimpleName());
            jo.put("sdkApp", sdkApp == null ? "null" : sdkApp.getClass().getSimpleName());
            jo.put("officialApp", officialApp == null ? "null" : officialApp.getClass().getSimpleName());
            // Each name is appended with a leading comma, giving ",A1,A2", and substring(1) drops
            // the first comma to leave "A1,A2"; with no assist apps an empty string is logged.
            StringBuffer sb = new StringBuffer();
            for (Application assistApp : assistApps) {
            	sb.append(",").append(assistApp.getClass().getSimpleName());
        	}
            jo.put("assistApps", sb.length() == 0 ? "" : sb.substring(1));
            Log.i(TAG, "Application=" + jo.toString());
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * 调用对应Application的attachBaseContext方法
	 */
	@SuppressWarnings("rawtypes")
	private void invokeAttachBaseContext(Application app, Context base) {
		try {
			// attachBaseContext is protected and declared on ContextWrapper, so it is reached
			// through reflection with setAccessible; invoke dispatches virtually, so an override
			// in the delegate still runs.
			Method mtd = ContextWrapper.class.getDeclaredMethod("attachBaseContext", new Class[]{Context.class});
	        mtd.setAccessible(true);
	        mtd.invoke(app, base);
		} catch (Exception e) {
			// On failure the delegate is left without a base context and the error is only
			// printed.
			e.printStackTrace();
		}
	}
	
	/**
	 * 调用对应Application的onCreate方法
	 */
	private void invokeOnCreate(Application app) {
		app.onCreate();
	}
	
	/**
	 * 调用对应Application的onTerminate方法
	 */
	private void invokeOnTerminate(Application app) {
		app.onTerminate();
	}
	
	/**
	 * 调用对应Application的onConfigurationChanged方法
	 */
	private void invokeOnConfigurationChanged(Application app, Configuration config) {
		app.onConfigurationChanged(config);
	}
	
	/**
	 * 调用对应Application的onLowMemory方法
	 */
	private void invokeOnLowMemory(Application app) {
		app.onLowMemory();
	}
	
	/**
	 * 安装LeakCanary
	 */
	private void installLeakCanary() {
		try {
	        // When LeakCanary is not on the classpath, ClassNotFoundException is swallowed and
	        // startup goes on without it.
	        Class<?> lkClass = Class.forName("com.squareup.leakcanary.LeakCanary");
	        if (lkClass != null) {
		        try {
		        	Method mtd = lkClass.getDeclaredMethod("install", new Class[]{Application.class});
					// install is static, so the receiver is null and this host is passed as the
					// Application argument.
					mtd.invoke(null, this);
					Log.i(TAG, "LeakCanary installed");
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
	        }
        } catch (ClassNotFoundException e) {
        }
	}

}
