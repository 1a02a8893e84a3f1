package com.melrilin.gems.board;

public interface MoveListener
{
    /**
     * Receives the column and row of a move, whether it was cleared, and the effect delay.
     */
    void onMove(int col, int row, boolean cleared, int delay);
}
