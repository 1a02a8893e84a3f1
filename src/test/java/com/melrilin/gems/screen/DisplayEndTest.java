/*
 * Plays the end of a level through GameDriver: the win that spends leftover moves, the
 * out-of-moves offer and the loss, using and buying boosters, the pause menu and the back key.
 * open sets up progress, settings and booster stock, then walks from the menu through the map to
 * the level until play begins. The helpers read Display's private state and geometry by
 * reflection, so taps land on real cells. Progress and GameProgress carry over between tests in
 * the JVM, so each assertion compares against values read at the start of its own test.
 */
package com.melrilin.gems.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyFloat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.melrilin.gems.DesktopContext;
import com.melrilin.gems.GameDriver;
import com.melrilin.gems.GameView;
import com.melrilin.gems.HeadlessGdx;
import com.melrilin.gems.board.Board;
import com.melrilin.gems.board.LevelId;
import com.melrilin.gems.board.LevelManager;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.LevelProgress;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.effect.SwappableEffect;
import com.melrilin.gems.ui.widget.BoostPanel;
import com.melrilin.gems.ui.widget.LevelPattern;
import com.melrilin.gems.ui.widget.PagerPanel;
import com.melrilin.gems.ui.widget.SwitchButton;
import com.melrilin.gems.ui.widget.Widget;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * The end of a level, the boosters, the pause menu and the back key, played on 4x4 test levels
 * with seed 7, whose board allows swapping the top two gems of column 1 into three of colour 3:
 * i141 (3 moves, collect 3 of colour 3: won by that swap), i142 (1 move) and i143 (5 moves),
 * both asking for 50 red gems.
 */
public class DisplayEndTest {
  /**
   * Driver of the running game; replaced by open and by the restart in the loss test.
   */
  private GameDriver d;
  /**
   * Game screen under test; reassigned whenever a level is reopened.
   */
  private Display level;

  /** Opens level index i from the map, closes the goals dialog and waits for play (state 2). */
  private void open(int index) {
    d = new GameDriver();
    BaseGameScreen menu = d.waitFor("menu");
    // Progress goes through the store, and LevelManager then reloads its unlocked table, so the
    // map shows index as reachable.
    LevelProgressStore.getInstance().setMaxUnlocked(index);
    LevelProgressStore.getInstance().setLastLevel("i" + (index + 1));
    LevelManager.loadUnlocked();
    Settings.getInstance().setBonus2018(true, true);
    // Every booster in stock, whatever an earlier test of this JVM left.
    GameProgress stock = GameProgress.getInstance();
    // Tops up booster types 0, 1 and 3 to at least two each, funding every purchase by adding its
    // cost first.
    for (int type : new int[] {0, 1, 3})
      while (stock.getCountFor(type) < 2) {
        stock.addCoins(GameProgress.getCost(type));
        stock.buyItem(type);
      }
    d.tap(GameDriver.text(menu.formatText(17, "1800")));
    d.waitFor("map");
    // Two frames let the map lay out before the tile for the level's id on pageView is tapped.
    d.frames(2).tap("pageView", GameDriver.id(index));
    level = (Display) d.waitFor("game");
    d.frames(10).tap(540, 60).frames(40);
    assertEquals(2, state());
  }

  private int state() {
    // Private state number of the screen: 2 while playing, 10 while a hammer waits for its cell,
    // 11 while leftover moves are being spent.
    return GameDriver.field(level, "currentState");
  }

  private Board board() {
    return GameDriver.field(level, "board");
  }

