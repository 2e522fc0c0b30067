/*
 * Map keys shared by blob jobs, their network requests, the server's replies and the results
 * handed to callbacks, so writers and readers agree on spelling.
 */
package com.wellato.binary.utility;

/**
 * Keys of blob jobs, their requests, replies and callback results.
 */
public final class OnDemandUtilityConstants {
	public static final String JOB = "job";
	public static final String NETWORK_BODY = "networkBody";
	public static final String NETWORK_OPTIONS = "networkOptions";
	public static final String NETWORK_HEADERS = "networkHeaders";
	public static final String NETWORK_QUERY_PARAMS = "networkQueryParams";
	public static final String HTTP_RESPONSE = "httpResponse";
	public static final String JOB_BLOBID = "blobid";
	public static final String REQUEST_STATE = "requeststate";
	public static final String STATUS_CODE = "statuscode";
	public static final String FILE_PATH = "filepath";
	public static final String ERROR_MESSAGE = "errmsg";
	public static final String ERROR_RESPONSE = "errorresponse";
	/**
	 * CLIENT_REQUEST_D and SERVER_RESPONSE_D are both "d": one wraps the request body, the other
	 * the server's reply.
	 */
	public static final String CLIENT_REQUEST_D = "d";
	public static final String SYNC_OBJECTS = "syncobjects";
	public static final String SERVER_RESPONSE_D = "d";
	/**
	 * Marks an error in a server reply.
	 */
	public static final String SERVER_ERROR = "error";
	public static final String SERVER_RESPONSE_RESULTS = "results";
}
