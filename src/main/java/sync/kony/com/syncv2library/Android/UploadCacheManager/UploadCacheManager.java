/*
 * Keeps one cached upload request per sync object in a database table and replays it against that
 * object's endpoint. persist writes a row; retryCachedRequests reads the single row for an
 * object's fully qualified name, updates its last-attempt details, then POSTs the stored body with
 * the stored query parameters and request cache id. A successful replay feeds the parsed response
 * back into the syncable object and deletes the row. A network, timeout, connection-lost or HTTP
 * 429 failure keeps the row for a later retry, and any other failure deletes it. Callers reach it
 * through a lazily created shared instance, and outcomes are reported through the caller's
 * completion handler.
 */
package sync.kony.com.syncv2library.Android.UploadCacheManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;
import sync.kony.com.syncv2library.Android.Setup.Utils.MetadataUtils;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.RequestResponseUtils;
import sync.kony.com.syncv2library.Android.Utils.SyncNetworkUtils;

public class UploadCacheManager {

    /**
     * Log tag is the runtime class name, used by every log call in this class except the one in
     * the removal-failure path.
     */
    private String TAG = this.getClass().getName();

    /**
     * Returns the single instance held by the nested holder class, which is created the first time
     * this method touches that class.
     */
    public static UploadCacheManager getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    ///Call to store the upload cache object into the database
    public void persist(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {
        // The insert is built from the object's key-value pairs; the one statement is wrapped in a
        // list so it can run through the transactional helper, and a failure surfaces as
        // OfflineObjectsException.
        KNYPreparedStatement preparedStatement = UploadCacheSqlQueryGenerator
                .getPreparedStatementForCreate(uploadCacheObject.getUploadCacheObjectAsKeyValuePairs());
        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>();
        preparedStatements.add(preparedStatement);
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatements);
    }

