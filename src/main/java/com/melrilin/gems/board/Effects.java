/*
 * Lets board code request an effect by number, however it is played.
 */
package com.melrilin.gems.board;

public interface Effects {

    void playEffect(int effect);
}
