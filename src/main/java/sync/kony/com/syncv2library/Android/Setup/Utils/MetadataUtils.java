package sync.kony.com.syncv2library.Android.Setup.Utils;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;

/**
 * Checks of the metadata in server replies.
 */
public final class MetadataUtils {
	/**
	 * Raises 2473 for missing metadata or a non-zero opstatus.
	 */
	public static void checkForErrorsInMetadata(UploadResponseMetadata metadata) throws OfflineObjectsException {
		// Missing metadata counts as failure; a null errmsg shows as "null" in the message.
		if (metadata == null || metadata.opstatus != 0) {
			throw new OfflineObjectsException(2473, "OfflineObjectsError", "Sync upload failed with an error: "
					+ (metadata == null ? "no metadata" : metadata.errmsg));
		}
	}
}
