package com.melrilin.gems.board;

public interface MoveListener
{
    /**
     * Receives the row and column of a move, its axis, and dir.
     */
    void onMove(int row, int col, boolean horiz, int dir);
}
