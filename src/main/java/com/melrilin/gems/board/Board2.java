package com.melrilin.gems.board;

/**
 * Read-side view of a board: its size, its tile, grid and flag arrays, and per-cell queries by row
 * and column.
 */
public interface Board2 {

  public int getWidth();

  public int getHeight();

  public Gem[][] getTiles();

  public GemTarget[] getSpecials();

  public Level getPalette();

  public int[][] getGrid();

  public int[][] getFlags();

  public boolean isBlocked(int row, int col);

  public Gem tileAt(int row, int col);

  public int typeAt(int row, int col);

  public boolean canSwap(int atRow, int atCol, int toLevel);

  public boolean matchesAt(int atRow, int atCol, boolean onlyColor);

  public boolean isEmpty(int row, int col);

  public boolean isFilled(int row, int col);

  public boolean isSpecial(int row, int col);

  public boolean isFalling(int row, int col);

  public int countAt(int tileCount, int specialCount);

  public int valueAt(int showColor, int showLevel);

  public int colorAt(int atRow, int atCol);

  public int rowOf(int rowIn, int showColor);

  public boolean isLocked(int row, int col);
}
