/*
 * Callback for game actions: one with a category and level progress, one with a full summary
 * including scores, bonuses and the board.
 */
package com.melrilin.gems;

import com.melrilin.gems.board.Board;
import com.melrilin.gems.data.LevelProgress;

public interface ActionListener {
	void onAction(String category, int action, LevelProgress progress);
	void onFullAction(boolean firstAction, boolean finalAction, String levelName, int bonusCount, int bonus, int score, Board board, int bestScore);
    
}
