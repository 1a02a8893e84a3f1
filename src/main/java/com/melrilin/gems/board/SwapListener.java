package com.melrilin.gems.board;

public interface SwapListener
{
    /**
     * Receives the column and row of a swap, whether it was cleared, and the effect delay.
     */
    void onSwap(int col, int row, boolean cleared, int delay);
}
