/*
 * Drives the match-three level screen end to end through GameDriver frames, taps and drags, then
 * reads the screen's private fields by reflection to check its state number, the gems' kinds and
 * variants and the moves counter. Each test first calls open or play, which set the shared fields
 * d, level and b; every board helper reads those fields, so they depend on that order. fire chains
 * paint, drag and until so that the board is caught at state 6, while cleared cells still hold
 * kind 0. It then renders the board as one row string, so a whole board can be compared at once.
 */
package com.melrilin.gems.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.spy;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.melrilin.gems.Colors;
import com.melrilin.gems.GameDriver;
import com.melrilin.gems.board.Board;
import com.melrilin.gems.board.Combination;
import com.melrilin.gems.board.Gem;
import com.melrilin.gems.board.LevelId;
import com.melrilin.gems.board.LevelManager;
import com.melrilin.gems.board.MatchFinder;
import com.melrilin.gems.board.WeightedPicker;
import com.melrilin.gems.data.LevelProgressStore;
import com.badlogic.gdx.utils.Array;
import com.melrilin.gems.ui.widget.GroupActor;
import com.melrilin.gems.ui.widget.NumberLabel;
import com.melrilin.gems.ui.widget.TextLabel;
import com.melrilin.gems.ui.widget.Widget;
import org.junit.Test;

/**
 * Plays the level screen through GameMain: test levels levelname_i101..i104 (seed 7, 6x6) are
 * opened from the map, and gems are dragged to a neighbour. Cells are 130 wide around the board
 * centre (540, 992) of the 1080x1920 view. Where a case needs a known board, the gems' colours
 * are set in play state before the drag.
 */
public class DisplayPlayTest {
  /**
   * Pixel width and height of one cell, used by drag to turn a column and row into screen
   * coordinates.
   */
  private static final int CELL = 130;
  /** A board with no match and no move made by one swap of colours 1..4. */
  private static final String[] BASE = {"1 2 3 4 1 2", "3 4 1 2 3 4", "1 2 3 4 1 2", "3 4 1 2 3 4", "1 2 3 4 1 2", "3 4 1 2 3 4"};

  /**
   * open sets d, level and b anew for each level it opens, so they always refer to the last one.
   */
  private GameDriver d;
  private BaseGameScreen level;
  /**
   * The level screen's own board, read by reflection, so painting its gems changes the game being
   * played.
   */
  private Board b;

  /** Unlocks up to the level, opens it from the map and closes the goals dialog with a tap beside it. */
  private void play(int index) {
    open(index);
    // The tap at (540, 60) lands beside the dialog near the top of the 1920-high view and closes
    // it; until(2) then waits for the state the tests treat as ready for a swap.
    d.frames(10).tap(540, 60);
    until(2);
  }

  /**
   * The index is zero-based: open(100) shows "Level 101". Each call builds a fresh GameDriver, so
   * nothing from an earlier open carries over in these fields.
   */
  private void open(int index) {
    d = new GameDriver();
    BaseGameScreen menu = d.waitFor("menu");
    LevelManager.unlock(index);
    LevelProgressStore.getInstance().setLastLevel(LevelManager.levelName(new LevelId(index)));
    d.tap(GameDriver.text(menu.formatText(17, "1800")));
    d.waitFor("map");
    d.frames(60);
    // The one-time +2018 bonus can cover the map, so it is tapped away, but only if it is shown;
    // 60 frames let it close.
    if (d.locate(GameDriver.text("+2018")) != null)
      d.tap(GameDriver.text("+2018")).frames(60);
    d.tap("pageView", GameDriver.id(index));
    level = d.waitFor("game");
    b = GameDriver.field(level, "board");
  }

  private int state() {
    return GameDriver.field(level, "currentState");
  }

  /**
   * Steps one frame at a time for at most 300 frames and then asserts, so a state that is never
   * reached fails the test instead of hanging it.
   */
  private void until(int state) {
    for (int i = 0; i < 300 && state() != state; i++)
      d.frames(1);
    assertEquals(state, state());
  }

