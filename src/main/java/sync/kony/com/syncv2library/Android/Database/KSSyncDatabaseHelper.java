/*
 * Gives the sync library static access to its SQLite database and turns each KNYDatabaseException
 * into an OfflineObjectsException with the same code, domain and message. getHelper opens the
 * database for the current application context, runs the CREATE TABLE IF NOT EXISTS statements for
 * the delta context and upload cache tables, and keeps the helper until the context changes. Every
 * write goes through one rollback-on-error transaction, even a single statement.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.content.Context;

import com.wellato.sdkcommons.Database.ISQLiteDatabaseHelper;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.SQLiteAndroidDatabaseHelper;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Runs the sync library's statements on its database, which gets its tables when it is opened.
 * Database errors come out as OfflineObjectsException with the same code and domain.
 */
public final class KSSyncDatabaseHelper {
	private static final String DATABASE_NAME = "konysyncv2.db";
	/**
	 * IF NOT EXISTS lets these run on every reopen and leaves existing tables and rows as they
	 * are.
	 */
	private static final List<String> TABLES = Arrays.asList(
			"CREATE TABLE IF NOT EXISTS [konysyncOBJECTDELTACONTEXT] (objectname TEXT PRIMARY KEY, deltacontext TEXT, batchcontext TEXT)",
			"CREATE TABLE IF NOT EXISTS [konysyncUPLOADCACHE] (object_name TEXT, object_type TEXT, request_body TEXT, "
					+ "request_id TEXT, request_context TEXT, last_attempt_time INTEGER, attempt_count INTEGER DEFAULT 0)");
	/**
	 * The open helper and the context it was opened for; both are read and set only under
	 * getHelper's lock.
	 */
	private static ISQLiteDatabaseHelper helper;
	private static Context helperContext;

	/** The database of the current app context, opened with its tables on first use. */
	private static synchronized ISQLiteDatabaseHelper getHelper() throws KNYDatabaseException {
		Context context = KSApplicationObject.getInstance().getApplicationContext();
		// A different context, compared by identity, reopens the database and reruns the table
		// statements; the context is recorded only after they succeed, so a failure makes the next
		// call try again.
		if (helper == null || helperContext != context) {
			helper = SQLiteAndroidDatabaseHelper.getDBInstance(context, DATABASE_NAME);
			helper.executeQueries(TABLES, true);
			helperContext = context;
		}
		return helper;
	}

	public static List<HashMap<String, Object>> executeSelectPreparedStatement(KNYPreparedStatement statement) throws OfflineObjectsException {
		try {
			// Values are bound as strings from getValuesAsStrings, whatever SQL type they were
			// declared with.
			return getHelper().executeSelectPreparedStatements(statement.getQuery(), statement.getValuesAsStrings());
		} catch (KNYDatabaseException e) {
			throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
		}
	}

	/** Runs the statements in one transaction, rolled back when one fails. */
	public static void executePreparedStatementsAsTransaction(List<KNYPreparedStatement> statements) throws OfflineObjectsException {
		try {
			getHelper().executePreparedStatements(statements, true);
		} catch (KNYDatabaseException e) {
			throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
		}
	}

	public static void executePreparedStatement(KNYPreparedStatement statement) throws OfflineObjectsException {
		// A single statement still runs as a one-item transaction.
		executePreparedStatementsAsTransaction(Collections.singletonList(statement));
	}

	public static void executeQuery(KNYPreparedStatement statement) throws OfflineObjectsException {
		executePreparedStatement(statement);
	}
}
