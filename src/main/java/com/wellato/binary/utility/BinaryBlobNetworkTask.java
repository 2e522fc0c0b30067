/*
 * Runs one blob job as a framework task. execute reads the job, body, headers, options and query
 * map from the input context, then sends a form-URL-encoded POST to the job's URL with this object
 * as the callback. The network layer answers through onNetworkResponseReceived, which sends the
 * response to onSuccess or onFailure. Both paths build a Hashtable with the blob id, the status
 * code as a string and the request state, and pass it in a one-element array to the universal
 * success or error callback. For download jobs, the success path also pulls base64 data out of the
 * response JSON, saves it as a file and adds the file path to the result.
 */
package com.wellato.binary.utility;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.TaskFramework.Core.Task;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.solvavo.vm.Function;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinaryBlobNetworkTask extends Task implements INetworkCallback{
	/**
	 * These start as empty maps, so a missing context entry still leaves a usable empty map. When
	 * the entry is present, the context's own map object replaces the default.
	 */
	private HashMap<String,Object> options = new HashMap<String,Object>(); 
	private HashMap<String, String> headerMap = new HashMap<String, String>();
	private HashMap<String, String> bodyParams = new HashMap<String, String>();
	private HashMap<String, String> queryParams = new HashMap<String, String>();
	/**
	 * Set only by unpackInputContext. Every later step reads the URL, blob id, request state,
	 * download flag and image column name from it.
	 */
	Job job ;

	/**
	 * Must run before the POST, because execute passes these fields straight to the network call.
	 * A missing entry is only logged, which leaves the empty default in place, or a null job.
	 */
	private void unpackInputContext(){
		if(inputContext.get(OnDemandUtilityConstants.JOB)!=null){
			job=(Job)inputContext.get(OnDemandUtilityConstants.JOB);
		}else{
			BinaryLogger.logWarning("Job not found.");
		}

		if(inputContext.get(OnDemandUtilityConstants.NETWORK_OPTIONS)!=null){
			options = (HashMap<String, Object>)inputContext.get(OnDemandUtilityConstants.NETWORK_OPTIONS);
		}else{
			BinaryLogger.logWarning("Network options not found.");
		}

		// BinaryBlobStoreNetworkUtility.post puts no query params in the context, so on that path
		// this warning is logged and an empty query map is sent.
		if(inputContext.get(OnDemandUtilityConstants.NETWORK_QUERY_PARAMS)!=null){
			queryParams = (HashMap<String, String>)inputContext.get(OnDemandUtilityConstants.NETWORK_QUERY_PARAMS);
		}else{
			BinaryLogger.logWarning("Query params not found.");
		}

		if(inputContext.get(OnDemandUtilityConstants.NETWORK_BODY)!=null){
			bodyParams = (HashMap<String,String>)inputContext.get(OnDemandUtilityConstants.NETWORK_BODY);
		}else{
			BinaryLogger.logWarning("Body not found.");
		}

		if(inputContext.get(OnDemandUtilityConstants.NETWORK_HEADERS)!=null){
			headerMap = (HashMap<String,String>)inputContext.get(OnDemandUtilityConstants.NETWORK_HEADERS);
		}else{
			BinaryLogger.logWarning("Headers not found.");
		}	


	}





	@Override
	public void execute() {
		unpackInputContext();

		// The answer comes back through onNetworkResponseReceived on this object. options carries
		// whatever the utility placed there, such as the timeout and the app context.
		KNYNetworkUtility.POST(job.getUrl(), queryParams, headerMap, KNYRequestContentType.KNYRequestContentTypeFormURLEncoded, bodyParams, this, options);

	}

	@Override
	public void onNetworkResponseReceived(HashMap responseMap, NetworkException networkException) {
		// Success depends only on whether a network exception is present. The status code is not
		// checked here, although onSuccess still checks the error flag in the body.
		if(networkException==null){
			setState(TaskState.Ended);
			onSuccess(responseMap);	
		}
		else{
			// raiseError reports the failure to the task framework before the user's error
			// callback runs.
			raiseError(networkException);
			onFailure(responseMap, networkException);
		}
	}



	/**
	 * Function which will process success the network response and
	 * pass the result to next job handler
	 */
	@SuppressWarnings("unchecked")
	private void onSuccess(HashMap<String, Object>  responseMap){

		// A one-element array used as the argument list for Function.execute. It stays null until
		// a result is handed to a callback, and the generic catch relies on that.
		Object[] response=new Object[1];
		KNYHttpResponse httpResponse = (KNYHttpResponse)responseMap.get(OnDemandUtilityConstants.HTTP_RESPONSE);

		// The body is decoded with the platform default charset; a null body is read as empty, which
		// isErrorResponse reports as an error.
		String strResponse=httpResponse.getBody() == null ? "" : new String(httpResponse.getBody());
		// Hashtable rejects null values, so every value put here must be non-null. Otherwise put
		// throws and control jumps to the catch blocks below.
		Hashtable<Object, Object> result=new Hashtable<Object, Object>(); 


		result.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
		// The status code is stored as a string, for example 200 becomes "200". This matches
		// onFailure and the "0" the utility uses for errors raised before sending.
		result.put(OnDemandUtilityConstants.STATUS_CODE, String.valueOf(httpResponse.getStatusCode()));
		result.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());


		String responseStr = new String(strResponse);
		try
		{
			//checking error in response
			if(isErrorResponse(responseStr))
			{
				// d->error=true
				result.put(OnDemandUtilityConstants.ERROR_RESPONSE, new String(strResponse));
				response[0]=result;

				// If no error callback is registered, the error is only logged and then dropped.
				Function userErrorHandler=RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
				if(userErrorHandler==null){
					BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
					return;
				}
				BinaryLogger.logError("Universal error callback is invoking with results:"+result.toString());
				userErrorHandler.execute(response);
				return;
			}
			else
			{
				// Only download jobs have data to extract. Other jobs succeed with just the id,
				// status and request state.
				if(job.getIsDownload()){

					String parsedBase64 = parseResponse(new String(strResponse));
					if(parsedBase64==null)
					{
						// returning error callback
						BinaryLogger.logDebug("Base64 parsing exception for jobid:"+job.getBlobid());
						result.put(OnDemandUtilityConstants.ERROR_RESPONSE, new String(strResponse));
						response[0]=result;

						Function userErrorHandler=RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
						if(userErrorHandler==null){
							BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
							return;
						}
						BinaryLogger.logError("Universal error callback is invoking with results:"+result.toString());
						userErrorHandler.execute(response);
						return;
					}
					//saving base64 to file and returning it to user	            	 
					String filepath = BlobStoreUtil.saveBase64File(job.getBlobid()+"_temp", parsedBase64);	        	  
					// The name passed to saveBase64File is the blob id with "_temp" appended, for
					// example "42_temp". A failure while saving reaches the generic catch, which
					// then calls the error callback.
					result.put(OnDemandUtilityConstants.FILE_PATH, filepath);
					BinaryLogger.logDebug("File path returned is for blob id:"+job.getBlobid()+" is:"+filepath);
				}
				//Returning success response to user
				response[0]=result;
				// The success callback receives the same result table, with FILE_PATH added only
				// for downloads.
				Function userCallBackHandler = RegisteredCallbackUtility.getUniversalSucessCallbackHandler();
				if(userCallBackHandler==null){
					BinaryLogger.logDebug("Universal success callback is not registered for getNextjob handler");
					return;
				}
				BinaryLogger.logDebug("Universal success callback is invoking with results:"+result.toString());

				userCallBackHandler.execute(response);
			}


		}
		catch (JSONException e) {
			// A JSONException is only logged. No callback is made for it.
			BinaryLogger.logDebug("Jsonparser exception for job id :"+job.getBlobid()+" is "+e.toString());
		}
		catch (Exception e) {
			BinaryLogger.logError("Error while calling universal callback handler for job id :"+job.getBlobid()+" is "+e.toString());
			// A failure before any callback was called, such as saving the downloaded file, goes to
			// the error callback.
			if(response[0]==null){
				result.put(OnDemandUtilityConstants.ERROR_RESPONSE, e.toString());
				response[0]=result;
				Function userErrorHandler=RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
				try {
					if(userErrorHandler!=null){
						userErrorHandler.execute(response);
					}
				} catch (Exception callbackError) {
					BinaryLogger.logError("Error while calling universal error callback for job id :"+job.getBlobid()+" is "+callbackError.toString());
				}
			}
		}

	}


	/**
	 * Function which will process failure the network response and
	 * pass the result to user handler
	 */
	@SuppressWarnings("unchecked")
	private void onFailure(HashMap<String, Object>  responseMap,NetworkException networkException){
		// Uses the same result layout as onSuccess, so both callbacks receive the same keys, and
		// ERROR_RESPONSE is always present here.
		Object[] errResponse = new Object[1];
		Hashtable<Object, Object> result=new Hashtable<Object, Object>();
		// HTTP_RESPONSE must be present in the failure map as well, because its status code is
		// read and logged without a check.
		KNYHttpResponse httpResponse = (KNYHttpResponse)responseMap.get(OnDemandUtilityConstants.HTTP_RESPONSE);
		BinaryLogger.logDebug("Failure response received for blob id:"+job.getBlobid()+" for url:"+job.getUrl()+
				" with status code :"+httpResponse.getStatusCode());
		try
		{
			result.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
			result.put(OnDemandUtilityConstants.STATUS_CODE, String.valueOf(httpResponse.getStatusCode()));
			result.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
			// A null body is stored as an empty error string instead of being left out, because
			// the Hashtable cannot hold null.
			if(httpResponse.getBody() == null)
			{
				BinaryLogger.logInfo("Response received as null");
				result.put(OnDemandUtilityConstants.ERROR_RESPONSE, "");
			}
			else
			{
				byte[] errorInBytes = httpResponse.getBody();
				// Decoded with the platform default charset, the same as in onSuccess.
				String errorInString = new String (errorInBytes);
				result.put (OnDemandUtilityConstants.ERROR_RESPONSE, errorInString);	
			}
			errResponse[0]=result;
			Function userErrorHandler=RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
			if(userErrorHandler==null){
				BinaryLogger.logError("Universal Error callback is not defined for getNextjob handler");
				return;
			}
			userErrorHandler.execute(errResponse);
		}
		catch (JSONException e1) {
			BinaryLogger.logError("Json parser exception "+e1.toString());
			return;
		}
		catch (Exception e) {
			BinaryLogger.logError("Error while calling nextjob callback handler"+e.toString());
		}
		return;
	}



	/******************************************************
	 * Function which will check error in response
	 */
	private boolean isErrorResponse(String responseStr)
	{
		JSONObject result = null ;
		JSONObject dParam = null ;
		// Starts as true. A body that is not JSON, or that lacks the d object or its error flag,
		// makes the getters throw, so the method returns true and the response counts as an error.
		boolean errorTag = true;
		try 
		{
			result = new JSONObject (responseStr);
			//getting d attribute
			dParam = result.getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);

			if (dParam == null){
				BinaryLogger.logWarning(" d param is not present in response, so returning null" +  
						(!(result instanceof JSONObject)?result.toString():JSONObjectInstrumentation.toString(result)));
				return false;
			}
			errorTag = dParam.getBoolean(OnDemandUtilityConstants.SERVER_ERROR);	
		}catch (JSONException e) {
			BinaryLogger.logError("Error while parsing to fetch the error tag"+e.toString());
			e.printStackTrace();
		} 
		return errorTag;
	}
	/*********************************************************
	 * Function which will take responste string as input and 
	 * parse to get image data
	 */

	private String parseResponse(String mResponseString)
	{
		JSONObject result = null ;
		JSONObject dParam = null;
		try 
		{
			result = new JSONObject (mResponseString);

			//getting d attribute
			dParam = result.getJSONObject(OnDemandUtilityConstants.SERVER_RESPONSE_D);

			if (dParam == null){
				BinaryLogger.logWarning(" d param is not present in response, so returning null" +  
						(!(result instanceof JSONObject)?result.toString():JSONObjectInstrumentation.toString(result)));
				return null;
			}
			// parseBase64 returns null when a field is missing, and onSuccess treats null as an
			// error.
			return parseBase64(dParam);


		} catch (JSONException e) {
			BinaryLogger.logError("Exception while parsing success response for job id :"+job.getBlobid() + 
					" with exception as"+e.toString());
			e.printStackTrace();
		}catch (Exception e) {
			BinaryLogger.logError("Exception while parsing success response for job id :"+job.getBlobid() + 
					" with exception as"+e.toString());
			e.printStackTrace();
		}

		// Any parse failure ends here with null, which tells onSuccess to call the error callback.
		return null;
	}

	private String parseBase64(JSONObject dParam)
	{
		JSONArray resultsAr = null ;

		JSONObject requiredResultObject = null;
		String parsedBase64 = null;

		try {
			resultsAr = dParam.getJSONArray(OnDemandUtilityConstants.SERVER_RESPONSE_RESULTS);
			if (resultsAr == null || resultsAr.length() == 0)
			{
				BinaryLogger.logWarning("results attrribute is not present or resulsts size is zero in d response, so returning null" +  
						(!(dParam instanceof JSONObject)?dParam.toString():JSONObjectInstrumentation.toString(dParam)));
				return null;
			}
			// Only the first result is read. Any further results are ignored.
			requiredResultObject = resultsAr.getJSONObject(0);
			// The base64 text is looked up under the job's image column name. If the key is
			// absent, getString throws, the catch takes over, and the method returns null.
			parsedBase64 = requiredResultObject.getString(job.getImageColumnName());
			if(parsedBase64==null){
				BinaryLogger.logDebug("Column id :"+job.getImageColumnName()+" attribute is not present is response"
						+(!(requiredResultObject instanceof JSONObject)?requiredResultObject.toString():JSONObjectInstrumentation.toString(requiredResultObject)));
				return null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return parsedBase64;
	}
}
