/*
 * Buffers statements that pass the level filter until a byte or count limit from its config is
 * reached, then hands the whole batch to every subscribed listener and starts a new list.
 * accumulate and flush are both synchronized on the instance, so adding to a batch and handing it
 * off never interleave. The limits are read from the config table on each check rather than
 * cached, so changing the table affects the very next check.
 */
package com.wellato.sync.Logger.LoggerEngine;

import com.wellato.sync.Logger.LogPersisters.ILogAccumulatorListener;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

final class LogAccumulator implements ILogFilterListener {
	/**
	 * Must hold Integer values under "bytesLimit" and "statementsLimit"; a missing key makes the
	 * int cast in the getters throw NullPointerException.
	 */
	private Hashtable<Object,Object> accumulatorConfig;
	private List<LogStatement> logStatements;
	/**
	 * Read-only view over logStatements; it is rebuilt whenever the list is replaced, so it always
	 * shows the current batch.
	 */
	private List<LogStatement> immutableLogStatements;

	private int numberOfStatements;
	private int sizeOfAllStatements;
	
	private List<ILogAccumulatorListener> listeners;
	
	public LogAccumulator(Hashtable<Object,Object> LogAccumulatorConfig) throws LoggerException {
		if(LogAccumulatorConfig==null)
			throw new LoggerException(LoggerExceptionCodes.KEY_NOTFOUND,"AccumulatorConfig");
		accumulatorConfig=LogAccumulatorConfig;
		logStatements=new ArrayList<LogStatement>();
		immutableLogStatements = Collections.unmodifiableList(logStatements);
		numberOfStatements=0;
		sizeOfAllStatements=0;
		listeners=new ArrayList<ILogAccumulatorListener>();
	}
	
	public synchronized void flush(){
		// An empty batch returns early, so listeners are never called with an empty list.
		if(logStatements.size()==0)
			return;
		Hashtable<Object,Object> params=new Hashtable<Object,Object>();
		// Listeners receive the live list itself under "logStatements"; it stays theirs, because
		// the reset below swaps in a new list instead of clearing this one.
		params.put("logStatements", logStatements);
		for(ILogAccumulatorListener listener:listeners){
			listener.flushEventReceived(params);
		}
		// Start a fresh statement list once the listeners have been handed the current one.
		resetAccumulatedState();
	}
	
	public synchronized void accumulate(LogStatement logStatement) throws LoggerException {
		logStatements.add(logStatement);
		numberOfStatements++;
		// Size counts characters, not encoded bytes: a 10-character statement adds 10 toward
		// bytesLimit.
		sizeOfAllStatements+=logStatement.getLogStatement().length();
		// Limits are inclusive: with statementsLimit 3 and the byte limit not yet hit, the third
		// statement triggers the flush.
		if(isLimitReached())
			flush();
	}
	
	/**
	 * Not synchronized itself; within this class it runs only from flush, which already holds the
	 * lock.
	 */
	public void resetAccumulatedState(){
		logStatements=new ArrayList<LogStatement>();
		immutableLogStatements = Collections.unmodifiableList(logStatements);
		numberOfStatements=0;
		sizeOfAllStatements=0;
	}
	
	public int getBytesLimit() throws LoggerException{
		return (int) accumulatorConfig.get("bytesLimit");
	}
	
	public int getStatementsLimit() throws LoggerException{
		return (int) accumulatorConfig.get("statementsLimit");
	}
	
	public boolean isBytesLimitReached() throws LoggerException{
		return sizeOfAllStatements >= getBytesLimit();
	}
	
	public boolean isStatementsCountLimitReached() throws LoggerException{
		return numberOfStatements >= getStatementsLimit(); 
	}
	
	public boolean isLimitReached() throws LoggerException{
		return isBytesLimitReached() || isStatementsCountLimitReached();
	}
	
	public List<ILogAccumulatorListener> getRegisteredPersisters() {
		return this.listeners;
	}
	
	@Override
	public void unfilteredStatement(LogStatement logStatement) throws LoggerException {
		accumulate(logStatement);
	}

	@Override
	public void filteredStatement(LogStatement logStatement) throws LoggerException {
	}
	
	public void subscribeListener(ILogAccumulatorListener listener) {
		listeners.add(listener);
	}
	public void unsubscribeListener(ILogAccumulatorListener listener) {
		listeners.remove(listener);
	}
	
	public void unsubscribeAll() throws LoggerException {
		listeners.clear();
	}
	
	/**
	 * Returns unmodifiable list of LogStatements which has to be flushed in current iteration.
	 */
	public List<LogStatement> getLogStatements() {
		return immutableLogStatements;
	}
}
