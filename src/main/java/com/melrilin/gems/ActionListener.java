package com.melrilin.gems;

import com.melrilin.gems.board.Board;
import com.melrilin.gems.data.LevelProgress;

/**
 * Receives game actions; GameContext.getActionListener hands out the instance.
 */
public interface ActionListener {
	void onAction(String category, int action, LevelProgress progress);
	void onFullAction(boolean firstAction, boolean finalAction, String type, int valueType0, int value0, int value1, Board board, int groupId);
    
}