  /** Presses on a gem, moves half a cell toward its neighbour and lets go. */
  private void drag(int c, int r, int dc, int dr) {
    // For a 6x6 board the left edge is 540 - 390 = 150, so the centre of column c is 215 + 130c;
    // in the same way the centre of row r is y = 667 + 130r.
    float x = 540 - b.getWidth() * CELL / 2f + CELL * c + CELL / 2f;
    float y = 992 - b.getHeight() * CELL / 2f + CELL * r + CELL / 2f;
    d.press(x, y);
    // The pointer moves 65 pixels, half a cell, in the direction (dc, dr), and one frame passes
    // before the release so that the move is seen.
    d.moveTo(x + dc * CELL / 2f, y + dr * CELL / 2f).frames(1);
    d.release();
  }

  /** Sets gem colours from rows of digits ("" keeps a row); a letter sets the variant: v=1 h=2 c=5 l=6. */
  private void paint(String... rows) {
    for (int r = 0; r < rows.length; r++) {
      String[] t = rows[r].split(" ");
      // An empty row string skips that row, so an earlier paint stays in place; a short row leaves
      // its later columns as they were.
      for (int c = 0; c < t.length && !rows[r].isEmpty(); c++) {
        Gem g = b.tileAt(c, r);
        // Cells that are not playable are left alone, so a digit painted over a hole is ignored.
        if (b.isPlayable(c, r)) {
          g.setKind(t[c].charAt(0) - '0');
          // The index of the second character in the string gives the variant: 'v' is at 1, 'h' at
          // 2, 'c' at 5 and 'l' at 6. A bare digit gives 0, and any other letter gives -1.
          g.setVariant(t[c].length() < 2 ? 0 : "?vh??cl".indexOf(t[c].charAt(1)));
        }
      }
    }
  }

  /**
   * Rows are joined by '/', so on a 6-wide board cell (c, r) is character 7r + c; the cascade test
   * indexes the string this way.
   */
  private String kinds() {
    StringBuilder s = new StringBuilder();
    for (int r = 0; r < b.getHeight(); r++) {
      s.append(r > 0 ? "/" : "");
      for (int c = 0; c < b.getWidth(); c++)
        s.append(b.tileAt(c, r).getKind());
    }
    return s.toString();
  }

  /** Paints BASE with the rows over it, drags, and returns the board of the effects step ('.' = cleared). */
  private String fire(int c, int r, int dc, int dr, String... rows) {
    // Waiting for state 2 first lets the previous fire's cascade finish before the board is
    // repainted.
    until(2);
    paint(BASE);
    paint(rows);
    drag(c, r, dc, dr);
    // State 6 comes before the refill, so cleared cells still read 0 and become '.', while every
    // other kind becomes 'x'.
    until(6);
    return kinds().replaceAll("[1-9]", "x").replace('0', '.');
  }

  /** Whether swapping (c,r) with (c+dc,r+dr) lines up three gems of a colour. */
  private boolean matches(int c, int r, int dc, int dr) {
    // The copy is indexed [column][row], like tileAt(c, r), so the swap is tried without touching
    // the real board.
    int[][] k = new int[b.getWidth()][b.getHeight()];
    for (int i = 0; i < k.length; i++)
      for (int j = 0; j < k[0].length; j++)
        k[i][j] = b.tileAt(i, j).getKind();
    int t = k[c][r];
    k[c][r] = k[c + dc][r + dr];
    k[c + dc][r + dr] = t;
    // The scan covers the whole board, not only the swapped cells, so it also reports a three that
    // was already there; BASE has none.
    for (int i = 0; i < k.length; i++)
      for (int j = 0; j < k[0].length; j++)
        if (i + 2 < k.length && k[i][j] == k[i + 1][j] && k[i][j] == k[i + 2][j]
            || j + 2 < k[0].length && k[i][j] == k[i][j + 1] && k[i][j] == k[i][j + 2])
          return true;
    return false;
  }

  /** A horizontal swap {c, r} that matches (or, with hit false, does not). */
  private int[] swap(boolean hit) {
    // Pairs are tried column by column, top row first, and the first one found is returned. Only
    // horizontal swaps are tried, and null means no such swap exists.
    for (int c = 0; c + 1 < b.getWidth(); c++)
      for (int r = 0; r < b.getHeight(); r++)
        if (matches(c, r, 1, 0) == hit)
          return new int[] {c, r};
    return null;
  }

  /**
   * A gem counts as pulsing while the game's tween manager holds a tween that targets it.
   */
  private boolean pulsing() {
    for (int c = 0; c < b.getWidth(); c++)
      for (int r = 0; r < b.getHeight(); r++)
        if (d.game.getTweenManager().containsTarget(b.tileAt(c, r)))
          return true;
    return false;
  }

