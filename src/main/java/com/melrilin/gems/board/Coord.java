/*
 * Holds a mutable row and column pair, where -1, -1 means unset, and saves it as a version int
 * followed by row and then column; equals compares only those two fields.
 */
package com.melrilin.gems.board;

import com.melrilin.gems.Persistable;
import com.melrilin.gems.Utils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Coord implements Persistable {
  public int row, col;

  public Coord() {
    reset();
  }

  public Coord(int row, int col) {
    set(row, col);
  }

  public void reset() {
    set(-1, -1);
  }

  public void set(int r, int c) {
    row = r;
    col = c;
  }

  @Override
  public void readState(DataInputStream d) throws IOException {
    // Resets first, then discards the version int and reads row and column in the order writeState
    // writes them.
    clear();
    d.readInt(); // version
    row = d.readInt();
    col = d.readInt();
  }

  @Override
  public void writeState(DataOutputStream d) throws IOException {
    int version = 0;
    d.writeInt(version);
    d.writeInt(row);
    d.writeInt(col);
  }

  public void logCoord() {
    Utils.trace("Coord " + row + " " + col);
  }

  public void clear() {
    reset();
  }

  @Override
  public boolean equals(Object comp) {
    boolean same = false;
    if (comp instanceof Coord) {
      Coord coord = (Coord) comp;
      same = row == coord.row && col == coord.col;
    } else {
      same = super.equals(comp);
    }
    return same;
  }
}
