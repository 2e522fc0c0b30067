package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils.ResponseParser;
import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Endpoints, authorisation and network options of uploads, from the task's options.
 */
public final class CommonUtils {
	public static final String OBJECT_SERVICE_URL = "objectServiceUrl";
	public static final String AUTHORIZATION_HEADER = "X-Kony-Authorization";

	/**
	 * The object service's base URL, from the options, joined with the template's relative path.
	 */
	public static String getEndPointURL(JSONObject template, Map<String, Object> options) throws BinaryDataException {
		// The base URL is cast to String, so it must be stored in the options as text.
		return ResponseParser.extractFileOperationUrl(template.toString(), (String) options.get(OBJECT_SERVICE_URL), "getEndPointURL");
	}

	/**
	 * Adds the options' authorisation token to the headers, when there is one.
	 */
	public static HashMap<String, String> injectKonyAuthorization(HashMap<String, String> headers, Map<String, Object> options) {
		// Null options or a missing token leave the headers unchanged; the same map is returned
		// either way.
		if (options != null && options.get(AUTHORIZATION_HEADER) != null) {
			// Any token value is sent as its toString.
			headers.put(AUTHORIZATION_HEADER, options.get(AUTHORIZATION_HEADER).toString());
		}
		return headers;
	}

	/**
	 * The network options among the input context's "options", or none.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getNetworkOptions(Map<String, Object> inputContext) {
		Object options = inputContext.get("options");
		// A missing or non-map value gives a new empty map, never null; a present map is the input
		// context's own, so changes to it reach the context.
		return options instanceof Map ? (Map<String, Object>) options : new HashMap<String, Object>();
	}
}
