/*
 * Static entry point that lets a host app initialize, launch and exchange data with an embedded
 * library through shared static state. initialize registers the context and properties, checks the
 * library id against the AppID property and checks the listener, then runs LibraryInitRunnable on
 * the main thread. start and invokeInHeadlessMode refuse to run until the stored libraryId matches
 * and initState reports neither in-progress nor failed. Init status, results and exit requests are
 * handed to the main thread through KonyMain.postOnMainThread.
 */
package com.wellato.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryManager;

import java.util.Hashtable;
import java.util.Properties;

import animation.LuaValueConverter;

public class KonyLibrary {

	private static String TAG = "KonyLibrary";

	/**
	 * Receives the outcome of initialize; the failure callback also carries the cause.
	 */
	public interface OnLibraryInitializationListener {
		void onLibraryInitSuccess(String libraryId);

		void onLibraryInitFailed(String libraryId, Throwable e);
	}

	/**
	 * Receives the table passed to sendResultToNativeApp, tagged with the library id.
	 */
	public interface OnLibraryResultListener {
		void onLibraryResult(String libraryId, Hashtable<String, Object> dataInfo);
	}

	static OnLibraryInitializationListener initListener;
	/**
	 * Replaced on every start or invokeInHeadlessMode call that passes validation, so only the
	 * most recent caller receives results.
	 */
	static OnLibraryResultListener resultListener;

	static String libraryId;
	static Throwable initError;
	/**
	 * Read by start and invokeInHeadlessMode, which compare it with
	 * LibraryManager.INIT_IN_PROGRESS and INIT_FAILED before launching.
	 */
	public static int initState;
	/**
	 * Used as the intent extra key and again as the key inside the nested Bundle, so a receiver
	 * reads the extra Bundle first and then the same key inside it.
	 */
	public static String argsKey = "libraryArgs";
	/**
	 * Created on the first initialize call and reused afterwards; both branches bind it to the
	 * main looper.
	 */
	private static Handler mainHandler;

