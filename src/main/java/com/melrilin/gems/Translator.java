/*
 * Maps a string key to text. GameContext extends it.
 */
package com.melrilin.gems;

public interface Translator {
    String translateKey(String key);
}
