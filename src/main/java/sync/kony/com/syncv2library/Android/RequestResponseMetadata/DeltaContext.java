package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

/**
 * One object's context in a server reply: its "delta", or its "batchContext".
 */
public class DeltaContext {
	/**
	 * Null when the reply gave a batch context instead.
	 */
	private String delta;
	private BatchContext batchContext;

	public String getDelta() {
		return delta;
	}

	public BatchContext getBatchContext() {
		return batchContext;
	}
}