  /**
   * Calls a private Display method that takes the GameView and returns a float; any reflection
   * failure is rethrown unchecked, so tests need no throws clause.
   */
  private float call(String name) {
    try {
      Method m = Display.class.getDeclaredMethod(name, GameView.class);
      m.setAccessible(true);
      return (Float) m.invoke(level, d.game);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** View point of the centre of a board cell. */
  private float[] cell(int column, int row) {
    float size = call("getCellSize");
    // Returns x, y and the cell size: with left 100 and size 200, column 1 sits at x 400.
    return new float[] {call("getBoardLeft") + (column + 0.5f) * size, call("getBoardTop") + (row + 0.5f) * size, size};
  }

  /** Drags the gem of column 1, row 0 onto the one below it. */
  private GameDriver swap() {
    float[] at = cell(1, 0);
    // A drag of half a cell downward is taken as a swap with the gem below; two frames pass before
    // the release.
    d.press(at[0], at[1]).moveTo(at[0], at[1] + at[2] / 2);
    return d.frames(2).release();
  }

  private String kinds() {
    // Kinds of all 16 cells, column by column, as one string; comparing two snapshots shows
    // whether any gem changed.
    StringBuilder s = new StringBuilder();
    for (int c = 0; c < 4; c++)
      for (int r = 0; r < 4; r++)
        s.append(board().tileAt(c, r).getKind());
    return s.toString();
  }

  private boolean shows(Predicate<Widget> match) {
    // True when some widget on screen matches the predicate.
    return d.locate(match) != null;
  }

  private Predicate<Widget> text(int id) {
    return GameDriver.text(level.getText(id));
  }

  private Predicate<Widget> toggle(int onRegion) {
    // The region is compared by identity, so it must be the same object the toggle's on image
    // holds.
    Object region = level.getAtlasRegion(onRegion);
    return w -> w instanceof SwitchButton
        && GameDriver.field(((SwappableEffect) GameDriver.field(w, "onImage")).getFirst(), "region") == region;
  }

  private LevelProgress progress(String name) {
    return LevelProgressStore.getInstance().getLevel(name);
  }

  private int losses(String name) {
    // A level with no record yet counts as 0 losses, so a first loss reads as 1.
    return progress(name) == null ? 0 : progress(name).getLosses();
  }

  @Test
  public void winningSpendsLeftoverMovesSavesStarsAndCoinsAndContinuesToTheNextLevel() {
    open(140);
    int coins = GameProgress.getInstance().getCoins();
    swap();
    boolean spent = false;
    // Steps one frame at a time until a panel opens, at most 200 frames, noting whether state 11
    // was seen along the way.
    for (int i = 0; i < 200 && level.getOpenPanel() == null; i++) {
      spent |= state() == 11;
      d.frames(1);
    }
    assertTrue(spent);
    assertEquals(0, board().getView().getMoves());
    // Base (index + 1) * 10000 plus the score; 3 stars (targets 1/2/3); 20 coins + 2 unused moves.
    assertTrue(progress("i141").getBestScore() > 1410000);
    assertEquals(3, progress("i141").getBestStars());
    assertEquals(coins + 22, GameProgress.getInstance().getCoins());
    assertEquals(141, LevelProgressStore.getInstance().getMaxUnlocked());
    // The reward lines: text 79 filled with +20, and text 15 followed by two spaces and +2.
    assertTrue(shows(GameDriver.text(level.formatText(79, "+20"))));
    assertTrue(shows(GameDriver.text(level.getText(15) + ":  +2")));
    // Text 20 continues; the game state then holds index 141, the next level, and stays on the
    // game screen.
    d.frames(30).tap(text(20)).frames(30);
    assertEquals(141, d.game.getGameState().getCurrent().value);
    assertEquals("game", d.screen().getTitle());
  }

  @Test
  public void outOfMovesOffersBoostersAndNoEndsTheLevelAsALossWithTenCoins() {
    open(141);
    int coins = GameProgress.getInstance().getCoins();
    // Read before the swap, so the loss shows up as exactly one more.
    int losses = losses("i142");
    // i142 has one move, so this swap uses it up and the offer shows within 60 frames.
    swap().frames(60);
    assertTrue(shows(text(45)));
    assertTrue(shows(d.icon(110)));
    // Declining with text 23 ends the level as a loss.
    d.tap(text(23)).frames(30);
    assertTrue(shows(text(51)));
    assertTrue(shows(GameDriver.text(level.formatText(79, "+10"))));
    assertEquals(losses + 1, losses("i142"));
    assertEquals(coins + 10, GameProgress.getInstance().getCoins());
    // Paused here and started again, the same play ends once more without a second reward.
    d.game.pause();
    d = new GameDriver(new DesktopContext(), true);
    level = (Display) d.waitFor("game");
    d.frames(10).tap(540, 60).frames(60).tap(text(23)).frames(30);
    assertTrue(shows(text(51)));
    assertEquals(coins + 10, GameProgress.getInstance().getCoins());
  }

  @Test
  public void theExtraMovesOfTheOutOfMovesOfferLetPlayGoOn() {
    open(141);
    swap().frames(60);
    // Icon 110 is the extra-moves booster: it adds 5, taking 0 to 5 here and 5 to 10 in the next
    // test; text 22 confirms it.
    d.tap(d.icon(110)).frames(20).tap(text(22)).frames(30);
    assertNull(level.getOpenPanel());
    assertEquals(5, board().getView().getMoves());
    assertEquals(2, state());
  }

  @Test
  public void boostersAddMovesSmashAGemAndShuffle() {
    open(142);
    // A booster draws its backdrop and, inside the backdrop's margin, its icon: both square.
    List<Widget> booster = new ArrayList<>();
    // The predicate records every widget it matches as a side effect of the search; the first one
    // is drawn below.
    assertTrue(shows(w -> d.icon(110).test(w) && booster.add(w)));
    SpriteBatch batch = mock(SpriteBatch.class);
    when(batch.getColor()).thenReturn(Color.WHITE);
    booster.get(0).draw(null, batch, 1, null, 0, 0);
    ArgumentCaptor<Float> width = ArgumentCaptor.forClass(Float.class);
    ArgumentCaptor<Float> height = ArgumentCaptor.forClass(Float.class);
    // The mock batch must see exactly two draws, backdrop and icon, and each one's width must
    // equal its height.
    verify(batch, times(2)).draw(any(TextureRegion.class), anyFloat(), anyFloat(), width.capture(), height.capture());
    assertEquals(width.getAllValues(), height.getAllValues());
    int stock = GameProgress.getInstance().getMoves();
    d.tap("panelGroup", d.icon(110)).frames(20).tap(text(22)).frames(20);
    assertEquals(10, board().getView().getMoves());
    assertEquals(stock - 1, GameProgress.getInstance().getMoves());

    int hammers = GameProgress.getInstance().getHammers();
    String before = kinds();
    d.tap("panelGroup", d.icon(111)).frames(20).tap(text(22)).frames(20);
    // With the hammer chosen, state 10 waits for a target cell.
    assertEquals(10, state());
    float[] at = cell(2, 3);
    // Tapping cell (2,3) uses the hammer there; 90 frames let the turn finish before the kinds are
    // compared.
    d.tap(at[0], at[1]).frames(90);
    assertEquals(hammers - 1, GameProgress.getInstance().getHammers());
    assertNotEquals(before, kinds());

    int shuffles = GameProgress.getInstance().getShuffles();
    before = kinds();
    // Icon 112 shuffles the board.
    d.tap("panelGroup", d.icon(112)).frames(20).tap(text(22)).frames(90);
    assertEquals(shuffles - 1, GameProgress.getInstance().getShuffles());
    assertNotEquals(before, kinds());
  }

  @Test
  public void anEmptyBoosterOpensTheShopWhichSellsForCoinsOnly() {
    open(142);
    GameProgress stock = GameProgress.getInstance();
    // useMove is called until it returns false, which empties the extra-moves stock so the booster
    // opens the shop.
    while (stock.useMove())
      ;
    d.tap("panelGroup", d.icon(110)).frames(20);
    assertTrue(shows(w -> w instanceof BoostPanel));
    assertTrue(shows(text(76)));
    stock.spendCoins(stock.getCoins());
    // Exactly 60 coins: one 50-coin hammer leaves 10, too few for a second, so the second tap
    // changes nothing.
    stock.addCoins(60);
    // The last row of the shop sells a hammer for 50 coins.
    int hammers = stock.getHammers();
    Predicate<Widget> buyHammer = GameDriver.text(Integer.toString(GameProgress.getCost(1)));
    d.tap(buyHammer).frames(5);
    assertEquals(hammers + 1, stock.getHammers());
    assertEquals(10, stock.getCoins());
    d.tap(buyHammer).frames(5);
    assertEquals(hammers + 1, stock.getHammers());
    assertEquals(10, stock.getCoins());
  }

  @Test
  public void pauseMenuTogglesSoundAndMusicAndReplaysAfterConfirming() {
    open(142);
    swap().frames(60);
    // i143 starts with 5 moves; the swap leaves 4, and the confirmed replay brings back 5.
    assertEquals(4, board().getView().getMoves());
    d.tap("panelGroup", d.icon(128)).frames(20);
    assertTrue(shows(text(33)));
    boolean sound = Settings.getInstance().isSoundOn();
    boolean music = Settings.getInstance().isMusicOn();
    // Regions 130 and 132 are the on images of the sound toggle and the music toggle.
    d.tap(toggle(130)).frames(2);
    assertEquals(!sound, Settings.getInstance().isSoundOn());
    d.tap(toggle(132)).frames(2);
    assertEquals(!music, Settings.getInstance().isMusicOn());
    // Text 19 asks for a replay, text 53 is its confirmation, and text 24 accepts.
    d.tap(text(19)).frames(20);
    assertTrue(shows(text(53)));
    d.tap(text(24)).frames(60);
    assertEquals(5, board().getView().getMoves());
  }

  @Test
  public void pauseMenuExitConfirmsAndGoesToTheMap() {
    open(142);
    int losses = losses("i143");
    swap().frames(60);
    // Icon 127 in the pause menu leads to text 54; accepting it counts a loss and leaves for the
    // map.
    d.tap("panelGroup", d.icon(128)).frames(20).tap(d.icon(127)).frames(20);
    assertTrue(shows(text(54)));
    d.tap(text(24));
    d.waitFor("map");
    assertEquals(losses + 1, losses("i143"));
  }

  @Test
  public void pauseMenuMailButtonSendsTheSupportReportAndHelpOpensThePager() {
    open(142);
    List<String> log = new ArrayList<>();
    // Keeps info and error lines as tag plus message and drops debug ones, so the support report
    // line can be found.
    Gdx.app.setApplicationLogger(new ApplicationLogger() {
      public void log(String tag, String message) {
        log.add(tag + " " + message);
      }
      public void log(String tag, String message, Throwable exception) {
        log(tag, message);
      }
      public void error(String tag, String message) {
        log(tag, message);
      }
      public void error(String tag, String message, Throwable exception) {
        log(tag, message);
      }
      public void debug(String tag, String message) {
      }
      public void debug(String tag, String message, Throwable exception) {
      }
    });
    // Icon 139 is the mail button; on DesktopContext the report is written to the application log,
    // which is why the logger is installed first.
    d.tap("panelGroup", d.icon(128)).frames(20).tap(d.icon(139)).frames(30);
    assertTrue(log.toString(), log.contains("DesktopContext debug report Support: null null"));
    // The last button of the menu's top row opens the help pager.
    d.tap("panelGroup", d.icon(128)).frames(20).tap(d.icon(129)).frames(20);
    assertTrue(shows(w -> w instanceof PagerPanel));
    // Its title turns the page; the second pattern's cells (15 border) and gems stay in its height.
    d.tap(text(20)).frames(2);
    List<Widget> pattern = new ArrayList<>();
    assertTrue(shows(w -> w instanceof LevelPattern && pattern.add(w)));
    // Each child's layout y plus its scale x must stay within the pattern's scale x plus 15: with
    // 300, a child at 250 with 65 just fits.
    for (Widget w : GameDriver.<Array<Widget>>field(pattern.get(0), "children"))
      assertTrue(w.getLayoutY() + w.getScaleX() <= pattern.get(0).getScaleX() + 15);
  }

  @Test
  public void backAsksBeforeLeavingOnceAMoveWasMade() {
    open(142);
    // Before any move is made, back leaves for the map without asking.
    d.key(Input.Keys.BACK);
    d.waitFor("map");
    // The level is reopened from its map tile for the second half of the test.
    d.frames(2).tap("pageView", GameDriver.id(142));
    level = (Display) d.waitFor("game");
    d.frames(10).tap(540, 60).frames(40);
    int losses = losses("i143");
    swap().frames(60);
    // After a move, escape shows texts 55 and 54 together instead of leaving.
    d.key(Input.Keys.ESCAPE).frames(20);
    assertTrue(shows(GameDriver.text(level.getText(55) + " " + level.getText(54))));
    d.tap(text(24));
    d.waitFor("map");
    assertEquals(losses + 1, losses("i143"));
  }

  @Test
  public void continueHasNoNextLevelAfterTheLast() {
    // Only the application and the progress store are needed here, not any screens.
    HeadlessGdx.start();
    LevelProgressStore.init();
    LevelManager levels = new LevelManager();
    // Index 1798 can still advance to 1799, and 1799 has no level after it.
    levels.setCurrent(new LevelId(1798));
    assertTrue(levels.canAdvance());
    levels.setCurrent(new LevelId(1799));
    assertFalse(levels.canAdvance());
  }
}