    ///This is used to retry network requests cached in upload cache and requests for one object type/service doc will be made at a time
    @SuppressWarnings("unchecked")
    public void retryCachedRequests(final ISyncableObject syncableObject, final ICompletionHandler completionHandler) {

        // Null here means the object has no cached row; each early return below reports to the
        // handler before returning.
        UploadCacheObject uploadCacheObject = null;
        try {
            ///check if there are cached requests for this object name or not
            uploadCacheObject = get(syncableObject.getFullyQualifiedName());
        } catch (OfflineObjectsException e) {

            // A read failure, including the duplicate-row error raised by get, goes to the caller
            // with a null result and the cache is left as it is.
            SyncLogger.getSharedInstance().logError(TAG, "Error while getting cache entry for: " +
                    syncableObject.getFullyQualifiedName() + " with error : " + e.getMessage());
            completionHandler.completion(null, e);
            return;
        }

        ///If there are no cached requests for that object simply complete the sync even for that sync object
        if (uploadCacheObject == null) {

            SyncLogger.getSharedInstance().logInfo(TAG, "No cached requests found for object: " + syncableObject.getFullyQualifiedName());
            // An empty map with no error lets the caller treat the object as having nothing
            // pending and carry on with its sync.
            completionHandler.completion(new HashMap<String, Object>(), null);
            return;
        }
        try {
            // Last-attempt details are written before the network call, so they change even if the
            // request never completes; if this update fails, the request is not sent at all.
            updateDateAndReAttemptCountForCacheObject(uploadCacheObject);
        } catch (OfflineObjectsException e) {

            SyncLogger.getSharedInstance().logError(TAG, "Error while updating cache entry for: " +
                    syncableObject.getFullyQualifiedName() + " with error : " + e.getMessage());
            completionHandler.completion(null, e);
            return;
        }
        ///If there are cached requests for the sync object proceed with processing
        retryUploadWithUploadCacheObject(syncableObject, uploadCacheObject, new ICacheProcessingCompletionHandler() {
            @Override
            public void completion(Object result, OfflineObjectsException error) {

                // Success path: the row is deleted, and a delete failure replaces the null error
                // so the caller gets the original result together with that error.
                if (error == null) {
                    SyncLogger.getSharedInstance().logError(TAG, "Cache processing successful for object: " +
                            syncableObject.getFullyQualifiedName());
                    try {
                        remove(syncableObject.getFullyQualifiedName());
                    } catch (OfflineObjectsException offlineError) {
                        SyncLogger.getSharedInstance().logError(TAG, "Cache processing failed as unable to clear cache for object: " +
                                syncableObject.getFullyQualifiedName() + " with error : " + offlineError.getMessage());
                        error = offlineError;
                    }
                    completionHandler.completion(result, error);
                    return;
                }

                // -1 means no known status; it is replaced only when a status is found in the
                // error's user info or in a JSON result.
                int httpStatusCode = -1;

                // Non-empty user info is expected to hold the status under httpStatus as an
                // Integer; otherwise the result text is searched for an httpStatusCode key.
                Map<String, Object> userInfo = error.getUserInfo();
                if (userInfo == null || userInfo.size() == 0) {

                    if (result != null) {
                        Gson gson = new Gson();
                        // The result is turned into text and parsed as JSON; a non-JSON result
                        // string carries no status.
                        String serializedResponse = result.toString();
                        Map<String, Object> responseMap = null;
                        try {
                            responseMap = gson.fromJson(serializedResponse, HashMap.class);
                        } catch (JsonSyntaxException e) {
                            SyncLogger.getSharedInstance().logError(TAG, e.getMessage());
                        }
                        // Gson's untyped map parse turns JSON numbers into Double, so
                        // {"httpStatusCode":429} yields 429.0 and the conversion helper turns it
                        // into 429; if conversion throws NumberFormatException the status stays
                        // -1.
                        if (responseMap != null && responseMap.size() != 0 && responseMap.containsKey("httpStatusCode")) {
                            try {
                                httpStatusCode = CommonUtils.convertObjectToPositiveInteger(responseMap.get("httpStatusCode"));
                            } catch (NumberFormatException e) {
                                SyncLogger.getSharedInstance().logError(TAG, e.getMessage());
                            }
                        }
                    }
                } else {
                    httpStatusCode = (int) userInfo.get("httpStatus");
                }

                // Transient failures (network, timeout, lost connection or HTTP 429) return
                // without deleting, so the same cached request is replayed on a later sync.
                if (error.getErrorCode() == KNYNetworkUtility.NETWORK_ERROR || error.getErrorCode() == KNYNetworkUtility.TIMEOUT_ERROR
                        || error.getErrorCode() == KNYNetworkUtility.CONNECTION_LOST_ERROR || httpStatusCode == 429) {
                    completionHandler.completion(result, error);
                    return;
                }

                // Any other failure is final for this cached request: the row is deleted and the
                // original error reported, or the deletion error if the delete itself fails.
                try {
                    UploadCacheManager.getSharedInstance().remove(syncableObject.getFullyQualifiedName());
                } catch (OfflineObjectsException uploadCacheError) {
                    SyncLogger.getSharedInstance().logError("[ClientChangeUploaderTask:uploadDataForObject]",
                            "Upload failed as there was an error while clearing upload cache: " + error.toString());
                    completionHandler.completion(result, uploadCacheError);
                    return;
                }

                completionHandler.completion(result, error);
            }
        });
    }

    ///It will fetch the cached req object for given object name or sync service doc from database
    ///name - for what sync object the cached request object should be fetched
    private UploadCacheObject get(String name) throws OfflineObjectsException {
        // At most one row per name is expected: zero rows gives null, and more than one gives
        // error 2913 instead of picking one.
        List<HashMap<String, Object>> uploadCacheVector = KSSyncDatabaseHelper.executeSelectPreparedStatement(UploadCacheSqlQueryGenerator.
                getPreparedStatementForSelect(name));
        if (uploadCacheVector.size() == 0) {
            SyncLogger.getSharedInstance().logDebug(TAG, "No cache entry for given object");
            return null;
        }

        if (uploadCacheVector.size() > 1) {
            SyncLogger.getSharedInstance().logError(TAG, "Duplicate entry for objectName: " + name + " in upload cache");
            throw new OfflineObjectsException(2913,
                    "OfflineObjectsError", "Upload cache has duplicate cache entry for same sync object");
        }

        // Columns are read with String.valueOf, so a missing or null column becomes the text
        // "null" rather than a null field.
        return new UploadCacheObject(String.valueOf(uploadCacheVector.get(0).get("object_name")),
                String.valueOf(uploadCacheVector.get(0).get("object_type")),
                String.valueOf(uploadCacheVector.get(0).get("request_body")),
                String.valueOf(uploadCacheVector.get(0).get("request_id")),
                String.valueOf(uploadCacheVector.get(0).get("request_context")));
    }

