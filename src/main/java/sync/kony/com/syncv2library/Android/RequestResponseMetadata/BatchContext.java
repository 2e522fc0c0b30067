package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.HashMap;

/**
 * An object's batch context, kept as the server sent it.
 */
public class BatchContext extends HashMap<String, Object> {
}
