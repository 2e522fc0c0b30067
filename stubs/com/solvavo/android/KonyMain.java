package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solvavo.vm.Function;

/**
 * Stand-in for the platform's base activity, the host of the absent script runtime. It keeps
 * only what the app's native parts call: the current activity and app context, the SDK levels,
 * the resumed state, and the main-thread handler that runs script callbacks.
 */
public class KonyMain extends Activity {
	private static KonyMain activity;
	private static Handler mainHandler;
	public static int mSDKVersion = Build.VERSION.SDK_INT;
	public static int targetSdkVersion;
	/** 1 while an activity of the app is resumed. */
	public static int appState;
	public static boolean aU = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		KonyApplication.setAppContext(getApplicationContext());
		targetSdkVersion = getApplicationInfo().targetSdkVersion;
	}

	protected void onResume() {
		super.onResume();
		activity = this;
		appState = 1;
	}

	protected void onPause() {
		super.onPause();
		appState = 0;
	}

	public static Context getAppContext() {
		return KonyApplication.getAppContext();
	}

	public static KonyMain getActContext() {
		return activity;
	}

	public static KonyMain getActivityContext() {
		return activity;
	}

	/** Message 7 runs the Function in msg.obj with the bundle's key0 and key1 as its arguments. */
	public static synchronized Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					if (msg.what == 7) {
						try {
							((Function) msg.obj).execute(new Object[] { msg.getData().get("key0"), msg.getData().get("key1") });
						} catch (Exception e) {
							Log.e("KonyMain", "callback failed", e);
						}
					}
				}
			};
		}
		return mainHandler;
	}

	public static void postOnMainThread(Runnable task) {
		getMainHandler().post(task);
	}

	public static void a(Runnable task) {
		postOnMainThread(task);
	}

	/** Screen width in pixels. */
	public int af() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** Screen height in pixels. */
	public int ag() {
		return getResources().getDisplayMetrics().heightPixels;
	}
}
