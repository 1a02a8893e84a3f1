package com.melrilin.gems.board;

public interface CountListener
{
    /**
     * Receives a gem type together with a value and an index.
     */
    void onCount(int gemType, int value, int index);
}
