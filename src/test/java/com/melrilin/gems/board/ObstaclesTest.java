/*
 * Checks obstacle, creature, basket and goal rules in two ways. play drives the whole game through
 * GameDriver to a level's board, and swap drags a gem using touch points computed from Display's
 * private geometry, so those tests read the flags left after full turns. The rule tests build a
 * level from JSON with level, fill its board with boardOf so that no match exists, set a few gems
 * and then call playMatches or the settle methods directly. Both paths reassign the board field,
 * so each test checks its own board.
 */
package com.melrilin.gems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.melrilin.gems.GameDriver;
import com.melrilin.gems.GameView;
import com.melrilin.gems.HeadlessGdx;
import com.melrilin.gems.board2.BoardRenderer;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.LevelProgress;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.screen.BaseGameScreen;
import com.melrilin.gems.screen.Display;
import com.melrilin.gems.screen.LevelMenuScreen;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import org.junit.Test;

/**
 * Obstacles, creatures, baskets and goals. Each played level (test levels i121..i125, seed 7) is
 * built so that one swap clears the cells named in its test; the rule tests build boards directly.
 */
public class ObstaclesTest {
  /**
   * Set by play; the tests that only use boardOf leave it unused.
   */
  private GameDriver driver;
  /**
   * Board under test, taken from the running screen or built by boardOf; flags reads from it.
   */
  private Board board;

  /** Unlocks level index and opens it from the map, then closes the goals dialog. */
  private void play(int index) throws Exception {
    HeadlessGdx.start();
    Preferences progress = Gdx.app.getPreferences("gameprogress");
    // Progress is written straight into preferences before the driver starts, making index both
    // the highest unlocked level and the last level played.
    progress.putInteger("max_unlocked", index).putString("lastlevel", LevelManager.levelName(new LevelId(index))).flush();
    driver = new GameDriver();
    BaseGameScreen menu = driver.waitFor("menu");
    // Taps the menu button labelled with text 17 filled with 1800, which leads to the map.
    driver.tap(GameDriver.text(menu.formatText(17, "1800")));
    // The tile's own handler: the tile sits on a map page further on.
    Method open = LevelMenuScreen.class.getDeclaredMethod("onItemSelected", LevelId.class);
    open.setAccessible(true);
    open.invoke(driver.waitFor("map"), new LevelId(index));
    BaseGameScreen level = driver.waitFor("game");
    driver.frames(10).tap(540, 60).frames(40);
    // Reads the level screen's private board field.
    board = GameDriver.field(level, "board");
  }

  /** Drags the gem of one cell onto its neighbour and lets the turn play out. */
  private void swap(int col, int row, int toCol, int toRow) throws Exception {
    // Cell size and board centre come from Display's private methods, so the touch points match
    // the screen's own layout.
    Display screen = (Display) driver.screen();
    Method size = Display.class.getDeclaredMethod("getCellSize", GameView.class);
    Method x = Display.class.getDeclaredMethod("computeBoardX");
    Method y = Display.class.getDeclaredMethod("computeBoardY");
    size.setAccessible(true);
    x.setAccessible(true);
    y.setAccessible(true);
    float cell = (float) size.invoke(null, (GameView) GameDriver.field(screen, "game"));
    // computeBoardX and computeBoardY give the centre, so half the board is subtracted: a centre
    // of 540 with 6 columns of 100 gives left 240.
    float left = (float) x.invoke(screen) - board.getWidth() * cell / 2;
    float top = (float) y.invoke(screen) - board.getHeight() * cell / 2;
    // Presses the centre of the source cell and moves to the centre of the target; the 300 frames
    // after the release give the whole turn time to finish.
    driver.press(left + (col + .5f) * cell, top + (row + .5f) * cell).frames(2);
    driver.moveTo(left + (toCol + .5f) * cell, top + (toRow + .5f) * cell).frames(2).release().frames(300);
  }

  /**
   * Raw flag bits of a cell, straight from the grid.
   */
  private int flags(int col, int row) {
    return board.getGrid()[col][row];
  }

