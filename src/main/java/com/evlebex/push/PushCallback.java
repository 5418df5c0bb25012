package com.evlebex.push;

/**
 * Lifecycle notifications for a push session: started, failed with a message, and stopped.
 */
public interface PushCallback {
	void onStarted();

	void onError(String msg);

	void onStopped();
}
