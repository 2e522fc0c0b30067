package com.wellato.sdkcommons.Exceptions;

/**
 * A failed database operation: its code, domain, message and cause.
 */
public class KNYDatabaseException extends Exception {
	private final int errorCode;
	private final String domain;

	/**
	 * The sync library passes code and domain on unchanged when it rewraps this as
	 * OfflineObjectsException.
	 */
	public KNYDatabaseException(int errorCode, String domain, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.domain = domain;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDomain() {
		return domain;
	}
}
