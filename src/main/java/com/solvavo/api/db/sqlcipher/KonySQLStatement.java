/*
 * Wraps a compiled SQLCipher statement for IKonySQLStatement and turns SQLException into
 * KonySQLException. Update and delete counts depend on the API level recorded in KonySQLDatabase.
 * Below level 11 the SQL text runs through the database and its last change count is read. From
 * level 11 on, the arguments are bound to this statement and it is executed.
 */
package com.solvavo.api.db.sqlcipher;

import android.database.sqlite.SQLiteDatabase;

import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteStatement;

public class KonySQLStatement
	implements IKonySQLStatement {

	SQLiteStatement stmt=null;
	
	public KonySQLStatement(SQLiteStatement stmt) {
		this.stmt=stmt;
	}
	
	@Override
	public void bindObjectToProgram(int index, Object value) {
		DatabaseUtils.bindObjectToProgram(stmt, index, value);		
	}

	@Override
	public long executeInsert() {
		long rowId;
	    try {
	      rowId = stmt.executeInsert();
	    } catch (SQLException sqlExp) {
	      throw new KonySQLException(sqlExp);
	    }
	    return rowId;		
	}

	@Override
	public int executeUpdateDelete(IKonySQLDatabase db, String sql, Object[] sqlArgs) {
		int ret=0;
		/*
		 * Below API level 11 the statement is executed through the database and the
		 * change count is read from getLastChangeCount(); otherwise the arguments are
		 * bound and executeUpdateDelete() of the statement is used.
		 */
		
		try {
			if(KonySQLDatabase.mSDKVersion < 11) {
				if(sqlArgs!=null) {
					// On this path the compiled statement is not used, and the count comes from
					// the database rather than the statement.
					if(!((Object)db instanceof SQLiteDatabase)) {
						db.execSQL(sql, sqlArgs);
					} else {SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, sql, sqlArgs);}
				}
				else {
					if(!((Object)db instanceof SQLiteDatabase)) {
						db.execSQL(sql);
					} else {
						SQLiteInstrumentation.execSQL((SQLiteDatabase)(Object)db, sql);							
					}
				}
				ret=db.getLastChangeCount();
			} else {
				if(sqlArgs!=null) {
					// Bind positions are 1-based: sqlArgs {"a", 5} binds "a" to 1 and 5 to 2; a
					// null array binds nothing.
					final int length = sqlArgs.length;
				    for (int ii = 0; ii < length; ii++) {
				      bindObjectToProgram(ii + 1, sqlArgs[ii]);
				    }
				}
				ret = stmt.executeUpdateDelete();
			}
		} catch(SQLException sqlExp) {
			throw new KonySQLException(sqlExp);
		}
		return ret;
	}

}
