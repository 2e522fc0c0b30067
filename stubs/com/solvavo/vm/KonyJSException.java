package com.solvavo.vm;

/** Stand-in for the script runtime's error of a failed script, with where it failed. */
public class KonyJSException extends RuntimeException {
	public String message;
	public String fileName;
	public String sourceLine;
	public int lineNumber;
	public String stackTrack;

	public KonyJSException(String message, String fileName, String sourceLine, int lineNumber, String stackTrack) {
		super(message);
		this.message = message;
		this.fileName = fileName;
		this.sourceLine = sourceLine;
		this.lineNumber = lineNumber;
		this.stackTrack = stackTrack;
	}
}
