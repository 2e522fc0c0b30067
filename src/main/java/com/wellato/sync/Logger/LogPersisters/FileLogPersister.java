/*
 * Persister that appends each formatted statement as one line to a log file owned by a LogRotator.
 * The constructor reads dump location, file name prefix, maximum file count and maximum file size
 * from its properties and builds the rotator once. persist asks the rotator for the current
 * writer, writes the line plus a newline and flushes, then calls rotateLogFile. Errors from the
 * rotator or the write come back as LogPersistException, so BaseLogPersister reports them and
 * continues unless shouldExit is set.
 */
package com.wellato.sync.Logger.LogPersisters;

import com.wellato.sync.Logger.Constants.LoggerConstants;
import com.wellato.sync.Logger.LogUtils.LogFormatterUtils;
import com.wellato.sync.Logger.LogUtils.LogRotator;
import com.wellato.sync.Logger.LoggerEngine.LogStatement;
import com.wellato.sync.Logger.LoggerException.LogFormatException;
import com.wellato.sync.Logger.LoggerException.LogPersistException;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

public final class FileLogPersister extends BaseLogPersister {

    private LogRotator logRotator;
    public FileLogPersister(Hashtable<Object, Object> properties) throws LoggerException {
        super(properties);
        // Runs after super, so properties is already set; the two int settings are copied into the
        // rotator here, so later changes to those table entries don't reach it.
        this.logRotator = new LogRotator(this.getLogsDumpLocation(), this.getLogFileNamePrefix(), this.getMaxNumberOfLogFiles(), this.getMaxFileSize());
    }

    @Override
    public String format(LogStatement logStatement) throws LogFormatException {
        try {
            return LogFormatterUtils.formatString(logStatement, getLogFormatter());
        } catch (LoggerException loggerException) {
            throw new LogFormatException(loggerException, false);
        }
    }

    @Override
    public void persist(String logMessage) throws LogPersistException {
        try {
            // The writer is requested on every call rather than stored, so each line goes to
            // whichever file the rotator currently holds.
            FileWriter logFileWriter = logRotator.getFileWriter();
            this.writeToFile(logFileWriter, logMessage);
            // Rotation is asked for after each line has been written and flushed.
            logRotator.rotateLogFile();
        } catch (LoggerException loggerException) {
            throw new LogPersistException(loggerException, false);
        }
    }

    public void writeToFile(FileWriter fileWriter, String logString) throws LoggerException {
        try {
            fileWriter.write(logString + "\n");
            // Flushing per line means each statement reaches the file before persist returns.
            fileWriter.flush();
        } catch (IOException ioException) {
            // The IOException's message and cause are passed on, not the IOException itself.
            throw new LoggerException(LoggerExceptionCodes.FILE_LOG_PERSISTER_IO_EXCEPTION, ioException.getMessage(), ioException.getCause());
        }
    }

    public String getLogsDumpLocation() {
        return (String) properties.get(LoggerConstants.DUMPLOCATION_KEY);
    }

    public int getMaxNumberOfLogFiles() {
        // The entry must be present and an Integer: the cast unboxes it, so a missing key gives
        // NullPointerException and another type gives ClassCastException.
        return (int) properties.get(LoggerConstants.MAX_NUMBER_LOGFILES_KEY);
    }

    public int getMaxFileSize() {
        // Same requirement as the file count: a present Integer value.
        return (int) properties.get(LoggerConstants.MAX_FILESIZE_KEY);
    }

    public String getLogFileNamePrefix() {
        return (String) properties.get(LoggerConstants.LOG_FILENAME_PREFIX_KEY);
    }

    public Hashtable<Object, Object> getLogFormatter() {
        return (Hashtable) properties.get(LoggerConstants.FORMATTER_CONFIG_KEY);
    }
}
