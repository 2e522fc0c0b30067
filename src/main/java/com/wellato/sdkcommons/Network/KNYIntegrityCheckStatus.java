package com.wellato.sdkcommons.Network;

/**
 * The outcome of a reply's integrity check.
 */
public enum KNYIntegrityCheckStatus {
	/**
	 * KNYNetworkUtility always reports notRequested.
	 */
	notRequested,
	failed
}
