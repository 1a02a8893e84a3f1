/*
 * Plays the game end to end through GameDriver. The tests cover the way from menu to map to level
 * and back, and the pause save: written as hexgamesave.dat, restored once by the next start and
 * then deleted. They also check that a pause and resume inside a level does not carry into a level
 * opened later, and that a save made on the map reopens the map while unreadable bytes fall back
 * to the menu. All drivers share the working directory, so the save file carries state from one
 * driver to the next.
 */
package com.melrilin.gems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.melrilin.gems.board.Board;
import com.melrilin.gems.board.Combination;
import com.melrilin.gems.screen.BaseGameScreen;
import com.melrilin.gems.screen.Display;
import java.lang.reflect.Method;
import org.junit.Test;

public class GameMainTest {
  @Test
  public void theMenuComesFirstAndLeadsToTheMapAndALevel() throws Exception {
    GameDriver d = new GameDriver();
    BaseGameScreen menu = d.waitFor("menu");
    // The button is found by the label text that the screen formats from id 17 with "1800".
    d.tap(GameDriver.text(menu.formatText(17, "1800")));
    d.waitFor("map");
    // Id 0 in the map's pageView opens the level whose value the next assertion checks to be 0.
    d.tap("pageView", GameDriver.id(0));
    BaseGameScreen level = d.waitFor("game");
    assertEquals(0, d.game.getGameState().getCurrent().value);
    // The goals dialog closes with a tap beside it, and play starts.
    d.frames(10).tap(540, 60).frames(40);
    assertEquals(2, (int) GameDriver.field(level, "currentState"));
    // Back (Esc on the desktop) after a move asks first, and "Yes" leaves the level for the map;
    // there the back key, and then the back icon, lead to the menu.
    playAMove(d, level);
    d.key(Keys.ESCAPE).frames(20);
    d.tap(GameDriver.text(level.getText(24)));
    d.waitFor("map");
    d.key(Keys.BACK);
    d.waitFor("menu");
    d.tap(GameDriver.text(menu.formatText(17, "1800")));
    d.waitFor("map");
    d.tap(d.icon(137));
    d.waitFor("menu");
  }

  @Test
  public void aLevelInProgressIsSavedOnPauseAndRestoredOnceOnTheNextStart() throws Exception {
    GameDriver d = new GameDriver();
    BaseGameScreen level = playInTheFirstLevel(d);
    // A snapshot of every cell's placed variant after one move, compared again after the restore.
    int[][] cells = colours(GameDriver.field(level, "board"));
    // pause writes the file directly; no frame needs to render before it exists.
    d.game.pause();
    assertTrue(Gdx.files.local("hexgamesave.dat").exists());

    // keepSave true, so this new game starts from the file just written.
    GameDriver next = new GameDriver(new DesktopContext(), true);
    Display restored = (Display) next.waitFor("game");
    next.frames(10).tap(540, 60).frames(40);
    assertEquals(2, (int) GameDriver.field(restored, "currentState"));
    Board board = GameDriver.field(restored, "board");
    // 19 is one below the 20 that a freshly opened level shows in the next test, so the move
    // played before the pause was kept.
    assertEquals(19, board.getView().getMoves());
    assertArrayEquals(cells, colours(board));
    assertEquals(0, next.game.getGameState().getCurrent().value);
    // The restore consumes the file, so the third start below finds no save and opens on the menu.
    assertFalse(Gdx.files.local("hexgamesave.dat").exists());
    new GameDriver(new DesktopContext(), true).waitFor("menu");
  }

  @Test
  public void aMinimizeDuringALevelDoesNotBringThatPlayBackInTheNextLevelOpened() throws Exception {
    GameDriver d = new GameDriver();
    BaseGameScreen level = playInTheFirstLevel(d);
    d.game.pause();
    d.game.resume();
    // Two frames after the resume, the level is left the same way as in the first test: escape,
    // then the text with id 24.
    d.frames(2).key(Keys.ESCAPE).frames(20);
    d.tap(GameDriver.text(level.getText(24)));
    d.waitFor("map");
    d.frames(2).tap("pageView", GameDriver.id(0));
    d.waitFor("game");
    d.frames(10).tap(540, 60).frames(40);
    // 20 moves left, one more than the restored count in the previous test, means the move made
    // before the pause did not come back.
    assertEquals(20, ((Board) GameDriver.field(level, "board")).getView().getMoves());
  }

  @Test
  public void aSaveOnTheMapReopensTheMapAndAnUnreadableSaveTheMenu() {
    GameDriver d = new GameDriver();
    d.tap(GameDriver.text(d.waitFor("menu").formatText(17, "1800")));
    d.waitFor("map");
    d.game.pause();
    new GameDriver(new DesktopContext(), true).waitFor("map");
    // Three arbitrary bytes make the save unreadable; false overwrites the file instead of
    // appending.
    Gdx.files.local("hexgamesave.dat").writeBytes(new byte[] {0, 9, 'g'}, false);
    new GameDriver(new DesktopContext(), true).waitFor("menu");
  }

  private static int[][] colours(Board board) {
    // Indexed [x][y] with x running over the width, and x passed as the row argument.
    int[][] c = new int[board.getWidth()][board.getHeight()];
    for (int x = 0; x < c.length; x++)
      for (int y = 0; y < c[x].length; y++)
        c[x][y] = board.getPlacedVariantAt(x, y);
    return c;
  }

  /** Goes from the menu through the map to the first level, closes its goals dialog and plays a move. */
  private static BaseGameScreen playInTheFirstLevel(GameDriver d) throws Exception {
    d.tap(GameDriver.text(d.waitFor("menu").formatText(17, "1800")));
    d.waitFor("map");
    d.tap("pageView", GameDriver.id(0));
    BaseGameScreen level = d.waitFor("game");
    d.frames(10).tap(540, 60).frames(40);
    playAMove(d, level);
    return level;
  }

  /** Drags a gem onto its neighbour along the first swap that makes a match, and lets it settle. */
  static void playAMove(GameDriver d, BaseGameScreen level) throws Exception {
    Board board = GameDriver.field(level, "board");
    // Looked up on the live board, so the drag makes a match whatever gems were placed.
    Combination swap = board.findMatchingSwaps(1).first();
    float cell = (Float) call(level, "getCellSize", d.game);
    // Board centre minus half its pixel size gives the top-left corner; cell is cut to int here
    // but not in the positions below.
    float left = (Float) call(level, "computeBoardX") - board.getWidth() * (int) cell / 2;
    float top = (Float) call(level, "computeBoardY") - board.getHeight() * (int) cell / 2;
    // A cell's centre is its corner plus half a cell; row runs along view x and col along view y.
    d.press(left + (swap.first.row + .5f) * cell, top + (swap.first.col + .5f) * cell);
    // Two held frames at the neighbour complete the drag, and 90 frames, three seconds at 1/30 s,
    // let the board settle.
    d.moveTo(left + (swap.second.row + .5f) * cell, top + (swap.second.col + .5f) * cell).frames(2).release().frames(90);
  }

  private static Object call(Object target, String name, Object... args) throws Exception {
    // Only methods that Display itself declares are searched. They are matched by name and
    // argument count, not by parameter types.
    for (Method m : Display.class.getDeclaredMethods())
      if (m.getName().equals(name) && m.getParameterCount() == args.length) {
        m.setAccessible(true);
        return m.invoke(target, args);
      }
    throw new NoSuchMethodException(name);
  }
}