  /**
   * A 6x6 level of four colours with every cell playable; extra holds more JSON keys and cells
   * holds column, row and flags triples.
   */
  private static Level level(String extra, int... cells) {
    // Cells 0 to 5 in both directions get flag 1; the rest of the 8x8 grid stays 0.
    int[][] grid = new int[8][8];
    for (int c = 0; c < 6; c++)
      for (int r = 0; r < 6; r++)
        grid[c][r] = 1;
    // Flags are ORed in, so the triple (2, 4, 8) makes grid[2][4] equal 9.
    for (int i = 0; i < cells.length; i += 3)
      grid[cells[i]][cells[i + 1]] |= cells[i + 2];
    // Plain keys go unquoted, while board keys contain brackets and are quoted; extra must begin
    // with a comma.
    StringBuilder s = new StringBuilder("{version:3,boardColumn:6,boardRow:6,numCellTypes:4,maxMoves:20,rand:7" + extra);
    for (int c = 0; c < 8; c++)
      for (int r = 0; r < 8; r++)
        s.append(",\"board[" + c + "][" + r + "]\":" + grid[c][r]);
    Level level = new Json().fromJson(Level.class, s.append('}').toString());
    level.recompute();
    return level;
  }

  /** A board of the level whose gems follow a pattern with no match; stones get none. */
  private Board boardOf(Level level) {
    HeadlessGdx.start();
    Settings.init();
    board = new Board();
    // The mocked renderer swallows every board callback, so nothing is drawn.
    board.setListeners(mock(BoardRenderer.class), null);
    board.loadLayout(level);
    // Kind 1 + (c + 2r) % 4 gives row 0 as 1,2,3,4,1,2 and row 1 as 3,4,1,2,3,4, so no three equal
    // kinds line up in any row or column.
    for (int c = 0; c < 6; c++)
      for (int r = 0; r < 6; r++)
        if (!board.isClearable(c, r) && !board.isFrogArea(c, r) && !board.isSheepArea(c, r))
          board.tileAt(c, r).setKind(1 + (c + 2 * r) % 4);
    return board;
  }

  private void playAll() {
    // Resolves every match present right now, with no swap combination.
    board.playMatches(board.findAllMatches(), null, false, true, false, 0, false, false);
  }

  @Test
  public void aMatchTakesOneLayerFromTilesWebsAndNeighbouringStones() throws Exception {
    // Index 120 is the level stored as i121.
    play(120);
    // Red gems come to (2,4) (web over a 2-layer tile), (3,4) (red tile) and (4,4) (blue tile);
    // (2,5) below is a 3-layer stone.
    swap(4, 3, 4, 4);
    // The swap costs one move, leaving 19.
    assertEquals(19, board.getView().getMoves());
    assertEquals(1 | 2, flags(2, 4));
    assertEquals(1, flags(3, 4));
    assertEquals(1 | 67108864, flags(4, 4));
    // 1048576 is the 2-layer stone of the next test, one layer below the 3-layer stone this cell
    // held.
    assertEquals(1 | 1048576, flags(2, 5));
  }

  @Test
  public void layersComeOffOneAtATimeAndWebsHoldTheirGems() {
    // (0,5): tile over a red tile; (1,4): web above the match; (1,3): 2-layer stone two cells off.
    boardOf(level("", 0, 5, 2 | 32, 1, 4, 8, 1, 3, 1048576));
    // The webbed cell cannot give up its gem, while its plain neighbour can.
    assertFalse(board.canMove(1, 4, false));
    assertTrue(board.canMove(0, 4, false));
    // These points mark the gem: they must still be 99 after settling, which shows the web kept
    // that same gem in place.
    board.tileAt(1, 4).setPoints(99);
    // Three red gems in row 5 make the only match on the board.
    for (int c = 0; c < 3; c++)
      board.tileAt(c, 5).setKind(1);
    playAll();
    assertEquals(1 | 32, flags(0, 5));
    assertEquals(1 | 8, flags(1, 4));
    assertEquals(1 | 1048576, flags(1, 3));
    board.settleAllCells(false, 0);
    assertEquals(99, board.tileAt(1, 4).getPoints());
    assertFalse(board.tileAt(0, 5).isEmpty());
  }

