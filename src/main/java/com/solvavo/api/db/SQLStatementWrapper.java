/*
 * Runs a compiled SQLiteStatement for inserts and update/delete, rethrowing Android SQLException
 * as SQLExceptionWrapper. Update/delete takes one of two paths depending on SDK version. Honeycomb
 * and later bind the arguments to the statement and execute it. Older versions execute the raw SQL
 * text through the database wrapper and read the change count afterwards.
 */
package com.solvavo.api.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.solvavo.android.KonyMain;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

final public class SQLStatementWrapper implements IKonySQLStatement{
	private SQLiteStatement statement = null;

	public SQLStatementWrapper(SQLiteStatement sqlStatement){
		super();
		this.statement = sqlStatement;
	}
	public final long executeInsert(){
		long lInsertID = -1;
		try {
			lInsertID = statement.executeInsert(); 
		} catch(SQLException e){
			throw new SQLExceptionWrapper(e);
		}
		return lInsertID;
	}
	public final int executeUpdateDelete(IKonySQLDatabase dbWrapper, String stmt, Object[] arrArgs){
		int iNumberOfUpdatesReturned = 0;
		try {
			// Bind positions are 1-based, so arrArgs[0] goes to the first placeholder. The
			// compiled statement itself is used only on this branch.
			if(KonyMain.mSDKVersion>=Build.VERSION_CODES.HONEYCOMB){
				if (arrArgs != null) {
					int totalArgs = arrArgs.length;
					for (int i = 0; i < totalArgs; i++) {
						bindObjectToProgram(i + 1, arrArgs[i]);
					}
				}
				iNumberOfUpdatesReturned = statement.executeUpdateDelete();
			}else{
				if (arrArgs != null) {
					// A real SQLiteDatabase is routed through SQLiteInstrumentation.execSQL; any
					// other wrapper gets its own execSQL.
					if(!((Object)dbWrapper instanceof SQLiteDatabase)){
						dbWrapper.execSQL(stmt, arrArgs);
					}else{
						SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)dbWrapper, stmt, arrArgs);
					}
				} else {
					if(!((Object)dbWrapper instanceof SQLiteDatabase)){
						dbWrapper.execSQL(stmt);
					}else{
						SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)dbWrapper, stmt);
					}
				}
				// Read only after the statement has run; on this branch it supplies the returned
				// count.
				iNumberOfUpdatesReturned = dbWrapper.getLastChangeCount(); 
			}
		} catch(SQLException e){
			throw new SQLExceptionWrapper(e);
		}
		return iNumberOfUpdatesReturned;
	}
	/**
	 * DatabaseUtils picks the bind call from the value's Java type.
	 */
	public final void bindObjectToProgram(int iPosition, Object value){
		DatabaseUtils.bindObjectToProgram(statement, iPosition, value);
	}
}
