package com.wellato.sdkcommons.Exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed network exchange: its code, domain, message, and user info that holds the HTTP status
 * under "httpStatus" when there was a reply.
 */
public class NetworkException extends Exception {
	private final int errorCode;
	private final String domain;
	private final Map<String, Object> userInfo;

	public NetworkException(int errorCode, String domain, String message, Map<String, Object> userInfo, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
		this.domain = domain;
		// A null userInfo becomes an empty map, so getUserInfo() never returns null and callers
		// can look up "httpStatus" without a null check.
		this.userInfo = userInfo != null ? userInfo : new HashMap<String, Object>();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDomain() {
		return domain;
	}

	public Map<String, Object> getUserInfo() {
		return userInfo;
	}
}
