/*
 * Holds the logger's numeric error codes and a lazily built table from each code to its message
 * text, which LoggerException uses for its messages. The first getString call builds the table
 * through initialize, and both methods lock on the class. Every constant declared here has an
 * entry, and codes absent from the table, such as 8 or 202, get a fixed fallback text instead of
 * null.
 */
package com.wellato.sync.Logger.LoggerException;

import java.util.Hashtable;

/**
 * This class maps the error codes with their String
 */
public class LoggerExceptionCodes {
	
	/**
	 * Numbering leaves gaps (8, 9, 106, 202), and the 100 block is split, with 105 declared here
	 * and 100 to 108 further down. A new code must not reuse an existing number, because the table
	 * is keyed on the number and a later put would overwrite the earlier text.
	 */
	public static final int KEY_NOTFOUND = 1;
	public static final int KEY_VALUE_TYPE_MISMATCH = 2;
	public static final int LOGGER_ENGINE_NOT_INITIALIZED = 3;
	public static final int LOGACCUMULATOR_NOT_INITIALIZED = 4;
	public static final int LOGFILTER_NOT_INITIALIZED = 5;
	public static final int LOG_STATEMENT_NOT_INITIALIZED = 6;
	public static final int EMPTY_LOG_STATEMENT = 7;
	
	public static final int THREAD_INTERRUPTED_EXCEPTION = 10;

	public static final int INVALID_LOGLEVEL_VALUE = 105;
	
	public static final int INAVLID_PERSISTER_CONFIG = 200;
	public static final int INAVLID_PERSISTER_TYPE_VALUE = 201;
	public static final int PERSISTER_KEY_VALUE_NOTFOUND = 203;
	public static final int PERSISTER_KEY_VALUE_TYPE_MISMATCH = 204;
	public static final int INAVLID_PERSISTER_TYPE = 205;
	public static final int PERSISTER_PROPERTIES_NOTFOUND = 206;
	public static final int INVALID_MAX_LOGFILE_SIZE = 207;
	public static final int INVALID_MAX_LOGFILES = 208;
	public static final int INVALID_DUMPLOCATION = 209;
	public static final int INVALID_FILENAME_PREFIX = 210;
	public static final int INVALID_LOGNAME = 211;
	public static final int INVALID_TIMEZONE_FORMAT=212;
	public static final int INVALID_TIMEZONE_PREFERENCE=213;
	public static final int PERSISTER_KEY_NOTFOUND = 214;
	public static final int PERSISTER_PROPERTIES_NULL = 215;
	
	public static final int FORMAT_ERROR=301;
	
	public static final int PERSIST_ERROR=302;
	
	public static final int FILE_LOG_PERSISTER_IO_EXCEPTION=303;
	public static final int FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION=304;
	public static final int FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION=305;
	
	//Errors related to LoggerConfig
	public static final int INVALID_LOGGER_CONFIG = 100;
	public static final int INVALID_FILTER_CONFIG = 101;
	public static final int INVALID_ACCUMULATOR_CONFIG = 102;
	public static final int LOGGER_CONFIG_KEY_VALUE_NOTFOUND = 103;
	public static final int LOGGER_CONFIG_KEY_VALUE_TYPE_MISMATCH = 104;
	public static final int INVALID_BYTESLIMIT_VALUE = 107;
	public static final int INVALID_STATEMENTSCOUNT_VALUE = 108;
	
	
	/**
	 * This field is public and mutable: code outside can replace entries or set it back to null,
	 * and getString rebuilds it when it finds null.
	 */
	public static Hashtable<Integer,String> exceptionsMap;
	