    ///Used to clear(delete the cache entry from table) the cache for a given sync object.
    ///objectName - For what sync object the cache should be cleared
    public void remove(String objectName) throws OfflineObjectsException {
        // Runs the delete for this name as a single statement outside a transaction and logs only
        // once the statement returns without throwing.
        KNYPreparedStatement preparedStatement = UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(objectName);
        KSSyncDatabaseHelper.executePreparedStatement(preparedStatement);
        SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache entry for the sync object: " + objectName);
    }

    ///Used to clear(delete all the cache entries from table) the cache for all sync objects.
    public void clearAll() throws OfflineObjectsException {
        // Reuses the single-object delete builder with a null name for the all-entries case.
        KNYPreparedStatement preparedStatement = UploadCacheSqlQueryGenerator.getPreparedStatementForDelete(null);
        KSSyncDatabaseHelper.executePreparedStatement(preparedStatement);
    }

    /**
     * Updates the last-attempt details for the row whose request cache id matches.
     */
    public void updateDateAndReAttemptCountForCacheObject(UploadCacheObject uploadCacheObject) throws OfflineObjectsException {
        // The update is keyed by the request cache id rather than by the object name.
        KSSyncDatabaseHelper.executeQuery(UploadCacheSqlQueryGenerator
                .getQueryForUpdatingLastAttemptDetails(uploadCacheObject.getRequestCacheId()));
        SyncLogger.getSharedInstance().logInfo(TAG, "Successfully cleared upload cache");
    }

