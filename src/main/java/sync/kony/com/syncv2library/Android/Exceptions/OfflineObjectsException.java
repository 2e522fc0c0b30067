/*
 * Carries a sync failure's numeric code and domain beside the message and cause; the database
 * helpers copy both from KNYDatabaseException. User info starts as an empty map and, unlike the
 * other fields, can be replaced after construction.
 */
package sync.kony.com.syncv2library.Android.Exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * A failed sync operation: its code, domain, message, cause and user info.
 */
public class OfflineObjectsException extends Exception {
	private final int errorCode;
	private final String domain;
	private Map<String, Object> userInfo = new HashMap<String, Object>();

	public OfflineObjectsException(int errorCode, String domain, String message) {
		this(errorCode, domain, message, null);
	}

	public OfflineObjectsException(int errorCode, String domain, String message, Throwable cause) {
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

	public Map<String, Object> getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(Map<String, Object> userInfo) {
		this.userInfo = userInfo;
	}
}
