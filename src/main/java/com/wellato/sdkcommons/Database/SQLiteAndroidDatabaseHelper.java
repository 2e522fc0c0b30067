package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.Utils.PerformanceUtils;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * SQLiteAndroidDatabaseHelper is an implementation of the ISQLiteDatabaseHelper that uses the Android native
 * SQLiteDatabase framework.
 */
public class SQLiteAndroidDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {
    /**
     * onCreate and onUpgrade are empty, so raising this version changes no schema by itself.
     */
    private static final int DATABASE_VERSION = 1;
    private static final int MAX_SQL_CACHE_SIZE = 100;

    /**
     * Private: instances come only from getDBInstance.
     */
    private SQLiteAndroidDatabaseHelper(Context context, String databaseName) {
        super(context, databaseName, null, DATABASE_VERSION);
    }

    public static ISQLiteDatabaseHelper getDBInstance(Context context, String databaseName)
            throws KNYDatabaseException {
        // Serializes creation across threads; each call still builds a new helper and connection.
        synchronized (SQLiteAndroidDatabaseHelper.class) {
            return createDBConnection(context, databaseName);
        }
    }

    /**
     * Create a DB connection with the given databaseName
     *
     * @param databaseName Name of the database to create the connection with if it exists.
     */
    private static ISQLiteDatabaseHelper createDBConnection(Context context, String databaseName)
            throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteAndroidDatabaseHelper...");
        // A null or empty name gives an in-memory database, which SQLiteOpenHelper keeps only as
        // long as this helper's connection.
        if (KNYCommonUtility.isNullOrEmptyString(databaseName)) {
            KNYLoggerUtility.getSharedInstance().logDebug("DB is created in memory.");
        } else {
            KNYLoggerUtility.getSharedInstance().logDebug("DBPath: " + context.getDatabasePath(databaseName).getAbsolutePath());
        }
        ISQLiteDatabaseHelper iSQLiteDatabaseHelper = new SQLiteAndroidDatabaseHelper(context, databaseName);
        // Write Ahead Logging (WAL) is disabled on emulators running API 28 or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.PRODUCT.matches(".*_?sdk_?.*")) {
            KNYLoggerUtility.getSharedInstance().logDebug("Enabling Write Ahead Logging for emulators \"above API 28.");
            ((SQLiteOpenHelper) iSQLiteDatabaseHelper).setWriteAheadLoggingEnabled(false);
        }
        // Enable prepared statement caching
        ((SQLiteOpenHelper) iSQLiteDatabaseHelper).getWritableDatabase().setMaxSqlCacheSize(MAX_SQL_CACHE_SIZE);
        KNYLoggerUtility.getSharedInstance().logDebug("Enabling cached statements with size: " + MAX_SQL_CACHE_SIZE);
        return iSQLiteDatabaseHelper;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void executeQueries(List<String> queries, boolean rollbackOnError)
            throws KNYDatabaseException {
        SQLiteDatabase db = getWritableDatabase();
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + queries);
            long transactionStartTime = System.currentTimeMillis();
            // All queries share one transaction; with rollbackOnError the first failure throws,
            // setTransactionSuccessful is skipped and endTransaction rolls everything back.
            db.beginTransaction();
            for (String query : queries) {
                try {
                    if(!(db instanceof SQLiteDatabase)) {
                        db.execSQL(query);
                    } else {
                        SQLiteInstrumentation.execSQL(db, query);
                    }
                } catch (SQLiteException e) {
                    // Without rollbackOnError a failing query is logged and skipped, and the rest
                    // still commit together.
                    if (rollbackOnError) {
                        KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeQuery in executeQueries " + e.getMessage());
                        throw new KNYDatabaseException(2003,
                                "SDKCommonsDomain", String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", e.getMessage()), e);
                    } else {
                        KNYLoggerUtility.getSharedInstance().logWarning(
                                String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", Integer.valueOf(2002)) +
                                        " " + e.toString()
                        );
                    }
                }
            }
            db.setTransactionSuccessful();
            KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executeQueries " + PerformanceUtils.getElapsedTimeSince(transactionStartTime));
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void executePreparedStatements(List<KNYPreparedStatement> preparedStatements, boolean rollbackOnError) throws KNYDatabaseException {
        SQLiteDatabase db = getWritableDatabase();
        long transactionStartTime = System.currentTimeMillis();
        db.beginTransaction();
        try {
            // A null list commits nothing; an empty list opens and commits an empty transaction.
            if (preparedStatements != null) {
                for (int index = 0, limit = preparedStatements.size(); index < limit; index++) {
                    executePreparedStatement(preparedStatements.get(index), db, rollbackOnError);
                }
                db.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + PerformanceUtils.getElapsedTimeSince(transactionStartTime));
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Execute a single prepared statement on the database
     *
     * @param db                SQLite database to execute transaction
     * @param preparedStatement The prepared statement to execute on the database
     * @param shouldRollback    true if a rollback operation should be performed, otherwise false.
     * @throws KNYDatabaseException if an error occurs while executing the query.
     */
    private void executePreparedStatement(KNYPreparedStatement preparedStatement, SQLiteDatabase db, boolean shouldRollback) throws KNYDatabaseException {
        try {
            String query = preparedStatement.getQuery();
            // Every statement must be a KNYCUDPreparedStatement, or the cast fails and is handled
            // as a statement error; null values means the statement is skipped.
            ArrayList<Pair<KNYSQLType, Object>> values = ((KNYCUDPreparedStatement) preparedStatement).getValuesWithType();
            if (values != null) {
                try (SQLiteStatement statement = compileAndBindSQLiteStatement(db, query, values)) {
                    statement.execute();
                }
            }
        } catch (Exception e) {
            // With rollback off, exceptions of any kind, not just SQLite ones, are logged and the
            // loop continues.
            performRollbackOperation(shouldRollback, e);
        }
    }

    /**
     * Execute a single insert prepared statement on the database
     *
     * @param db                SQLite database to execute transaction
     * @param preparedStatement The prepared statement to execute on the database
     * @param shouldRollback    true if a rollback operation should be performed, otherwise false.
     * @return the row ID of the inserted row, or -1
     * @throws KNYDatabaseException if an error occurs while executing the query.
     */
    private long executeInsertPreparedStatement(KNYPreparedStatement preparedStatement, SQLiteDatabase db, boolean shouldRollback) throws KNYDatabaseException {
        try {
            String query = preparedStatement.getQuery();
            ArrayList<Pair<KNYSQLType, Object>> values = ((KNYCUDPreparedStatement) preparedStatement).getValuesWithType();
            if (values != null) {
                try (SQLiteStatement statement = compileAndBindSQLiteStatement(db, query, values)) {
                    return statement.executeInsert();
                }
            }
        } catch (Exception e) {
            performRollbackOperation(shouldRollback, e);
        }
        // -1 is returned when values is null or the insert failed with rollback off.
        return -1;
    }

    /**
     * @inheritDoc
     */
    @Override
    public long executeSingleInsertStatement(KNYPreparedStatement preparedStatement) throws KNYDatabaseException {
        long rowId = -1;
        SQLiteDatabase db = getWritableDatabase();
        long transactionStartTime = System.currentTimeMillis();
        db.beginTransaction();
        try {
            if (preparedStatement != null) {
                // Always runs with rollback on, so a failing insert throws and no row is
                // committed.
                rowId = executeInsertPreparedStatement(preparedStatement, db, true);
                db.setTransactionSuccessful();
                KNYLoggerUtility.getSharedInstance().logPerformance("KSDbPerf executePreparedStatements " + PerformanceUtils.getElapsedTimeSince(transactionStartTime));
            }
        } finally {
            db.endTransaction();
        }
        return rowId;
    }

    /**
     * Perform the rollback operation of a SQL transaction
     *
     * @param shouldRollback true if the transaction should be rolled back, otherwise false.
     * @param exception      the exception that will be thrown if shouldRollback is true
     * @throws KNYDatabaseException if shouldRollback is true
     */
    private void performRollbackOperation(boolean shouldRollback, Exception exception) throws KNYDatabaseException {
        if (shouldRollback) {
            KNYLoggerUtility.getSharedInstance().logError("Failed to execute prepared statement. Error: " + exception.getMessage());
            throw new KNYDatabaseException(2003,
                    "SDKCommonsDomain", String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled", exception.getMessage()), exception);
        } else {
            KNYLoggerUtility.getSharedInstance().logWarning(
                    String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled", Integer.valueOf(2002)) +
                            " " + exception.toString()
            );
        }
    }

    /**
     * Compile and bind the SQLite string
     *
     * @param db           the database to compile the statement with
     * @param query        the raw SQL statement
     * @param values       the values corresponding to the SQL statement
     * @return SQLiteStatement The compiled and binded SQLite string
     */
    private SQLiteStatement compileAndBindSQLiteStatement(SQLiteDatabase db, String query,
                                                          ArrayList<Pair<KNYSQLType, Object>> values) {
        SQLiteStatement statement = db.compileStatement(query);
        KNYLoggerUtility.getSharedInstance().logDebug("Compiling SQL query to prepared statement: " + statement.toString());
        // SQLite bind indexes start at 1 while the list starts at 0; a null pair stops binding,
        // leaving later parameters unbound.
        for (int index = 1; index <= values.size(); index++) {
            Pair<KNYSQLType, Object> value = values.get(index - 1);
            if (value == null) {
                break;
            }
            KNYSQLType type = value.first;
            switch (type) {
                case SQLTEXT:
                    statement.bindString(index, String.valueOf(value.second));
                    break;
                case SQLINT:
                    // Values go through their string form, so an int column accepts "42" but
                    // anything beyond long range or non-numeric throws NumberFormatException.
                    statement.bindLong(index, Long.valueOf(String.valueOf(value.second)));
                    break;
                case SQLREAL:
                    statement.bindDouble(index, Double.valueOf(String.valueOf(value.second)));
                    break;
                case SQLBLOB:
                    // Blobs are stored as the platform-default bytes of the value's string form.
                    statement.bindBlob(index, String.valueOf(value.second).getBytes());
                    break;
                default:
                    statement.bindNull(index);
                    KNYLoggerUtility.getSharedInstance().logDebug("KNYSQLType: " + type.toString());
                    break;
            }
        }
        return statement;
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException {
        return executeRawQuery(this, query);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<HashMap<String, Object>> executeSelectPreparedStatements(String query, String... values)
            throws KNYDatabaseException {
        return executeRawQuery(this, query, values);
    }

    /**
     * Execute the given select query with optional selectionArgs
     *
     * @param SQLiteAndroidDatabaseHelper an instance SQLiteAndroidDatabaseHelper that will be used to execute query
     *                                    and generate database cursor
     * @param query                       String query that will run against the database
     * @param values                      SelectionArgs that will be used for the query (Optional)
     * @return List<HashMap>              List of HashMaps against the select query
     */
    private static List<HashMap<String, Object>> executeRawQuery(SQLiteAndroidDatabaseHelper SQLiteAndroidDatabaseHelper, String query,
                                                                String... values) throws KNYDatabaseException {
        Cursor cursor = null;
        // Results are read eagerly into memory, one HashMap per row keyed by column name.
        List<HashMap<String, Object>> results = new ArrayList<>(32);
        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: " + query + ", with arguments: " + (values != null ? Arrays.toString(values) : ""));
            SQLiteDatabase database = SQLiteAndroidDatabaseHelper.getReadableDatabase();
            if(!(database instanceof SQLiteDatabase)) {
                cursor = database.rawQuery(query, values);
            } else {
                cursor = SQLiteInstrumentation.rawQuery(database, query, values);
            }

            // moveToFirst on an empty cursor leaves it after the last row, so the loop does not
            // run and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                HashMap<String, Object> row = new HashMap<>(32);
                for (String columnName : cursor.getColumnNames()) {
                    int index = cursor.getColumnIndex(columnName);
                    switch (cursor.getType(index)) {
                        case Cursor.FIELD_TYPE_NULL: {
                            row.put(columnName, cursor.getString(index));
                            break;
                        }
                        case Cursor.FIELD_TYPE_INTEGER: {
                            // Integer columns are read as long, so values such as millisecond
                            // timestamps keep all 64 bits.
                            row.put(columnName, cursor.getLong(index));
                            break;
                        }
                        case Cursor.FIELD_TYPE_FLOAT: {
                            row.put(columnName, cursor.getDouble(index));
                            break;
                        }
                        case Cursor.FIELD_TYPE_STRING: {
                            row.put(columnName, cursor.getString(index));
                            break;
                        }
                        case Cursor.FIELD_TYPE_BLOB: {
                            // Blobs come back as a String decoded with the platform default
                            // charset, matching how bindBlob stores them.
                            row.put(columnName, new String(cursor.getBlob(index)));
                            break;
                        }
                    }
                }
                results.add(row);
                cursor.moveToNext();
            }
            // Closed here and again in finally; a second close on a closed cursor has no effect.
            cursor.close();
        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeRawQuery. Error: " + e.getMessage());
            throw new KNYDatabaseException(2001, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while executing select query", e.getMessage()), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isTableFound(String tableName) throws KNYDatabaseException {
        boolean tableExists = true;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = getReadableDatabase();
            String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
            // String.valueOf turns a null table name into "null", which is then searched for
            // literally.
            String[] selectionArgs = {String.valueOf(tableName)};
            if(!(database instanceof SQLiteDatabase)) {
                cursor = database.rawQuery(query, selectionArgs);
            } else {
                cursor = SQLiteInstrumentation.rawQuery(database, query, selectionArgs);
            }

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                } else {
                    cursor.close();
                    tableExists = false;
                }
            } else {
                tableExists = false;
            }
        } catch (SQLiteException e) {
            KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::" + e.getMessage());
            throw new KNYDatabaseException(2000, "SDKCommonsDomain", "Cannot find " + tableName + " table::", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return tableExists;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * @inheritDoc
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
