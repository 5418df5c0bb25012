package com.evlebex.push;

/**
 * Notifications of a push session, from the pusher's thread: onStarted when connecting to the
 * server begins, onConnected when connecting is over and the server has taken the stream (data may
 * be pushed from then on), onError with the message of a failed connection or send.
 */
public interface PushCallback {
	void onStarted();

	void onError(String msg);

	void onConnected();
}
