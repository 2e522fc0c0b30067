/*
 * LoggerException that adds a shouldExit flag, false unless a constructor is given one, for
 * whoever catches it to read.
 */
package com.wellato.sync.Logger.LoggerException;

public class LogPersistException extends LoggerException {
	private static final long serialVersionUID = -451697034964118034L;
	private boolean shouldExit;
	
	public LogPersistException() {
		super();
		shouldExit = false;
	}
	
	public LogPersistException(int code, String extraContext, Throwable cause,boolean shouldExit) {
		super(code, extraContext, cause);
		this.shouldExit = shouldExit;
	}
	
	public LogPersistException(LoggerException cause,boolean shouldExit) {
		// The wrapped exception's own cause becomes this one's cause, so the wrapped exception
		// itself is left out of the cause chain.
		super(cause.getCode(), cause.getExtraContext(),cause.getCause());
		this.shouldExit = shouldExit;
	}

	public boolean shouldExit() {
		return shouldExit;
	}
}
