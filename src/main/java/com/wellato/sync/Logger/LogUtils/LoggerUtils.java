/*
 * Helpers shared by the logger. Debug messages go to the Android log and fall back to standard
 * output when that call throws. LoggerExceptions are reported by message, optionally to a callback
 * Function, and are thrown with a freshly captured stack trace as cause.
 */
package com.wellato.sync.Logger.LogUtils;

import android.util.Log;

import com.wellato.sync.Logger.LoggerEngine.LogStatement;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;
import com.solvavo.vm.Function;

import java.util.Hashtable;
import java.util.List;

public final class LoggerUtils {

	public static void handleException(LoggerException e, Function function) {
		if (null == function)
			handleException(e);
		else {
			try {
				log("Logger", e.getMessage(true));
				// The callback receives a ten-slot array with the message in slot 0 and the rest
				// null.
				Object[] args = new Object[10];
				args[0] = e.getMessage(true);
				function.execute(args);

			} catch (Exception e1) {
				log("Logger", e1.getMessage());
				e1.printStackTrace();
			} finally {
				// The original trace is printed whether or not the callback succeeded.
				e.printStackTrace();
			}
		}

	}

	public static void handleException(LoggerException e) {
		log("Logger", e.getMessage(true));
	}

	public static void log(String message) {
		try {
			Log.d("Logger", message);
		} catch (Exception e) {
			System.out.println("[Logger]" + message);
		}
	}

	public static void log(String tag, String message) {
		try {
			Log.d(tag, message);
		} catch (Exception e) {
			System.out.println("[" + tag + "]" + message);
		}
	}

	public static void handleInterruptedException(InterruptedException e) {
		LoggerException le = new LoggerException(LoggerExceptionCodes.THREAD_INTERRUPTED_EXCEPTION, e.getCause());
		handleException(le);
	}

	public static void throwLoggerException(int code, String msg)
			throws LoggerException {
		// The new Throwable serves as cause, so the trace shows where this was called; the method
		// never returns normally, which the check methods rely on.
		Throwable e = new Throwable();
		e.fillInStackTrace();
		throw new LoggerException(code, msg, e);
	}

	public static void throwLoggerException(Exception e, int code, String msg)
			throws LoggerException {
		Throwable e1 = new Throwable(e);
		e1.fillInStackTrace();
		throw new LoggerException(code, msg, e1);
	}

	public static void validateAndPrintToConsole(
			Hashtable<Object, Object> persisterConfig,
			boolean isFlushingSuccessful, String statementHeader) {
		Boolean printFlushLogs = isFlushingSuccessful;
		if (printFlushLogs) {
			List<LogStatement> logStatements;
			logStatements = (List<LogStatement>) persisterConfig
					.get("logStatements");
			// Only the first and last statements and the count are logged; an empty list makes
			// get(0) throw.
			int statementsCount = logStatements.size();
			log("Logger", statementHeader + " "
					+ logStatements.get(0).getLogStatement());
			log("Logger", statementHeader + " "
					+ logStatements.get(statementsCount - 1).getLogStatement()
					+ "Total " + statementsCount);
		}
	}

}
