package sync.kony.com.syncv2library.Android.Interfaces.Handlers;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * Receives the text of a sync request's reply, with the error when the request failed.
 */
public interface INetworkSyncCallback {
	/**
	 * error carries the NetworkException code, which tells timeout, lost connection, no connection
	 * and HTTP error apart.
	 */
	void onNetworkResponseReceived(String response, NetworkException error);
}
