package com.wellato.binarydatamanager.exception;

/**
 * A failed binary data operation: its code, message, cause and the task it failed in.
 */
public class BinaryDataException extends Exception {
	private final int code;
	private final String taskName;

	/**
	 * Without a cause, so getCause returns null.
	 */
	public BinaryDataException(int code, String message, String taskName) {
		this(code, message, null, taskName);
	}

	public BinaryDataException(int code, String message, Throwable cause, String taskName) {
		super(message, cause);
		this.code = code;
		this.taskName = taskName;
	}

	public int getCode() {
		return code;
	}
}
