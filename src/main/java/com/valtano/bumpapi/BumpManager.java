/*
 * Singleton that forwards start, send and disconnect calls to a BumpInterface, and sends incoming
 * data and status reports on to a single listener. Results come back through notifyData and
 * reportBumpStatus rather than as return values.
 */
package com.valtano.bumpapi;

public final class BumpManager
{
	private static BumpManager instance =null;
	private BumpInterface bumpInterface;
	private BumpListener listener;
	
	private BumpManager(BumpInterface bumpInterface) {
        this.bumpInterface = bumpInterface;
    }

    /**
     * Only the first caller's interface is kept; later arguments are ignored.
     */
    public static synchronized BumpManager getInstance(BumpInterface bumpInterface) {
        if (instance == null) {
            instance = new BumpManager(bumpInterface);
        }
        return instance;
    }
    
    public final void start(String apiKey, String channel, String userID) {
    	bumpInterface.start(apiKey, channel, userID);
    }
    
    public final void sendData(byte[] sendBuffer) {
    	bumpInterface.sendBumpData(sendBuffer);
    }
    
    public final void disconnect() {
    	bumpInterface.disconnect();
    }
    
    public final void notifyData(byte[] data) {
    	// With no listener set, incoming data is dropped.
    	if (listener != null) {
            listener.onBumpData(data);
        }
    }
    
    public final void reportBumpStatus(int code, String name) {
    	if (listener != null) {
            listener.onBumpStatus(code, name);
        }
    }
    
    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public final void setListener(BumpListener listener) {
        this.listener = listener;
    }
    
	public interface BumpListener
	{
		public void onBumpStatus(int code, String name);
		public void onBumpData(byte[] data);
	}

}
