package com.melrilin.gems.board;

public class ClearableRule extends MoveFinder
{
    /**
     * Valid only for a playable cell whose gem is not empty. direction is not read.
     */
    @Override
    public boolean isValidTarget(ReadableBoard board, int row, int col, int direction)
    {
        if (board.isPlayable(row, col))
        {
            Gem gem = board.tileAt(row, col);
            if ((gem != null) && (!gem.isEmpty()))
            {
                return true;
            }
        }
        return false;
    }
}
