package com.melrilin.gems.board;

/**
 * Effects that can also place specials and blasts at a board cell.
 */
public interface SpecialEffects extends Effects {

    public void spawnSpecial(int atRow, int atCol, int special);

    public void spawnBlast(int atRow, int atCol, int blast, int turnsLeft);

}
