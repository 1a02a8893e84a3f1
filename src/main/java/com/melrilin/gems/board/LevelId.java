/*
 * Wraps a mutable, public level index; negative values count as invalid.
 */
package com.melrilin.gems.board;

public class LevelId {

  public int value;

  public LevelId(int value) {
    this.value = value;
  }

  public static LevelId of(int value) {
    return new LevelId(value);
  }

  public boolean isValid() {
    return value >= 0;
  }

  public int getValue() {
    return value;
  }

}
