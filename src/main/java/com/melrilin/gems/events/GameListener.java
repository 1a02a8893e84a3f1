package com.melrilin.gems.events;

import com.melrilin.gems.TextTable;

/**
 * Receives level scores and game events.
 */
public interface GameListener {
	public void onLevelScore(int score, String levelNumber, TextTable texts);
	public void onEvent(GameEvent event);
}
