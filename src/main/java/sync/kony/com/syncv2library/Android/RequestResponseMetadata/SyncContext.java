package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.Map;

/**
 * The sync context of a server reply: each object's delta context under "objs", and whether batch
 * contexts are in use under "batchContextFlag".
 */
public class SyncContext {
	private Map<String, DeltaContext> objs;
	/**
	 * False unless filled; objs stays null until filled.
	 */
	private boolean batchContextFlag;

	public Map<String, DeltaContext> getObjs() {
		return objs;
	}

	public boolean getBatchContextFlag() {
		return batchContextFlag;
	}
}
