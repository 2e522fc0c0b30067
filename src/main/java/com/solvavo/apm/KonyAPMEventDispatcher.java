package com.solvavo.apm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

/**
 * Background thread that delivers APM events and commands to their targets.
 *
 * @see KonyAPMEvent
 *
 */

public class KonyAPMEventDispatcher extends Thread {

	private static KonyAPMEventDispatcher instance;
	private static Handler handler;
	private static ArrayList<Message> pendingMessages;

	/**
	 * Starts the dispatcher thread if it is not running yet.
	 */
	public static void initialize() {
		if (instance == null) {
			instance = new KonyAPMEventDispatcher();
			instance.start();
		}
	}

	@Override
	public void run() {
		// The looper must exist before the Handler is built, because the Handler binds to this
		// thread's looper.
		Looper.prepare();
		// Handler bound to this dispatcher thread's looper
		handler = new EventHandler();
		
		//Handle Pending Messages
		synchronized (KonyAPMEventDispatcher.class) {
			if (pendingMessages != null) {
				for (Message msg : pendingMessages) {
					handler.handleMessage(msg);
				}
				pendingMessages = null;
			}
		}

		// Blocks for the life of the thread, processing queued messages.
		Looper.loop();
	}

	/**
	 * Dispatch an APM event to its target.
	 * Events sent before the dispatcher thread is ready are queued.
	 *
	 * @param event {@link KonyAPMEvent} to be dispatched.
	 *
	 * @see EventTarget
	 * @see #sendCommand(int, Object[])
	 */

	public static void dispatchEvent(KonyAPMEvent event) {
		if (!KonyAPM.isActive()) {
			return;
		}
		Message msg = Message.obtain();
		msg.obj = event;
		// Code 13 is the event case in EventHandler.
		msg.what = 13;
		if(handler != null){
			handler.sendMessage(msg);
		}else{
			synchronized (KonyAPMEventDispatcher.class) {
				// The handler may have been set, and the pending list drained, while this waited.
				if (handler != null) {
					handler.sendMessage(msg);
					return;
				}
				if (pendingMessages == null) {
					pendingMessages = new ArrayList<Message>();
				}
				pendingMessages.add(msg);
			}
		}
	}
	
	/**
	 * Sends a command to the event target given as the first argument.
	 * 
	 * @param what Integer representing the command
	 * @param args The target followed by any arguments the command expects
	 * 
	 * @return The target's cached value for command 5, its stored value for command 10, otherwise null
	 */

	public static Object sendCommand(int what, Object[] args) {
		if (!KonyAPM.isActive()) {
			return null;
		}
		// Commands 5 and 10 are answered on the caller's thread and are never queued.
		if(what==5){
			return ((EventTarget) args[0]).cachedValue;
		}else if(what==10){
			return ((EventTarget) args[0]).storedValue;
		}else if(what==9){
			// Commands 9 and 4 set the field immediately on the caller's thread. Their handlers
			// run later and see the new value.
			if(args.length >1)
				((EventTarget) args[0]).storedValue = args[1];
		}else if(what==4){
			if(args.length >1)
				((EventTarget) args[0]).cachedValue =args[1];
		}else if(what==6){
			// Command 6 clears the cache only when the target is the sole argument.
			if(args.length ==1)
				((EventTarget) args[0]).cachedValue = null;
		}
		// Every queued command needs the EventTarget at args[0], since the handler casts it.
		Message msg = Message.obtain();
		msg.obj = args;
		msg.what = what;
		if(handler != null){
			handler.sendMessage(msg);
		}else{
			synchronized (KonyAPMEventDispatcher.class) {
				// The handler may have been set, and the pending list drained, while this waited.
				if (handler != null) {
					handler.sendMessage(msg);
					return null;
				}
				if (pendingMessages == null) {
					pendingMessages = new ArrayList<Message>();
				}
				pendingMessages.add(msg);
			}
		}
		return null;
	}
	
	final class EventHandler extends Handler {

		@Override
		public final void handleMessage(final Message msg) {
			switch (msg.what) {
			case 13: // dispatch an event
				KonyAPMEvent event = (KonyAPMEvent) msg.obj;
				// Events without a target are dropped.
				if (event.target != null) {
					((EventTarget) event.target).onEvent(event);
				}
				break;
			case 0:
				((EventTarget) ((Object[]) msg.obj)[0]).handleZero((Object[]) msg.obj);
				break;
			case 1:
				((EventTarget) ((Object[]) msg.obj)[0]).handleOne((Object[]) msg.obj);
				break;
			case 2:
				((EventTarget) ((Object[]) msg.obj)[0]).handleTwo((Object[]) msg.obj);
				break;
			case 3:
				((EventTarget) ((Object[]) msg.obj)[0]).handleThree((Object[]) msg.obj);
				break;
			case 4:
				((EventTarget) ((Object[]) msg.obj)[0]).handleFour((Object[]) msg.obj);
				break;
			case 6:
				((EventTarget) ((Object[]) msg.obj)[0]).handleSix();
				break;
			case 7:
				((EventTarget) ((Object[]) msg.obj)[0]).handleSeven((Object[]) msg.obj);
				break;
			case 8:
				((EventTarget) ((Object[]) msg.obj)[0]).handleEight((Object[]) msg.obj);
				break;
			case 9:
				((EventTarget) ((Object[]) msg.obj)[0]).handleNine((Object[]) msg.obj);
				break;
			case 14: // send foreground and background snapshots, then reset them
				EventTarget apmLib = (EventTarget) ((Object[]) msg.obj)[0];
				Object[] dataToSend = null;
				AppStateTracker.StateSnapshot snapShot = AppStateTracker.getForegroundSnapshot();
				if (snapShot != null) {
					dataToSend = apmLib.buildSnapshotData(snapShot);
					// This re-enters the queue, so each snapshot is sent after the current message
					// finishes.
					instance.sendCommand(3, dataToSend);
				}
	
				AppStateTracker.StateSnapshot backgroundSnapShot = AppStateTracker.getBackgroundSnapshot();
				if (backgroundSnapShot != null) {
					dataToSend = apmLib.buildSnapshotData(backgroundSnapShot);
					instance.sendCommand(3, dataToSend);
				}
	
				// Command 15 is queued after both sends, so AppStateTracker is reset only after
				// they are handled. If neither snapshot exists, no reset happens. Its args are not
				// read.
				if (backgroundSnapShot != null || snapShot != null)
					instance.sendCommand(15, dataToSend);
				break;
			case 15:
				AppStateTracker.reset();
				break;
			case 12:
				((EventTarget) ((Object[]) msg.obj)[0]).handleTwelve((Object[]) msg.obj);
				break;
			case 11:
				((EventTarget) ((Object[]) msg.obj)[0]).handleEleven();
				break;
			case 16:
				((EventTarget) ((Object[]) msg.obj)[0]).handleSixteen((Object[]) msg.obj);
				break;
			// Unknown codes are ignored.
			default:
				break;
			}
		}
	}

}
