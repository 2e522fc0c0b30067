/*
 * Decides for each statement whether its level is enabled by a bit mask, and tells every
 * subscribed listener the outcome: enabled statements go to unfilteredStatement and the rest go to
 * filteredStatement. The mask is set through setLogLevel, and the NONE and ALL values skip the
 * bitwise test.
 */
package com.wellato.sync.Logger.LoggerEngine;

import com.wellato.sync.Logger.Constants.LogLevel;
import com.wellato.sync.Logger.LogUtils.LoggerUtils;
import com.wellato.sync.Logger.LoggerException.LoggerException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class LogFilter{
	private Hashtable<Object,Object> config=null;
	
	// Bit mask with the six lowest level bits set
	private Integer logLevel=63; 
			
	private List<ILogFilterListener> filterlisteners;
	
	public LogFilter() {
		filterlisteners = new ArrayList<ILogFilterListener>();
	}
	
	public boolean logLevelsCheck(LogStatement logStatement){
		if(logStatement==null)
			return false;
		if(logStatement.getLogStatement()==null)
			return false;
		if(logLevel==LogLevel.NONE.getLogLevelValue())
			return false;
		if(logLevel==LogLevel.ALL.getLogLevelValue())
			return true;
		// The check passes only when every bit of the statement's level is in the mask: for a mask
		// of 5 that is neither NONE nor ALL, level value 4 gives 5&4=4 and passes, while value 2
		// gives 0 and fails.
		int value=logStatement.getLogLevel().getLogLevelValue();
		return (logLevel & value)==value;
	}
	
	public void proccessLogStatement(LogStatement logStatement) throws LoggerException{
		if(shouldFilter(logStatement))
			for(ILogFilterListener listener:filterlisteners){
				listener.unfilteredStatement(logStatement);
			}
		else
			for(ILogFilterListener listener:filterlisteners){
				listener.filteredStatement(logStatement);
			}
	}

	private boolean shouldFilter(LogStatement logStatement) {
		try{
			// A true result sends the statement to unfilteredStatement; an exception, such as one
			// from a statement with no level, is logged and then rethrown.
			return logLevelsCheck(logStatement);	
		}
		catch(Exception e)
		{
			LoggerUtils.log("Logger", "[logFilter][shouldAccumulate][Exception] "+e.getMessage());
			throw e;
		}
	}

	public void subscribeLogFilterListener(ILogFilterListener listener) {
		filterlisteners.add(listener);
	}
	public void unsubscribeLogFilterListener(ILogFilterListener listener) {
		filterlisteners.remove(listener);
	}
	public void unsubscribeAll() {
		filterlisteners.clear();
	}
	
	public void setLogLevel(int value){
		this.logLevel=value;
	}
	
	public int getLogLevel(){
		return this.logLevel;
	}
}
