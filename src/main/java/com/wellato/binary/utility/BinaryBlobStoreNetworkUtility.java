/*
 * Prepares blob jobs and starts one BinaryBlobNetworkTask for each post call. A single shared
 * instance holds an options map that setNetworkTimeout fills and that every post hands to its
 * task, so a timeout set before a post applies to that post and to all later ones. post turns each
 * payload entry into a form body value and converts script tables to JSON text. For jobs that are
 * not downloads, it also rewrites the image column of the first sync object: in request state
 * "74.0" it is filled with the base64 content of a local file, and in any other state it is set to
 * an empty string. Preparation failures go to the universal error callback with status "0", and
 * nothing is sent.
 */
package com.wellato.binary.utility;

import com.wellato.binarydatamanager.misc.BinaryLogger;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BinaryBlobStoreNetworkUtility {

    /**
     * Shared by all jobs. The same map object is placed in each task's context, so the stored
     * context and timeout reach every request.
     */
    private HashMap <String,Object>options = new HashMap <String,Object>(); 

    private BinaryBlobStoreNetworkUtility(){
    }

    /**
     * Holder class: the instance is created on the first getInstance call. JVM class
     * initialisation ensures it is created once, even when several threads call at the same time.
     */
    private static class LazyLoader{
        public static final BinaryBlobStoreNetworkUtility INSTANCE = new BinaryBlobStoreNetworkUtility();
    }

    public static BinaryBlobStoreNetworkUtility getInstance(){
        return LazyLoader.INSTANCE;
    }
 
    /**
     * Function used to set the network connection timeout
     */
    public void setNetworkTimeout(int time)
    {
        BinaryLogger.logInfo("Setting a network timeout of " + time + " to the async client");
        // Stored under this key for the network layer to read. The value stays in place for every
        // later post.
        options.put("networkConnectionTimeout", time);
    }

    /**
     * Function which will post the network request in async fashion.
     * This method will call start on network task object.
     */
    @SuppressWarnings("unchecked")
    public void post(final Job job)
    {
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        Object [] errTable = new Object[1];
        String serverParams;
        // A null or empty payload leaves the body empty, but the request is still sent.
        if (job.getPayload() != null && !job.getPayload().isEmpty())
        {
            for (Map.Entry<String, Object> entry : job.getPayload().entrySet()) {
                try {
                    if (entry.getValue() instanceof LuaTable){

                        // A table whose list part is not empty is written as a JSON array.
                        // JSONObject rejects an array, so that case ends in the catch below.
                        serverParams = convertLuaTableToJSON((LuaTable)entry.getValue()) ; 
                        JSONObject jo = new JSONObject(serverParams);

                        Hashtable<Object, Object> result=new Hashtable<Object, Object>(); 

                        result.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
                        result.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
                        // "0" marks an error raised before any HTTP exchange. onSuccess and
                        // onFailure instead report the real status code.
                        result.put(OnDemandUtilityConstants.STATUS_CODE, "0");


                        // Download jobs send the table unchanged. All other jobs edit the first
                        // sync object.
                        if(!job.getIsDownload()){
                            JSONObject cereq_d = jo.getJSONObject(OnDemandUtilityConstants.CLIENT_REQUEST_D);
                            //Getting sync attribute
                            JSONArray arr = cereq_d.getJSONArray(OnDemandUtilityConstants.SYNC_OBJECTS);
                            // to get first object -- only one object is handled
                            JSONObject firstObj = arr.getJSONObject(0); 

                            // Request state "74.0" selects the branch that reads a file. Any other
                            // state takes the branch that blanks the image column.
                            if(job.getReqState().equals("74.0")){
                                BinaryLogger.logInfo("##### inside upload flow ########################### ");
                                // With a null default, optString returns null when the key is
                                // absent, which triggers the error callback below.
                                String filePath = firstObj.optString(OnDemandUtilityConstants.FILE_PATH, null);
                                if(filePath==null){
                                    JSONObject errJSON = new JSONObject();
                                    errJSON.put(OnDemandUtilityConstants.ERROR_MESSAGE, "filePath param Not send in the upload request");
                                    result.put(OnDemandUtilityConstants.ERROR_RESPONSE, !(errJSON instanceof JSONObject)?errJSON.toString():JSONObjectInstrumentation.toString(errJSON));
                                    errTable[0]=result;
                                    Function ecallback = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
                                    if(ecallback==null){
                                        BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
                                        return;
                                    }
                                    BinaryLogger.logError("Universal error callback is invoking with results:"+result.toString());
                                    ecallback.execute(errTable);   
                                    return;
                                }
                                // encoding  file to base64
                                BinaryLogger.logDebug("Filepath received is "+filePath);
                                String base64 = BlobStoreUtil.getBase64FromFile(filePath);
                                // An empty result is treated as a missing or empty file and
                                // reported through the error callback.
                                if(base64.length()==0){
                                    JSONObject errJSON = new JSONObject();
                                    errJSON.put(OnDemandUtilityConstants.ERROR_MESSAGE, "No content found in the file / file doesnot exists..");
                                    result.put(OnDemandUtilityConstants.ERROR_RESPONSE, !(errJSON instanceof JSONObject)?errJSON.toString():JSONObjectInstrumentation.toString(errJSON));
                                    errTable[0]=result;
                                    Function ecallback = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
                                    if(ecallback==null){
                                        BinaryLogger.logError("Universal error callback is not registered for getNextjob handler");
                                        return;
                                    }
                                    BinaryLogger.logError("Universal error callback is invoking with results:"+result.toString());
                                    ecallback.execute(errTable);    
                                    return;
                                }

                                // changing image column to base64 string
                                firstObj.put(job.getImageColumnName(), base64);
                                // removing filepath from request object
                                firstObj.remove(OnDemandUtilityConstants.FILE_PATH);    
                                // adding  back
                                arr.put(0, firstObj);
                                // The objects were edited in place. Writing them back keeps the
                                // same structure, so jo now holds the change.
                                cereq_d.put(OnDemandUtilityConstants.SYNC_OBJECTS, arr);
                                jo.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, cereq_d);
                            }
                            else{
                                BinaryLogger.logInfo("##### inside delete flow ########################### ");
                                // The image column is sent as an empty string, and the rest of the
                                // object is left unchanged.
                                firstObj.put(job.getImageColumnName(), ""); // sending empty string
                                arr.put(0, firstObj);
                                cereq_d.put(OnDemandUtilityConstants.SYNC_OBJECTS, arr);
                                jo.put(OnDemandUtilityConstants.CLIENT_REQUEST_D, cereq_d);
                            }
                        }

                        BinaryLogger.logDebug("json after converting from hashmap" + (!(jo instanceof JSONObject)?jo.toString():JSONObjectInstrumentation.toString(jo)));
                        // Each payload key becomes one form field whose value is the JSON text.
                        bodyParams.put(entry.getKey(), !(jo instanceof JSONObject)?jo.toString():JSONObjectInstrumentation.toString(jo));

                    }else{
                        // Values that are not tables are sent as their toString text.
                        bodyParams.put(entry.getKey(), entry.getValue().toString());
                    } 
                }catch (Exception e) {
                    BinaryLogger.logError("Exception occured while preparing params for blob id:"+job.getBlobid()+" with exception :"+e.toString());
                    // A payload entry that cannot be prepared ends the job with an error callback,
                    // and nothing is posted.
                    Hashtable<Object, Object> result = new Hashtable<Object, Object>();
                    result.put(OnDemandUtilityConstants.JOB_BLOBID, job.getBlobid());
                    result.put(OnDemandUtilityConstants.REQUEST_STATE, job.getReqState());
                    result.put(OnDemandUtilityConstants.STATUS_CODE, "0");
                    // The message is wrapped as a JSON object string, so it has the same shape as
                    // the other error responses in this method.
                    result.put(OnDemandUtilityConstants.ERROR_RESPONSE, new JSONObject(Collections.singletonMap(OnDemandUtilityConstants.ERROR_MESSAGE, e.toString())).toString());
                    errTable[0]=result;
                    Function ecallback = RegisteredCallbackUtility.getUniversalErrorCallbackHandler();
                    try {
                        if(ecallback!=null){
                            ecallback.execute(errTable);
                        }
                    } catch (Exception callbackError) {
                        BinaryLogger.logError("Universal error callback failed for blob id:"+job.getBlobid()+" with exception :"+callbackError.toString());
                    }
                    // Returning here skips the remaining payload entries and the network request.
                    return;
                }
            }
        }
        // Copy the headers supplied with the job
        HashMap <String,Object>headerMap = new HashMap <String,Object>(); 
        // Headers are copied into a new map. getHeaders must return a non-null map.
        for (Map.Entry<String, Object> headerEntry : job.getHeaders().entrySet())
        {
            headerMap.put(headerEntry.getKey(), headerEntry.getValue());
        }
        // The application context is written into the shared options on every post, replacing the
        // previous value.
        options.put("context", KonyMain.getAppContext());

        BinaryBlobNetworkTask apiTask = new BinaryBlobNetworkTask();
        HashMap<String,Object> inputContext = new HashMap<String,Object>();

        inputContext.put(OnDemandUtilityConstants.JOB, job);
        inputContext.put(OnDemandUtilityConstants.NETWORK_BODY, bodyParams);
        inputContext.put(OnDemandUtilityConstants.NETWORK_OPTIONS, options);
        inputContext.put(OnDemandUtilityConstants.NETWORK_HEADERS, headerMap);

        // The context has no query params entry, so the task logs that and sends an empty query
        // map.
        apiTask.setInputContext(inputContext);
        apiTask.start();

    }
    /************************ helper functions to convert LUA table to String ********************************/ 
    private String convertLuaTableToJSON(LuaTable mLuaTable) {
        StringBuffer buffer = new StringBuffer();
        int size;
        if(mLuaTable.list!=null && mLuaTable.list.size() > 0) {
            buffer.append("[");
            size = mLuaTable.list.size();
            String objectVal;
            for(int i=0;i<size;i++) {
                objectVal = getJSType(mLuaTable.list.elementAt(i));
                buffer.append(objectVal);
                // A comma goes between elements but not after the last one. For three elements,
                // commas follow indices 0 and 1.
                if(i!=(size-1)){
                    buffer.append(",");
                }
            }
            buffer.append("]");
        } else {
            buffer.append("{");
            Enumeration<Object> keys = mLuaTable.map.keys();
            Object key;
            while (keys.hasMoreElements()) {
                key = keys.nextElement();
                String objectVal = getJSType(mLuaTable.map.get(key));
                buffer.append("\"");
                // Keys are written as their toString text without passing through encodeJSON.
                buffer.append(key);
                buffer.append("\"");
                buffer.append(":");
                buffer.append(objectVal);
                if(keys.hasMoreElements()) {
                    buffer.append(",");
                }
            }
            buffer.append("}");
        }   
        return buffer.toString();
    }

    /**
     * Boolean and Double values are written bare, such as 2.0 and true. Any other value, including
     * an Integer 2, is quoted as "2". Nested tables recurse into convertLuaTableToJSON.
     */
    private String getJSType(Object element) {
        if(element instanceof LuaTable)
            return convertLuaTableToJSON((LuaTable)element);
        else if(element instanceof Boolean || element instanceof Double) {
            return element.toString();
        }
        else
            return "\""+encodeJSON(element.toString())+"\"";
    }

    /**
     * Puts a backslash before each [, ], {, }, : and double quote, so a"b:c becomes a\"b\:c.
     * Double quotes are replaced last, so the backslashes added earlier are not changed again.
     */
    public static String encodeJSON(String value) {
        value = value.replace("[","\\[" );
        value = value.replace("]", "\\]");
        value = value.replace("{", "\\{");
        value = value.replace("}", "\\}");
        value = value.replace(":", "\\:");
        value = value.replace("\"", "\\\"");
        return value;
    }

}