	public static void initialize(String libraryId, Context applicationContext,
								  OnLibraryInitializationListener initializationListener) throws Exception {

		if (applicationContext == null) {
			throw new Exception("applicationContext argument is null ");
		}

		// The context and properties are registered before any argument is validated, so they stay
		// set even when initialize throws.
		KonyApplication.setAppContext(applicationContext);

		Properties applicationProperties = LuaValueConverter.loadProperties("application.properties");

		KonyApplication.setApplicationProperties(applicationProperties);

		KonyApplication.setBuildMode(applicationProperties.getProperty("BUILD"));

		KonyApplication.getLogger().log(1, TAG, "ENTER library initaliaztion ");

		String errorMessage = null;
		// Checks run in order and only the first failure is reported; for example, a null
		// libraryId is reported even when the listener is also null.
		if (libraryId == null) {
			errorMessage = "libraryId argument  is null";
			KonyApplication.getLogger().log(2, TAG, "libraryId argument  is null");
		} else if (!applicationProperties.getProperty("AppID").equals(libraryId)) {
			errorMessage = libraryId + " library does not exits";
			KonyApplication.getLogger().log(2, TAG, errorMessage);
		} else if (initializationListener == null) {
			errorMessage = "initializationListener argument is null ";
			KonyApplication.getLogger().log(2, TAG, "initializationListener argument is null ");
		}

		if (errorMessage != null) {
			KonyApplication.getLogger().log(1, TAG, "EXIT library initaliaztion via exception ");
			throw new Exception(errorMessage);
		}

		Runnable initRunnable = new LibraryInitRunnable(libraryId,
				initializationListener);

		// Initialization always runs on the main thread
		if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
			if (mainHandler == null) {
				mainHandler = new Handler();
			}
			// On the main thread the runnable executes synchronously, so initialize returns only
			// after it finishes; from other threads it is queued and initialize returns at once.
			initRunnable.run();
		} else {
			if (mainHandler == null) {
				mainHandler = new Handler(Looper.getMainLooper());
			}
			mainHandler.post(initRunnable);
		}
	}


	public static void start(String libraryId, Activity activityContext,
							 Hashtable<String, Object> startDataInfo,
							 Hashtable<String, Object> launchInfo,
							 OnLibraryResultListener libraryResultListener) throws Exception {

		// Each check assumes the earlier ones passed, so the message names the first unmet
		// precondition.
		String errorMessage = null;
		if (libraryId == null) {
			errorMessage = "libraryId argument is null ";
			KonyApplication.getLogger().log(2, TAG, "libraryId argument is null ");
		} else if (KonyLibrary.libraryId == null) {
			errorMessage = "initialize API is not called or exception occured in initialize API ";
			KonyApplication.getLogger().log(2, TAG, "initialize API is not called or exception occured in initialize API ");
		} else if (!libraryId.equals(KonyLibrary.libraryId)) {
			errorMessage = "changing libraryId is not supported ";
			KonyApplication.getLogger().log(2, TAG, "changing libraryId is not supported ");
		} else if (activityContext == null) {
			errorMessage = "activity argument is null ";
			KonyApplication.getLogger().log(2, TAG, "activity argument is null ");
		} else if (initState == LibraryManager.INIT_IN_PROGRESS) {
			errorMessage = "initialization is in progress for library =  " + KonyLibrary.libraryId;
			KonyApplication.getLogger().log(2, TAG, errorMessage);
		} else if (initState == LibraryManager.INIT_FAILED) {
			errorMessage = "initialization failed for library  =  " + KonyLibrary.libraryId;
			KonyApplication.getLogger().log(2, TAG, errorMessage);
		}

		if (errorMessage != null) {
			throw new Exception(errorMessage);
		}

		// The listener is stored before the target class is resolved, so it stays registered even
		// if the class lookup fails.
		resultListener = libraryResultListener;

		Properties appProperties = LuaValueConverter.loadProperties("application.properties");
		// If the properties or the Package entry are absent, nothing is launched and no exception
		// is thrown.
		if (appProperties != null) {
			String packageName = appProperties.getProperty("Package");
			if (packageName != null) {
				// The activity class is the package plus the library id; for example, Package
				// com.example.app and id Lib1 give com.example.app.Lib1.
				String className = packageName + "." + libraryId;

				try {

					Class callTarget = Class.forName(className);

					Intent startIntent = new Intent(activityContext, callTarget);

					Bundle args = new Bundle();
					// The start data is wrapped in a Bundle, and that Bundle is put into the
					// intent under the same key.
					args.putSerializable(argsKey, startDataInfo);

					startIntent.putExtra(argsKey, args);

					activityContext.startActivity(startIntent);

				} catch (ClassNotFoundException e) {
					KonyApplication.getLogger().log(0, TAG, className + " ClassNotFoundException");
					throw new Exception(libraryId + " library not found to start ");
				}
			}
		}
	}

	/**
	 * Logs the status and forwards it to the main thread as an InitStatusTask, so the call returns
	 * before the task runs.
	 */
	public static void notifyInitStatus(int status, Throwable error) {
		KonyApplication.getLogger().log(0, TAG, "libraryInitializationStatus() called ");
		if (error != null) {
			KonyApplication.getLogger().log(0, TAG, "exception = " + error.toString());
		}

		KonyMain.postOnMainThread(new InitStatusTask(status, error));
	}


	public static void sendResultToNativeApp(Hashtable<String, Object> resultInfo) {
		KonyApplication.getLogger().log(0, TAG,
				"sendLibraryResultToNativeApp() called: libraryId = " + libraryId);

		// Without a registered listener the result is logged and dropped.
		if (resultListener == null) {
			KonyApplication.getLogger().log(2, TAG,
					"libraryResultListener is null for libraryId =  " + libraryId);
			return;
		}

		KonyMain.postOnMainThread(new LibraryResultTask(resultInfo));
	}

	public static void exitLibrary() {
		KonyApplication.getLogger().log(0, TAG,
				"exitLibrary() called: getActivityContext = " + KonyMain.getActivityContext());
		// No exit task is posted when there is no activity context.
		if (KonyMain.getActivityContext() == null) {
			return;
		}

		KonyMain.postOnMainThread(new ExitLibraryTask());
	}

	/**
	 * Runs the same checks as start except the activity check, then registers the listener and
	 * passes the data to LibraryManager.invokeHeadless without launching any activity.
	 */
	public static void invokeInHeadlessMode(String libraryId, Hashtable<String, Object> startDataInfo,
											OnLibraryResultListener libraryResultListener) throws Exception {

		KonyApplication.getLogger().log(0, TAG, "invokeInHeadlessMode() called ");

		String errorMessage = null;
		if (libraryId == null) {
			errorMessage = "libraryId argument is null ";
			KonyApplication.getLogger().log(2, TAG, "libraryId argument is null ");
		} else if (KonyLibrary.libraryId == null) {
			errorMessage = "initialize API is not called or exception occured in initialize API ";
			KonyApplication.getLogger().log(2, TAG, "initialize API is not called or exception occured in initialize API ");
		} else if (!libraryId.equals(KonyLibrary.libraryId)) {
			errorMessage = "changing libraryId is not supported ";
			KonyApplication.getLogger().log(2, TAG, "changing libraryId is not supported ");
		} else if (initState == LibraryManager.INIT_IN_PROGRESS) {
			errorMessage = "initialization is in progress for library =  " + KonyLibrary.libraryId;
			KonyApplication.getLogger().log(2, TAG, errorMessage);
		} else if (initState == LibraryManager.INIT_FAILED) {
			errorMessage = "initialization failed for library  =  " + KonyLibrary.libraryId;
			KonyApplication.getLogger().log(2, TAG, errorMessage);
		}

		if (errorMessage != null) {
			throw new Exception(errorMessage);
		}
		resultListener = libraryResultListener;

		LibraryManager.invokeHeadless(startDataInfo);
	}

}
