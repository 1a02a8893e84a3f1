/*
 * Adds spawning of specials and delayed blasts, given column before row.
 */
package com.melrilin.gems.board;

public interface SpecialEffects extends Effects {

    public void spawnSpecial(int type, int col, int row);

    public void spawnBlast(int type, int col, int row, int delay);

}
