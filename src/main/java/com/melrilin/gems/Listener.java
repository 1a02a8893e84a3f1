/*
 * Callback that takes an integer event type and an optional payload object.
 */
package com.melrilin.gems;

public interface Listener {
	void onEvent(int eventType, Object data);
}
