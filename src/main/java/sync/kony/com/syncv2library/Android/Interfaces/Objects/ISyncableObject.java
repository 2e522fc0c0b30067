package sync.kony.com.syncv2library.Android.Interfaces.Objects;

import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;

/**
 * A sync object, which the sync engine hands in: where it uploads, and what it does with the rows
 * an upload returns.
 */
public interface ISyncableObject {
	String getFullyQualifiedName();

	String getEndPointURLString() throws OfflineObjectsException;

	String version();

	/**
	 * metadata carries the reply's opstatus; MetadataUtils.checkForErrorsInMetadata throws 2473
	 * when it is not zero.
	 */
	void onObjectsUpload(List<Map<String, Object>> dataObjects, UploadResponseMetadata metadata) throws OfflineObjectsException;

	void persistUpdatesFromUploadResponse() throws OfflineObjectsException;
}
