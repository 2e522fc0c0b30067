package com.wellato.binarydatamanager.BinaryFileAdapterWithMetadata.utils;

import com.google.gson.Gson;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This Class exposes methods useful to parse the arguments returned on successful API invocation
 *
 */
public class ResponseParser {

	/**
	 *
	 * @param aMap
	 * @return true if the MAP has an OpStatus and it's value is 0
	 */
	public static boolean isValidOpStatus(Map<String, Object> aMap) {
		boolean anReturn = false;
		if (aMap != null && aMap.containsKey("opstatus")) {
			try {
				// The value is parsed as a double first so that a Gson-decoded number such as 0.0
				// or a string "0" both count as success; any value that fails to parse leaves the
				// result false.
				int aValue = (int) Double.parseDouble(aMap.get("opstatus").toString());
				if (aValue == 0) {
					anReturn = true;
				}
			} catch (Exception aEx) {
			}
		}

		return anReturn;
	}

	/**
	 *
	 * @param aTemplate - Template as returned by BE for redirection
	 * @return modified URL which can be used to perform the file operations
	 */
	public static String extractFileOperationUrl(String aTemplate, String anObjSvcUrl, String aTaskName) throws BinaryDataException {
	
		if (aTemplate == null || aTemplate.length()==0) {
			throw new BinaryDataException(10003, "Template Parsing error", aTaskName);
		}
		
		Gson aGson = new Gson();
		HashMap<String, Object> aParsedTemplate = !(aGson instanceof Gson) ? aGson.fromJson(aTemplate, HashMap.class) : GsonInstrumentation.fromJson(aGson, aTemplate, HashMap.class);
		// Throws NullPointerException if the template JSON has no "relativepath" key.
		String aRelativePath = aParsedTemplate.get("relativepath").toString();
		String anObjServiceUrl = extractBaseServiceUrl(anObjSvcUrl);
		if (anObjServiceUrl == null){
			throw new BinaryDataException(6018, "URL is not in proper format", aTaskName);
		}
		return anObjServiceUrl + aRelativePath;
	}

	/**
	 *
	 * @param anObjSvcUrl
	 * @param aTemplate
	 * @return Polling url
	 */
	public static String extractPollingUrl(String anObjSvcUrl, String aTemplate) {
	
		String anObjSvcBaseUrl = extractBaseServiceUrl(anObjSvcUrl);
		// Keeps only the part of the template before the first "?"; a template without "?" makes
		// indexOf return -1 and substring throw. A null base URL is concatenated as the text
		// "null".
		return anObjSvcBaseUrl + aTemplate.substring(0, aTemplate.indexOf("?"));
	}

	/**
	 *
	 * @param anObjSvcUrl
	 * @return Base url of the service
	 */
	private static String extractBaseServiceUrl(String anObjSvcUrl) {
	
		if (anObjSvcUrl != null) {
			int anIndex = anObjSvcUrl.indexOf("services");
			if (anIndex >= 0) {
				return anObjSvcUrl.substring(0, anIndex) + "services";
			}
		}
		return null;
	}

	/**
	 *
	 * @param aKNYHttpResponse
	 * @return true if HTTP status code == 200
	 */
	public static boolean isHttpSuccess(KNYHttpResponse aKNYHttpResponse) {
		// Only 200 counts as success here; 201 and other 2xx codes return false.
		return aKNYHttpResponse.getStatusCode() == HttpURLConnection.HTTP_OK;
	}
	
}
