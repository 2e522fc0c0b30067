/*
 * Adapts the shared network utility's map-based callback to the sync callback, which receives the
 * reply body as UTF-8 text together with any network error.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkUtility;
import com.wellato.sdkcommons.Network.KNYRequestContentType;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Interfaces.Handlers.INetworkSyncCallback;

/**
 * The sync library's requests.
 */
public final class SyncNetworkUtils {
	/**
	 * POSTs the JSON body and hands on the reply's text, with the NetworkException when the request
	 * failed.
	 */
	public static void POST(String url, Map<String, String> headers, Map<String, String> queryParams, String body,
			final INetworkSyncCallback callback, Map<String, Object> options) {
		// The library takes query parameters before headers, so the two maps swap places here.
		KNYNetworkUtility.POST(url, queryParams, headers, KNYRequestContentType.KNYRequestContentTypeJSON, body, new INetworkCallback() {
			public void onNetworkResponseReceived(HashMap<String, Object> responseMap, NetworkException networkException) {
				// The "httpResponse" entry is read even when networkException is set, so every
				// reply map is expected to carry one; a null body reaches the callback as null
				// text, not as an empty string.
				byte[] reply = ((KNYHttpResponse) responseMap.get("httpResponse")).getBody();
				callback.onNetworkResponseReceived(reply == null ? null : new String(reply, StandardCharsets.UTF_8), networkException);
			}
		}, options);
	}
}
