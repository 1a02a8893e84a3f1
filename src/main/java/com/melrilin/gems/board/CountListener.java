package com.melrilin.gems.board;

public interface CountListener
{
    /**
     * Receives the column, row and kind of a counted gem.
     */
    void onCount(int col, int row, int kind);
}
