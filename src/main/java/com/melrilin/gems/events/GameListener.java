package com.melrilin.gems.events;

import com.melrilin.gems.TextTable;

/**
 * Receives resource-ready notices and game events.
 */
public interface GameListener {
	public void onResourceReady(int resId, String name, TextTable text);
	public void onEvent(GameEvent event);
}
