package com.melrilin.gems.board;

import com.badlogic.gdx.utils.Array;
import com.melrilin.gems.Utils;

public class CoordList extends Array<Coord> {

  private Coord scratch = new Coord();

  /**
   * Returns the first cell of inGroup that this list also holds, or null if there is none.
   */
  public Coord findFirstIn(CoordList inGroup) {
    for (Coord ptr : inGroup) {
      if (this.contains(ptr))
        return ptr;
    }
    return null;
  }

  public boolean contains(Coord c) {
    return contains(c, false);
  }

  // true when c was already present; otherwise adds it
  public boolean containsOrAdd(Coord c) {
    if (contains(c))
      return true;
    add(c);
    return false;
  }

  // adds each coordinate not already present
  public void addAllMissing(CoordList in) {
    for (Coord c : in) {
      if (!this.contains(c))
        add(c);
    }
  }

  public boolean containsPosition(int row, int col) {
    // Reuses one scratch Coord, so no Coord is created per lookup.
    scratch.row = row;
    scratch.col = col;
    return this.contains(scratch);
  }

  public void showMatch() {
    Utils.trace("Match");
    for (int i = 0; i < size; ++i) {
      Coord coord = get(i);
      if (coord != null)
        coord.logCoord();
    }
  }

  /**
   * With size below 4 the result is 0. With size equal to 4, a single row gives 2, a single column gives
   * 1, and any other shape gives 0.
   */
  public int matchShape() {
    int match = 0;
    if (size >= 4) {
      if (size == 4) {
        Coord first = get(0);
        boolean sameRow = true;
        boolean sameCol = true;
        for (int i = 1; i < size; ++i) {
          Coord coord = get(i);
          if (first.row != coord.row)
            sameRow = false;
          if (first.col != coord.col)
            sameCol = false;
        }
        if (sameRow && !sameCol)
          match = 2;
        else if (sameCol && !sameRow)
          match = 1;
      } else if (size >= 5) {
        boolean showStar = true;
        // check one no more than four in column and row
        for (int j = 0; j < size - 4; ++j) {
          Coord c = get(j);
          int col = 1;
          int row = 1;
          for (int i = 0; i < size; ++i) {
            if (i != j) {
              Coord coord = get(i);
              if (c.row == coord.row) // same row
                ++col;
              else if (c.col == coord.col)
                ++row;
            }
          }
          if (col <= 4 && row <= 4) {
            // no change
          } else {
            showStar = false;
            break;
          }
        }
        if (showStar) {
          match = 6;
        } else {
          match = 5;
        }

      }
    }
    return match;
  }

  public boolean isPair() {
    return size == 2;
  }

  public Coord findCross() {
    // cell where a shared row and a shared column meet
    int rcross = -1;
    int ccross = -1;
    // Takes the first row and the first column shared by any two cells, then returns the cell
    // sitting at both. Returns null if there is none, or if size is 4 or less.
    if (size > 4) {
      for (int i = 0; i < size; ++i) {
        Coord c = get(i);
        for (int j = 1; j < size && j != i; ++j) {
          Coord coord = get(j);
          if (rcross < 0 && c.row == coord.row) {
            rcross = c.row;
          }
          if (ccross < 0 && c.col == coord.col) {
            ccross = c.col;
          }
          if (rcross >= 0 && ccross >= 0)
            break;
        }
        if (rcross >= 0 && ccross >= 0)
          break;
      }
    }
    if (rcross >= 0 && ccross >= 0) {
      for (int i = 0; i < size; ++i) {
        Coord coord = get(i);
        if (coord.row == rcross && coord.col == ccross)
          return coord;
      }
    }
    return null;
  }
}
