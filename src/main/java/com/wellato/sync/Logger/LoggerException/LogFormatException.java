/*
 * LoggerException that carries a shouldExit flag, false by default, for the catcher to read.
 */
package com.wellato.sync.Logger.LoggerException;

public class LogFormatException extends LoggerException {
	private static final long serialVersionUID = 517367193834787504L;
	private boolean shouldExit;
	
	public LogFormatException() {
		super();
		shouldExit = false;
	}
	
	public LogFormatException(int code, String extraContext, Throwable cause,boolean shouldExit) {
		super(code, extraContext, cause);
		this.shouldExit=shouldExit;
	}
	
	public LogFormatException(LoggerException cause,boolean shouldExit) {
		// Copies the code, context and cause from the given exception; the message text is looked
		// up again from the code.
		super(cause.getCode(), cause.getExtraContext(),cause.getCause());
		this.shouldExit=shouldExit;
	}

	public boolean shouldExit(){
		return shouldExit;
	}
	
	
}
