package com.melrilin.gems.board;

public interface SwapListener
{
    /**
     * Receives the row and column of a swap, its axis, and dir.
     */
    void onSwap(int row, int col, boolean horiz, int dir);
}
