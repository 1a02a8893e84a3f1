package com.melrilin.gems.board;

public class FrozenRule extends MoveFinder
{
    /**
     * Valid only for a playable cell whose gem passes isValid(). direction is not read.
     */
    @Override
    public boolean isValidTarget(ReadableBoard board, int row, int col, int direction)
    {
        if (board.isPlayable(row, col))
        {
            Gem gem = board.tileAt(row, col);
            if ((gem != null) && (gem.isValid()))
            {
                return true;
            }
        }
        return false;
    }
}
