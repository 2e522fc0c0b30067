/*
 * Uploads a file's bytes to a backend as a multipart POST, following a redirection template that
 * says where and how to send them. execute reads callbacks, parameters, bytes and the template
 * from the input context, then calls parseTemplate and uploadToBackend in that order.
 * parseTemplate sets the url, headers and "requestBody" entry that uploadToBackend then reads, so
 * the second call depends on the first. The network callback ends the task on HTTP 200 or 201;
 * every failure path goes through invokeFailureCallbackAndRaiseError, which notifies the listener
 * and then raises the error.
 */
package com.wellato.binarydatamanager.uploadHandlers;

import android.util.Log;

import com.wellato.TaskFramework.Constants.TaskState;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryUploadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.TemplateUtil;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MultipartUploadHandlerTask extends AbstractBackendUploadHandlerTask {

    /**
     * Target of the POST; set only in parseTemplate when the template reports status 309, so it is
     * null until then.
     */
    private String url;
    /**
     * Starts empty; may be replaced by the map returned from the authorization injection, and then
     * template headers are added, overwriting any entry with the same name.
     */
    private HashMap<String, String> headers;
    /**
     * Holds a copy of the caller's "uploadParams", later merged with the template input and given
     * a "requestBody" JSON string that uploadToBackend parses back into parts.
     */
    private HashMap<String, Object> uploadParameters;
    private String uploadFileName;
    private byte[] rawBytes;
    /**
     * JSON text of the template whose opstatus, httpStatusCode, endpoint, headers and requestBody
     * drive the upload.
     */
    private String redirectionTemplate;
    private IBinaryUploadCallbacks binaryUploadCallbacks;

     public MultipartUploadHandlerTask(String aName) {
        super(aName);
        this.headers = new HashMap<String, String>();
        this.uploadParameters = new HashMap<String, Object>();
    }

    @SuppressWarnings("unchecked")
	private void unpackInputContext() throws IOException {
        this.binaryUploadCallbacks = (IBinaryUploadCallbacks) this.inputContext.get("BinaryUploadCallbacks");
        Map<String, Object> aUploadParams = (Map<String, Object>) this.inputContext.get("uploadParams");
        this.uploadParameters = new HashMap<String, Object>(aUploadParams);
        this.uploadFileName = (String) this.inputContext.get("fileName");
        // Bytes passed directly in the context take precedence; the file at "FilePath" is read
        // only when no "rawBytes" entry exists.
        if (this.inputContext.containsKey("rawBytes")) {
            this.rawBytes = (byte[]) this.inputContext.get("rawBytes");
        } else {
            String anObjFilePath = (String) this.inputContext.get("FilePath");
			File aFile = new File(anObjFilePath);
            FileInputStream aStream = new FileInputStream(aFile);
            // The buffer is sized from the file length cast to int, then filled by one read call.
            this.rawBytes = new byte[(int) aFile.length()];
            aStream.read(this.rawBytes);
            aStream.close();
        }
        this.redirectionTemplate = (String) this.inputContext.get("redirectionTemplate");

     }

    @SuppressWarnings("unchecked")
	@Override
    public void parseTemplate(String aTemplate, HashMap<String, Object> theInput) throws BinaryDataException {

        uploadParameters.putAll(theInput);
        int anOpstatus = this.getOpstatusFromResponseBody(aTemplate);
        // An unreadable or missing opstatus comes back as Integer.MIN_VALUE, so it also fails here
        // and that value becomes the error code.
        if (anOpstatus != 0) {
            throw new BinaryDataException(anOpstatus, "Upload error", getName());
        }
        try {
            // Fills the template's placeholders from theInput; the filled JSON text is returned
            // under the "processedTemplate" key.
            HashMap<String, Object> aParsedTemplate = TemplateUtil.populateJSONTemplate(aTemplate, theInput);
            String aParsedTemplateString = aParsedTemplate.get("processedTemplate").toString();
            JSONObject aParsedTemplateJSON = new JSONObject(aParsedTemplateString);

            // A missing code defaults to Integer.MIN_VALUE, which fails the 309 test and yields
            // error 6008 with that number in the message.
            int anHttpStatusCode = aParsedTemplateJSON.optInt("httpStatusCode", Integer.MIN_VALUE);
            if (anHttpStatusCode == 309) {
                BinaryLogger.logInfo("Updating the url");
                // An explicit endpointUrl is used as is; only the computed-URL path also adds the
                // authorization header from the options.
                if (aParsedTemplateJSON.has("endpointUrl")) {
                    this.url = aParsedTemplateJSON.getString("endpointUrl");
                } else {
                    HashMap<String, Object> anOptions = (HashMap<String, Object>) this.getInputContext().get("options");
                    //Determine the endpoint URL based on the attributes in options
                    this.url = CommonUtils.getEndPointURL(aParsedTemplateJSON, anOptions);
                    //apply the auth token
                    this.headers = CommonUtils.injectKonyAuthorization(this.headers, anOptions);
                }

                BinaryLogger.logInfo("Updating the headers");
                JSONObject theHeadersJSON = aParsedTemplateJSON.optJSONObject("headers");
                if (theHeadersJSON != null) {
                    Iterator<?> keys = theHeadersJSON.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        String aValue = theHeadersJSON.getString(key);
                        this.headers.put(key, aValue);
                    }
                }

                // getJSONObject throws when requestBody is absent or not an object, which surfaces
                // as error 6009.
                JSONObject anObjResponse = aParsedTemplateJSON.getJSONObject("requestBody");
                String aRequestParam = !(anObjResponse instanceof JSONObject) ? anObjResponse.toString() : JSONObjectInstrumentation.toString(anObjResponse);
                // Stored as a string so uploadToBackend can parse it again to build the parts.
                uploadParameters.put("requestBody", aRequestParam);
            } else {
                throw new BinaryDataException(6008, "Unable to upload - Unexpected HTTP response code during upload : " + anHttpStatusCode, getName());
            }
        }catch (JSONException anObjEx){
            throw new BinaryDataException(6009, "Unable to upload file - JSONException encountered while parsing template", anObjEx, getName());
        }
    }

    /**
     * Returns Integer.MIN_VALUE when the text is not JSON or has no integer opstatus, because
     * every exception is swallowed.
     */
    private int getOpstatusFromResponseBody(String theResponse) {
        BinaryLogger.logInfo("Attempting to extract opstatus");
        int anOpstatus = Integer.MIN_VALUE;

       try {
            JSONObject jsonObj = new JSONObject(theResponse);
            anOpstatus = jsonObj.getInt("opstatus");
        } catch (Exception e) {
            //Do nothing
        }
	   return anOpstatus;
    }

    /**
     * Builds a JSON form-data part as three single-entry maps in the order disposition header,
     * content, content type.
     */
    private List<LinkedHashMap<String, Object>> getDataPart(String value, String paramName) {
        LinkedHashMap<String, Object> dataPartHeaders = new LinkedHashMap<String, Object>(1);
        dataPartHeaders.put("Content-Disposition", String.format("form-data; name=\"%s\"", paramName));

        LinkedHashMap<String, Object> dataPartContent = new LinkedHashMap<String, Object>(1);
        dataPartContent.put("partContent", value);

        LinkedHashMap<String, Object> dataPartContentType = new LinkedHashMap<String, Object>(1);
        dataPartContentType.put("Content-Type", "application/json");

        List<LinkedHashMap<String, Object>> dataPart = new ArrayList<LinkedHashMap<String, Object>>();
        dataPart.add(dataPartHeaders);
        dataPart.add(dataPartContent);
        dataPart.add(dataPartContentType);

        return dataPart;
    }

    /**
     * Builds the file part named by key, with the file name in the disposition and octet-stream
     * content type; its maps run header, content type, content.
     */
    private List<LinkedHashMap<String, Object>> getBinaryPart(String aFile, byte[] byteArr, String key) {
        LinkedHashMap<String, Object> binPartHeaders = new LinkedHashMap<String, Object>(1);
        binPartHeaders.put("Content-Disposition", String.format("form-data; name=\"%s\"; filename=\"%s\"", key, aFile));

        LinkedHashMap<String, Object> binPartContentType = new LinkedHashMap<String, Object>(1);
        binPartContentType.put("Content-Type", "application/octet-stream");

		LinkedHashMap<String, Object> binPartContent = new LinkedHashMap<String, Object>(1);
        binPartContent.put("partContent", byteArr);

        List<LinkedHashMap<String, Object>> binaryPart = new ArrayList<LinkedHashMap<String, Object>>();
        binaryPart.add(binPartHeaders);
        binaryPart.add(binPartContentType);
        binaryPart.add(binPartContent);

        return binaryPart;
    }

    @Override
    public void uploadToBackend(String aFileName, byte[] byteArr) throws BinaryDataException {

        try {
            BinaryLogger.logInfo("Performing upload to actual backend");

            final Map<String, Object> multipartPostParams = new HashMap<String, Object>();
            List<Object> multipartParts = new ArrayList<Object>();

            String requestObject = String.valueOf(uploadParameters.get("requestBody"));
            JSONObject jsonObject = new JSONObject(requestObject);

            List<LinkedHashMap<String, Object>> multipartMap = new ArrayList<LinkedHashMap<String, Object>>();
            Iterator<?> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Only an exact "${fileContent}" string becomes the binary part and only object
                // values become JSON parts; numbers, arrays and other strings are skipped.
                // Example: {"file":"${fileContent}","meta":{"a":1},"x":"y"} gives two parts,
                // binary "file" and data "meta".
                if ( ( jsonObject.get(key) instanceof String ) && (jsonObject.getString(key).contentEquals("${fileContent}"))) {
                    multipartParts.add(getBinaryPart(aFileName, byteArr, key));
                } else if (jsonObject.get(key) instanceof JSONObject) {
                    JSONObject anObjReponse = jsonObject.getJSONObject(key);
                    String aValue = !(anObjReponse instanceof JSONObject) ? anObjReponse.toString() : JSONObjectInstrumentation.toString(anObjReponse);
                    multipartParts.add(getDataPart(aValue, key));
                }
            }

            // The multipart content type expects the list of parts under the "parts" key.
            multipartPostParams.put("parts", multipartParts);

            Map<String, Object> anAttributesMap = CommonUtils.getNetworkOptions(this.inputContext);
            KNYNetworkUtility.POST(this.url, //url
                    null, //queryParams
                    this.headers, //headers
                    KNYRequestContentType.KNYRequestContentTypeMultipart, //contentType
                    multipartPostParams, //data to be posted
                    new INetworkCallback() {
                        public void onNetworkResponseReceived(HashMap aNetworkResponseHashMap, NetworkException theNetworkException) {
                            // A null response map means the request itself failed, so the network
                            // exception is reported as the cause.
                            if (aNetworkResponseHashMap == null) {
                                //This happens only when there is an unexpected error
                                BinaryLogger.logError("Unexpected error : " + Log.getStackTraceString(theNetworkException));
                                invokeFailureCallbackAndRaiseError(new BinaryDataException(6006, "Upload error", theNetworkException, getName()), null);
                                return;
                            }

                            KNYHttpResponse theResponse = (KNYHttpResponse) aNetworkResponseHashMap.get("httpResponse");
                            // A failed integrity check is reported as code 1019 before the status
                            // code is looked at.
                            if(aNetworkResponseHashMap.get("IntegrityStatus").equals(KNYIntegrityCheckStatus.failed)) {
                                invokeFailureCallbackAndRaiseError(new BinaryDataException(1019, "Integrity check failed", null, getName()), theResponse);
                                return;
                            }
                            // A map without "httpResponse" has no status and goes to the failure
                            // callback below.
                            int aHttpStatusCode = theResponse != null ? theResponse.getStatusCode() : 0;
                            String aStrResponse = "";
                            // The body, if any, is decoded with the platform default charset; an
                            // empty or missing body leaves the empty string.
                            if (theResponse != null && theResponse.getBody() != null && theResponse.getBody().length > 0){
                                aStrResponse = new String(theResponse.getBody());
                            }

                            // Only 200 and 201 count as success; any other code, including the 0
                            // used for a missing response, goes to the failure path.
                            switch (aHttpStatusCode) {
                                case 200: //Upload immediately successful
                                case 201:
                                    try {
                                        if (binaryUploadCallbacks != null) {
                                            BinaryLogger.logInfo("Invoking onBytesUploadCompleted");
                                            BinaryLogger.logInfo("File details for " + getName() + " : " + aStrResponse);
                                            // Listener exceptions are logged and not rethrown, so
                                            // the task still reaches the Ended state.
                                            try {
                                                binaryUploadCallbacks.onBytesUploadCompleted(MultipartUploadHandlerTask.this.getName(), aStrResponse, (HashMap<String, String>) inputContext.get("Context"));
                                            } catch (Throwable anEx) {
                                                BinaryLogger.logError("Unexpected error when invoking onBytesUploadCompleted : " + Log.getStackTraceString(anEx));
                                            }
                                        } else {
                                            BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
                                        }
                                        MultipartUploadHandlerTask.this.setState(TaskState.Ended);
                                    } catch (Exception e1) {
                                        invokeFailureCallbackAndRaiseError(e1, theResponse);
                                    }
                                    break;
                                default:
                                    invokeFailureCallbackAndRaiseError(new Exception("Unable to upload - Unexpected HTTP response code during upload : " + aHttpStatusCode), theResponse);
                            }
                        }
                    }, anAttributesMap);
        } catch (Exception anEx) {
            throw new BinaryDataException(6006, "Upload error", anEx, getName());
        }
    }


    /**
     * Wraps the given exception as the cause of an error 6006, tells the listener, and raises it
     * even if the listener throws.
     */
    private void invokeFailureCallbackAndRaiseError(Exception anException, KNYHttpResponse aResponse) {
        BinaryDataException anObjException = new BinaryDataException(6006, "Upload error", anException, MultipartUploadHandlerTask.this.getName());
        if (binaryUploadCallbacks != null) {
            BinaryLogger.logInfo("Invoking onUploadFailure");
            try {
                binaryUploadCallbacks.onUploadFailure(MultipartUploadHandlerTask.this.getName(), anObjException, aResponse, (HashMap<String, String>) inputContext.get("Context"));
            } catch (Throwable anEx) {
                BinaryLogger.logError("Unexpected error when invoking onUploadFailure : " + Log.getStackTraceString(anEx));
            }
        } else {
            BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
        }
        raiseError(anObjException);
    }

    @Override
    public void execute(){
        try {
            unpackInputContext();
            if (binaryUploadCallbacks != null) {
                BinaryLogger.logInfo("Invoking onBytesUploadStarted callback");
                try {
                    // The start notice is sent before the template is parsed, so a listener can
                    // see a start followed at once by a failure.
                    binaryUploadCallbacks.onBytesUploadStarted(getName(), (HashMap<String, String>) inputContext.get("Context"));
                } catch (Throwable anEx) {
                    BinaryLogger.logError("Unexpected error when invoking onBytesUploadStarted : " + Log.getStackTraceString(anEx));
                }
            } else {
                BinaryLogger.logWarning("No binaryUploadCallbacks are defined !");
            }
            // The upload parameters serve as the template input, so placeholders are filled from
            // them.
            parseTemplate(redirectionTemplate, this.uploadParameters);
            this.uploadToBackend(this.uploadFileName, this.rawBytes);
        }catch (Exception anEx){
            invokeFailureCallbackAndRaiseError(anEx, null);
        }
    }
}
