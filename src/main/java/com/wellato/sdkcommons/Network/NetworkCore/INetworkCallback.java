package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.HashMap;

/**
 * Receives the outcome of a network request once.
 */
public interface INetworkCallback {
	/**
	 * Called on the network thread; the exception is null on success, and the map is filled either
	 * way.
	 */
	void onNetworkResponseReceived(HashMap<String, Object> responseMap, NetworkException networkException);
}
