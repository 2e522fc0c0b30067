/*
 * Wires the pipeline: each statement goes to the filter, which forwards enabled ones to the
 * accumulator, which hands full batches to persisters that each run on their own thread.
 * Components exist only after a config is supplied, through the second constructor or
 * setLoggerConfig; until then processLogStatement throws LOGFILTER_NOT_INITIALIZED. shutdown
 * interrupts and waits for each persister thread started here that is still alive.
 */
package com.wellato.sync.Logger.LoggerEngine;

import com.wellato.sync.Logger.LogPersisters.BaseLogPersister;
import com.wellato.sync.Logger.LogUtils.LoggerUtils;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class LoggerEngine {

	private LogFilter logFilter=null;
	private Hashtable<Object,Object> config=null;
	private LogAccumulator logAccumulator=null;
	/**
	 * Every thread started by startPersisterThread is kept here so that shutdown can stop it.
	 */
	private List<Thread> registeredPersistersThreads;
	
	
	public LoggerEngine(){
		registeredPersistersThreads=new ArrayList<Thread>();
	}
	public LoggerEngine(Hashtable<Object,Object> loggerConfig) throws LoggerException {
		this();
		this.config=loggerConfig;
		intializeComponents();
	}

	private void intializeComponents() throws LoggerException {
		// The config needs a Hashtable under "accumulatorConfig"; if it is missing, LogAccumulator
		// throws KEY_NOTFOUND.
		logAccumulator=new LogAccumulator((Hashtable<Object,Object>)config.get("accumulatorConfig"));
		logFilter=new LogFilter();
		logFilter.subscribeLogFilterListener(logAccumulator);
	}

	public Hashtable<Object, Object> getLoggerConfig() {
			return config;
	}
	public void setLoggerConfig(Hashtable<Object, Object> loggerConfig) throws LoggerException {
			this.config=loggerConfig;
			// Each call builds a new accumulator and filter, so persisters added earlier stay
			// subscribed to the replaced accumulator, and the log level returns to the filter's
			// default.
			intializeComponents();	
	}

	public void processLogStatement(LogStatement logStatement) throws LoggerException{
		if(logFilter!=null)
			logFilter.proccessLogStatement(logStatement);
		else throw new LoggerException(LoggerExceptionCodes.LOGFILTER_NOT_INITIALIZED,"[LoggerEngine][processLogStatement]");
	}
	
	public void shutdown() throws LoggerException {
		LoggerUtils.log("Logger","Logger Engine shutdown called");
		for(Thread t:registeredPersistersThreads){
			try {
				if(t.isAlive())
				{
					t.interrupt();
					// Threads are stopped one at a time; join waits for each thread to end after
					// its interrupt.
					t.join();
				}
			} catch (InterruptedException e) {
				LoggerUtils.throwLoggerException(e, LoggerExceptionCodes.THREAD_INTERRUPTED_EXCEPTION, "Failed in Join method");
			}
		}	
	}
	
	public void startPersisterThread(BaseLogPersister persister) {
		Thread persisterThread = new Thread(persister);
		registeredPersistersThreads.add(persisterThread);
		persisterThread.start();
	}
	public void addPersister(Hashtable<Object,Object> persisterConfig) throws LoggerException{
		LoggerUtils.log("Logger","Adding Persister in LoggerEngine");
		checkLogAccumulator("Add Persister Called before Setting LogAccumulator");
		BaseLogPersister persister = PersisterFactory.getPersister(persisterConfig);
		// The persister is subscribed before its thread starts, so it is registered for flushes
		// before its run method begins.
		logAccumulator.subscribeListener(persister);
		startPersisterThread(persister);
	}
	
	public void flush() throws LoggerException {
		checkLogAccumulator("Flush Called before Setting LogAccumulator");
		logAccumulator.flush();
	}
	
	public void setLogLevel(int logLevelValue){
		logFilter.setLogLevel(logLevelValue);
	}
	
	private void checkLogAccumulator(String message) throws LoggerException {
		if(logAccumulator==null) 
			LoggerUtils.throwLoggerException(LoggerExceptionCodes.LOGACCUMULATOR_NOT_INITIALIZED, message);
	}
	
	public int getLogLevel(){
		return logFilter.getLogLevel();
	}
}
