/*
 * Parses an upload reply's JSON twice with Gson, once loosely to reach "d" and once into the typed
 * metadata class, and returns the results into a plain map. Any runtime failure during either
 * parse becomes a single error that names the syncable object.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Objects.ISyncableObject;
import sync.kony.com.syncv2library.Android.RequestResponseMetadata.UploadResponseMetadata;

/**
 * Reads server replies.
 */
public final class RequestResponseUtils {
	/**
	 * Reads an upload reply, {"opstatus": 0, "d": {"results": [rows], "errors": [batch errors]}},
	 * into "dataObjects", "metadataObject" and "uploadBatchErrors"; a reply that is no such JSON
	 * raises 2473.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getResponseDictionaryFormResponse(ISyncableObject syncableObject, String response)
			throws OfflineObjectsException {
		// A null or empty reply makes fromJson return null, so the .get throws
		// NullPointerException; that, a Gson syntax error and a ClassCastException when "d" is no
		// object all land in the catch below.
		try {
			Gson gson = new Gson();
			Map<String, Object> d = (Map<String, Object>) gson.fromJson(response, HashMap.class).get("d");
			Map<String, Object> parsed = new HashMap<String, Object>();
			// Neither list key is ever null in the result: a missing "d" or key yields a fresh
			// empty list.
			parsed.put("dataObjects", d != null && d.get("results") != null ? d.get("results") : new ArrayList<Object>());
			parsed.put("uploadBatchErrors", d != null && d.get("errors") != null ? d.get("errors") : new ArrayList<Object>());
			// The metadata is read from the whole reply, not from "d", so its fields match
			// top-level keys.
			parsed.put("metadataObject", gson.fromJson(response, UploadResponseMetadata.class));
			return parsed;
		} catch (RuntimeException e) {
			throw new OfflineObjectsException(2473, "OfflineObjectsError", "Sync upload failed with an error: "
					+ "the upload reply of " + syncableObject.getFullyQualifiedName() + " is not readable", e);
		}
	}
}
