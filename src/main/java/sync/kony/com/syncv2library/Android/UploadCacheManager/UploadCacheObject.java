/*
 * Holds one cached upload request as five strings and turns them into the column-to-value map that
 * the upload cache insert uses. The map's keys match the konysyncUPLOADCACHE column names, and
 * requestCacheId goes into request_id, the column the attempt update matches on.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An upload request kept for retry: the object it is for, its body, id and context.
 */
public class UploadCacheObject {
	private final String objectName;
	private final String objectType;
	private final String requestBody;
	private final String requestCacheId;
	private final String requestContext;

	public UploadCacheObject(String objectName, String objectType, String requestBody, String requestCacheId, String requestContext) {
		this.objectName = objectName;
		this.objectType = objectType;
		this.requestBody = requestBody;
		this.requestCacheId = requestCacheId;
		this.requestContext = requestContext;
	}

	public String getRequestBody() {
		return requestBody;
	}

	public String getRequestCacheId() {
		return requestCacheId;
	}

	public String getRequestContext() {
		return requestContext;
	}

	/** The entry's columns and values. */
	public Map<String, Object> getUploadCacheObjectAsKeyValuePairs() {
		// A LinkedHashMap keeps this column order, which getPreparedStatementForCreate follows for
		// both the column list and the bound values.
		Map<String, Object> pairs = new LinkedHashMap<String, Object>();
		pairs.put("object_name", objectName);
		pairs.put("object_type", objectType);
		pairs.put("request_body", requestBody);
		pairs.put("request_id", requestCacheId);
		pairs.put("request_context", requestContext);
		return pairs;
	}
}
