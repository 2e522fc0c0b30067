package com.wellato.binarydatamanager.OnlineBinaryCallbacks;

import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.util.HashMap;

/**
 * The caller's callbacks of an upload, each with the task's name and the caller's context.
 */
public interface IBinaryUploadCallbacks {
	void onBytesUploadStarted(String taskName, HashMap<String, String> context);

	void onBytesUploadCompleted(String taskName, String response, HashMap<String, String> context);

	/**
	 * Gets both the error and the HTTP response of the failed upload.
	 */
	void onUploadFailure(String taskName, BinaryDataException error, KNYHttpResponse response, HashMap<String, String> context);
}