  @Test
  public void theGoalsDialogShowsTheLevelItsGoalsAndCountsThenPlayStarts() {
    // i101: two cells with a one-layer tile (flag 2) and a goal of 10 red gems.
    open(100);
    // Ten frames let the goals dialog show. The two NumberLabels hold the tile count 2 and the
    // goal count 10.
    d.frames(10);
    assertNotNull(d.locate(GameDriver.text("Level 101")));
    assertNotNull(d.locate(GameDriver.text(level.getText(48))));
    assertNotNull(d.locate(d.icon(ButtonFactory.iconForFlag(2))));
    assertNotNull(d.locate(w -> w instanceof NumberLabel && (int) GameDriver.field(w, "value") == 2));
    assertNotNull(d.locate(w -> w instanceof NumberLabel && (int) GameDriver.field(w, "value") == 10));
    d.tap(540, 60);
    until(2);
    // No open panel after the tap means the dialog is gone and play has begun.
    assertEquals(null, level.getOpenPanel());
  }

  @Test
  public void aSwapThatMatchesUsesAMoveAndOneThatDoesNotSwapsBack() {
    play(101);
    int moves = b.getView().getMoves();
    String before = kinds();
    int[] miss = swap(false);
    drag(miss[0], miss[1], 1, 0);
    // State 5 follows a swap that makes no match, and state 4 follows one that does; both are read
    // right after the release.
    assertEquals(5, state());
    until(2);
    assertEquals(before, kinds());
    assertEquals(moves, b.getView().getMoves());

    int[] hit = swap(true);
    drag(hit[0], hit[1], 1, 0);
    assertEquals(4, state());
    until(2);
    assertNotEquals(before, kinds());
    // A matching swap costs exactly one move.
    assertEquals(moves - 1, b.getView().getMoves());
  }

  @Test
  public void matchesOfFourFiveAndLShapeMakeStripedColourBombAndLineBomb() {
    play(101);
    // Dragging (2,1) up swaps its 5 with the 3 above it, so row 0 reads 5 5 5 5 1 2, a four, and a
    // variant-1 stripe is left at (2,0).
    fire(2, 1, 0, -1, "5 5 3 5 1 2", "3 4 5 2 3 4");
    assertEquals(1, b.tileAt(2, 0).getVariant());
    // With a 5 at (4,0) as well, row 0 becomes five 5s, which leaves a colour bomb (variant 5) at
    // (2,0).
    fire(2, 1, 0, -1, "5 5 3 5 5 2", "3 4 5 2 3 4");
    assertEquals(5, b.tileAt(2, 0).getVariant());
    // Dragging (3,0) left makes row 0 read 5 5 5 3, and column 2 holds three 5s from (2,0) down.
    // This L through (2,0) leaves variant 6 there.
    fire(3, 0, -1, 0, "5 5 3 5 1 2", "3 4 5 2 3 4", "1 2 5 4 1 2");
    assertEquals(6, b.tileAt(2, 0).getVariant());
  }

  @Test
  public void firedSpecialsClearTheirColumnRowOrColour() {
    // In the stripe cases, dragging (2,4) up brings a 5 into (2,3), which completes 5 5 5 from
    // (0,3). The stripe painted at (0,3) then fires beyond the match itself.
    play(101);
    // A vertical stripe in a match clears its column, a horizontal one its row.
    assertEquals(".xxxxx/.xxxxx/.xxxxx/...xxx/.xxxxx/.xxxxx", fire(2, 4, 0, -1, "", "", "", "5v 5 1 2 3 4", "1 2 5 4 1 2"));
    // A horizontal stripe at (0,3) clears all of row 3 instead of column 0.
    assertEquals("xxxxxx/xxxxxx/xxxxxx/....../xxxxxx/xxxxxx", fire(2, 4, 0, -1, "", "", "", "5h 5 1 2 3 4", "1 2 5 4 1 2"));
    // A bonus gem (kind 9) is not broken by a stripe's sweep.
    assertEquals("xxxxxx/xxxxxx/xxxxxx/....x./xxxxxx/xxxxxx", fire(2, 4, 0, -1, "", "", "", "5h 5 1 2 9 4", "1 2 5 4 1 2"));
    // A colour bomb swapped with a green gem clears every green gem.
    assertEquals("x.xxx./xxx.xx/x.xxx./xx..xx/x.xxx./xxx.xx", fire(2, 3, 1, 0, "", "", "", "3 4 1c 2 3 4"));
    // A line bomb swapped along a row clears that row.
    assertEquals("xxxxxx/xxxxxx/xxxxxx/....../xxxxxx/xxxxxx", fire(2, 3, 1, 0, "", "", "", "3 4 1l 2 3 4"));
  }

