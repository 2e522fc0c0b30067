/*
 * Log record pairing a level and non-empty text with the time the object was built. The text check
 * runs in the constructor, so a null or empty message fails there with
 * LOG_STATEMENT_NOT_INITIALIZED.
 */
package com.wellato.sync.Logger.LoggerEngine;

import com.wellato.sync.Logger.Constants.LogLevel;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.util.Date;

public final class LogStatement {
	private Date date;
	private LogLevel logLevel;
	private String logStatement;
	
	public LogStatement(LogLevel logLevel,String logstatement) throws LoggerException{
		setDate();
		// The level is stored as given with no check; the filter later reads its value directly.
		setLogLevel(logLevel);
		setLogStatement(logstatement);
	}
	
	public Date getDate() {
		return date;
	}
	private void setDate() {
		date=new Date();
	}
	
	public LogLevel getLogLevel() {
		return logLevel;
	}
	
	private void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}
	
	public String getLogStatement() {
		return logStatement;
	}
	private void setLogStatement(String logStatement) throws LoggerException {
		if(logStatement==null || logStatement.isEmpty())
			throw new LoggerException(LoggerExceptionCodes.LOG_STATEMENT_NOT_INITIALIZED, "logStatement cannot be null or empty.");
		this.logStatement = logStatement;
	}
}