  @Test
  public void creaturesWalkAfterTheTurnAndDieWhenCleared() throws Exception {
    play(121);
    // Spider (0,0) and ant (5,0) each have one free neighbour; a crab (2,2) is fenced on its
    // right; the swap clears a turtle (2,4) and a hedgehog (3,4).
    swap(4, 3, 4, 4);
    // The 19 left after the swap plus the hedgehog's 5.
    assertEquals(19 + 5, board.getView().getMoves());
    assertEquals(1 | 8, flags(0, 0));
    assertEquals(1 | 8192, flags(1, 0));
    assertEquals(1 | 2, flags(5, 0));
    assertEquals(1 | 16777216, flags(4, 0));
    assertEquals(1, flags(2, 2));
    assertEquals(1 | 16 | 8388608, flags(1, 2));
    assertTrue(board.tileAt(1, 2).isEmpty());
    // The turtle died into a 3-layer stone, chipped once since by a cascade beside it.
    assertEquals(1 | 1048576, flags(2, 4));
    // A save and restore keeps the hedgehog's five moves in the level's total.
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    board.getView().writeState(new DataOutputStream(saved));
    // A fresh LevelTarget reads the saved state, and its total is the level's 20 plus the 5
    // gained.
    LevelTarget restored = new LevelTarget();
    restored.readState(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
    assertEquals(20 + 5, restored.totalMoves());
  }

  @Test
  public void creaturesWithNowhereToGoGrowInPlaceAndATurtleDiesIntoStoneUnlessASpecialIsMade() {
    // Spider (0,0), ant (5,0) on a tile and hedgehog (5,2) are walled in by webs, a crab (2,3) by
    // fences. Turtles at (1,5) and (3,5) sit in a line of four, swapped at (1,5).
    boardOf(level("", 0, 0, 8192, 1, 0, 8, 0, 1, 8, 5, 0, 16777216 | 2, 4, 0, 8, 5, 1, 8, 5, 2, 536870912, 4, 2, 8,
        5, 3, 8, 2, 3, 8388608, 1, 3, 2097152, 3, 3, 2097152, 1, 5, 128, 3, 5, 128));
    for (int c = 0; c < 4; c++)
      board.tileAt(c, 5).setKind(1);
    // Passing the swap at (1,5) lets the line of four make a special there, so that turtle leaves
    // no stone while the one at (3,5) does.
    board.playMatches(board.findAllMatches(), new Combination(1, 5, 1, 4), true, true, false, 0, false, false);
    assertEquals(1, flags(1, 5));
    assertTrue(board.tileAt(1, 5).isVariantSet());
    assertEquals(1 | 33554432, flags(3, 5));
    assertTrue(board.settleCells());
    assertEquals(1 | 8192 | 8, flags(0, 0));
    assertEquals(1 | 16777216 | 4, flags(5, 0));
    assertEquals(1 | 536870912, flags(5, 2));
    assertEquals(1 | 8388608 | 16, flags(2, 3));
    assertTrue(board.tileAt(2, 3).isEmpty());
  }

  @Test
  public void aBoardRestoredFromASaveKeepsNoTutorialNorLadybugCellsOfTheLevelItHeld() throws Exception {
    ByteArrayOutputStream saved = new ByteArrayOutputStream();
    boardOf(level("")).writeState(new DataOutputStream(saved));
    // boardOf reassigns the board field, so the assertions below read the board that received the
    // state, whose own tutorial and cell flag 4096 must be gone.
    boardOf(level(",\"tut[0]\":1", 2, 2, 4096)).readState(new DataInputStream(new ByteArrayInputStream(saved.toByteArray())));
    assertNull(board.getLevel().getTutorial());
    assertFalse(board.getLevel().isGroupBorder(2, 2));
  }

  @Test
  public void clearsBesideAFrogChipItAndASheepEatsItsColour() throws Exception {
    play(122);
    // A frog of 6 lives covers (3,2)..(4,3); a sheep that eats 5 green covers (0,0)..(1,1). The
    // swap lines up green at (2,1), (3,1) and (4,1), beside the frog.
    swap(2, 1, 2, 2);
    // Only a loss of at least one life is pinned, not how many.
    assertTrue(board.getFrogCountAt(3, 2) < 6);
    assertEquals(3, board.getView().getGoalsObject().getCollected()[1]);
    // The sheep began at 5 green and ate the 3 cleared, leaving 2.
    assertEquals(2, board.getSheepCountAt(0, 0));
  }

  @Test
  public void eachClearBesideAFrogTakesALifeAndSheepFeedInTurn() {
    // A frog of 3 lives covers (0,0)..(1,1); two clears of (0,2)..(2,2) beside it.
    Level level = boardOf(level(",\"frog[0][0]\":3,\"sheep[3][0]\":31,\"sheep[3][3]\":41,\"sheep[0][3]\":50")).getLevel();
    for (int c = 0; c < 3; c++)
      board.tileAt(c, 2).setKind(3);
    // Two of the three cleared cells touch the frog, so its 3 lives drop to 1; the second clear
    // takes the last one.
    playAll();
    assertEquals(1, level.getFrogCount(0, 0));
    for (int c = 0; c < 3; c++)
      board.tileAt(c, 2).setKind(3);
    playAll();
    assertEquals(0, level.getFrogCount(0, 0));
    // With no lives left, both the anchor flag and the covered area are gone.
    assertFalse(level.hasFlag(0, 0, 268435456));
    assertFalse(board.isFrogArea(1, 1));
    // Five green feed the first green sheep its 3 and the next 2 of its 4; the red one waits.
    level.updateSheep(null, 0, new int[] {0, 5, 0, 0});
    assertEquals(0, level.getSheepCount(3, 0));
    assertEquals(2, level.getSheepCount(3, 3));
    assertEquals(5, level.getSheepCount(0, 3));
  }

  @Test
  public void aLadybugDroppedIntoItsBasketIsCollected() throws Exception {
    play(123);
    // The swap clears (3,5)..(5,5) and the ladybug at (5,4) falls into the basket below; that
    // was the level's one goal.
    swap(2, 5, 3, 5);
    assertEquals(1, board.getView().getGoalsObject().getCollected()[6]);
    // Meeting the level's one goal wins i124, the level opened as index 123.
    assertEquals(1, LevelProgressStore.getInstance().getLevel("i124").getWins());
  }

  @Test
  public void colourBasketsTakeOnlyTheirColourAndLadybugsNeverMatch() {
    // Red gems on a red basket (0,0) and a blue one (1,0); ladybugs in a row at (0,2)..(2,2).
    boardOf(level(",\"collect[basket0]\":1", 0, 0, 256, 1, 0, 1024));
    // This red gem lies on the blue basket, so it must stay where it is.
    board.tileAt(1, 0).setKind(1);
    for (int c = 0; c < 3; c++)
      board.tileAt(c, 2).setKind(7);
    MatchList found = board.findAllMatches();
    // The only match is the single red gem on its red basket in row 0; the row of ladybugs makes
    // none.
    assertEquals(1, found.size);
    assertEquals(1, found.get(0).size);
    assertEquals(0, found.get(0).get(0).row);
    playAll();
    assertTrue(board.tileAt(0, 0).isEmpty());
    assertEquals(1, board.getView().getGoalsObject().getCollected()[17]);
    // The middle ladybug is untouched.
    assertEquals(7, board.tileAt(1, 2).getKind());
  }

  @Test
  public void aMatchBesideAGemThatFallsIntoABasketStillCountsItsStripedGems() {
    // Green (0,2)..(2,2) on a red basket at (0,2) under a red gem; (2,2) is striped.
    boardOf(level("", 0, 2, 256));
    board.tileAt(0, 1).setKind(1);
    for (int c = 0; c < 3; c++)
      board.tileAt(c, 2).setKind(2);
    board.tileAt(2, 2).setVariant(1);
    Combination move = new Combination(0, 0, 0, 0);
    // evaluate fills the move's cells from the matches found; the first of them must report both
    // the basket and the stripe.
    move.evaluate(board.findAllMatches(), board, null, -1);
    assertTrue(move.cells[0].isBasketFound());
    assertTrue(move.cells[0].hasStripe());
  }

  @Test
  public void clearingTheObstaclesAndCollectingTheGoalsWinsTheLevel() throws Exception {
    play(124);
    // Goals: clear the tile at (2,4) and collect 3 yellow; the swap does both.
    assertEquals(6, board.getView().getType());
    swap(3, 3, 3, 4);
    // Index 124 is stored as i125.
    LevelProgress record = LevelProgressStore.getInstance().getLevel("i125");
    assertEquals(1, record.getWins());
    // Stars: the score passed the level's targets 10 and 20 but not 1000000.
    assertEquals(2, record.getBestStars());
  }

  @Test
  public void theGoalsOfALevelFollowWhatItHolds() {
    // Status is 1 for a plain level, 2 with a flagged cell, 4 with a collect goal, and 6, the sum
    // of 2 and 4, with both.
    assertEquals(1, level("").computeStatus());
    assertEquals(2, level("", 2, 2, 8192).computeStatus());
    assertEquals(4, level(",\"collect[color0]\":5").computeStatus());
    assertEquals(6, level(",\"collect[color0]\":5", 0, 0, 33554432).computeStatus());
    CollectGoals goals = new CollectGoals();
    goals.setGoal(2, 0);
    LevelTarget target = new LevelTarget();
    // Score targets 100, 200 and 300, with the collect goal set just above.
    target.reset(20, new int[] {100, 200, 300}, goals, 1);
    assertFalse(target.isComplete());
    target.getScoreTracker().setScore(250);
    // A score of 250 passes 100 and 200, so two goals count as met and the score alone completes
    // the target.
    assertTrue(target.isComplete());
    assertEquals(2, target.countGoalsMet());
    target.setType(6);
    target.setFinished(true);
    // Once the type is 6, the score is no longer enough; two red gems of kind 1 then meet the
    // collect goal.
    assertFalse(target.isComplete());
    Gem red = new Gem();
    red.setKind(1);
    target.collect(null, red, false);
    target.collect(null, red, false);
    assertTrue(target.isComplete());
  }
}