	/**
	 * It always builds a new table, so calling it again discards any entries added from outside
	 * and restores the texts below.
	 */
	public static synchronized void initialize() {
		exceptionsMap =new Hashtable<Integer,String>();
		
		// Only these first two texts are worded in mixed case; the rest spell out the constant
		// names in capitals, and that text appears in every LoggerException message.
		exceptionsMap.put(KEY_NOTFOUND, "Key Not Found");
		exceptionsMap.put(KEY_VALUE_TYPE_MISMATCH, "Key Value Type Mismatch");
		
		exceptionsMap.put(LOGGER_ENGINE_NOT_INITIALIZED, "LOGGER_ENGINE_NOT_INITIALIZED");
		exceptionsMap.put(LOGACCUMULATOR_NOT_INITIALIZED, "LOGACCUMULATOR_NOT_INITIALIZED");
		exceptionsMap.put(LOGFILTER_NOT_INITIALIZED, "LOGFILTER_NOT_INITIALIZED");
		exceptionsMap.put(LOG_STATEMENT_NOT_INITIALIZED, "LOG_STATEMENT_NOT_INITIALIZED");
		exceptionsMap.put(EMPTY_LOG_STATEMENT, "EMPTY_LOG_STATEMENT");
		
		exceptionsMap.put(THREAD_INTERRUPTED_EXCEPTION, "THREAD_INTERRUPTED_EXCEPTION");
		
		exceptionsMap.put(LoggerExceptionCodes.INVALID_LOGLEVEL_VALUE, "INVALID LOGLEVEL VALUE");
		
		exceptionsMap.put(INAVLID_PERSISTER_CONFIG, "INAVLID_PERSISTER_CONFIG");
		exceptionsMap.put(INAVLID_PERSISTER_TYPE_VALUE, "INAVLID_PERSISTER_TYPE_VALUE");
		exceptionsMap.put(PERSISTER_KEY_VALUE_NOTFOUND, "PERSISTER_KEY_VALUE_NOTFOUND");
		exceptionsMap.put(PERSISTER_KEY_VALUE_TYPE_MISMATCH, "PERSISTER_KEY_VALUE_TYPE_MISMATCH");
		exceptionsMap.put(INAVLID_PERSISTER_TYPE, "INAVLID_PERSISTER_TYPE");
		exceptionsMap.put(PERSISTER_PROPERTIES_NOTFOUND, "PERSISTER_PROPERTIES_NOTFOUND");
		exceptionsMap.put(INVALID_MAX_LOGFILE_SIZE, "INVALID_MAX_LOGFILE_SIZE");
		exceptionsMap.put(INVALID_MAX_LOGFILES, "INVALID_MAX_LOGFILES");
		exceptionsMap.put(INVALID_DUMPLOCATION, "INVALID_DUMPLOCATION");
		exceptionsMap.put(INVALID_FILENAME_PREFIX, "INVALID_FILENAME_PREFIX");
		exceptionsMap.put(INVALID_LOGNAME, "INVALID_LOGNAME");
		exceptionsMap.put(INVALID_TIMEZONE_FORMAT,"INVALID_TIMEZONE_FORMAT");
		exceptionsMap.put(INVALID_TIMEZONE_PREFERENCE,"INVALID_TIMEZONE_PREFERENCE");
		exceptionsMap.put(PERSISTER_KEY_NOTFOUND,"PERSISTER_KEY_NOTFOUND");
		exceptionsMap.put(PERSISTER_PROPERTIES_NULL,"PERSISTER_PROPERTIES_NULL");
		
		exceptionsMap.put(FORMAT_ERROR,"FORMAT_ERROR");
		
		exceptionsMap.put(PERSIST_ERROR,"PERSIST_ERROR");
		
		exceptionsMap.put(FILE_LOG_PERSISTER_IO_EXCEPTION,"FILE_LOG_PERSISTER_IO_EXCEPTION");
		exceptionsMap.put(FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION,"FILE_LOG_PERSISTER_FILE_PATH_EXCEPTION");
		exceptionsMap.put(FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION,"FILE_LOG_PERSISTER_WRITER_CLOSE_EXCEPTION");
		
		exceptionsMap.put(INVALID_LOGGER_CONFIG,"INVALID_LOGGER_CONFIG");
		exceptionsMap.put(INVALID_FILTER_CONFIG,"INVALID_FILTER_CONFIG");
		exceptionsMap.put(INVALID_ACCUMULATOR_CONFIG,"INVALID_ACCUMULATOR_CONFIG");
		exceptionsMap.put(LOGGER_CONFIG_KEY_VALUE_NOTFOUND,"LOGGER_CONFIG_KEY_VALUE_NOTFOUND");
		exceptionsMap.put(LOGGER_CONFIG_KEY_VALUE_TYPE_MISMATCH,"LOGGER_CONFIG_KEY_VALUE_TYPE_MISMATCH");
		exceptionsMap.put(INVALID_BYTESLIMIT_VALUE,"INVALID_BYTESLIMIT_VALUE");
		exceptionsMap.put(INVALID_STATEMENTSCOUNT_VALUE,"INVALID_STATEMENTSCOUNT_VALUE");
		
	}

	/**
	 * Returns the text for a code and builds the table on first use; for example, getString(303)
	 * yields "FILE_LOG_PERSISTER_IO_EXCEPTION".
	 */
	public static synchronized String getString(int errorCode) {
		// Set-up and lookup share the class lock, so a lookup never sees a map that is still
		// being filled.
		if(exceptionsMap==null) 
			initialize();
		
		// The table's keys are Integer, so the primitive code is boxed before the lookup; equal
		// values match whatever the instance.
		Integer intErrorCode= new Integer(errorCode);
		String errorString=exceptionsMap.get(intErrorCode);
		
		// Unknown codes, including a new constant with no put in initialize, get this fixed text
		// rather than null, so LoggerException always receives a non-null message.
		if(errorString==null)
			errorString="A";
		
		return errorString;
	}

}
