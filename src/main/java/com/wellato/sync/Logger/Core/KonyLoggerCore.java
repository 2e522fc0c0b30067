/*
 * Static entry point to one lazily created LoggerEngine: each public static method first calls
 * getInstance, then hands off to a private instance method that works on the shared engine. Trace,
 * debug, info, warning, error and fatal calls wrap the message in a LogStatement and pass it to
 * engine.processLogStatement. setConfig and addPersister run a validation helper before the engine
 * sees the table. setLogLevel forwards only values LogLevelUtils accepts and otherwise raises
 * INVALID_LOGLEVEL_VALUE. Failures in logging and in shutdown are swallowed, while config,
 * persister, flush and level errors reach the caller.
 */
package com.wellato.sync.Logger.Core;

import com.wellato.sync.Logger.Constants.LogLevel;
import com.wellato.sync.Logger.LogUtils.LogLevelUtils;
import com.wellato.sync.Logger.LogUtils.LoggerConfigUtils;
import com.wellato.sync.Logger.LogUtils.LoggerUtils;
import com.wellato.sync.Logger.LogUtils.PersisterUtils;
import com.wellato.sync.Logger.LoggerEngine.LogStatement;
import com.wellato.sync.Logger.LoggerEngine.LoggerEngine;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.util.Hashtable;

public final class KonyLoggerCore {

    /**
     * Shared singleton, null until the first getInstance call creates it.
     */
    private static KonyLoggerCore konyLogger=null;

    /**
     * The single engine every public method ends up calling into.
     */
    private LoggerEngine engine;

    /**
     * Private, so getInstance is the only place an engine gets built; a LoggerException thrown by
     * the LoggerEngine constructor leaves konyLogger null, and the next call tries again.
     */
    private KonyLoggerCore () throws LoggerException {
        engine = new LoggerEngine();
    }

    /**
     * Lazy creation is synchronized, so threads calling this first at the same moment share one
     * engine. Error codes are loaded only on that first creation.
     */
    public static synchronized KonyLoggerCore getInstance() throws LoggerException {
        if (konyLogger == null) {
            konyLogger = new KonyLoggerCore();
            LoggerExceptionCodes.initialize(); //to lazy load error codes information;
        }
        return konyLogger;
    }

    public static void setConfig(Hashtable<Object, Object> config) throws LoggerException {
        getInstance().iSetConfig(config);
    }

    private void iSetConfig(Hashtable<Object, Object> config) throws LoggerException {
        // Any LoggerException raised during validation ends the call before engine.setLoggerConfig
        // runs.
        LoggerConfigUtils.isValidLoggerConfig(config);
        engine.setLoggerConfig(config);
    }

    /**
     * Only LoggerException is caught, whether it comes from building the LogStatement or from the
     * engine, so a failed log call returns quietly; other exception types still propagate.
     */
    private void log(LogLevel logLevel, String message) {
        try {
            LogStatement statement = new LogStatement(logLevel, message);
            engine.processLogStatement(statement);
        } catch (LoggerException exp) {
            // logging failures are ignored
        }
    }

    /**
     * The throws clause comes from getInstance, which can fail while creating the engine; the
     * level methods themselves never rethrow logging errors.
     */
    public static void logTrace(String message) throws LoggerException {
        getInstance().iLogTrace(message);
    }

    private void iLogTrace(String message) {
        log(LogLevel.TRACE, message);
    }

    public static void logWarning(String message) throws LoggerException {
        getInstance().iLogWarning(message);
    }

    private void iLogWarning(String message) {
        log(LogLevel.WARNING, message);
    }

    public static void logError(String message) throws LoggerException {
        getInstance().iLogError(message);
    }

    private void iLogError(String message) {
        log(LogLevel.ERROR, message);
    }

    public static void logFatal(String message) throws LoggerException {
        getInstance().iLogFatal(message);
    }

    private void iLogFatal(String message) {
        log(LogLevel.FATAL, message);
    }

    public static void logDebug(String message) throws LoggerException {
        getInstance().iLogDebug(message);
    }

    private void iLogDebug(String message) {
        log(LogLevel.DEBUG, message);
    }

    public static void logInfo(String message) throws LoggerException {
        getInstance().iLogInfo(message);
    }

    private void iLogInfo(String message) {
        log(LogLevel.INFO, message);
    }

    public static void shutdown() throws LoggerException {
        getInstance().iShutdown();
    }

    private void iShutdown() {
        // Catches Throwable, so even Errors raised during engine shutdown don't reach the caller.
        try {
            engine.shutdown();
        } catch (Throwable throwable) {
            // shutdown failures are ignored
        }
    }

    public static void addPersister(Hashtable<Object, Object> config) throws LoggerException {
        getInstance().iAddPersister(config);
    }

    private void iAddPersister(Hashtable<Object, Object> config) throws LoggerException {
        // Validation runs first, so the engine receives the config only if no LoggerException was
        // raised.
        PersisterUtils.isValidPersisterConfig(config);
        engine.addPersister(config);
    }

    public static void flush() throws LoggerException {
        getInstance().iFlush();
    }

    private void iFlush() throws LoggerException {
        // Unlike the log calls, any LoggerException from flushing propagates to the caller.
        engine.flush();
    }

    public static void setLogLevel(int logLevel) throws LoggerException {
        getInstance().iSetLogLevel(logLevel);
    }

    private void iSetLogLevel(int logLevel) throws LoggerException {
        // A value the check rejects never reaches the engine; the exception is tagged with the
        // "[setLogLevel]" context string.
        if (LogLevelUtils.isValidLogLevel(logLevel)) {
            engine.setLogLevel(logLevel);
        } else {
            LoggerUtils.throwLoggerException(LoggerExceptionCodes.INVALID_LOGLEVEL_VALUE, "[setLogLevel]");
        }
    }

    public static int getLogLevel() throws LoggerException {
        return getInstance().iGetLogLevel();
    }

    /**
     * Public, unlike the other instance helpers, so it can also be called directly on an instance.
     */
    public int iGetLogLevel() {
        return engine.getLogLevel();
    }
}