    ///It will make network request with the cached request context to retry the cached requests in server
    private void retryUploadWithUploadCacheObject(final ISyncableObject syncableObject, UploadCacheObject uploadCacheObject,
                                                  final ICacheProcessingCompletionHandler completionHandler) {

        try {
            // Headers are an UPLOAD method override, the stored request cache id, and the API
            // version only when the object reports one.
            String uploadUrl = syncableObject.getEndPointURLString();
            HashMap<String, String> headersMap = new HashMap<>(4);
            headersMap.put("X-Http-Method-Override", "UPLOAD");
            headersMap.put("X-Kony-RequestCacheId", uploadCacheObject.getRequestCacheId());

            String apiVersion = syncableObject.version();
            if (apiVersion != null) {
                headersMap.put("X-Kony-API-Version", apiVersion);
            }

            String requestBody = uploadCacheObject.getRequestBody();

            String jsonCachedRequestContext = uploadCacheObject.getRequestContext();
            // The request metadata carries only the application context for the network layer.
            Map<String, Object> requestMetadata = new HashMap<>(2);
            requestMetadata.put("context", KSApplicationObject.getInstance().getApplicationContext());
            Type stringObjectHashMapType = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            Gson gson = new Gson();

            // The stored request context is JSON, and its queryParams entry is reused as the query
            // parameters of the replay.
            HashMap<String, Object> uploadRequestContextHashMap = gson.fromJson(jsonCachedRequestContext, stringObjectHashMapType);
            Map<String, String> queryParamsMap = (Map<String, String>) uploadRequestContextHashMap.get("queryParams");

            SyncNetworkUtils.POST(uploadUrl, headersMap, queryParamsMap, requestBody, new INetworkSyncCallback() {
                @SuppressWarnings("unchecked")
                @Override
                public void onNetworkResponseReceived(String response, NetworkException error) {

                    try {
                        // Three outcomes: a non-empty body is parsed and applied to the object; an
                        // empty body fails with 2476; a transport error is wrapped keeping its
                        // code, domain and user info, so the retry logic can read the HTTP status.
                        if (error == null) {
                            if (!CommonUtils.isNullOrEmptyString(response)) {
                                Map<String, Object> parsedUploadResponse = RequestResponseUtils.
                                        getResponseDictionaryFormResponse(syncableObject, response);

                                processParsedUploadResponse(syncableObject, parsedUploadResponse);
                                // Per-record batch errors do not fail the replay; they are handed
                                // back under cacheUploadErrors with a null error, so the caller
                                // still deletes the cache row.
                                final List<Map<String, Object>> uploadResponseErrorList = (List<Map<String, Object>>)
                                        parsedUploadResponse.get("uploadBatchErrors");

                                completionHandler.completion(new HashMap<String, Object>() {{
                                    put("cacheUploadErrors", uploadResponseErrorList);
                                }}, null);

                            } else {

                                SyncLogger.getSharedInstance().logError(TAG, "Upload cache response validation failed ");
                                OfflineObjectsException syncErrorObject = new OfflineObjectsException(2476,
                                        "OfflineObjectsError", "Pending sync requests failed with an error");
                                completionHandler.completion(response, syncErrorObject);
                            }

                        } else {

                            OfflineObjectsException syncErrorObject = new OfflineObjectsException(error.getErrorCode(),
                                    error.getDomain(), error.getMessage(), error);
                            syncErrorObject.setUserInfo(error.getUserInfo());
                            completionHandler.completion(response, syncErrorObject);
                        }

                    } catch (OfflineObjectsException errorObj) {
                        // Parsing or applying the response can throw; that error goes to the
                        // handler with the raw response string, which the retry logic may parse
                        // for an httpStatusCode.
                        completionHandler.completion(response, errorObj);
                    }

                }
            }, requestMetadata);

        } catch (OfflineObjectsException error) {
            // Errors thrown while preparing or sending the request come with a null result, so the
            // status stays -1 and the row is deleted unless the error code is a network one.
            completionHandler.completion(null, error);
        }
    }

    /**
     * Applies a parsed upload response in a fixed order: a wrongly typed entry becomes error 2473,
     * and metadata errors are checked first, so a failing check stops before onObjectsUpload and
     * persistUpdatesFromUploadResponse run.
     */
    @SuppressWarnings("unchecked")
    private void processParsedUploadResponse(ISyncableObject syncableObject, Map<String, Object> parsedUploadResponse)
            throws OfflineObjectsException {
        List<Map<String, Object>> dataObjects;
        UploadResponseMetadata metadataObject;
        try {
            dataObjects = (List<Map<String, Object>>) parsedUploadResponse.get("dataObjects");
            metadataObject = (UploadResponseMetadata) parsedUploadResponse.get("metadataObject");
        } catch (RuntimeException exception) {
            SyncLogger.getSharedInstance().logError(TAG, exception.toString());
            String errorMessage = "Sync upload failed with an error" + ": " + "Error while retrieving objects from parsed upload response " + exception.getMessage();
            throw new OfflineObjectsException(2473, "OfflineObjectsError", errorMessage, exception);
        }

        MetadataUtils.checkForErrorsInMetadata(metadataObject);
        syncableObject.onObjectsUpload(dataObjects, metadataObject);
        syncableObject.persistUpdatesFromUploadResponse();
    }

    /**
     * Holder idiom: the instance is created when this class is first initialized, which happens on
     * the first getSharedInstance call.
     */
    private static class LazyLoader {
        // Guaranteed by the JVM
        private static final UploadCacheManager INSTANCE = new UploadCacheManager();
    }

    /**
     * Internal callback that can carry a result, an error, or both, since failures also pass back
     * the raw response.
     */
    private interface ICacheProcessingCompletionHandler {
        void completion(Object result, OfflineObjectsException error);
    }
}
