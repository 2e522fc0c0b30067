/*
 * Holds the logger's shared constants: default sizes and counts, bounds for log level, log file
 * size, prefix length, file count and hour and minute offsets, and the string keys used to read
 * values out of configuration and log context Hashtables. The persisters in this package read
 * their settings from a properties table under these keys, such as dump location, file name
 * prefix, maximum file size and file count, and formatter config.
 */
package com.wellato.sync.Logger.Constants;

public final class LoggerConstants {
    public static final String DEFAULT_LOG_PREFIX = "KonySync";
    public static final int SIZE_OF_LOGS_IN_MEMORY = 10240;
    public static final int COUNT_OF_LOGS_IN_MEMORY = 100;
    /**
     * The OR of the six single-level flags, 1|2|4|8|16|32 = 63 (0x3F), the same bits as
     * TRACE_AND_ABOVE.
     */
    public static final Integer MAX_LOGLEVEL_VALUE = LogLevel.ALL.getLogLevelValue();
    /**
     * Zero, the value of NONE, so the range of level values runs from 0 to 63.
     */
    public static final Integer MIN_LOGLEVEL_VALUE = LogLevel.NONE.getLogLevelValue();
    public static final String TAG = "Logger";
    /**
     * Upper and lower bounds, in bytes, for a log file's size: 10240 and 1024.
     */
    public static final int MAX_LOGFILE_SIZE_BYTES = 10240; //10KB
    public static final int MIN_LOGFILE_SIZE_BYTES = 1024; //1KB

    public static final int MAX_LOGFILE_PREFIX_LENGTH = 15;
    public static final int MIN_NUMBER_LOGFILES = 1;
    public static final String LOG_FILE_EXTENSION = ".log";
    public static final String DEFAULT_JAVA_PATH = "C:\\KonyProjects\\konytempfiles\\";
    public static final String TYPE_KEY = "type";
    public static final String PROPERTIES_KEY = "properties";
    public static final String FORMATTER_CONFIG_KEY = "formatterConfig";
    public static final String TIMEFORMAT_KEY = "timeFormat";
    public static final String TIMEZONE_KEY = "timeZone";
    public static final String LOGLEVEL_KEY = "logLevel";
    public static final String LOGNAME_KEY = "logName";
    public static final String ACCUMULATOR_CONFIG_KEY = "accumulatorConfig";
    public static final String MAX_FILESIZE_KEY = "maxFileSize";
    public static final String MAX_NUMBER_LOGFILES_KEY = "maxNumberOfLogFiles";
    /**
     * Key under which a flushed log context carries its List of LogStatement, read by
     * BaseLogPersister.persistContext.
     */
    public static final String LOG_STATEMENTS_KEY = "logStatements";
    public static final String DUMPLOCATION_KEY = "dumpLocation";
    public static final String LOG_FILENAME_PREFIX_KEY = "logFileNamePrefix";
    public static final int MIN_MINUTES_DELTA = 0;
    public static final int MAX_MINUTES_DELTA = 59;
    public static final int MIN_HOURS_DELTA = -16;
    public static final int MAX_HOURS_DELTA = 16;
    public static final String BYTES_LIMIT_KEY = "bytesLimit";
    public static final String STATEMENTS_LIMIT_KEY = "statementsLimit";
    public static final String LOGFILTER_CONFIG_KEY = "logFilterConfig";
    public static final int MIN_LOG_ACCUMULATOR_BYTESLIMIT = 100;
    public static final int MIN_LOG_ACCUMULATOR_STATEMENTS = 1;
    /**
     * The value is "logs", although the name ends in KEY.
     */
    public static final String LOG_FILE_DIRECTORY_KEY = "logs";
}
