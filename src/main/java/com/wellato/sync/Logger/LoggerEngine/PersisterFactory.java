/*
 * Maps the integer "type" entry of a persister config to a file or console persister built from
 * that config's properties. Any other type is reported as INAVLID_PERSISTER_TYPE.
 */
package com.wellato.sync.Logger.LoggerEngine;

import com.wellato.sync.Logger.LogPersisters.BaseLogPersister;
import com.wellato.sync.Logger.LogPersisters.ConsolePersister;
import com.wellato.sync.Logger.LogPersisters.FileLogPersister;
import com.wellato.sync.Logger.LogUtils.LoggerUtils;
import com.wellato.sync.Logger.LogUtils.PersisterUtils;
import com.wellato.sync.Logger.LoggerException.LoggerException;
import com.wellato.sync.Logger.LoggerException.LoggerExceptionCodes;

import java.util.Hashtable;

public final class PersisterFactory {
	public static BaseLogPersister getPersister(Hashtable<Object,Object> persisterConfig) throws LoggerException {
		// The value must be an Integer: a missing entry fails with NullPointerException and any
		// other type fails with ClassCastException, both before the type check.
		int persisterType = ((int) persisterConfig.get("type"));
		// 1 = file persister, 2 = console persister
		if(persisterType == 1){
			return new FileLogPersister(PersisterUtils.getPersisterProperties(persisterConfig));
		}else if(persisterType == 2){
			return new ConsolePersister(PersisterUtils.getPersisterProperties(persisterConfig));
		}
		raiseInvalidPeristerTypeException(persisterType);
		return null;
	}

	private static void raiseInvalidPeristerTypeException(int persisterType) throws LoggerException {
		LoggerUtils.throwLoggerException(LoggerExceptionCodes.INAVLID_PERSISTER_TYPE, "Persister Type "+persisterType+" Not Supported");
	}

	/**
	 * Accepts exactly the two types that getPersister can build, so a config can be checked
	 * without constructing a persister.
	 */
	public static void validateType(int type) throws LoggerException {
		if(type == 1){
			return;
		}
		else if(type == 2){
			return;
		}
		raiseInvalidPeristerTypeException(type);
	}
	
}
