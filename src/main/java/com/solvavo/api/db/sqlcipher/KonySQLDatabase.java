/*
 * Opens a SQLCipher database by name under the app's database directory and exposes it through
 * IKonySQLDatabase, wrapping statements, cursors and SQL errors in the sibling Kony types. The
 * class is also its own SQLiteDatabaseHook, so preKey runs on each open. An open must succeed
 * before any other call, because every method except close dereferences the database field. Close
 * clears that field, so a second close does nothing. The native libraries are loaded once per
 * process, and the API level read at class load decides how change counts are obtained.
 */
package com.solvavo.api.db.sqlcipher;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solvavo.android.KonyMain;
import com.solvavo.api.db.IKonySQLCursor;
import com.solvavo.api.db.IKonySQLDatabase;
import com.solvavo.api.db.IKonySQLStatement;
import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;

import java.lang.reflect.Method;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteException;

public class KonySQLDatabase
	implements IKonySQLDatabase, SQLiteDatabaseHook {
	
	private SQLiteDatabase database=null;
	/**
	 * Shared by all instances, so SQLiteDatabase.loadLibs runs only on the first open in the
	 * process.
	 */
	private static boolean cipherInitialized= false;
	
    /**
     * Platform API level, left at 7 when Build.VERSION.SDK is not a number; getLastChangeCount and
     * KonySQLStatement read it to choose the path for levels below 11.
     */
    public static int mSDKVersion = 7;

    static {
      int version = 7;
      try {
        version = Integer.parseInt(Build.VERSION.SDK);
      } catch (NumberFormatException nfe) {
      }
      mSDKVersion = version;
    }

	@Override
	public void beginTransaction() {
 	   database.beginTransaction();
	}

	@Override
	public void close() {
    if (database != null) {
      database.close();
      database = null;
    }
		
	}

	@Override
	public IKonySQLStatement compileStatement(String sql) {
		try {
		    return(new KonySQLStatement(database.compileStatement(sql)));
		} catch (SQLException sqlExp) {
		  throw new KonySQLException(sqlExp);
		}
	}

	@Override
	public void endTransaction() {
		database.endTransaction();	
	}

	@Override
	public void execSQL(String sql) {
		try {
	      // The SQLCipher database is not an android.database.sqlite.SQLiteDatabase by type, so it
	      // is cast through Object for the check; the instrumented branch is taken only if the
	      // runtime object is one.
	      if (!((Object)database instanceof android.database.sqlite.SQLiteDatabase)) {
	        database.execSQL(sql);
	      } else {
	        SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase)(Object)database, sql);
	      }
	    } catch (SQLException sqlExp) {
	      throw new KonySQLException(sqlExp);
	    }
	}

	@Override
	public void execSQL(String sql, Object[] bindArgs) {
		try {
		      if (!((Object)database instanceof android.database.sqlite.SQLiteDatabase)) {
		    	  database.execSQL(sql,bindArgs);
		      } else {
		    	  SQLiteInstrumentation.execSQL((android.database.sqlite.SQLiteDatabase)(Object)database, sql,
		          bindArgs);
		      }
		    } catch (SQLException sqlExp) {
		      throw new KonySQLException(sqlExp);
		    }
	}

	@Override
	public int getVersion() {
		return database.getVersion();
	}

	@Override
	public IKonySQLDatabase openDatabase(String path, String password, boolean readOnly) {
		Context appContext = KonyMain.getAppContext();
	    // The name is resolved against the app's database directory, so "app.db" names a file
	    // there rather than a path relative to the working directory.
	    path = appContext.getDatabasePath(path).getPath();
	    try {
	    	if(!KonySQLDatabase.cipherInitialized) {
	    		SQLiteDatabase.loadLibs(appContext);
	    		KonySQLDatabase.cipherInitialized=true;	    		
	    	}	    	
	    	
			if(readOnly) {
				// Passing this as the hook makes SQLCipher call preKey and postKey around applying
				// the password.
				database=SQLiteDatabase.openDatabase(path, password, null, SQLiteDatabase.OPEN_READONLY,this);	
			} else {
				database=SQLiteDatabase.openDatabase(path, password, null, SQLiteDatabase.OPEN_READWRITE,this);				
			}
	    	return(this);
	    	
	    } catch (SQLiteException sqlExp) {
	      throw new KonySQLException(sqlExp);
	    }
	}

	@Override
	public IKonySQLDatabase openOrCreateDatabase(String path, String password) {
		Context appContext = KonyMain.getAppContext();    
	    try {
	      if(!KonySQLDatabase.cipherInitialized) {
	    	  SQLiteDatabase.loadLibs(appContext);
	    	  KonySQLDatabase.cipherInitialized=true;
	      }
		   database = SQLiteDatabase.openOrCreateDatabase(appContext.getDatabasePath(path).getPath(), password, null, this);
		  
	    } catch (SQLiteException sqlExp) {
	      throw new KonySQLException(sqlExp);
	    }
	    return(this);
	}

	@Override
	public IKonySQLCursor rawQuery(String sql, String[] selectionArgs) {
	
		Cursor cursor;
		cursor=database.rawQuery(sql, selectionArgs);
		return new KonySQLCursor(cursor);
	}

	@Override
	public void setTransactionSuccessful() {
	 	database.setTransactionSuccessful();
	}

	@Override
	public int getLastChangeCount() {
		int changedCount=0;
		/*
		 * Below API level 11 the non-public lastChangeCount method of the database is
		 * looked up, made accessible and invoked via reflection. Otherwise 0 is returned.
		 */
		if(KonySQLDatabase.mSDKVersion<11 ) {
			Method method;
			try {
				 method=database.getClass().getDeclaredMethod("lastChangeCount",(Class[])null);
				 method.setAccessible(true);
				 changedCount=(Integer)method.invoke(database, (Object[])null);
			} catch(Exception e)
			{
				android.util.Log.d("KonyWebSQLDatabase.ExecuteSql", " lastChangeCount api invocation failed ");
				e.printStackTrace();
			}
			
		}
		return changedCount;
	}
	
	public void preKey(SQLiteDatabase database) {
	// Runs before the key is set, so the key derivation iteration count of 4000 is in effect when
	// the password is turned into a key.
	database.rawExecSQL("PRAGMA cipher_default_kdf_iter = 4000");
		
	}
	
	public void postKey(SQLiteDatabase database) {
		
	}
}