  @Test
  public void swappingTwoSpecialsFiresTheirCombination() {
    // Each swap trades the specials painted at (2,3) and (3,3), and the string returned at state 6
    // shows every cell their combination cleared.
    play(101);
    // stripe + stripe: row and column
    assertEquals("xx.xxx/xx.xxx/xx.xxx/....../xx.xxx/xx.xxx", fire(2, 3, 1, 0, "", "", "", "3 4 1h 2v 3 4"));
    // stripe + colour bomb: every green gem becomes a stripe and fires
    assertEquals("....../....../....../xx..xx/....../......", fire(2, 3, 1, 0, "", "", "", "3 4 1c 2h 3 4"));
    // colour bomb + colour bomb: the whole board
    assertEquals("....../....../....../....../....../......", fire(2, 3, 1, 0, "", "", "", "3 4 1c 2c 3 4"));
    // line bomb + stripe: three rows
    assertEquals("xxxxxx/xxxxxx/....../....../....../xxxxxx", fire(2, 3, 1, 0, "", "", "", "3 4 1l 2h 3 4"));
    // line bomb + colour bomb: every other row
    assertEquals("xxxxxx/....../xxxxxx/....../xxxxxx/......", fire(2, 3, 1, 0, "", "", "", "3 4 1l 2c 3 4"));
    // line bomb + line bomb: three rows and three columns
    assertEquals("xx...x/xx...x/....../....../....../xx...x", fire(2, 3, 1, 0, "", "", "", "3 4 1l 2l 3 4"));
  }

  @Test
  public void cascadesFallAndRefillOnlyFromSpawnCells() {
    // i103: (0,0) carries 32768 (no spawn), (1,2) is a hole and (1,3) an extra spawn cell 16384.
    play(102);
    paint(BASE);
    // Dragging (2,4) down moves its 5 into row 5, which then reads 5 5 5 from (0,5) to (2,5).
    paint("", "", "", "", "1 2 5 4 1 2", "5 5 1 2 3 4");
    String before = kinds();
    drag(2, 4, 0, 1);
    // This waits for state 7, after the fall and refill, whereas fire stops at state 6.
    until(7);
    String after = kinds();
    // Character 0 is cell (0,0), which takes no new gem, so it is empty once column 0 has fallen.
    assertEquals('0', after.charAt(0));
    // Column 0 fell by one; column 1 fell below its hole and took a new gem at (1,3); above the hole it stayed.
    for (int r = 0; r < 5; r++)
      assertEquals(before.charAt(7 * r), after.charAt(7 * (r + 1)));
    // Indices 1 and 8 are cells (1,0) and (1,1), which lie above the hole at (1,2).
    assertEquals(before.substring(1, 2) + before.charAt(8), after.substring(1, 2) + after.charAt(8));
    // Indices 22, 29 and 36 are cells (1,3), (1,4) and (1,5): the two gems below the hole each
    // move down one row.
    assertEquals("" + before.charAt(22) + before.charAt(29), "" + after.charAt(29) + after.charAt(36));
    // Cell (1,3) is refilled by the extra spawn cell.
    assertNotEquals('0', after.charAt(22));
  }

  @Test
  public void withNoMoveLeftTheBoardIsReshuffled() {
    play(101);
    // This diagonal pattern of three colours is expected to leave no move, so a drag that makes no
    // match leads to state 1 with the shuffle icon shown.
    paint("1 2 3 1 2 3", "2 3 1 2 3 1", "3 1 2 3 1 2", "1 2 3 1 2 3", "2 3 1 2 3 1", "3 1 2 3 1 2");
    String stuck = kinds();
    drag(0, 0, 1, 0);
    until(1);
    assertTrue((boolean) GameDriver.field(level, "showShuffleIcon"));
    until(2);
    assertNotEquals(stuck, kinds());
    // After the reshuffle, at least one horizontal swap matches.
    assertNotNull(swap(true));
  }

