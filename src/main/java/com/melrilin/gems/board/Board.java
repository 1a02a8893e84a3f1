/*
 * Holds an 8 by 8 grid of Gem objects indexed [col][row], along with two Level copies. layout
 * keeps the level as loaded, and state carries the cell flags that change during play. Matches are
 * found by scanning runs in simulateSwap. Legal moves come from findMatchingSwaps, which swaps
 * each free adjacent pair, scans, and swaps back. playMatches sends every matched cell through
 * processMoveFull, where variant gems start row, column or colour sweeps, and refreshCell knocks
 * blockers off the cell flags. settleAllCells drops gems toward higher row numbers and refills top
 * cells, reinitBalls generates a fresh board, and settleCells moves roaming cell flags tracked in
 * effectSlots. Coordinates kept in Coord objects store the column in row and the row in col.
 * Preallocated pools are reused, so every list returned here is overwritten by the next scan.
 */
package com.melrilin.gems.board;

import com.melrilin.gems.Persistable;
import com.melrilin.gems.Utils;
import com.melrilin.gems.board2.BoardRenderer;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.screen.BaseGameScreen;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class Board implements ReadableBoard, MoveListener, com.melrilin.gems.board.SwapListener, Persistable
{
  /**
   * Static, so it is shared by every Board. nextSerial hands out increasing values that are stored
   * as gem points. writeState saves the counter and readState restores it.
   */
  private static int idCounter = 0;
  /**
   * Created lazily on first use, in settleCells and processMoveFull respectively.
   */
  private SpiderMoveFinder spiderFinder;
  private FrozenRule hintFinder;
  private ClearableRule cascadeFinder;
  private SpecialEffects listener;
  /**
   * Four per-slot differences in the goal collected counts across one playMatches call, passed to
   * updateSheep. Allocated on first use.
   */
  private int[] scoreDelta;
  private int rows;
  private int columns;
  private int colorCount;
  /**
   * Score and remaining-total snapshot taken by updateStats while pendingCount is 0. resetStats
   * clears it, and both values are persisted.
   */
  private int pendingBonus;
  private int pendingCount;
  /**
   * Counts every randomInt draw since the last seedRandom. writeState saves it so a reload can
   * replay the same number of draws.
   */
  private int randomCalls;
  /**
   * Number of draws seedRandom replays after seeding. readState loads it, loadLayout zeroes it,
   * and the replay counts it down to 0.
   */
  private int shuffles;
  private Random random;
  private BoardRenderer renderer;
  /**
   * Rebuilt by collectSwapCandidates on every findMatchingSwaps call. It holds the shared edge
   * objects, not copies.
   */
  private Combination[] candidateSwaps;
  private Gem[][] cells;
  /**
   * Marks cells whose flag 128 was removed during the current playMatches. At the end of that call
   * they receive flag 33554432, except for the two recorded special targets.
   */
  private boolean[][] flagged;
  /**
   * For each column, the highest-indexed playable row, or -1 when the column has none. Recomputed
   * by updateColumnTops.
   */
  private int[] columnTops;
  /**
   * layout is never mutated after copyFrom. restartWithSeed copies it back into state to restart
   * the level.
   */
  private Level layout;
  private Level state;
  private LevelTarget view;
  /**
   * Returned directly by findMatchingSwaps and cleared at the start of each call.
   */
  private com.badlogic.gdx.utils.Array<Combination> moveResults;
  /**
   * Single result list shared by every simulateSwap call, so callers must use it before scanning
   * again.
   */
  private MatchList matchList;
  /**
   * Cells already handled in the current cascade. processMoveFull checks it so a cell hit by
   * several sweeps is cleared only once. resetBoardState empties it.
   */
  private CoordList scratchMatch;
  /**
   * Vertical run buffers indexed [col][startRow]. Six start rows suffice because a run of three
   * cannot begin below row 8 - 3.
   */
  private CoordList[][] rowMatches;
  private CoordList tempMatch;
  /**
   * Horizontal run buffers, indexed [row][startCol] with the same six-start bound.
   */
  private CoordList[][] colMatches;
  /**
   * horizontalEdges[c][r] links cell (c, r) to (c, r + 1).
   */
  private Combination[][] horizontalEdges;
  /**
   * verticalEdges[r][c] links cell (c, r) to (c + 1, r). The first index is the row, unlike
   * horizontalEdges.
   */
  private Combination[][] verticalEdges;
  /**
   * One reusable single-cell list per column, used for activatable cells in simulateSwap.
   */
  private CoordList[] columnMatches;
  private CoordList scratchLine;
  /**
   * Coordinates handed out in order by simulateSwap. One scan needs at most 2 + 64 + 64 + 64 = 194
   * entries, well under 1024.
   */
  private Coord[] pointPool;
  /**
   * Destinations of flags already moved in the current settleCells pass, so a flag is not moved
   * twice in one pass.
   */
  private Coord[] processedCells;
  /**
   * One slot per cell carrying a roaming flag. An 8 by 8 board has at most 64 such cells.
   */
  private GemTarget[] effectSlots;
  /**
   * For each cell, the cell its roaming flag came from, or (-1, -1). settleCells passes it to
   * pickNeighbor.
   */
  private Coord[][] swapSources;

  /**
   * Allocates every array at the 8 by 8 maximum, whatever the level size. rows, columns and random
   * stay unset until loadLayout or readState runs, and renderer stays unset until setListeners.
   */
  public Board()
  {
    this.cells = new Gem[8][8];
    this.flagged = new boolean[8][8];
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        this.cells[col][row] = new Gem();
      }
    }
    this.columnTops = new int[8];
    this.layout = new Level();
    this.state = new Level();
    this.view = new LevelTarget();
    this.moveResults = new com.badlogic.gdx.utils.Array<>();
    this.matchList = new MatchList();
    this.scratchMatch = new CoordList();
    this.rowMatches = new CoordList[8][6];
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 6; row++) {
        this.rowMatches[col][row] = new CoordList();
      }
    }
    this.tempMatch = new CoordList();
    this.colMatches = new CoordList[8][6];
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 6; row++) {
        this.colMatches[col][row] = new CoordList();
      }
    }
    this.horizontalEdges = new Combination[8][7];
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 7; row++) {
        this.horizontalEdges[col][row] = new Combination(col, row, col, row + 1);
      }
    }
    this.verticalEdges = new Combination[8][7];
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 7; row++) {
        this.verticalEdges[col][row] = new Combination(row, col, row + 1, col);
      }
    }
    this.columnMatches = new CoordList[8];
    for (int col = 0; col < 8; col++) {
      this.columnMatches[col] = new CoordList();
    }
    this.scratchLine = new CoordList();
    // Every pooled entry is allocated once here and later only rewritten, so scans create no
    // garbage.
    this.pointPool = new Coord[1024];
    for (int i = 0; i < this.pointPool.length; i++) {
      this.pointPool[i] = new Coord();
    }
    this.processedCells = new Coord[64];
    for (int i = 0; i < this.processedCells.length; i++) {
      this.processedCells[i] = new Coord();
    }
    this.effectSlots = new GemTarget[64];
    for (int i = 0; i < this.effectSlots.length; i++) {
      this.effectSlots[i] = new GemTarget();
    }
    // Starts at (-1, -1), meaning no recorded source.
    this.swapSources = new Coord[8][8];
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        this.swapSources[col][row] = new Coord(-1, -1);
      }
    }
  }

  /**
   * Both bounds are inclusive: randomInt(1, 6) computes nextInt(6) + 1, giving 1 to 6. Every call
   * is counted for save and restore.
   */
  private int randomInt(int min, int max)
  {
    this.randomCalls += 1;
    return this.random.nextInt(max - min + 1) + min;
  }

  /**
   * Stops every moving effect slot currently at the cell, so an animation does not continue for a
   * flag that was removed there.
   */
  private void clearEffectsAt(int col, int row)
  {
    for (int i = 0; i < this.effectSlots.length; i++) {
      if ((this.effectSlots[i].isMoving()) && (this.effectSlots[i].getCurrentX() == col) && (this.effectSlots[i].getCurrentY() == row))
      {
        this.effectSlots[i].setMoving(false);
      }
    }
  }

  /**
   * Raises the three-stage flag on a cell by one level, and the return value is the renderer
   * effect code. With neither 16 nor 1048576, it adds 16 and returns 8388608. With 16 only, it
   * swaps 16 for 1048576 and returns 16777216. With 1048576, it removes 16 and 1048576, adds
   * 33554432, and returns 33554432. It returns 0 with no change when the cell holds a kind-seven
   * gem or already has 33554432.
   */
  private int resolveCell(int col, int row)
  {
    if (isFalling(col, row)) {
      return 0;
    }
    boolean hasStone = hasFlag(col, row, 16);
    boolean hasDoubleStone = hasFlag(col, row, 1048576);
    if (hasFlag(col, row, 33554432)) {
      return 0;
    }
    if (!hasDoubleStone) {
      if (!hasStone) {
        placeTileIfEmpty(col, row, 16);
        notifyStep(19);
        return 8388608;
      }

      putTile(col, row, 16);
      placeTileIfEmpty(col, row, 1048576);
      notifyStep(19);
      return 16777216;
    }

    putTile(col, row, 16);
    putTile(col, row, 1048576);
    placeTileIfEmpty(col, row, 33554432);
    notifyStep(19);
    return 33554432;
  }

  /**
   * Resets all 64 gems, not only the rows and columns in use, so cells outside a smaller level
   * stay empty.
   */
  private void clearCellLabels()
  {
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        this.cells[col][row].reset(null);
      }
    }
  }

  /**
   * Clears the pending stats before reinitialising the view from state's moves, targets, stats and
   * status.
   */
  private void refreshView()
  {
    resetStats();
    this.view.reset(this.state.getMaxMoves(), this.state.getTargets(), this.state.getStats(), this.state.computeStatus());
  }

  /**
   * A pair qualifies when both cells are free per canMove without requiring a gem. Vertical
   * neighbours are collected first, then horizontal ones, and both reuse the preallocated edge
   * objects.
   */
  private void collectSwapCandidates()
  {
    ArrayList list = new ArrayList();
    for (int col = 0; col < this.columns; col++) {
      for (int row = 0; row < this.rows - 1; row++) {
        if ((canMove(col, row, false)) && (canMove(col, row + 1, false))) {
          list.add(this.horizontalEdges[col][row]);
        }
      }
    }
    for (int row = 0; row < this.rows; row++) {
      for (int col = 0; col < this.columns - 1; col++) {
        if ((canMove(col, row, false)) && (canMove(col + 1, row, false))) {
          list.add(this.verticalEdges[row][col]);
        }
      }
    }
    this.candidateSwaps = new Combination[list.size()];
    list.toArray(this.candidateSwaps);
  }

  /**
   * Scans each column from the bottom row upward and keeps the first playable row it finds.
   */
  private void updateColumnTops()
  {
    for (int col = 0; col < this.columns; col++) {
      this.columnTops[col] = -1;
      for (int row = this.rows - 1; row >= 0; row--) {
        if (isPlayable(col, row)) {
          this.columnTops[col] = row;
          break;
        }
      }
    }
  }

  /**
   * Returns a gem kind. In the plain path (no random specials, chance 0 or below, or any neighbour
   * kind 9), it draws 1 to colorCount until the value differs from all three inputs; -1 means no
   * neighbour, since it never matches a draw. Otherwise a 0 to 99 roll below chance yields 9, so
   * chance 15 gives 15 of 100 rolls.
   */
  private int pickValue(int colorA, int colorB, int colorC, boolean allowRandom, int chance)
  {
    int value = 1;
    if ((!allowRandom) || (chance <= 0) || (colorA == 9) || (colorB == 9) || (colorC == 9)) {
      // Starting from colorA forces at least one draw.
      value = colorA;
      while ((value == colorA) || (value == colorB) || (value == colorC)) {
        value = randomInt(1, this.colorCount);
      }
      return value;
    }
    boolean useSpecial = false;
    if (randomInt(0, 99) < chance) {
      useSpecial = true;
    }
    value = 9;
    if (!useSpecial) {
      value = pickDifferentValue(colorA, colorB, colorC);
    }
    return value;
  }

  /**
   * When checkGoal is set and goal 6 is not yet met, it returns kind 7 without any random draw, so
   * that placement consumes no randomness.
   */
  private int pickValueChecked(int colorA, int colorB, int colorC, boolean checkGoal, boolean allowRandom, int chance)
  {
    if (!checkGoal) {
      return pickValue(colorA, colorB, colorC, allowRandom, chance);
    }
    return !getView().getGoalsObject().isGoalMet(6) ? 7 : pickValue(colorA, colorB, colorC, allowRandom, chance);
  }

  /**
   * Writes two pool entries at index and index + 1 into the shared scratchLine. The caller must
   * start its own pool use after index + 1 so these entries survive.
   */
  private CoordList buildLine(int index, int row1, int col1, int row2, int col2)
  {
    this.scratchLine.clear();
    this.pointPool[index].row = row1;
    this.pointPool[index].col = col1;
    this.scratchLine.containsOrAdd(this.pointPool[index]);
    final int next = index + 1;
    this.pointPool[next].row = row2;
    this.pointPool[next].col = col2;
    this.scratchLine.containsOrAdd(this.pointPool[next]);
    return this.scratchLine;
  }

  /**
   * Sends the effect code to the renderer first, then the gem's kind and variant with the target
   * cell for the animation.
   */
  private void playCellEffect(int kind, int variant, int col, int row, int delay, int effect, int targetCol, int targetRow, boolean flag)
  {
    applyEffectAt(col, row, effect, delay);
    this.renderer.setCellDetails(col, row, kind, variant, delay, targetCol, targetRow, flag);
  }

  /**
   * Clears every active cell in column col, delaying each by delay plus its distance from row:
   * origin row 2 and cell row 5 give delay + 3. Both callers pass -1 for cellCol and cellRow, so
   * no cell is excluded. Empty cells are still refreshed with frozen set, so the blockers on them
   * are hit.
   */
  private void flashRowCells(int col, int row, int cellCol, int cellRow, boolean listenerFlag, int mask, int delay, boolean contiguousFlag)
  {
    notifyStep(17);
    for (int y = 0; y < this.rows; y++) {
      if ((y != cellRow || col != cellCol) && (isPlayable(col, y))) {
        Gem gem;
        if ((gem = tileAt(col, y)) != null) {
          if (!gem.isEmpty()) {
            processMoveSimple(gem, col, y, delay + Math.abs(y - row), 1, false, listenerFlag, 0, false, mask, -1, -1, false, false, false, contiguousFlag, false);
          } else {
            refreshCell(col, y, gem, listenerFlag, true, false, delay, false);
          }
        }
      }
    }
  }

  /**
   * Clears every gem of the colour except at the excluded cell. The first pass (secondPass false) delays
   * by delay + 20 and takes gems without a variant; the recursive pass uses delay itself, so delay
   * 5 gives 25 and then 5. Gems cleared in the first pass are empty by the second and are skipped.
   */
  private void applyColorBlast(int color, int excludeCol, int excludeRow, boolean secondPass, int delay, boolean listenerFlag, int targetCol, int targetRow, boolean contiguousFlag)
  {
    notifyStep(15);
    int spread = secondPass ? delay : delay + 20;
    for (int col = 0; col < this.columns; col++) {
      for (int row = 0; row < this.rows; row++) {
        if ((col != excludeCol || row != excludeRow) && (isPlayable(col, row))) {
          Gem gem;
          if ((gem = tileAt(col, row)) != null && !gem.isEmpty()) {
            if ((!gem.isVariantSet()) || ((secondPass) && (gem.isSevenKind()))) {
              if (gem.getKind() == color) {
                processMoveSimple(gem, col, row, spread, 2, false, listenerFlag, 0, false, 32, targetCol, targetRow, false, false, false, contiguousFlag, false);
              }
            }
          }
        }
      }
    }
    if (secondPass) {
      return;
    }
    // second pass also reaches gems that already carry a variant
    applyColorBlast(color, excludeCol, excludeRow, true, delay, listenerFlag, targetCol, targetRow, contiguousFlag);
  }

  /**
   * Runs in two phases. First, every gem of the colour without a variant is given the direction as
   * its variant, and every gem of the colour is marked hinted. Then the marked gems fire line by
   * line: by column when direction is 1, otherwise by row.
   */
  private void clearColorEffect(int color, int direction, boolean listenerFlag, int targetCol, int targetRow, boolean contiguousFlag)
  {
    notifyStep(15);
    for (int x = 0; x < this.columns; x++) {
      for (int y = 0; y < this.rows; y++) {
        if (isPlayable(x, y)) {
          Gem gem;
          if ((gem = tileAt(x, y)) != null && !gem.isEmpty()) {
            if (gem.getKind() == color) {
              if (!gem.isVariantSet()) {
                gem.setVariant(direction);
                notifyStep(16);
              }
              gem.setHinted(true);
            }
          }
        }
      }
    }
    // Delay starts at 4 and grows by 10 after each line that fired, so successive firing lines go
    // off at 4, 14, 24. Lines with nothing to fire do not advance it.
    int bonus = 4;
    if (direction == 1) {
      for (int x = 0; x < this.columns; x++) {
        int count = 0;
        for (int y = 0; y < this.rows; y++) {
          if (isPlayable(x, y)) {
            Gem gem;
            if ((gem = tileAt(x, y)) != null && !gem.isEmpty()) {
              if ((gem.isVariantSet()) && (gem.isHinted())) {
                // The hinted mark must be dropped first, because processMoveFull returns at once
                // for a gem that has a variant and is hinted.
                gem.setHinted(false);
                processMoveSimple(gem, x, y, bonus, 2, false, listenerFlag, 0, false, 256, targetCol, targetRow, false, false, false, contiguousFlag, false);
                count++;
              }
            }
          }
        }
        if (count > 0) {
          bonus += 10;
        }
      }
    } else {
      for (int y = 0; y < this.rows; y++) {
        int count = 0;
        for (int x = 0; x < this.columns; x++) {
          if (isPlayable(x, y)) {
            Gem gem;
            if ((gem = tileAt(x, y)) != null && !gem.isEmpty()) {
              if ((gem.isVariantSet()) && (gem.isHinted())) {
                gem.setHinted(false);
                processMoveSimple(gem, x, y, bonus, 2, false, listenerFlag, 0, false, 256, targetCol, targetRow, false, false, false, contiguousFlag, false);
                count++;
              }
            }
          }
        }
        if (count > 0) {
          bonus += 10;
        }
      }
    }
  }

  /**
   * Sweeps rows row - 1, row and row + 1 across the board. All three sweeps use mask 0; only the
   * origin gets effect 64.
   */
  private void applyRowEffect(int col, int row, boolean listenerFlag, int delay, boolean contiguousFlag)
  {
    applyEffectAt(col, row, 64, delay);
    notifyStep(18);
    applyBlockEffectCross(col, row, listenerFlag, false, delay, contiguousFlag);
    applyBlockEffectCross(col, row - 1, listenerFlag, false, delay, contiguousFlag);
    applyBlockEffectCross(col, row + 1, listenerFlag, false, delay, contiguousFlag);
  }

  /**
   * Sweeps the origin row at delay 0, then the rows 2, 4, 6 and 8 away on each side. Rows below
   * get delay step and rows above get step + 1. From row 3, row 5 fires at 2, row 1 at 3 and row 7
   * at 4. Rows at odd distances are not swept.
   */
  private void applyLineEffect(int col, int row, boolean listenerFlag, boolean contiguousFlag)
  {
    notifyStep(18);
    applyBlockEffectCross(col, row, listenerFlag, true, 0, contiguousFlag);
    for (int step = 2; step < 10; step += 2) {
      int plus = row + step;
      if ((plus >= 0) && (plus < this.rows)) {
        applyBlockEffectCross(col, plus, listenerFlag, true, step, contiguousFlag);
      }
      int minus = row - step;
      if ((minus >= 0) && (minus < this.rows)) {
        applyBlockEffectCross(col, minus, listenerFlag, true, step + 1, contiguousFlag);
      }
    }
  }

  /**
   * Sweeps column col. With withEffect set, effect 8 is applied at the origin and mask 8 is passed to
   * each cleared cell; otherwise the mask is 0.
   */
  private void applyCrossEffect(int col, int row, boolean listenerFlag, boolean withEffect, int delay, boolean contiguousFlag)
  {
    int mask = 8;
    if (withEffect) {
      applyEffectAt(col, row, 8, delay);
    }
    if (!withEffect) {
      mask = 0;
    }
    flashRowCells(col, row, -1, -1, listenerFlag, mask, delay, contiguousFlag);
  }

  /**
   * A positive seed makes the sequence repeatable. Any other seed uses an unseeded Random and
   * leaves shuffles untouched. randomCalls restarts at 0, and the replay draws count again, so
   * after replaying N draws it reads N.
   */
  private void seedRandom(long seed)
  {
    this.randomCalls = 0;
    if (seed > 0L) {
      this.random = new Random(seed);
      // replay the recorded number of draws so a restored game continues the same sequence
      while (this.shuffles > 0) {
        this.shuffles -= 1;
        randomInt(0, this.colorCount > 0 ? this.colorCount : 6);
      }
    } else {
      this.random = new Random();
    }
  }

  /**
   * Shorthand for processMoveFull with no partner gem and partner coordinates -1.
   */
  private void processMoveSimple(Gem gem, int col, int row, int distance, int step, boolean moveFlag, boolean listenerFlag, int effectRow, boolean family, int value, int targetCol, int targetRow, boolean effectFlag, boolean leafFlag, boolean finalFlag, boolean contiguousFlag, boolean specialFlag)
  {
    processMoveFull(gem, col, row, distance, null, -1, -1, step, moveFlag, listenerFlag, effectRow, family, value, targetCol, targetRow, effectFlag, leafFlag, finalFlag, contiguousFlag, specialFlag);
  }

  /**
   * Clears one gem and applies whatever its variant does. A gem with a variant and a partner with
   * a variant (a swapped special pair) uses the combination table. A gem with a variant alone
   * fires its own sweep. A plain gem is just collected. Nested sweeps call back into this method,
   * and scratchMatch ends the recursion.
   */
  private void processMoveFull(Gem gem, int col, int row, int distance, Gem otherGem, int otherCol, int otherRow, int step, boolean moveFlag, boolean listenerFlag, int effectRow, boolean family, int value, int targetCol, int targetRow, boolean effectFlag, boolean leafFlag, boolean finalFlag, boolean contiguousFlag, boolean specialFlag)
  {
    // Locked gems are skipped unless moveFlag is set. playMatches locks each special it creates,
    // so later groups in the same call leave it alone.
    if ((gem.isLocked()) && (!moveFlag)) {
      return;
    }
    if ((gem.isVariantSet()) && (gem.isLocked())) {
      return;
    }
    if ((gem.isVariantSet()) && (gem.isHinted())) {
      return;
    }
    Coord coord = new Coord(col, row);
    boolean pairFinal = (finalFlag) && (gem.isBonusGem());
    // containsOrAdd reports a cell already handled. With leafFlag set, such a cell still has its
    // blockers hit again, but its gem is not processed a second time.
    if (this.scratchMatch.containsOrAdd(coord)) {
      if (leafFlag) {
        refreshCell(col, row, gem, listenerFlag, false, effectFlag, distance, specialFlag);
      }
      return;
    }
    this.scratchMatch.containsOrAdd(coord);
    // value is the mask the sweep passes along (for example 8, 16, 32, 256 or 512), and it is
    // handed straight to the renderer.
    setCellValue(col, row, value);
    refreshCell(col, row, gem, listenerFlag, false, effectFlag, distance, specialFlag);
    // Bonus gems (kind 9 and 10) only break when finalFlag is set.
    if ((gem.isEmpty()) || ((gem.isBonusGem()) && (!finalFlag))) {
      return;
    }
    // Both partner cells are refreshed and both gems collected before the table runs, so the
    // sweeps below find those two cells empty.
    if ((otherGem != null) && (gem.isVariantSet()) && (otherGem.isVariantSet())) {
      refreshCell(otherCol, otherRow, otherGem, listenerFlag, false, effectFlag, distance, specialFlag);
      int variant = gem.getVariant();
      int otherVariant = otherGem.getVariant();
      int kind = gem.getKind();
      int otherKind = otherGem.getKind();
      updateCell(gem, col, row, 0, listenerFlag, false, false);
      updateCell(otherGem, otherCol, otherRow, 0, listenerFlag, false, false);
      // Variant pairs by code: 1+1 gives two column sweeps, or a column plus a row sweep when both
      // share a column. 1+2 gives a column and a row sweep. 2+2 gives two row sweeps, or a row
      // plus a column sweep on the same row. 5 with 1 or 2 turns that colour into line gems. 5+5
      // clears the whole board. 5+6 gives spaced line sweeps. 6 with 1 or 2 gives three-wide
      // sweeps. 6+6 gives both three-wide sweeps.
      switch (variant) {
        case 1:
          switch (otherVariant) {
            case 1:
              if (col == otherCol) {
                applyCrossEffect(col, row, listenerFlag, true, 0, contiguousFlag);
                applyBlockEffectCross(otherCol, otherRow, listenerFlag, true, 0, contiguousFlag);
                break;
              }
              applyCrossEffect(col, row, listenerFlag, true, 0, contiguousFlag);
              applyCrossEffect(otherCol, otherRow, listenerFlag, true, 0, contiguousFlag);
              break;
            case 2:
              applyCrossEffect(col, row, listenerFlag, true, 0, contiguousFlag);
              applyBlockEffectCross(otherCol, otherRow, listenerFlag, true, 0, contiguousFlag);
              break;
            case 5:
              clearColorEffect(kind, variant, listenerFlag, col, row, contiguousFlag);
              break;
            case 6:
              applyColumnEffect(otherCol, otherRow, listenerFlag, distance, contiguousFlag);
              break;
            default:
              break;
          }
          break;
        case 2:
          switch (otherVariant) {
            case 1:
              applyBlockEffectCross(col, row, listenerFlag, true, 0, contiguousFlag);
              applyCrossEffect(otherCol, otherRow, listenerFlag, true, 0, contiguousFlag);
              break;
            case 2:
              if (row == otherRow) {
                applyBlockEffectCross(col, row, listenerFlag, true, 0, contiguousFlag);
                applyCrossEffect(otherCol, otherRow, listenerFlag, true, 0, contiguousFlag);
                break;
              }
              applyBlockEffectCross(col, row, listenerFlag, true, 0, contiguousFlag);
              applyBlockEffectCross(otherCol, otherRow, listenerFlag, true, 0, contiguousFlag);
              break;
            case 5:
              clearColorEffect(kind, variant, listenerFlag, col, row, contiguousFlag);
              break;
            case 6:
              applyRowEffect(otherCol, otherRow, listenerFlag, distance, contiguousFlag);
              break;
            default:
              break;
          }
          break;
        case 5:
          switch (otherVariant) {
            case 1:
            case 2:
              clearColorEffect(otherKind, otherVariant, listenerFlag, col, row, contiguousFlag);
              break;
            case 5:
              flashCellLine(col, row, listenerFlag, contiguousFlag);
              break;
            case 6:
              if (col == otherCol) {
                applyLineAcross(col, row, listenerFlag, contiguousFlag);
                break;
              }
              applyLineEffect(col, row, listenerFlag, contiguousFlag);
              break;
            default:
              break;
          }
          break;
        case 6:
          switch (otherVariant) {
            case 1:
              applyColumnEffect(otherCol, otherRow, listenerFlag, distance, contiguousFlag);
              break;
            case 2:
              applyRowEffect(otherCol, otherRow, listenerFlag, distance, contiguousFlag);
              break;
            case 5:
              if (col == otherCol) {
                applyLineAcross(otherCol, otherRow, listenerFlag, contiguousFlag);
                break;
              }
              applyLineEffect(otherCol, otherRow, listenerFlag, contiguousFlag);
              break;
            case 6:
              applyRowEffect(otherCol, otherRow, listenerFlag, distance, contiguousFlag);
              applyColumnEffect(otherCol, otherRow, listenerFlag, distance, contiguousFlag);
              break;
            default:
              break;
          }
          break;
        default:
          break;
      }
      // Both gems' animations use effect 1 at the same delay, after all sweeps have been queued.
      playCellEffect(kind, variant, col, row, distance, 1, targetCol, targetRow, contiguousFlag);
      playCellEffect(otherKind, otherVariant, otherCol, otherRow, distance, 1, targetCol, targetRow, contiguousFlag);
    } else if (gem.isVariantSet()) {
      // With moveFlag set, variants 1 and 2 only get collected; their sweep is skipped.
      applyEffectAt(col, row, 1, distance);
      int variant = gem.getVariant();
      int kind = gem.getKind();
      updateCell(gem, col, row, 0, listenerFlag, moveFlag, false);
      switch (variant) {
        case 1:
          if (!moveFlag) {
            applyCrossEffect(col, row, listenerFlag, true, distance, contiguousFlag);
          }
          break;
        case 2:
          if (!moveFlag) {
            applyBlockEffectCross(col, row, listenerFlag, true, distance, contiguousFlag);
          }
          break;
        case 5:
          applyEffectAt(col, row, 32, distance);
          // Variant 5 with no partner picks a colour source: FrozenRule's pickNeighbor result
          // becomes the partner cell, and its kind is then blasted.
          if ((family) && ((otherCol < 0) || (otherRow < 0))) {
            if (this.hintFinder == null) {
              this.hintFinder = new FrozenRule();
            }
            Coord target = this.hintFinder.pickNeighbor(this, col, row, -1, -1, 0);
            if (target != null) {
              otherCol = target.row;
              otherRow = target.col;
            }
          }
          // When no partner is known, otherCol is still -1 here and no blast happens.
          if ((otherCol >= 0) && (otherCol >= 0)) {
            Gem targetGem = tileAt(otherCol, otherRow);
            if ((targetGem != null) && (!targetGem.isEmpty())) {
              applyColorBlast(targetGem.getKind(), col, row, false, distance, listenerFlag, col, row, contiguousFlag);
            }
          }
          break;
        case 6:
          // Variant 6 without a partner falls back to its own cell when ClearableRule finds no
          // neighbour, which then matches both the same-column and the same-row checks.
          if ((family) && ((otherCol < 0) || (otherRow < 0))) {
            if (this.cascadeFinder == null) {
              this.cascadeFinder = new ClearableRule();
            }
            Coord target = this.cascadeFinder.pickNeighbor(this, col, row, -1, -1, 0);
            if (target != null) {
              otherCol = target.row;
              otherRow = target.col;
            } else {
              otherRow = row;
              otherCol = col;
            }
          }
          if ((otherCol >= 0) && (otherCol >= 0)) {
            // A partner in the same column produces a column sweep. A partner in the same row
            // produces a row sweep. A diagonal partner produces nothing.
            if (col == otherCol) {
              applyCrossEffect(col, row, listenerFlag, true, distance, contiguousFlag);
              break;
            }
            if (row == otherRow) {
              applyBlockEffectCross(col, row, listenerFlag, true, distance, contiguousFlag);
            }
          }
          break;
        default:
          break;
      }
      playCellEffect(kind, variant, col, row, distance, 1, targetCol, targetRow, contiguousFlag);
    } else {
      // Kind-seven gems get effect 8192 instead of 1. The step value passed on decides whether
      // updateCell reports a plain match score.
      int effect = gem.isKindSeven() ? 8192 : 1;
      playCellEffect(gem.getKind(), gem.getVariant(), col, row, distance, effect, targetCol, targetRow, contiguousFlag);
      updateCell(gem, col, row, step, listenerFlag, moveFlag, pairFinal);
    }
  }

  /**
   * Reports the score first, because gem.reset at the end wipes the kind the tracker reads.
   * pairFinal wins over a variant, and a plain gem with step 0 gets no score callback. Every gem
   * is then passed to the view's collect and emptied.
   */
  private void updateCell(Gem gem, int col, int row, int step, boolean listenerFlag, boolean moveFlag, boolean pairFinal)
  {
    if (pairFinal) {
      view.getScoreTracker().onGemMatched(gem, col, row, step, listenerFlag, pairFinal);
    }
    else if (gem.isVariantSet())
      view.getScoreTracker().onSpecialGem(gem, col, row, listenerFlag);
    else if (step != 0) {
      view.getScoreTracker().onGemMatched(gem, col, row, step, listenerFlag, false);
    }
    getView().collect(listener, gem, moveFlag);
    gem.reset(null);
  }

  /**
   * Called before each play. It forgets which cells were handled and resets the renderer and
   * flagged cells. With refreshState it also clears new-gem marks and the score tracker. The combo
   * counter is incremented every time, including on the first call.
   */
  private void resetBoardState(boolean refreshState, MatchList matches)
  {
    this.scratchMatch.clear();
    this.renderer.reset();
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        this.flagged[col][row] = false;
      }
    }
    if (refreshState) {
      clearMarks();

      this.view.getScoreTracker().reset();

      // move the first two-gem group to the front
      if (matches != null && matches.size > 1) {
        int pairIndex = -1;
        for (int i = 0; i < matches.size; i++) {
          if (matches.get(i).size == 2) {
            pairIndex = i;
            break;
          }
        }
        // pairIndex 0 needs no swap, and -1 means there is no pair, so only a later pair is moved
        // to the front.
        if (pairIndex > 0 && pairIndex < matches.size) {
          matches.swap(0, pairIndex);
        }
      }
    }
    this.view.getScoreTracker().incrementCombo();
  }

  /**
   * Returns how many more kind-7 cells are wanted. That is the level's ball count (at least 1)
   * minus current, trimmed so current plus the result stays within goalRemaining(6) when that is
   * positive, and never below 0. Target 3, current 1 and limit 2 give 1; current 2 with limit 2
   * gives 0.
   */
  private int extraBallsNeeded(int current)
  {
    int target = 1;
    int needed = 0;

    int layoutCount;
    if ((layoutCount = getLevel().getStats().getNoColors()) >= 1) {
      target = layoutCount;
    }
    if (current < target)
    {
      int missing = target - current;
      int limit = this.view.goalRemaining(6);
      if ((limit > 0) && (missing + current > limit))
        missing = limit - current;
      if (missing >= 0)
        needed = missing;
    }
    return needed;
  }

  /**
   * Only forwards to the renderer. It changes no board state.
   */
  private void applyEffectAt(int col, int row, int effect, int delay)
  {
    this.renderer.setCellValues(col, row, effect, delay);
  }

  /**
   * Sweeps columns col - 1, col and col + 1 down the board with mask 0. Effect 128 plays only at
   * the origin.
   */
  private void applyColumnEffect(int col, int row, boolean listenerFlag, int delay, boolean contiguousFlag)
  {
    applyEffectAt(col, row, 128, delay);
    notifyStep(18);
    applyCrossEffect(col, row, listenerFlag, false, delay, contiguousFlag);
    applyCrossEffect(col - 1, row, listenerFlag, false, delay, contiguousFlag);
    applyCrossEffect(col + 1, row, listenerFlag, false, delay, contiguousFlag);
  }

  /**
   * Column counterpart of applyLineEffect. From column 3, columns 5, 1 and 7 fire at delays 2, 3
   * and 4.
   */
  private void applyLineAcross(int col, int row, boolean listenerFlag, boolean contiguousFlag)
  {
    notifyStep(18);
    applyCrossEffect(col, row, listenerFlag, true, 0, contiguousFlag);
    for (int step = 2; step < 10; step += 2) {
      int plus = col + step;
      if ((plus >= 0) && (plus < this.columns)) {
        applyCrossEffect(plus, row, listenerFlag, true, step, contiguousFlag);
      }
      int minus = col - step;
      if ((minus >= 0) && (minus < this.columns))
        applyCrossEffect(minus, row, listenerFlag, true, step + 1, contiguousFlag);
    }
  }

  /**
   * Sweeps row row, with mask 16 when withEffect is set.
   */
  private void applyBlockEffectCross(int col, int row, boolean listenerFlag, boolean withEffect, int delay, boolean contiguousFlag)
  {
    int mask = 16;
    if (withEffect) {
      applyEffectAt(col, row, 16, delay);
    }
    if (!withEffect) {
      mask = 0;
    }
    spreadColumnEffect(col, row, -1, -1, listenerFlag, mask, delay, contiguousFlag);
  }

  /**
   * Clears every active cell in row row, delaying each by delay plus its column distance from
   * col.
   */
  private void spreadColumnEffect(int col, int row, int cellCol, int cellRow, boolean listenerFlag, int mask, int delay, boolean contiguousFlag)
  {
    notifyStep(17);
    for (int x = 0; x < this.columns; x++)
      if (((x != cellCol) || (row != cellRow)) && (isPlayable(x, row)))
      {
        Gem gem;
        if ((gem = tileAt(x, row)) != null) {
          if (!gem.isEmpty()) {
            processMoveSimple(gem, x, row, delay + Math.abs(x - col), 1, false, listenerFlag, 0, false, mask, -1, -1, false, false, false, contiguousFlag, false);
          } else {
            refreshCell(x, row, gem, listenerFlag, true, false, delay, false);
          }
        }
      }
  }

  /**
   * shuffle is true only from readState. That path skips refreshView so the restored view and
   * pending stats survive. The seed is applied before rebuildEffects and updateColumnTops.
   */
  private void reseedAndRefresh(boolean shuffle)
  {
    if (!shuffle) {
      refreshView();
    }
    seedRandom(this.state.getRandomSeed());
    rebuildEffects();
    updateColumnTops();
  }

  /**
   * Sound and effect notifications are dropped while no listener is set.
   */
  private void notifyStep(int step)
  {
    if (this.listener != null)
      this.listener.playEffect(step);
  }

  /**
   * Removes one level of the three-stage flag, the reverse of resolveCell. 134217728 is removed
   * outright, 33554432 drops to 1048576, 1048576 drops to 16, and 16 is removed. Each call lowers
   * it at most one level. Flags 8388608 and 4194304 are removed together independently, with a
   * score report under 4194304.
   */
  private void activateCell(int col, int row, boolean listenerFlag, int delay)
  {
    if (hasFlag(col, row, 134217728)) {
      view.getScoreTracker().onClearMask(col, row, 134217728, listenerFlag);
      state.removeCellFlag(col, row, 134217728, null);
    } else if (hasFlag(col, row, 33554432)) {
      view.getScoreTracker().onClearMask(col, row, 33554432, listenerFlag);
      state.removeCellFlag(col, row, 33554432, null);
      state.addCellFlag(col, row, 1048576);
      applyEffectAt(col, row, 524288, delay);
      notifyStep(11);
      if (listener != null)
        listener.spawnBlast(10, col, row, delay);
    } else if (hasFlag(col, row, 1048576)) {
      view.getScoreTracker().onClearMask(col, row, 1048576, listenerFlag);
      state.removeCellFlag(col, row, 1048576, null);
      state.addCellFlag(col, row, 16);
      applyEffectAt(col, row, 4096, delay);
      notifyStep(11);
      if (listener != null)
        listener.spawnBlast(10, col, row, delay);
    } else if (hasFlag(col, row, 16)) {
      view.getScoreTracker().onClearMask(col, row, 16, listenerFlag);
      state.removeCellFlag(col, row, 16, null);
      applyEffectAt(col, row, 1024, delay);
      notifyStep(11);
      if (listener != null)
        listener.spawnBlast(10, col, row, delay);
    }
    if ((hasFlag(col, row, 8388608)) || (hasFlag(col, row, 4194304))) {
      view.getScoreTracker().onClearMask(col, row, 4194304, listenerFlag);
      state.removeCellFlag(col, row, 8388608, null);
      state.removeCellFlag(col, row, 4194304, null);
      clearEffectsAt(col, row);
      applyEffectAt(col, row, 2048, delay);
      notifyStep(5);
      if (listener != null)
        listener.spawnBlast(12, col, row, delay);
    }
  }

  /**
   * Clears every gem except the origin, delayed by Manhattan distance. From (3, 4), the gem at (1,
   * 1) fires after 2 + 3 = 5.
   */
  private void flashCellLine(int col, int row, boolean listenerFlag, boolean contiguousFlag)
  {
    notifyStep(15);
    for (int x = 0; x < this.columns; x++) {
      for (int y = 0; y < this.rows; y++) {
        if ((x != col || y != row) && (isPlayable(x, y))) {
          Gem gem;
          if ((gem = tileAt(x, y)) != null && !gem.isEmpty()) {
            processMoveSimple(gem, x, y, Math.abs(x - col) + Math.abs(y - row), 2, false, listenerFlag, 0, false, 512, -1, -1, false, false, false, contiguousFlag, false);
          }
        }
      }
    }
  }

  private void setCellValue(int col, int row, int value)
  {
    renderer.setCellValue(col, row, value);
  }

  /**
   * Negative coordinates are the unset markers from playMatches, so unused spawn slots are
   * ignored. The gem gets a fresh serial and is locked with variant 0.
   */
  private void spawnSpecialAt(int col, int row, int value)
  {
    if ((col < 0) || (row < 0))
      return;
    Gem gem;
    if ((gem = tileAt(col, row)) != null) {
      gem.setKind(value);

      notifyStep(16);
      gem.setPoints(nextSerial());
      gem.setLockedAndVariant(true, 0);
    }
  }

  /**
   * Draws kinds 1 to colorCount until one differs from all three arguments. -1 arguments exclude
   * nothing.
   */
  private int pickDifferentValue(int colorA, int colorB, int colorC)
  {
    int value = colorA;
    while ((value == colorA) || (value == colorB) || (value == colorC))
    {
      value = randomInt(1, this.colorCount);
    }
    return value;
  }

  /**
   * Post-increment, so the first value after resetSerial is 0.
   */
  public static int nextSerial()
  {
    return idCounter++;
  }

  public static void resetSerial()
  {
    idCounter = 0;
  }

  /**
   * True for a playable cell holding no gem.
   */
  private boolean isSettled(int col, int row)
  {
    return (isPlayable(col, row)) && (cells[col][row].isEmpty());
  }

  /**
   * Active, holding no gem, and free of the clearable, frog-area and sheep-area flags.
   */
  private boolean isMovable(int col, int row)
  {
    return (isPlayable(col, row)) && (cells[col][row].isEmpty()) && (!isClearable(col, row)) && (!isFrogArea(col, row)) && (!isSheepArea(col, row));
  }

  /**
   * False for unplayable cells even when the flag is set.
   */
  private boolean hasFallStopper(int col, int row)
  {
    return (isPlayable(col, row)) && (hasFlag(col, row, Level.FALL_STOPPER));
  }

  /**
   * Walks from row toward row 0, the side gems fall from. It is true at the first playable cell
   * with a fall stopper. It is false at the first playable cell that is a top cell or holds a gem,
   * since those can refill the slot straight down. It is also false if row 0 is a playable empty
   * cell. If only unplayable or empty non-top cells are passed and row 0 is not playable, it is
   * true.
   */
  private boolean hasSupportBelow(int col, int row)
  {
    boolean result = false;
    boolean found = true;

    while (row >= 0) {
      if (isPlayable(col, row)) {
        if (hasFallStopper(col, row))
          return true;
        if ((isTopCell(col, row)) || (!isSettled(col, row))) {
          return result;
        }
        if (row == 0)
          found = false;
      }
      row--;
    }
    result = found;
    return result;
  }

  /**
   * Both getters return null while state is unset.
   */
  @Override
  public int[][] getGrid()
  {
    return this.state != null ? this.state.getCellFlags() : null;
  }

  @Override
  public int[][] getLandingRows()
  {
    return this.state != null ? this.state.getLandingRows() : null;
  }

  /**
   * Controls whether random kind-9 gems spawn, whether kind-9 groups spawn kind 10, and whether
   * triggerSpecialCells runs.
   */
  public boolean isBusy()
  {
    return (this.state.isFinished()) || ((this.state.getStats() != null) && (this.state.getStats().hasBonusGoal()));
  }

  public boolean isBasketsActive()
  {
    return this.state.isBasketsActive();
  }

  /**
   * Lists every adjacent swap whose trial produces a match, each scored by evaluate with
   * tutorialStep.
   * The returned collection and its Combination objects are reused on every call.
   */
  public com.badlogic.gdx.utils.Array<Combination> findMatchingSwaps(int tutorialStep)
  {
    moveResults.clear();
    collectSwapCandidates();

    for (int i = 0; i < candidateSwaps.length; i++) {
      // A pair with an empty cell is skipped, since swapping in a gap makes no move.
      if (isSettled(candidateSwaps[i].first.row, candidateSwaps[i].first.col)
          || isSettled(candidateSwaps[i].second.row, candidateSwaps[i].second.col)) {
        continue;
      }
      // The cells are swapped for real and swapped back after the trial. evaluate runs in between
      // because the match list lives in pools the next trial overwrites.
      swapEdge(candidateSwaps[i]);
      MatchList matches = trySwap(candidateSwaps[i]);
      if (matches.size > 0) {
        moveResults.add(candidateSwaps[i]);
        candidateSwaps[i].evaluate(matches, this, candidateSwaps[i], tutorialStep);
      }
      swapEdge(candidateSwaps[i]);
    }

    // Sorted by Combination's own ordering.
    if (moveResults.size > 1) {
      moveResults.sort();
    }

    return moveResults;
  }

  /**
   * Scans for matches after a swap that has already been made. With useTemp, it returns only a
   * one-cell group at (x1, y1). Otherwise it collects, in order: the swapped pair (when both gems
   * have variants, or one is special and the other is not seven), horizontal and vertical runs of
   * three or more, and activatable single cells. It then merges them with combineChains.
   * Coordinates of -1 mean no swap.
   */
  public MatchList simulateSwap(final int x1, int y1, final int x2, int y2, boolean useTemp)
  {
    int pointIndex = 0;
    MatchList result;

    matchList.clear();
    if (useTemp) {
      pointPool[0].row = x1;
      pointPool[0].col = y1;
      tempMatch.clear();
      tempMatch.containsOrAdd(pointPool[0]);
      matchList.add(tempMatch);
      result = matchList;
    } else {
      boolean isValid = (x1 >= 0) && (y1 >= 0) && (x2 >= 0) && (y2 >= 0);
      boolean firstSpecial = false;
      boolean secondSpecial;

      if (isValid && (x1 < columns) && (x2 < columns) && (y1 < rows) && (y2 < rows)) {
        Gem gem = cells[x1][y1];
        Gem other = cells[x2][y2];

        // The pair occupies pool entries 0 and 1, so the scans below start at 2.
        if (gem.isVariantSet() && other.isVariantSet()) {
          matchList.add(buildLine(0, x1, y1, x2, y2));
          pointIndex = 2;
        } else if ((gem.isSpecialType() && !other.isSeven()) || (other.isSpecialType() && !gem.isSeven())) {
          matchList.add(buildLine(0, x1, y1, x2, y2));
          pointIndex = 2;
        }
        firstSpecial = gem.isSpecialType();
        secondSpecial = other.isSpecialType();
      } else {
        secondSpecial = false;
      }

      // horizontal runs
      for (int row = 0; row < rows; ++row) {
        // A run of three cannot start after column columns - 3, so later starts are skipped. A run
        // extends while cells stay playable, non-empty and matching the first gem.
        for (int col1 = 0; col1 < columns - 3 + 1; ++col1) {
          CoordList candidate = this.colMatches[row][col1];
          candidate.clear();

          if (isPlayable(col1, row) && !this.cells[col1][row].isEmpty() && this.cells[col1][row].isMatchable()) {
            this.pointPool[pointIndex].row = col1;
            this.pointPool[pointIndex].col = row;
            candidate.containsOrAdd(this.pointPool[pointIndex]);
            ++pointIndex;

            int col2;
            for (col2 = col1 + 1; col2 < columns; ++col2) {
              Gem next = this.cells[col2][row];

              // matchesGem compares against the run's first gem, not the previous one.
              if ((!isPlayable(col2, row)) || (!this.cells[col1][row].matchesGem(next)) || (next.isEmpty())) {
                break;
              }

              this.pointPool[pointIndex].row = col2;
              this.pointPool[pointIndex].col = row;
              candidate.containsOrAdd(this.pointPool[pointIndex]);
              ++pointIndex;
            }

            // Shorter runs still use pool entries, but are dropped from the result.
            if (candidate.size >= 3) {
              this.matchList.add(candidate);
            }
            // Continues after the run. Row kinds 2, 2, 2, 5 yield cells 0 to 2 as a group, and the
            // next start is column 3.
            col1 = col2 - 1;
          }
        }
      }

      // vertical runs
      for (int col = 0; col < columns; ++col) {
        for (int row2 = 0; row2 < rows - 3 + 1; ++row2) {
          if ((isPlayable(col, row2)) && (!this.cells[col][row2].isEmpty()) && (this.cells[col][row2].isMatchable())) {
            CoordList candidate = this.rowMatches[col][row2];
            candidate.clear();

            this.pointPool[pointIndex].row = col;
            this.pointPool[pointIndex].col = row2;
            candidate.containsOrAdd(this.pointPool[pointIndex]);
            ++pointIndex;

            int row;
            for (row = row2 + 1; row < rows; ++row) {
              Gem next = this.cells[col][row];

              if ((!isPlayable(col, row)) || (!this.cells[col][row2].matchesGem(next)) || (next.isEmpty())) {
                break;
              }

              this.pointPool[pointIndex].row = col;
              this.pointPool[pointIndex].col = row;
              candidate.containsOrAdd(this.pointPool[pointIndex]);
              ++pointIndex;
            }

            if (candidate.size >= 3) {
              this.matchList.add(candidate);
            }
            row2 = row - 1;
          }
        }
      }

      // Activatable cells join the result only when nothing was swapped, or when the swap already
      // made a match. A swap that matches nothing therefore returns an empty list.
      if ((!isValid) || ((isValid) && (this.matchList.size > 0))) {
        for (int col = 0; col < columns; ++col) {
          for (int row = rows - 1; row >= 0; --row) {
            // Each swapped cell is left out when its partner is a special type.
            if (isPlayable(col, row) && this.cells[col][row].isActivatable(getBasketAt(col, row))
                && (!isValid || ((col != x1 || row != y1 || !secondSpecial) && (col != x2 || row != y2 || !firstSpecial)))) {
              CoordList candidate = this.columnMatches[col];
              candidate.clear();

              this.pointPool[pointIndex].row = col;
              this.pointPool[pointIndex].col = row;
              candidate.containsOrAdd(this.pointPool[pointIndex]);
              ++pointIndex;

              this.matchList.add(candidate);
            }
          }
        }
      }

      // combineChains merges these groups before the list is returned.
      this.matchList.combineChains();

      result = this.matchList;
    }

    return result;
  }

  /**
   * The result is null when the edge's cells are not adjacent or not both playable.
   */
  public MatchList simulateEdgeSwap(Combination edge, boolean flag)
  {
    return trySwapEdge(edge.first.row, edge.first.col, edge.second.row, edge.second.col, flag);
  }

  /**
   * Loads a newly constructed Level, so the board takes whatever dimensions and flags that gives.
   */
  public void restart()
  {
    loadLayout(new Level());
  }

  /**
   * Moves flag from one cell to another. extraFlag is left on the source only when it is positive,
   * so -1 leaves nothing.
   */
  public void swapCellsAt(int col1, int row1, int col2, int row2, int flag, int extraFlag)
  {
    state.removeCellFlag(col1, row1, flag, null);
    if (extraFlag > 0) {
      state.addCellFlag(col1, row1, extraFlag);
    }
    state.addCellFlag(col2, row2, flag);
  }

  /**
   * Applies a hit to the blockers on one cell. It runs when the gem is present and non-empty, or
   * when frozen or specialFlag forces it for an empty cell. The else-if chain removes at most one of 4,
   * 2, 32, 64 or 67108864 per call, and 4 first drops to 2.
   */
  public void refreshCell(int col, int row, Gem gem, boolean listenerFlag, boolean frozen, boolean allowSpecial, int delay, boolean specialFlag)
  {
    // Only when the cell has a real gem or a forcing flag. With frozen or specialFlag set, a null
    // gem reports kind -1 and isValid false, so the kind-gated flags below are kept.
    if ((gem != null) && (!gem.isEmpty()) || (frozen) || (specialFlag))
    {
      int kind;
      boolean isLocked;

      if (gem == null) {
        kind = -1;
      }
      else {
        kind = gem.getKind();
      }
      if (gem == null) {
        isLocked = false;
      }
      else {
        isLocked = gem.isValid();
      }
      // A fall stopper on the cell is always removed first, separately from the chain below.
      if (hasFlag(col, row, Level.FALL_STOPPER)) {
        view.getScoreTracker().onClearMask(col, row, Level.FALL_STOPPER, listenerFlag);
        state.removeCellFlag(col, row, Level.FALL_STOPPER, null);
        applyEffectAt(col, row, 2, delay);
        notifyStep(10);
      }
      if (hasFlag(col, row, 4)) {
        view.getScoreTracker().onClearMask(col, row, 4, listenerFlag);
        state.removeCellFlag(col, row, 4, null);
        state.addCellFlag(col, row, 2);
        notifyStep(23);
        if (listener != null)
          listener.spawnBlast(1, col, row, delay);
      }
      else if (hasFlag(col, row, 2)) {
        view.getScoreTracker().onClearMask(col, row, 2, listenerFlag);
        state.removeCellFlag(col, row, 2, null);
        notifyStep(12);
        if (listener != null)
          listener.spawnBlast(0, col, row, delay);
      }
      else if ((hasFlag(col, row, 32)) && (kind == 1) && (isLocked)) {
        view.getScoreTracker().onClearMask(col, row, 32, listenerFlag);
        state.removeCellFlag(col, row, 32, null);
        notifyStep(12);
        if (listener != null)
          listener.spawnBlast(2, col, row, delay);
      }
      else if ((hasFlag(col, row, 64)) && (kind == 2) && (isLocked)) {
        view.getScoreTracker().onClearMask(col, row, 64, listenerFlag);
        state.removeCellFlag(col, row, 64, null);
        notifyStep(12);
        if (listener != null)
          listener.spawnBlast(3, col, row, delay);
      }
      else if ((hasFlag(col, row, 67108864)) && (kind == 3) && (isLocked)) {
        view.getScoreTracker().onClearMask(col, row, 67108864, listenerFlag);
        state.removeCellFlag(col, row, 67108864, null);
        notifyStep(12);
        if (listener != null)
          listener.spawnBlast(4, col, row, delay);
      }
      // Each of these roaming flags also stops its moving effect slot at the cell.
      if (hasFlag(col, row, 8192)) {
        view.getScoreTracker().onClearMask(col, row, 8192, listenerFlag);
        state.removeCellFlag(col, row, 8192, null);
        clearEffectsAt(col, row);
        applyEffectAt(col, row, 2048, delay);
        notifyStep(5);
        if (listener != null)
          listener.spawnBlast(8, col, row, delay);
      }
      if (hasFlag(col, row, 16777216)) {
        view.getScoreTracker().onClearMask(col, row, 16777216, listenerFlag);
        state.removeCellFlag(col, row, 16777216, null);
        clearEffectsAt(col, row);
        applyEffectAt(col, row, 2048, delay);
        notifyStep(5);
        if (listener != null)
          listener.spawnBlast(11, col, row, delay);
      }
      if (hasFlag(col, row, 536870912)) {
        view.getScoreTracker().onClearMask(col, row, 536870912, listenerFlag);
        state.removeCellFlag(col, row, 536870912, null);
        clearEffectsAt(col, row);
        // Clearing 536870912 also grants the view its bonus moves.
        view.addBonusMoves();
        notifyStep(16);
        if (listener != null) {
          listener.spawnSpecial(536870912, col, row);
        }
      }

      if ((hasFlag(col, row, 8388608)) || (hasFlag(col, row, 4194304))) {
        view.getScoreTracker().onClearMask(col, row, 4194304, listenerFlag);
        state.removeCellFlag(col, row, 8388608, null);
        state.removeCellFlag(col, row, 4194304, null);
        clearEffectsAt(col, row);
        applyEffectAt(col, row, 2048, delay);
        notifyStep(5);
        if (listener != null)
          listener.spawnBlast(12, col, row, delay);
      }
      // A forced hit on an empty cell lowers its own three-stage flag.
      if ((frozen) && ((hasFlag(col, row, 16)) || (hasFlag(col, row, 1048576)) || (hasFlag(col, row, 33554432)) || (hasFlag(col, row, 134217728))))
      {
        activateCell(col, row, listenerFlag, delay);
      }
      // Otherwise, specials lower the three-stage flag on the four orthogonal neighbours rather
      // than on the cell itself.
      if (allowSpecial) {
        if ((specialFlag) && ((hasFlag(col, row, 16)) || (hasFlag(col, row, 1048576)) || (hasFlag(col, row, 33554432)) || (hasFlag(col, row, 134217728))))
        {
          activateCell(col, row, listenerFlag, delay);
        }
        else
        {
          if ((hasFlag(col + 1, row, 16)) || (hasFlag(col + 1, row, 1048576)) || (hasFlag(col + 1, row, 33554432)) || (hasFlag(col + 1, row, 134217728)))
          {
            activateCell(col + 1, row, listenerFlag, delay);
          }
          if ((hasFlag(col - 1, row, 16)) || (hasFlag(col - 1, row, 1048576)) || (hasFlag(col - 1, row, 33554432)) || (hasFlag(col - 1, row, 134217728)))
          {
            activateCell(col - 1, row, listenerFlag, delay);
          }
          if ((hasFlag(col, row + 1, 16)) || (hasFlag(col, row + 1, 1048576)) || (hasFlag(col, row + 1, 33554432)) || (hasFlag(col, row + 1, 134217728)))
          {
            activateCell(col, row + 1, listenerFlag, delay);
          }
          if ((hasFlag(col, row - 1, 16)) || (hasFlag(col, row - 1, 1048576)) || (hasFlag(col, row - 1, 33554432)) || (hasFlag(col, row - 1, 134217728)))
          {
            activateCell(col, row - 1, listenerFlag, delay);
          }
        }
      }
      // Flag 128 is only marked here. playMatches later turns marked cells into 33554432 once all
      // groups are resolved.
      if (hasFlag(col, row, 128)) {
        view.getScoreTracker().onClearMask(col, row, 128, listenerFlag);
        state.removeCellFlag(col, row, 128, null);
        flagged[col][row] = true;
        clearEffectsAt(col, row);
        notifyStep(16);
      }
    }
  }

  /**
   * Plays the kind-7 animation at the cell. A cleared result also spawns blasts at (col, row + 1)
   * and (col + 1, row + 1).
   */
  @Override
  public void onMove(int col, int row, boolean cleared, int delay)
  {
    if (cleared) {
      notifyStep(25);

      playCellEffect(7, 0, col, row, delay, 2097152, col, row, false);

      if (listener != null) {
        listener.spawnBlast(10, col, row + 1, delay);
        listener.spawnBlast(10, col + 1, row + 1, delay);
      }
    } else {
      notifyStep(24);

      playCellEffect(7, 0, col, row, delay, 4194304, col, row, false);
    }
  }

  /**
   * Must run before any play, since resetBoardState and every effect call the renderer without a
   * null check.
   */
  public void setListeners(BoardRenderer renderer, SpecialEffects effects) {
    this.listener = effects;
    this.renderer = renderer;
  }

  /**
   * Finds the first playable gem with a variant, scanning columns left to right and rows within
   * each column. The result is (-1, -1) when there is none.
   */
  public void findFirstMovable(Coord coord)
  {
    coord.col = -1;
    coord.row = -1;

    for (int col = 0; col < columns; ++col) {
      for (int row = 0; row < rows; ++row) {
        if (isPlayable(col, row)) {
          Gem gem;
          if (((gem = tileAt(col, row)) == null) || (gem.isEmpty()) || (!gem.isVariantSet()))
            continue;
          coord.row = col;
          coord.col = row;
          return;
        }
      }
    }
  }

  /**
   * Copies the level into both layout and state and resets all gems, but places none; reinitBalls
   * fills the board. shuffles is zeroed so seeding replays no earlier draws.
   */
  public void loadLayout(Level level)
  {
    clearCellLabels();

    layout.copyFrom(level);
    state.copyFrom(level);

    rows = this.state.getBoardRows();
    columns = this.state.getBoardColumns();
    colorCount = this.state.getCellTypeCount();
    shuffles = 0;

    reseedAndRefresh(false);
  }

  /**
   * Resolves every match group of one play. Size-1 groups are single activations or bombs. Size-2
   * groups are swapped specials. Larger groups are regular matches that may leave a new special
   * behind. Afterwards, cells marked in flagged gain flag 33554432, and frogs and sheep are
   * updated with the goal-count change.
   */
  public void playMatches(MatchList matches, Combination swapEdge, boolean playerMove, boolean ignoreTypes, boolean silent, int delay, boolean forceStep, boolean isBomb)
  {
    resetBoardState(true, matches);

    boolean newGems = Settings.getInstance().hasNewGems();

    if (scoreDelta == null) {
      scoreDelta = new int[4];
    }

    // Records the collected counts before play, so scoreDelta can hold the difference at the end.
    int[] before = getView().getGoalsObject().getCollected();
    for (int i = 0; i < scoreDelta.length; i++) {
      scoreDelta[i] = before[i];
    }

    if (state != null) {
      state.markFrogs();
    }

    // Targets of the first two groups, so their flagged cells are spared the 33554432 flag at the
    // end.
    int col0 = -1; int row0 = -1; int col1 = -1; int row1 = -1;

    if (matches != null) {
      for (int groupIdx = 0; groupIdx < matches.size; groupIdx++) {
        CoordList group = matches.get(groupIdx);

        // On player moves, the combo counter rises from the third group on, on top of the
        // increment in resetBoardState.
        if ((playerMove) && (groupIdx > 1))
          view.getScoreTracker().incrementCombo();

        boolean okFlag = true;

        if (group.size == 1) {
          int ax = group.get(0).row;
          int ay = group.get(0).col;
          Gem gem = tileAt(ax, ay);
          // Unless ignoreTypes is set, bonus gems clear without animation.
          boolean animFlag = (ignoreTypes) || (!gem.isBonus());

          if ((!silent) && (!isBomb)) {
            view.getScoreTracker().onCollected(ax, ay, gem.getKind(), animFlag);
          }
          // finalFlag is true so a bonus gem breaks here. With isBomb or silent set, moveFlag is
          // false, so a locked gem is skipped.
          processMoveSimple(gem, ax, ay, 0, 0, (!silent) && (!isBomb), animFlag, delay, forceStep, 0, -1, -1, (silent) || (isBomb), true, true, newGems, isBomb);

          if (isBomb)
          {
            playCellEffect(gem.getKind(), gem.getVariant(), ax, ay, 0, 16384, -1, -1, newGems);

            if (listener != null) {
              listener.spawnBlast(9, ax, ay, 0);
            }
            applyBonusAt(ax, ay);
          }
          else if (!silent)
          {
            playCellEffect(gem.getKind(), gem.getVariant(), ax, ay, 0, 32768, -1, -1, newGems);
          }
        }
        else if (group.size == 2) {
          int ax = group.get(0).row;
          int ay = group.get(0).col;
          int bx = group.get(1).row;
          int by = group.get(1).col;

          Gem gem = tileAt(ax, ay);
          Gem other = tileAt(bx, by);

          // A bonus gem in the pair turns off the listener flag passed to processMoveFull.
          if ((!ignoreTypes) && ((gem.isBonus()) || (other.isBonus()))) {
            okFlag = false;
          }
          // Only variant gems act here. A pair with no variant is left as it is.
          if ((gem.isVariantSet()) && (other.isVariantSet())) {
            getView().onSwap(gem, other);

            processMoveFull(gem, ax, ay, 0, other, bx, by, 0, false, okFlag, delay, forceStep, 0, -1, -1, true, true, false, newGems, false);
          }
          else if (gem.isVariantSet()) {
            // The partner coordinates are still passed, so a variant 5 or 6 gem can use the other
            // cell as its target.
            processMoveFull(gem, ax, ay, 0, null, bx, by, 0, false, okFlag, delay, forceStep, 0, -1, -1, true, true, false, newGems, false);
          }
          else if (other.isVariantSet()) {
            processMoveFull(other, bx, by, 0, null, ax, ay, 0, false, okFlag, delay, forceStep, 0, -1, -1, true, true, false, newGems, false);
          }
        }
        else
        {
          boolean canAnimate = true;
          if (!ignoreTypes) {
            for (int i = 0; i < group.size; i++) {
              Gem gem = tileAt(group.get(i).row, group.get(i).col);
              if ((gem != null) && (gem.isBonus())) {
                canAnimate = false;
                break;
              }
            }
          }
          // When set, only groups containing a swapped cell can create a special. Cascade groups
          // in the same call create none.
          boolean fromSwap = (swapEdge != null) && (playerMove);

          int specialRow3 = -1;
          int specialCol3 = -1;
          int specialRow2 = -1;
          int specialCol2 = -1;
          int specialRow1 = -1;
          int specialCol1 = -1;
          int matchKind = 0;

          // Applies only while isBusy. A group made entirely of bonus gems of kind 9 spawns
          // kind 10 instead of a regular special. For three cells the spawn goes on a swapped cell
          // (or the first cell if neither is in the group), or on the second cell when not from a
          // swap. For four it goes on the second and third cells, and for five or more on the
          // second to fourth.
          if ((group.size > 2) && (isBusy()))
          {
            boolean allSame = true;
            for (int i = 0; i < group.size; i++) {
              int ax = group.get(i).row;
              int ay = group.get(i).col;
              Gem gem = tileAt(ax, ay);

              if ((gem == null) || (!gem.isBonusGem())) {
                allSame = false;
                break;
              }
              if (i == 0) {
                matchKind = gem.getKind();
                specialRow1 = ay;
                specialCol1 = ax;
              } else if (matchKind != gem.getKind()) {
                allSame = false;
                break;
              }

              if (group.size == 3) {
                if (fromSwap) {
                  if (((ax == swapEdge.first.row) && (ay == swapEdge.first.col)) || ((ax == swapEdge.second.row) && (ay == swapEdge.second.col)))
                  {
                    specialRow1 = ay;
                    specialCol1 = ax;
                  }
                } else if (i == 1) {
                  specialRow1 = ay;
                  specialCol1 = ax;
                }
              } else if (group.size == 4) {
                if (i == 1) {
                  specialRow1 = ay;
                  specialCol1 = ax;
                } else if (i == 2) {
                  specialRow2 = ay;
                  specialCol2 = ax;
                }
              } else if (group.size >= 5) {
                if (i == 1) {
                  specialRow1 = ay;
                  specialCol1 = ax;
                } else if (i == 2) {
                  specialRow2 = ay;
                  specialCol2 = ax;
                } else if (i == 3) {
                  specialRow3 = ay;
                  specialCol3 = ax;
                }
              }
            }

            // Only an all-kind-9 group keeps matchKind 9, so matchKind is either 0 or 9 from here
            // on.
            if (!allSame || matchKind != 9) {
              matchKind = 0;
            }
          }

          notifyStep(7);
          this.view.getScoreTracker().onMatchFound(this, group, canAnimate);

          // A kind-9 group gets shape 0, which suppresses the regular special in favour of kind-10
          // spawns.
          int shape;
          if (matchKind == 0)
            shape = group.matchShape();
          else {
            shape = 0;
          }

          int targetCol = -1;
          int targetRow = -1;
          int targetKind = -1;

          if (shape > 0) {
            boolean lineShape = (shape == 2) || (shape == 1);
            // For shape 6 outside a swap, the crossing cell of the group becomes the target.
            if ((!fromSwap) && (shape == 6)) {
              Coord found = group.findCross();
              if (found != null) {
                targetCol = found.row;
                targetRow = found.col;

                Gem gem = tileAt(targetCol, targetRow);
                if ((gem != null) && (gem.isValid())) {
                  targetKind = gem.getKind();
                } else {
                  targetKind = -1;
                }
              }
            }
            // Otherwise, a line shape takes its kind from the first valid gem. The target is the
            // swapped cell when fromSwap is set, and otherwise the gem with the largest points,
            // meaning the newest serial.
            if ((targetCol < 0) && (targetRow < 0)) {
              int best = -1;
              for (Coord cell : group) {
                if ((lineShape) && (targetKind < 0)) {
                  Gem gem = tileAt(cell.row, cell.col);
                  if ((gem != null) && (gem.isValid())) {
                    targetKind = gem.getKind();
                  }
                }
                if (fromSwap) {
                  if (((cell.row == swapEdge.first.row) && (cell.col == swapEdge.first.col)) || ((cell.row == swapEdge.second.row) && (cell.col == swapEdge.second.col)))
                  {
                    targetCol = cell.row;
                    targetRow = cell.col;
                    break;
                  }
                } else if (tileAt(cell.row, cell.col).getPoints() > best) {
                  best = tileAt(cell.row, cell.col).getPoints();
                  targetCol = cell.row;
                  targetRow = cell.col;
                }
              }
            }
          }

          // All group cells are cleared before the special is made, so the target gem is emptied
          // and then reassigned.
          for (int i = 0; i < group.size; i++) {
            int ax = group.get(i).row;
            int ay = group.get(i).col;
            Gem gem = tileAt(ax, ay);

            if ((gem == null) || (!isPlayable(ax, ay)))
              continue;
            processMoveSimple(gem, ax, ay, 0, 0, false, canAnimate, delay, forceStep, 0, -1, -1, true, true, true, newGems, false);
          }

          // Only when a target exists does a special appear. It is locked so later groups in this
          // call do not consume it.
          if ((shape > 0) && (targetCol >= 0) && (targetRow >= 0)) {
            if (groupIdx == 0) {
              row0 = targetRow;
              col0 = targetCol;
            } else if (groupIdx == 1) {
              row1 = targetRow;
              col1 = targetCol;
            }

            Gem gem = tileAt(targetCol, targetRow);
            gem.assign(shape, targetKind);

            notifyStep(16);
            gem.setPoints(nextSerial());
            gem.setLockedAndVariant(true, shape);
          }

          // Unset slots stay at -1 and are skipped by spawnSpecialAt.
          if (matchKind == 9) {
            spawnSpecialAt(specialCol1, specialRow1, 10);
            spawnSpecialAt(specialCol2, specialRow2, 10);
            spawnSpecialAt(specialCol3, specialRow3, 10);
          }
        }
      }
    }

    // The scan covers the full 8 by 8 grid. Marks outside the level stay false.
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++)
        if (this.flagged[col][row])
        {
          this.flagged[col][row] = false;

          if (((col != col0) || (row != row0)) && ((col != col1) || (row != row1)))
          {
            this.state.addCellFlag(col, row, 33554432);
          }
        }
    }
    // Subtracting the snapshot gives the change per slot. A slot at 3 before and 5 after stores 2.
    int[] after = getView().getGoalsObject().getCollected();
    for (int i = 0; i < scoreDelta.length; i++) {
      scoreDelta[i] = (after[i] - scoreDelta[i]);
    }
    if (state != null) {
      state.updateFrogs(this, 0);
      state.updateSheep(this, 0, scoreDelta);
      state.markSheep();
    }
  }

  /**
   * Reads fields in exactly the order writeState writes them. The gems are reset first, so cells
   * outside the saved size end up empty.
   */
  @Override
  public void readState(DataInputStream stream) throws IOException
  {
    clearAll();
    // Leading value, written as 0, is read and ignored.
    stream.readInt();
    rows = stream.readInt();
    columns = stream.readInt();
    colorCount = stream.readInt();
    for (int col = 0; col < columns; col++) {
      for (int row = 0; row < rows; row++) {
        cells[col][row].readState(stream);
      }
    }
    layout.readState(stream);
    state.readState(stream);
    // Both levels are recomputed after loading, before the view is read.
    layout.recompute();
    state.recompute();
    view.readState(stream);
    pendingBonus = stream.readInt();
    pendingCount = stream.readInt();
    idCounter = stream.readInt();
    // The saved randomCalls becomes the replay count used by reseedAndRefresh.
    shuffles = stream.readInt();
    reseedAndRefresh(true);
  }

  /**
   * Rows are written before columns, which readState mirrors. Gems are written column by column
   * over the used area only.
   */
  @Override
  public void writeState(DataOutputStream stream) throws IOException
  {
    stream.writeInt(0);
    stream.writeInt(getHeight());
    stream.writeInt(getWidth());
    stream.writeInt(colorCount);
    for (int col = 0; col < columns; col++) {
      for (int row = 0; row < rows; row++) {
        cells[col][row].writeState(stream);
      }
    }
    layout.writeState(stream);
    state.writeState(stream);
    view.writeState(stream);
    stream.writeInt(getBonus());
    stream.writeInt(getBonusCount());
    stream.writeInt(idCounter);
    stream.writeInt(randomCalls);
  }

  @Override
  public boolean isPlayable(int col, int row)
  {
    return state.isPlayable(col, row);
  }

  @Override
  public boolean hasFlag(int col, int row, int flag)
  {
    return state.hasFlag(col, row, flag);
  }

  /**
   * Swaps Gem references, not their contents. If either cell is unplayable, nothing changes and
   * the result is false.
   */
  public boolean swapCells(int col1, int row1, int col2, int row2)
  {
    boolean swapped;
    if (isPlayable(col1, row1) && isPlayable(col2, row2)) {
      Gem gem = cells[col1][row1];
      cells[col1][row1] = cells[col2][row2];
      cells[col2][row2] = gem;
      swapped = true;
    } else {
      swapped = false;
    }
    return swapped;
  }

  /**
   * With requireGem false, only the level's free-cell test applies. Empty cells also qualify.
   */
  @Override
  public boolean canMove(int col, int row, boolean requireGem)
  {
    return requireGem ? state.isFreeCell(col, row) && !cells[col][row].isEmpty() : state.isFreeCell(col, row);
  }

  public boolean hasAnyFlag(int col, int row, int[] flags)
  {
    return state.hasAnyFlag(col, row, flags);
  }

  /**
   * Resets state to the loaded layout. A positive seed replaces the saved one. With keepBalls set,
   * gems are left in place and the result is true. Otherwise the board is regenerated, and the
   * result is reinitBalls' success.
   */
  public boolean restartWithSeed(long seed, boolean keepBalls)
  {
    boolean result = true;
    if (layout != null) {
      state.copyFrom(layout);
      if (seed > 0L) {
        state.setSeed(seed);
      }
    }
    if (!keepBalls) {
      refreshView();
      result = reinitBalls(true, false);
    }
    return result;
  }

  public boolean swapEdge(Combination edge)
  {
    return swapCells(edge.first.row, edge.first.col, edge.second.row, edge.second.col);
  }

  /**
   * While isBusy holds, every playable kind-10 gem is cleared with finalFlag set so it breaks, and
   * the counter is notified. The board state is reset once, before the first one. The result says
   * whether any fired.
   */
  public boolean triggerSpecialCells(BaseGameScreen screen, CountListener counter)
  {
    boolean triggered;
    if (state != null && isBusy()) {
      triggered = false;
      boolean newGems = Settings.getInstance().hasNewGems();
      for (int col = 0; col < columns; col++) {
        for (int row = 0; row < rows; row++) {
          if (isPlayable(col, row) && cells[col][row].getKind() == 10) {
            if (!triggered) {
              resetBoardState(true, null);
            }
            processMoveSimple(cells[col][row], col, row, 0, 0, false, true, 0, false, 0, -1, -1, false, false, true, newGems, false);
            if (counter != null) {
              counter.onCount(col, row, 10);
            }
            triggered = true;
          }
        }
      }
    } else {
      triggered = false;
    }
    return triggered;
  }

  /**
   * Seed 0 keeps the layout's seed. check is passed as keepBalls, so true skips regeneration.
   */
  public boolean resetAndCheck(boolean check)
  {
    if (restartWithSeed(0L, check)) {
      rebuildEffects();
      return true;
    }

    return false;
  }

  /**
   * Runs gravity and refill in passes until a pass neither moves nor spawns a gem. step counts
   * passes and is stored with each move as its animation step. The loop ends only when moved is
   * false, so the method always returns false.
   */
  public boolean settleAllCells(boolean avoidMatches, int level)
  {
    // Every playable gem starts at its own cell and is deselected and unlocked. Specials locked
    // during playMatches can therefore be cleared again in later cascades.
    for (int col = 0; col < this.columns; col++) {
      for (int row = this.rows - 1; row >= 0; row--) {
        if (isPlayable(col, row)) {
          cells[col][row].setSingleCell(col, row);
          cells[col][row].setSelected(false);
          cells[col][row].setLocked(false);
        }
      }
    }

    int step = 0;
    int chance = 15;
    if ((this.state != null) && (this.state.getStats() != null)) {
      chance = this.state.getStats().getSpecialPercent();
      step = 0;
    }

    boolean moved;
    do {
      moved = false;

      // let gems fall straight down or slide diagonally
      for (int row = this.rows - 2; row >= 0; row--) {
        for (int col = 0; col < this.columns; col++) {
          if ((isPlayable(col, row)) && (!hasFallStopper(col, row)) && (!cells[col][row].isEmpty())) {
            Coord exit = this.state.getFallTarget(col, row);

            // getFallTarget may redirect the landing row; exit.col is that row.
            int targetRow = exit == null ? row + 1 : exit.col;

            // Straight fall needs a cell that is empty and free of clearable, frog and sheep
            // flags. Otherwise the gem slides diagonally, left before right, onto a cell that
            // nothing above can refill.
            if (isMovable(col, targetRow)) {
              cells[col][row].addCellAt(col, targetRow, step);
              cells[col][row].setSelected(true);
              cells[col][targetRow].copyFrom(cells[col][row]);
              cells[col][row].reset(null);
              moved = true;
            }
            else if (!isSettled(col, row))
            {
              if ((hasSupportBelow(col - 1, row)) && (isMovable(col - 1, row + 1)) && (!isTopCell(col - 1, row + 1)))
              {
                cells[col][row].addCellAt(col - 1, row + 1, step);
                cells[col][row].setSelected(true);
                cells[col - 1][(row + 1)].copyFrom(cells[col][row]);
                cells[col][row].reset(null);
                moved = true;
              }
              else if ((hasSupportBelow(col + 1, row)) && (isMovable(col + 1, row + 1)) && (!isTopCell(col + 1, row + 1)))
              {
                cells[col][row].addCellAt(col + 1, row + 1, step);
                cells[col][row].setSelected(true);
                cells[col + 1][(row + 1)].copyFrom(cells[col][row]);
                cells[col][row].reset(null);
                moved = true;
              }
            }
          }
        }
      }
      // Number of kind-7 gems still wanted, decremented as refills place them.
      int balls = extraBallsNeeded(countBalls());

      boolean busy = isBusy();
      // refill spawn cells
      for (int col = 0; col < this.columns; col++) {
        for (int row = 0; row < this.rows; row++) {
          if ((isPlayable(col, row)) && (isTopCell(col, row)) && (isMovable(col, row))) {
            boolean hasSpider = hasFlag(col, row, 8192);
            // With avoidMatches, a new gem avoids the kinds below it and beside it, and no balls
            // are forced.
            if (avoidMatches) {
              cells[col][row].setKind(pickValueChecked(row < this.rows - 1 ? cells[col][(row + 1)].getKind() : -1,
                  col > 0 ? cells[(col - 1)][row].getKind() : -1,
                  col < this.columns - 1 ? cells[(col + 1)][row].getKind() : -1, false, busy && !hasSpider, chance));
            }
            else {
              int mixChance;
              // A negative level sets mixChance to -10 times level. Level -8 gives 80, so on 0 to
              // 100 rolls colorA is chosen 80 of 101 times, colorB 55, and colorC 30 (80 - 50).
              if (level < 0) {
                mixChance = level * -10;
              } else {
                mixChance = 0;
              }

              if (mixChance == 0) {
                cells[col][row].setKind(pickValueChecked(-1, -1, -1, (balls > 0) && (this.state.isGroupBorder(col, row)), busy && !hasSpider, chance));
              }
              else
              {
                int below = row < this.rows - 1 ? cells[col][(row + 1)].getKind() : -1;
                int left = col > 0 ? cells[(col - 1)][row].getKind() : -1;
                int right = col < this.columns - 1 ? cells[(col + 1)][row].getKind() : -1;
                // Each chosen value is a kind unlike the neighbours, and pickValue then excludes
                // it. This shifts the odds toward the neighbours' kinds.
                int colorA = randomInt(0, 100) < mixChance ? pickDifferentValue(below, left, right) : -1;
                int colorB = randomInt(0, 100) < mixChance - 25 ? pickDifferentValue(below, left, right) : -1;
                int roll = randomInt(0, 100);
                mixChance -= 50;
                int colorC = roll < mixChance ? pickDifferentValue(below, left, right) : -1;

                cells[col][row].setKind(pickValueChecked(colorA, colorB, colorC, (balls > 0) && (this.state.isGroupBorder(col, row)), busy && !hasSpider, chance));
              }
            }

            if (cells[col][row].isKindSeven()) {
              balls--;
            }
            cells[col][row].setPoints(nextSerial());
            cells[col][row].setSelected(true);
            // A spawned gem animates in from one row above its cell. The bonus mark flags it as
            // new until clearMarks.
            cells[col][row].setSingleCell(col, row - 1);
            cells[col][row].addCellAt(col, row, step);
            cells[col][row].setBonus(true);
            moved = true;
          }
        }
      }
      step++;
    } while (moved);

    return moved;
  }

  /**
   * Fills every fillable cell from the saved seed, retrying until the board has no match and
   * findMatchingSwaps reports a nonzero size. With pass set, existing kind-7 cells and variants are
   * kept and count toward the kind-7 quota. Returns false once more than 100 boards have been
   * tried.
   */
  public boolean reinitBalls(boolean anchor, boolean pass)
  {
    // Reseeding on each call means the same seed gives the same sequence of boards. Retries within
    // one call continue the same stream and so differ.
    Utils.trace("board.reinitBalls random=" + this.state.getRandomSeed());
    seedRandom(this.state.getRandomSeed());

    boolean seeded = this.state.getRandomSeed() > 0L;
    boolean busy = isBusy();
    boolean finished = this.state.isFinished();
    int chance = 15;
    if (this.state.getStats() != null)
      chance = this.state.getStats().getSpecialPercent();
    int attempts = 0;
    boolean retry = true;
    // A finished level never spawns random specials.
    if (finished) {
      chance = 0;
    }

    while (retry) {
      int ballCount = 0;
      // With pass set, kind-7 gems already on the board count toward the quota. Without it, every
      // fillable cell is redrawn.
      if (pass) {
        ballCount = countBalls();
      }

      int balls = extraBallsNeeded(ballCount);
      // The level sets up its groups before filling, so isInGroup can steer balls into them.
      this.state.triggerGroups(balls);

      for (int col = 0; col < this.columns; col++) {
        for (int row = 0; row < this.rows; row++) {
          if (isPlayable(col, row)) {
            if ((!isClearable(col, row)) && (!isFrogArea(col, row)) && (!isSheepArea(col, row)))
            {
              if ((!pass) || (!cells[col][row].isKindSeven())) {
                // pass keeps each gem's own variant, while a fresh fill takes the level's placed
                // variant.
                cells[col][row].setVariant(pass ? cells[col][row].getVariant() : this.state.getPlacedVariant(col, row));
                int preset;
                if (!pass) {
                  preset = this.state.getPresetKind(col, row);
                } else {
                  preset = 0;
                }
                boolean hasSpider = hasFlag(col, row, 8192);
                // A nonzero preset kind from the level wins over random choice.
                if (preset != 0)
                {
                  cells[col][row].setKind(preset);
                }
                else
                {
                  // in seeded games only every other row/column looks at the gem two cells back
                  cells[col][row].setKind(pickValueChecked(row > 1 && (!seeded || row % 2 == 1) ? cells[col][(row - 2)].getKind() : -1,
                      col > 1 && (!seeded || col % 2 == 1) ? cells[(col - 2)][row].getKind() : -1, -1,
                      (balls > 0) && (this.state.isInGroup(col, row)), busy && !hasSpider, chance));
                }
                cells[col][row].setPoints(nextSerial());
                cells[col][row].setSelected(true);
                // New gems animate in from ten rows above their cell.
                cells[col][row].setSingleCell(col, row - 10);
                cells[col][row].addCellAt(col, row, 0);
                if (cells[col][row].isKindSeven())
                  balls--;
              }
            } else {
              // Cells that are clearable, frog area or sheep area are left empty.
              cells[col][row].reset(null);
            }
          }
        }
      }
      // A board is accepted only when it has no ready match and at least one matching swap.
      // findMatchingSwaps(-1) also leaves moveResults filled for this board.
      retry = findAllMatches().size > 0;
      if (!retry && findMatchingSwaps(-1).size == 0) {
        retry = true;
      }

      attempts++;
      if (attempts > 100) {
        return false;
      }
    }

    return true;
  }

  public boolean countCellKinds(int[] counts)
  {
    return this.state.countCellKinds(counts);
  }

  /**
   * Largest getCellCount over the used area, or 0 when rows or columns is 0.
   */
  public int maxCellValue()
  {
    int max = 0;
    for (int col = 0; col < this.columns; col++) {
      for (int row = 0; row < this.rows; row++) {
        max = Math.max(max, this.cells[col][row].getCellCount());
      }
    }

    return max;
  }

  public MatchList trySwapEdge(int col1, int row1, int col2, int row2, boolean flag)
  {
    MatchList result = null;

    // Only orthogonal neighbours, at Manhattan distance 1, are tried. The swap is always undone
    // before returning the shared result list.
    if ((Math.abs(col1 - col2) + Math.abs(row1 - row2) == 1) && (swapCells(col1, row1, col2, row2)))
    {
      result = simulateSwap(col1, row1, col2, row2, false);

      swapCells(col1, row1, col2, row2);
    }

    return result;
  }

  /**
   * Does no swapping itself. The caller must already have swapped the edge, as findMatchingSwaps
   * does.
   */
  public MatchList trySwap(Combination edge)
  {
    return simulateSwap(edge.first.row, edge.first.col, edge.second.row, edge.second.col, false);
  }

  /**
   * Avoids adding a flag twice when the flag is already present.
   */
  public void placeTileIfEmpty(int col, int row, int value)
  {
    if (!hasFlag(col, row, value))
      state.addCellFlag(col, row, value);
  }

  /**
   * Both branches send notification 26. Only the renderer effect code differs.
   */
  @Override
  public void onSwap(int col, int row, boolean cleared, int delay)
  {
    if (cleared) {
      notifyStep(26);
      playCellEffect(7, 0, col, row, delay, 134217728, col, row, false);
    } else {
      notifyStep(26);
      playCellEffect(7, 0, col, row, delay, 67108864, col, row, false);
    }
  }

  @Override
  public boolean isTopCell(int col, int row)
  {
    return state.isTopCell(col, row);
  }

  /**
   * With all coordinates at -1 no pair is added, and activatable cells are always included.
   */
  public MatchList findAllMatches()
  {
    return simulateSwap(-1, -1, -1, -1, false);
  }

  /**
   * Removes the flag from state. Despite the name, nothing is placed.
   */
  public void putTile(int col, int row, int value)
  {
    state.removeCellFlag(col, row, value, null);
  }

  @Override
  public boolean isClearable(int col, int row)
  {
    return state.isClearable(col, row);
  }

  @Override
  public int getWidth()
  {
    return columns;
  }

  public boolean isFrogArea(int col, int row)
  {
    return state.isFrogArea(col, row);
  }

  @Override
  public int getHeight()
  {
    return rows;
  }

  public boolean isSheepArea(int col, int row)
  {
    return state.isSheepArea(col, row);
  }

  /**
   * Puts every playable gem back at rest on its own cell, deselected.
   */
  public void refreshCellState()
  {
    for (int col = 0; col < columns; col++)
      for (int row = 0; row < rows; row++) {
        if (isPlayable(col, row)) {
          cells[col][row].setSelected(false);
          cells[col][row].setSingleCell(col, row);
        }
      }
  }

  /**
   * Removes at most one of 32, 64 or 67108864, in that order, whatever the gem's kind.
   * refreshCell, by contrast, gates each on the kind.
   */
  public void applyBonusAt(int col, int row)
  {
    if (hasFlag(col, row, 32)) {
      view.getScoreTracker().onClearMask(col, row, 32, true);
      state.removeCellFlag(col, row, 32, null);
      if (listener != null)
        listener.spawnBlast(2, col, row, 0);
    }
    else if (hasFlag(col, row, 64)) {
      view.getScoreTracker().onClearMask(col, row, 64, true);
      state.removeCellFlag(col, row, 64, null);
      if (listener != null)
        listener.spawnBlast(3, col, row, 0);
    }
    else if (hasFlag(col, row, 67108864)) {
      view.getScoreTracker().onClearMask(col, row, 67108864, true);
      state.removeCellFlag(col, row, 67108864, null);
      if (listener != null)
        listener.spawnBlast(4, col, row, 0);
    }
  }

  public void onStart()
  {
  }

  /**
   * Returns isPlayable, so it is true for any playable cell whatever it holds.
   */
  public boolean isEmptyAt(int col, int row)
  {
    return state.isPlayable(col, row);
  }

  public int getBasketAt(int col, int row)
  {
    return state.getBasketAt(col, row);
  }

  /**
   * Uses hasFlagUnchecked and visits only the used area. Each 536870912 flag found is removed and
   * grants bonus moves once.
   */
  public void collectSpecialGems()
  {
    for (int col = 0; col < columns; col++)
      for (int row = 0; row < rows; row++) {
        if (!state.hasFlagUnchecked(col, row, 536870912))
          continue;
        view.getScoreTracker().onClearMask(col, row, 536870912, true);
        state.removeCellFlag(col, row, 536870912, null);
        clearEffectsAt(col, row);

        view.addBonusMoves();

        notifyStep(16);

        if (listener != null)
          listener.spawnSpecial(536870912, col, row);
      }
  }

  /**
   * Returns null outside the used rows and columns, even though the array is always 8 by 8.
   */
  @Override
  public Gem tileAt(int col, int row)
  {
    if ((cells != null) && (col >= 0) && (col < columns) && (row >= 0) && (row < rows))
    {
      return cells[col][row];
    }

    return null;
  }

  /**
   * Builds only a one-cell group at the cell. No board scan is done.
   */
  public MatchList findMatchAt(int col, int row)
  {
    return simulateSwap(col, row, -1, -1, true);
  }

  public LevelTarget getView()
  {
    return view;
  }

  @Override
  public boolean hasGem(int col, int row)
  {
    return (isPlayable(col, row)) && (!cells[col][row].isEmpty());
  }

  public boolean isCleared()
  {
    return this.state.isEmpty();
  }

  @Override
  public boolean isFalling(int col, int row)
  {
    return (isPlayable(col, row)) && (cells[col][row].isKindSeven());
  }

  @Override
  public int getPlacedVariantAt(int col, int row)
  {
    return state != null ? this.state.getPlacedVariant(col, row) : 0;
  }

  public void onEnd()
  {
  }

  /**
   * Counts gems whose kind is exactly 7 on playable cells.
   */
  public int countBalls()
  {
    int count = 0;
    for (int col = 0; col < columns; col++) {
      for (int row = 0; row < rows; row++)
        if ((isPlayable(col, row)) && (cells[col][row].getKind() == 7))
          count++;
    }
    return count;
  }

  /**
   * Returns the smallest playable column index left of col in the same row, or col when there is
   * none. With playable columns 1 and 3 and col 5, it returns 1. Unplayable cells in between do
   * not stop the scan.
   */
  public int findTopGap(int col, int row)
  {
    for (int r = col - 1; r >= 0; r--) {
      if (state.isPlayable(r, row)) {
        col = r;
      }
    }
    return col;
  }

  /**
   * Returns the largest playable column index right of col in the row, or col when there is none.
   */
  public int findBottomGap(int col, int row)
  {
    for (int r = col + 1; r < getWidth(); r++) {
      if (state.isPlayable(r, row)) {
        col = r;
      }
    }
    return col;
  }

  @Override
  public Gem[][] getTiles()
  {
    return this.cells;
  }

  /**
   * Returns the smallest playable row above row in the column, or row when there is none.
   */
  public int findLeftGap(int col, int row)
  {
    for (int r = row - 1; r >= 0; r--) {
      if (state.isPlayable(col, r)) {
        row = r;
      }
    }
    return row;
  }

  @Override
  public Level getLevel() {
    return this.state;
  }

  /**
   * Returns the largest playable row below row in the column, or row when there is none.
   */
  public int findRightGap(int col, int row)
  {
    for (int r = row + 1; r < getHeight(); r++) {
      if (state.isPlayable(col, r)) {
        row = r;
      }
    }
    return row;
  }

  /**
   * Clears the new-gem mark that refills set. It runs from resetBoardState at the start of each
   * play.
   */
  public void clearMarks()
  {
    for (int col = 0; col < this.columns; col++)
      for (int row = 0; row < this.rows; row++)
        this.cells[col][row].setBonus(false);
  }

  @Override
  public int getFrogCountAt(int col, int row)
  {
    return state.getFrogCount(col, row);
  }

  /**
   * Assigns one slot per playable cell carrying a roaming flag, scanning columns then rows. A cell
   * with several such flags gets the first in this order: 8192, 16777216, 128, 536870912, 4194304,
   * 8388608.
   */
  public void rebuildEffects()
  {
    for (int i = 0; i < this.effectSlots.length; i++)
      this.effectSlots[i].setMoving(false);
    int index = 0;
    for (int col = 0; col < this.columns; col++) {
      for (int row = 0; row < this.rows; row++)
        if (isPlayable(col, row)) {
          if (hasFlag(col, row, 8192)) {
            this.effectSlots[index].moveTo(col, row);
            this.effectSlots[index].setCellFlag(8192);
            index++;
          } else if (hasFlag(col, row, 16777216)) {
            this.effectSlots[index].moveTo(col, row);
            this.effectSlots[index].setCellFlag(16777216);
            index++;
          } else if (hasFlag(col, row, 128)) {
            this.effectSlots[index].moveTo(col, row);
            this.effectSlots[index].setCellFlag(128);
            index++;
          } else if (hasFlag(col, row, 536870912)) {
            this.effectSlots[index].moveTo(col, row);
            this.effectSlots[index].setCellFlag(536870912);
            index++;
          } else if (hasFlag(col, row, 4194304)) {
            this.effectSlots[index].moveTo(col, row);
            this.effectSlots[index].setCellFlag(4194304);
            index++;
          } else if (hasFlag(col, row, 8388608)) {
            this.effectSlots[index].moveTo(col, row);
            this.effectSlots[index].setCellFlag(8388608);
            index++;
          }
        }
    }
  }

  /**
   * Advances every roaming flag one step and reports whether anything changed. For each flagged
   * cell not already reached this pass, SpiderMoveFinder picks a neighbour. If one is found, the
   * flag moves there via swapCellsAt. If none is found, the flag acts on its own cell. Slots are
   * reset first and refilled in scan order.
   */
  public boolean settleCells() {
    for (int i = 0; i < this.effectSlots.length; i++) {
      this.effectSlots[i].setMoving(false);
      this.effectSlots[i].setCurrent(0, 0);
    }
    // When set, cells holding 32, 64 or 67108864 block the spreading flag's growth.
    boolean bonusActive = (this.layout != null) && (this.layout.isColorTilesActive());
    int slot = 0;
    int processed = 0;
    boolean result = false;
    for (int col = 0; col < this.columns; col++) {
      for (int row = 0; row < this.rows; row++)
        if ((isPlayable(col, row)) && ((hasFlag(col, row, 8192)) || (hasFlag(col, row, 16777216)) || (hasFlag(col, row, 536870912)) || (hasFlag(col, row, 128)) || (hasFlag(col, row, 8388608)) || (hasFlag(col, row, 4194304)))) {
          boolean spreads = hasFlag(col, row, 16777216);
          boolean bonus = hasFlag(col, row, 536870912);
          boolean frozen = hasFlag(col, row, 128);
          int kindVal;
          boolean flagSwap;
          if (hasFlag(col, row, 8388608)) {
            kindVal = 2;
            flagSwap = true;
          } else if (hasFlag(col, row, 4194304)) {
            kindVal = 1;
            flagSwap = true;
          } else {
            kindVal = 0;
            flagSwap = false;
          }
          int effectRow = -1;
          boolean done = false;
          // Skips cells that received a flag earlier in this pass, so one flag cannot hop twice.
          for (int i = 0; i < processed; i++) {
            if ((this.processedCells[i].row == col) && (this.processedCells[i].col == row)) {
              done = true;
              break;
            }
          }
          if (!done) {
            if (this.spiderFinder == null)
              this.spiderFinder = new SpiderMoveFinder();
            int effect = -1;
            Coord coord;
            // Spreading and 128 flags, and the 8388608/4194304 pair, pass their recorded source
            // cell to pickNeighbor with kind 0, 2 or 1 respectively. The remaining flags pass
            // none.
            if ((!spreads) && (!frozen)) {
              if (flagSwap) {
                coord = this.spiderFinder.pickNeighbor(this, col, row, this.swapSources[col][row].row, this.swapSources[col][row].col, kindVal);
              } else {
                coord = this.spiderFinder.pickNeighbor(this, col, row, -1, -1, 0);
              }
            } else {
              coord = this.spiderFinder.pickNeighbor(this, col, row, this.swapSources[col][row].row, this.swapSources[col][row].col, 0);
            }
            boolean blocked = false;
            int effectCol;
            // If nowhere to move, a spreading flag raises the blocker on its cell: no 2 becomes 2,
            // and 2 becomes 4, with effect codes 262144 and 1048576. The 8388608 or 4194304 flag
            // runs resolveCell and empties the gem. Any other flag drops a fall stopper unless the
            // cell already has one or is blocked.
            if (coord == null) {
              if (spreads) {
                if (bonusActive)
                  blocked = (hasFlag(col, row, 32)) || (hasFlag(col, row, 64)) || (hasFlag(col, row, 67108864));

                if ((!isFalling(col, row)) && (!blocked)) {
                  boolean has2 = hasFlag(col, row, 2);
                  boolean has4 = hasFlag(col, row, 4);
                  if ((!has4) && (has2)) {
                    putTile(col, row, 2);
                    placeTileIfEmpty(col, row, 4);
                    effect = 1048576;
                    notifyStep(19);
                    result = true;
                    effectCol = col;
                    effectRow = row;
                  } else if ((!has4) && (!has2)) {
                    placeTileIfEmpty(col, row, 2);
                    effect = 262144;
                    notifyStep(19);
                    result = true;
                    effectCol = col;
                    effectRow = row;
                  } else {
                    effect = -1;
                    effectCol = -1;
                    effectRow = -1;
                  }
                } else {
                  effectCol = -1;
                }
              } else if (flagSwap) {
                int grown = resolveCell(col, row);
                if (grown != 0) {
                  this.cells[col][row].reset(null);
                  result = true;
                  effect = grown;
                  effectRow = row;
                  effectCol = col;
                } else {
                  effectCol = -1;
                }
              } else if ((!bonus) && (!frozen) && (!hasFlag(col, row, Level.FALL_STOPPER)) && (!isFalling(col, row))) {
                placeTileIfEmpty(col, row, Level.FALL_STOPPER);
                effect = 4;
                notifyStep(19);
                result = true;
                effectRow = row;
                effectCol = col;
              } else {
                effectCol = -1;
              }
              this.effectSlots[slot].moveTo(col, row);
            } else {
              // After a move, effects play on the old cell, except for the 8388608/4194304 flag,
              // whose resolveCell runs at the destination.
              notifyStep(4);
              int newCol = coord.row;
              int newRow = coord.col;
              if (spreads) {
                if (bonusActive)
                  blocked = (hasFlag(col, row, 32)) || (hasFlag(col, row, 64)) || (hasFlag(col, row, 67108864));

                if ((isFalling(col, row)) || (blocked)) {
                  effectCol = -1;
                } else {
                  boolean has2 = hasFlag(col, row, 2);
                  boolean has4 = hasFlag(col, row, 4);
                  if ((!has4) && (has2)) {
                    placeTileIfEmpty(col, row, 4);
                    effect = 1048576;
                    notifyStep(19);
                    effectRow = row;
                    effectCol = col;
                  } else if ((has4) || (has2)) {
                    effectCol = -1;
                  } else {
                    placeTileIfEmpty(col, row, 2);
                    effect = 262144;
                    notifyStep(19);
                    effectRow = row;
                    effectCol = col;
                  }
                }
              } else if (flagSwap) {
                int grown = resolveCell(newCol, newRow);
                if (grown != 0) {
                  this.cells[newCol][newRow].reset(null);
                  effect = grown;
                  effectRow = newRow;
                  effectCol = newCol;
                } else {
                  effectCol = -1;
                }
              } else if ((bonus) || (frozen) || (hasFlag(col, row, Level.FALL_STOPPER)) || (isFalling(col, row))) {
                effectCol = -1;
              } else {
                effect = 4;
                notifyStep(19);
                effectRow = row;
                effectCol = col;
              }
              // The flag that moves follows the same priority as the effects. 8192 leaves a fall
              // stopper behind only when an effect position was set just above.
              if (spreads) {
                swapCellsAt(col, row, newCol, newRow, 16777216, -1);
              }
              else if (bonus) {
                swapCellsAt(col, row, newCol, newRow, 536870912, -1);
              }
              else if (frozen) {
                swapCellsAt(col, row, newCol, newRow, 128, -1);
              }
              else if (flagSwap) {
                swapCellsAt(col, row, newCol, newRow, kindVal == 2 ? 8388608 : 4194304, -1);
              } else {
                swapCellsAt(col, row, newCol, newRow, 8192, (effectCol >= 0) && (effectRow >= 0) ? Level.FALL_STOPPER : -1);
              }
              // The destination is recorded so this pass skips it, and the slot animates from the
              // old cell to the new one.
              this.processedCells[processed].row = newCol;
              this.processedCells[processed].col = newRow;
              processed++;
              this.effectSlots[slot].moveTo(newCol, newRow);
              this.effectSlots[slot].setTarget(col, row);
              // Only these flags remember where they came from, and the source cell's record is
              // cleared.
              if ((spreads) || (flagSwap) || (frozen)) {
                this.swapSources[newCol][newRow].set(col, row);
                this.swapSources[col][row].set(-1, -1);
              }
              result = true;
            }
            // The effect reaches the renderer only while a listener is set, though the flag
            // changes above happen regardless.
            if ((this.listener != null) && (effectCol >= 0) && (effectRow >= 0) && (effect > 0)) {
              applyEffectAt(effectCol, effectRow, effect, 0);
            }
            if (spreads) {
              this.effectSlots[slot].setCellFlag(16777216);
            }
            else if (bonus) {
              this.effectSlots[slot].setCellFlag(536870912);
            }
            else if (frozen) {
              this.effectSlots[slot].setCellFlag(128);
            }
            else if (flagSwap) {
              this.effectSlots[slot].setCellFlag(kindVal == 2 ? 8388608 : 4194304);
            } else {
              this.effectSlots[slot].setCellFlag(8192);
            }
            slot++;
          }
        }
    }
    return result;
  }

  /**
   * False for playable cells carrying a fall stopper, frog or sheep area, or flag 2097152.
   */
  @Override
  public boolean canPlaceAt(int col, int row)
  {
    return (state.isPlayable(col, row)) && (!state.hasFlag(col, row, Level.FALL_STOPPER)) && (!isFrogArea(col, row)) && (!isSheepArea(col, row)) && (!state.hasFlag(col, row, 2097152));
  }

  /**
   * Read from layout, so it reflects the level as loaded, not current play. It is 0 off the board.
   */
  @Override
  public int getPairFlag(int col, int row)
  {
    return isPlayable(col, row) ? this.layout.pairFlags[col][row] : 0;
  }

  @Override
  public GemTarget[] getEffectSlots()
  {
    return this.effectSlots;
  }

  @Override
  public int getSheepCountAt(int col, int row)
  {
    return state.getSheepCount(col, row);
  }

  /**
   * Takes the snapshot only while pendingCount is 0. If remainingTotal itself is 0, the next call
   * snapshots again.
   */
  public void updateStats() {
    if (pendingCount == 0) {
      pendingBonus = getView().getScoreTracker().getScore();
    }
    if (pendingCount == 0) {
      pendingCount = getView().remainingTotal();
    }
  }

  @Override
  public int getSheepIdAt(int col, int row) {
    return state.getSheepId(col, row);
  }

  public void resetStats() {
    pendingBonus = 0;
    pendingCount = 0;
  }

  public int getBonus()
  {
    return pendingBonus;
  }

  public int getBonusCount()
  {
    return pendingCount;
  }

  /**
   * Computed from layout, not from the changing state.
   */
  public int getBoardFlags()
  {
    return layout.computeBoardFlags();
  }

  public void clearAll()
  {
    clearCellLabels();
  }
}
