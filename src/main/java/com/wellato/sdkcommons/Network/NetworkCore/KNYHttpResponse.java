package com.wellato.sdkcommons.Network.NetworkCore;

/**
 * The HTTP status code and body of a reply.
 */
public class KNYHttpResponse {
	private final int statusCode;
	private final byte[] body;

	/**
	 * Status 0 and a null body mean no reply came; the array is kept, not copied.
	 */
	public KNYHttpResponse(int statusCode, byte[] body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public byte[] getBody() {
		return body;
	}
}
