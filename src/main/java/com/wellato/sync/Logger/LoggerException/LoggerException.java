/*
 * Checked exception holding a numeric code whose text comes from LoggerExceptionCodes, plus
 * optional context that appears only in the verbose message.
 */
package com.wellato.sync.Logger.LoggerException;

public class LoggerException extends Exception {

	private static final long serialVersionUID = 2944849129185900906L;
	private int code;
	private String extraContext;
	
	public LoggerException() {
		// With no code given, getMessage yields "[Error Code:-1][null]", since no message text was
		// set.
		code=-1;
		extraContext=null;
	}
	public LoggerException(int ExceptionCode,String additionalContext) {
		super(LoggerExceptionCodes.getString(ExceptionCode));
		this.code=ExceptionCode;
		this.extraContext=additionalContext;
	}
	public LoggerException(int ExceptionCode,Throwable e) {
		super(LoggerExceptionCodes.getString(ExceptionCode),e);
		this.code=ExceptionCode;
		this.extraContext=null;
	}
	
	public LoggerException(int ExceptionCode, String additionalContext, Throwable e) {
		super(LoggerExceptionCodes.getString(ExceptionCode),e);
		this.extraContext = additionalContext;
		this.code=ExceptionCode;
	}
	
	@Override
	public String getMessage() {
		// For example, code 1 gives "[Error Code:1][Key Not Found]".
		return "[Error Code:"+code+"]["+super.getMessage()+"]";
	}
	
	public String getMessage(boolean verboseMessage) {
		if(verboseMessage==true && extraContext!=null)
		return "[Error Code:"+code+"]["+super.getMessage()+"]["+extraContext+"]";
		return getMessage();
	}
	
	public int getCode(){
		return this.code;
	}
	
	/**
	 * Only the code changes; the text inside the message was fixed from the old code at
	 * construction.
	 */
	public void setCode(int code){
		this.code=code;
	}
	
	public String getExtraContext(){
		return this.extraContext;
	}
	
}
