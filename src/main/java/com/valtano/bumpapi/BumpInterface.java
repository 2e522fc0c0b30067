package com.valtano.bumpapi;

/**
 * The bump connection the caller hands to BumpManager.
 */
public interface BumpInterface {
	void start(String apiKey, String channel, String userID);

	void sendBumpData(byte[] data);

	/**
	 * Ends the connection opened by start.
	 */
	void disconnect();
}
