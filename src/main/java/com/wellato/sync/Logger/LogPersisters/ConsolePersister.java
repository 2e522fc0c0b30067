/*
 * Persister that writes each statement to the log output through LoggerUtils.log after formatting
 * it with the formatter config held in its properties. Formatting errors are wrapped as
 * LogFormatException so BaseLogPersister's handling applies, and persist itself adds no error
 * handling.
 */
package com.wellato.sync.Logger.LogPersisters;

import com.wellato.sync.Logger.Constants.LoggerConstants;
import com.wellato.sync.Logger.LogUtils.LogFormatterUtils;
import com.wellato.sync.Logger.LogUtils.LoggerUtils;
import com.wellato.sync.Logger.LoggerEngine.LogStatement;
import com.wellato.sync.Logger.LoggerException.LogFormatException;
import com.wellato.sync.Logger.LoggerException.LogPersistException;
import com.wellato.sync.Logger.LoggerException.LoggerException;

import java.util.Hashtable;

public class ConsolePersister extends BaseLogPersister {
    public ConsolePersister(Hashtable<Object, Object> properties) throws LoggerException {
        super(properties);
    }

    @Override
    public String format(LogStatement logStatement) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(logStatement, getLogFormatter());
        } catch (LoggerException loggerException) {
            // Wrapped so the failure surfaces through BaseLogPersister's LogFormatException
            // handling.
            throw new LogFormatException(loggerException, false);
        }
    }

    @Override
    public void persist(String logMessage) throws LogPersistException {
        LoggerUtils.log(logMessage);
    }

    /**
     * Formatter settings stored under FORMATTER_CONFIG_KEY; returns null if that key is absent.
     */
    public Hashtable<Object, Object> getLogFormatter() {
        return (Hashtable) properties.get(LoggerConstants.FORMATTER_CONFIG_KEY);
    }
}
