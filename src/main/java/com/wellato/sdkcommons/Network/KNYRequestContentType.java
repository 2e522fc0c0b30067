package com.wellato.sdkcommons.Network;

/**
 * How a request body is sent.
 */
public enum KNYRequestContentType {
	KNYRequestContentTypeFormURLEncoded,
	KNYRequestContentTypeMultipart,
	/**
	 * Sent as the body's String.valueOf text, as application/json.
	 */
	KNYRequestContentTypeJSON
}
