/*
 * Declares the read side of a game board: its dimensions, the arrays behind it, its Level, and
 * yes-or-no or count answers for one cell. No method here changes a board.
 */
package com.melrilin.gems.board;

/**
 * Read-side view of a board: its size, its tile, grid and landing-row arrays, and per-cell queries by row
 * and column.
 */
public interface ReadableBoard {

  public int getWidth();

  public int getHeight();

  public Gem[][] getTiles();

  public GemTarget[] getEffectSlots();

  public Level getLevel();

  public int[][] getGrid();

  public int[][] getLandingRows();

  /**
   * Every per-cell query takes the row first and the column second.
   */
  public boolean isPlayable(int row, int col);

  public Gem tileAt(int row, int col);

  public int getPairFlag(int row, int col);

  public boolean hasFlag(int row, int col, int flag);

  public boolean canMove(int row, int col, boolean requireGem);

  public boolean isTopCell(int row, int col);

  public boolean isClearable(int row, int col);

  public boolean hasGem(int row, int col);

  public boolean isFalling(int row, int col);

  public int getSheepCountAt(int row, int col);

  public int getSheepIdAt(int row, int col);

  public int getPlacedVariantAt(int row, int col);

  public int getFrogCountAt(int row, int col);

  public boolean canPlaceAt(int row, int col);
}
