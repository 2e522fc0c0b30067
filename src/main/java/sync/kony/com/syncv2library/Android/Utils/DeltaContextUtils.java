/*
 * Reads, writes, serializes and deletes per-object delta context rows kept in a sync table. The
 * read method selects rows for a set of objects, and getJSONStringFromDeltaContextSet nests rows
 * holding objectname and deltacontext into a delta_context JSON payload. In the other direction,
 * the parse methods turn a SyncContext from a service response into maps keyed by object name, and
 * setDeltaContextsForObjectNames writes such a list back in one transaction. Database and runtime
 * failures in the read and write methods are logged and rethrown as OfflineObjectsException.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.SQLQueryCreator;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.BatchContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.DeltaContext;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.SyncContext;

public class DeltaContextUtils {
    private static final String TAG = DeltaContextUtils.class.getName();

    //get deltacontext for object names
    public static List<HashMap<String, Object>> getDeltaContextForGivenObjectNamesAndFilters(List<HashMap<String, String>>
                                                                                                     listOfObjectNameAndFilterMaps) throws OfflineObjectsException {
        // Stays null when the statement builder returns null or the select finds no rows, so
        // callers get null rather than an empty list in both cases.
        List<HashMap<String, Object>> deltaContextForGivenObjects = null;
        try {
            KNYPreparedStatement preparedStatement = SQLQueryCreator.getDeltaContextReadPreparedStatementForObjects
                    (listOfObjectNameAndFilterMaps);
            if (preparedStatement != null) {
                List<HashMap<String, Object>> temp = KSSyncDatabaseHelper.executeSelectPreparedStatement(preparedStatement);
                if (temp.size() > 0) {
                    deltaContextForGivenObjects = temp;
                    SyncLogger.getSharedInstance().logDebug("deltacontext for given name = ", temp.toString());
                } else {
                    SyncLogger.getSharedInstance().logWarning(TAG, "No delta context found for the object " +
                            printListOfNames(listOfObjectNameAndFilterMaps));
                }
            }
        } catch (OfflineObjectsException offlineExp) {
            // Offline errors are rethrown unchanged; other runtime failures are wrapped with code
            // 2460 and keep their cause.
            SyncLogger.getSharedInstance().logError("DeltaContextUtils : getDeltaContextForObjectNames",
                    "Error in fetching deltaContext.");
            throw offlineExp;
        } catch (RuntimeException e) {
            SyncLogger.getSharedInstance().logError("DeltaContextUtils : getDeltaContextForObjectNames",
                    "Error in fetching deltaContext.");
            throw new OfflineObjectsException(2460, "OfflineObjectsError",
                    "An error has occurred in the sync layer" + ": " + "Error in fetching deltaContext." + e.getMessage(), e);
        }
        return deltaContextForGivenObjects;
    }

    /**
     * Builds a comma-separated list of objectname values for the warning log: maps for A and B
     * give "A, B", null or empty input gives an empty string, and a map without objectname adds
     * "null".
     */
    private static String printListOfNames(List<HashMap<String, String>> listOfObjectNameAndFilterMaps) {
        StringBuffer listOfNames = new StringBuffer("");
        if (listOfObjectNameAndFilterMaps != null && !listOfObjectNameAndFilterMaps.isEmpty()) {
            Iterator iterator = listOfObjectNameAndFilterMaps.iterator();
            while (iterator.hasNext()) {
                HashMap<String, String> objectNameAndFilterMap = (HashMap<String, String>) iterator.next();
                String name = objectNameAndFilterMap.get("objectname");
                listOfNames.append(name);
                if (iterator.hasNext())
                    listOfNames.append(", ");
            }
        }
        return String.valueOf(listOfNames);
    }


    /**
     * Example: rows {objectname:A, deltacontext:d1} and {objectname:B, deltacontext:d2} give
     * {"delta_context":{"objs":{"A":{"delta":"d1"},"B":{"delta":"d2"}}}}, with key order following
     * HashMap iteration. Null or empty input returns null.
     */
    public static String getJSONStringFromDeltaContextSet(List<HashMap<String, Object>> allDeltaContextSets) {
        if (allDeltaContextSets != null && allDeltaContextSets.size() > 0) {

            Map<String, Map<String, String>> objs = new HashMap<>(32);
            for (int index = 0; index < allDeltaContextSets.size(); index++) {
                Map<String, String> delta = new HashMap<>(2);
                // deltacontext is cast to String, so a non-string value throws ClassCastException;
                // a repeated objectname keeps the delta of the last such row.
                delta.put("delta", (String) allDeltaContextSets.get(index).get("deltacontext"));
                objs.put(String.valueOf(allDeltaContextSets.get(index).get("objectname")), delta);
            }

            Map<String, Map<String, Map<String, String>>> objects = new HashMap<>(2);
            objects.put("objs", objs);

            Map<String, Map<String, Map<String, Map<String, String>>>> objsMap = new HashMap<>(2);
            objsMap.put("delta_context", objects);

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            return gson.toJson(objsMap);

        }
        return null;
    }

    public static void setDeltaContextsForObjectNames(List<Map<String, Object>> listOfObjectAndDeltaMaps) throws OfflineObjectsException {
        try {
            // All insert-or-update statements for the list run as one transaction, and a failure
            // is logged and rethrown.
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(SQLQueryCreator.getDeltaContextInsertOrUpdateStatementForObjects
                    (listOfObjectAndDeltaMaps));
        } catch (OfflineObjectsException offlineObjectsException) {
            SyncLogger.getSharedInstance().logError(TAG + " : setDeltaContextsForObjectNames", "Error in updating delta context.");
            throw offlineObjectsException;
        } catch (RuntimeException runtimeException) {
            SyncLogger.getSharedInstance().logError(TAG + " : setDeltaContextsForObjectNames", "Error in updating delta context." + runtimeException.getMessage());
            throw new OfflineObjectsException(2460, "OfflineObjectsError", "An error has occurred in the sync layer" + ": " + runtimeException.getMessage(), runtimeException);
        }
        SyncLogger.getSharedInstance().logDebug(TAG + " : setDeltaContextsForObjectNames", "Delta context updated successfully");
    }

    //get the delta context from the SyncContext json object returned by the service
    public static HashMap<String, String> parseDeltaContextIntoMap(SyncContext syncContext) {
        // syncContext and its objs map must not be null here; objects whose delta is null are
        // skipped, so the map holds only names that have a delta.
        HashMap<String, String> deltaMapWithObjectNames = new HashMap(32);
        Map<String, DeltaContext> objects = syncContext.getObjs();
        Set<Map.Entry<String, DeltaContext>> entries = objects.entrySet();
        for (Map.Entry<String, DeltaContext> entry : entries) {
            String delta = entry.getValue().getDelta();
            if (delta != null) {
                deltaMapWithObjectNames.put(entry.getKey(), delta);
            }
        }
        return deltaMapWithObjectNames;
    }

    /**
     * Unlike parseDeltaContextIntoMap, a null context yields null, and an empty or null objs map
     * yields an empty list.
     */
    public static List<Map<String, Object>> parseResponseContextIntoListForObjects(SyncContext syncContext) {
        List<Map<String, Object>> responseObjs = null;
        if (syncContext != null) {
            responseObjs = new ArrayList<>(32);
            Map<String, DeltaContext> objects = syncContext.getObjs();
            if (objects != null && !objects.isEmpty()) {
                Set<Map.Entry<String, DeltaContext>> entries = objects.entrySet();
                for (Map.Entry<String, DeltaContext> entry : entries) {
                    DeltaContext currentDeltaContext = entry.getValue();
                    // A delta takes priority; a batch context is kept only when there is no delta
                    // and the context's batch flag is set, and an entry with neither is dropped.
                    // Each output map holds objectname plus either deltacontext or batchcontext.
                    if (currentDeltaContext.getDelta() != null) {
                        Map<String, Object> syncObject = new HashMap<>(4);
                        syncObject.put("objectname", entry.getKey());
                        syncObject.put("deltacontext", currentDeltaContext.getDelta());
                        responseObjs.add(syncObject);
                    } else if (syncContext.getBatchContextFlag() && currentDeltaContext.getBatchContext() != null) {
                        String serializedBatchContext;
                        Map<String, Object> syncObject = new HashMap<>(4);
                        Gson serializerInstance = new Gson();
                        BatchContext batchContext = currentDeltaContext.getBatchContext();
                        // The batch context is stored as its Gson JSON text.
                        serializedBatchContext = serializerInstance.toJson(batchContext).toString();
                        syncObject.put("objectname", entry.getKey());
                        syncObject.put("batchcontext", serializedBatchContext);
                        responseObjs.add(syncObject);
                    }
                }
            } else {
                SyncLogger.getSharedInstance().logWarning(TAG, "Objects are not available in the delta context");
            }
        } else {
            SyncLogger.getSharedInstance().logWarning(TAG, "Delta context is not available");
        }
        return responseObjs;
    }

    //delete an entry in the objectdeltacontext for the objectname
    public static String queryToDeleteARowByObjectName(String objectName) {
        // single quotes are doubled so the name stays inside the SQL literal
        return "DELETE FROM [konysyncOBJECTDELTACONTEXT] where objectname = '" + String.valueOf(objectName).replace("'", "''") + "'";
    }

    //delete an entry in the objectdeltacontext for the objectname
    public static KNYPreparedStatement preparedStatementToDeleteARowByObjectName(final String objectName) throws
            OfflineObjectsException {
        try {
            // Null or empty names are rejected with 2400 before any statement is built.
            if (CommonUtils.isNullOrEmptyString(objectName)) {
                throw new OfflineObjectsException(2400, "OfflineObjectsError",
                        "Cannot create Offline Object with name as null or empty string");
            }
            // Builds a DELETE on konysyncOBJECTDELTACONTEXT with one where-condition map giving
            // the objectname column, its value and its TEXT data type; builder failures are
            // rethrown keeping their code and domain.
            KNYPreparedStatement preparedStatement = KNYPreparedStatementBuilderFactory.
                    getPreparedStatementForTableName("konysyncOBJECTDELTACONTEXT",
                            KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete).
                    addWhereConditionMap(new ArrayList<LinkedHashMap<String, Object>>() {{
                        add(new LinkedHashMap<String, Object>() {{
                            put("objectname", objectName);
                            put("dataType", ObjectAttributeDataType.TEXT);
                        }});
                    }})
                    .build();
            return preparedStatement;
        } catch (KNYDatabaseException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

}