  @Test
  public void aHintPulsesAMoveAfterEightIdleSecondsOrAtOnceFromTheButton() {
    play(101);
    // There is no pulse after 200 frames but there is one 60 frames later, and it has stopped
    // after 90 more; the hint button then starts one within a single frame.
    d.frames(200);
    assertFalse(pulsing());
    d.frames(60);
    assertTrue(pulsing());
    d.frames(90);
    assertFalse(pulsing());
    Widget hint = GameDriver.field(level, "hintButton");
    d.tap(w -> w == hint).frames(1);
    assertTrue(pulsing());
    // The best move lines up four down column 0, a shape 2 match.
    paint(BASE);
    // Over BASE, column 0 reads 1 1 2 1 in rows 0 to 3 and (1,2) is 1, so swapping (0,2) with
    // (1,2) lines up four 1s.
    paint("", "1", "2 1", "1", "3");
    assertEquals(2, b.findMatchingSwaps(-1).get(0).getTier());
    // Frames 2, 3, 4 a second each: at 3 s a pulse shows its last frame, a loop starts over.
    WeightedPicker.Table frames = new WeightedPicker(1f, 3, 2).getTable();
    assertEquals(4, frames.pick(3f, false));
    assertEquals(2, frames.pick(3f, true));
  }

  @Test
  public void undoFromTheMovesCounterRestoresTheBoardBeforeTheLastSwap() throws Exception {
    play(101);
    String before = kinds();
    int left = b.getView().getMoves();
    int[] hit = swap(true);
    drag(hit[0], hit[1], 1, 0);
    until(2);
    assertNotEquals(before, kinds());
    // The moves counter is the box around scoreLabel.
    Widget moves = GameDriver.field(level, "movesLabel");
    // While undo is ready, each frame draws the counter's text green, not only the first.
    BitmapFontCache cache = spy((BitmapFontCache) GameDriver.field(moves, "font"));
    float[] drawn = {0};
    doAnswer(a -> {
      // In libGDX's x, y, colour, u, v vertex layout, index 2 is the packed colour of the first
      // vertex. It is recorded on every draw, so the last value comes from the latest frame.
      drawn[0] = cache.getVertices()[2];
      return a.callRealMethod();
    }).when(cache).draw(any(Batch.class));
    java.lang.reflect.Field font = TextLabel.class.getDeclaredField("font");
    font.setAccessible(true);
    font.set(moves, cache);
    d.frames(5);
    assertEquals(Colors.COLOR_GREEN.toFloatBits(), drawn[0], 0f);
    // The tap goes to the GroupActor that holds the moves label, which is the box around the
    // counter; text 22 is tapped next to undo the swap.
    d.tap(w -> w instanceof GroupActor && ((Array<Widget>) GameDriver.field(w, "children")).contains(moves, true)).frames(30);
    d.tap(GameDriver.text(level.getText(22)));
    until(2);
    assertEquals(before, kinds());
    // The undo gives back the move that the swap spent.
    assertEquals(left, b.getView().getMoves());
  }

  @Test
  public void aTutorialLevelAllowsOnlyItsMove() {
    // i104: tut[0] = 1, a match of three.
    play(103);
    // The tutorial's first combination is the only swap it permits.
    MatchFinder tutorial = GameDriver.field(level, "tutorial");
    Combination allowed = tutorial.getMatches().get(0);
    assertNotNull(GameDriver.field(level, "tutorialPanel"));
    int moves = b.getView().getMoves();
    int[] other = null;
    // Looks for a horizontal swap that would match but is not the tutorial's own pair.
    for (int c = 0; c + 1 < b.getWidth() && other == null; c++)
      for (int r = 0; r < b.getHeight() && other == null; r++)
        if (matches(c, r, 1, 0) && !tutorial.containsPair(c, r, c + 1, r))
          other = new int[] {c, r};
    drag(other[0], other[1], 1, 0);
    // The refused drag leaves the game at state 2 with no move spent.
    d.frames(20);
    assertEquals(2, state());
    assertEquals(moves, b.getView().getMoves());
    drag(allowed.first.row, allowed.first.col, allowed.second.row - allowed.first.row, allowed.second.col - allowed.first.col);
    assertEquals(4, state());
    until(2);
    assertEquals(moves - 1, b.getView().getMoves());
    // Its only step is done, so the tutorial ends.
    assertEquals(null, GameDriver.field(level, "tutorial"));
  }
}
