/*
 * Runs the logger core with a small accumulator and a file persister that writes on a background
 * thread, so the tests poll the dump directory instead of reading right after logging. The first
 * test checks rotation down to the newest three files, the formatter's time zone, level filtering
 * and shutdown. The second checks the error code raised for each bad setting.
 */
package com.wellato.sync.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.KonyApplication;
import com.wellato.sync.Logger.Constants.LogLevel;
import com.wellato.sync.Logger.Core.KonyLoggerCore;
import com.wellato.sync.Logger.LogUtils.LogRotator;
import com.wellato.sync.Logger.LogUtils.LoggerConfigUtils;
import com.wellato.sync.Logger.LogUtils.PersisterUtils;
import com.wellato.sync.Logger.LoggerException.LoggerException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SyncLoggerTest {
	/**
	 * Captured when the instance is made, before setUp changes the JVM-wide default, so that
	 * tearDown can restore it.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();

	@Before
	public void setUp() {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		// Differs from the persister's UTC, so the +0000 expected in the log lines shows that the
		// formatter's zone is used and not the default.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(deviceZone);
	}

	@Test
	public void filePersisterRotatesKeepingTheNewestFiles() throws Exception {
		// Accumulator limits are 100 bytes and 1 statement; the second test shows 99 bytes and 0
		// statements being refused.
		KonyLoggerCore.setConfig(config(100.0, 1.0));
		Hashtable<Object, Object> persister = persister(1.0, "UTC");
		assertTrue(PersisterUtils.validateAndSetPersisterConfig(persister));
		KonyLoggerCore.addPersister(persister);
		File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "synclogs");
		// Each line is 43 characters, such as [SYNC][INFO][hh:mm:ss +0000] order 5 saved plus a
		// newline, so with maxFileSize 50 the expected contents fit two lines per file: 1–2, 3–4,
		// 5–6, 7–8, then an empty current file. Keeping three files leaves 5–6, 7–8 and the empty
		// one. Waiting for each line before logging the next keeps that order fixed.
		for (int i = 1; i <= 8; i++) {
			KonyLoggerCore.logInfo("order " + i + " saved");
			waitFor(dir, i);
		}
		File[] files = dir.listFiles();
		// Up to 100 checks, 20 ms apart, since deleting old files and opening the new one may
		// still be under way after the eighth line is seen.
		for (int i = 0; i < 100 && (files.length != 3 || !read(newest(files)).isEmpty()); i++) {
			Thread.sleep(20);
			files = dir.listFiles();
		}
		// Files sort by path, and the zero-padded date and time in each name make that order
		// oldest first.
		Arrays.sort(files);
		assertEquals(3, files.length);
		assertTrue(files[0].getName(), files[0].getName().matches("sync__\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.\\d{3}\\.log"));
		String kept = "";
		for (File file : files) {
			kept += new String(Files.readAllBytes(file.toPath()));
		}
		assertTrue(kept, kept.matches("\\[SYNC\\]\\[INFO\\]\\[\\d\\d:\\d\\d:\\d\\d \\+0000\\] order 5 saved\n(.* order [678] saved\n){3}"));

		// From here only ERROR is written. The info line is dropped, and the error line also reads
		// order 9 saved, so waitFor can find it.
		KonyLoggerCore.setLogLevel(LogLevel.ERROR.getLogLevelValue());
		KonyLoggerCore.logInfo("filtered out");
		KonyLoggerCore.logError("order 9 saved");
		waitFor(dir, 9);
		KonyLoggerCore.shutdown();
		KonyLoggerCore.logError("after shutdown");
		// Nothing signals a skipped write, so the writer gets time before the check that the
		// after-shutdown line is absent.
		Thread.sleep(200);
		String last = "";
		for (File file : dir.listFiles()) {
			last += new String(Files.readAllBytes(file.toPath()));
		}
		assertTrue(last, last.contains("[ERROR]") && !last.contains("filtered") && !last.contains("after shutdown"));
		assertTrue(new File(new LogRotator(dir.getPath() + "/new/", "sync", 3, 50).getCurrentLogFile()).exists());
	}

	@Test
	public void invalidConfigsAndLevelsRaiseTheirCodes() throws Exception {
		assertEquals("[Error Code:107][INVALID_BYTESLIMIT_VALUE]", message(() -> KonyLoggerCore.setConfig(config(99.0, 5.0))));
		assertEquals("[Error Code:108][INVALID_STATEMENTSCOUNT_VALUE]", message(() -> KonyLoggerCore.setConfig(config(100.0, 0.0))));
		assertEquals("[Error Code:105][INVALID LOGLEVEL VALUE]", message(() -> KonyLoggerCore.setLogLevel(64)));
		assertEquals("[Error Code:2][Key Value Type Mismatch]", message(() -> PersisterUtils.setPersisterConfig(persister(2.0, "GMT"))));
		assertEquals("[Error Code:205][INAVLID_PERSISTER_TYPE]", message(() -> PersisterUtils.setPersisterConfig(persister(3.0, "UTC"))));
	}

	/**
	 * Applies the map through setLoggerConfig and also returns it for setConfig; in the refusal
	 * checks, either call may be the one that throws.
	 */
	private static Hashtable<Object, Object> config(double bytesLimit, double statementsLimit) throws LoggerException {
		Hashtable<Object, Object> config = LoggerConfigUtils.getDefaultLoggerConfig();
		Hashtable<Object, Object> accumulator = new Hashtable<Object, Object>();
		accumulator.put("bytesLimit", bytesLimit);
		accumulator.put("statementsLimit", statementsLimit);
		config.put("accumulatorConfig", accumulator);
		LoggerConfigUtils.setLoggerConfig(config);
		return config;
	}

	private static Hashtable<Object, Object> persister(double type, String timeZone) {
		Hashtable<Object, Object> formatter = new Hashtable<Object, Object>();
		formatter.put("logName", "SYNC");
		formatter.put("timeFormat", "HH:mm:ss Z");
		formatter.put("timeZone", timeZone);
		Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
		properties.put("dumpLocation", "synclogs");
		properties.put("logFileNamePrefix", "sync");
		properties.put("maxNumberOfLogFiles", 3.0);
		properties.put("maxFileSize", 50.0);
		properties.put("formatterConfig", formatter);
		Hashtable<Object, Object> persister = new Hashtable<Object, Object>();
		persister.put("type", type);
		persister.put("properties", properties);
		return persister;
	}

	/** Waits until the persister thread has written the n-th statement. */
	private static void waitFor(File dir, int n) throws Exception {
		// Up to 200 rounds, 10 ms apart, before failing; read treats a file deleted mid-scan as
		// empty.
		for (int i = 0; i < 200; i++) {
			for (File file : dir.listFiles()) {
				if (read(file).contains("order " + n + " saved")) {
					Thread.sleep(5);
					return;
				}
			}
			Thread.sleep(10);
		}
		fail("statement " + n + " was not written");
	}

	private static File newest(File[] files) {
		Arrays.sort(files);
		return files[files.length - 1];
	}

	/** The file's text, or none when rotation has just deleted it. */
	private static String read(File file) {
		try {
			return new String(Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			return "";
		}
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Catches only LoggerException. Any other exception propagates, and fail()'s AssertionError is
	 * not caught.
	 */
	private static String message(Call call) throws Exception {
		try {
			call.run();
			fail();
		} catch (LoggerException e) {
			return e.getMessage();
		}
		return null;
	}
}
