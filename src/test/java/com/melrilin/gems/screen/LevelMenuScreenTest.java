/*
 * Exercises the level map reached from the menu: opening unlocked tiles, each world page's stars
 * and season title, the coin shop, the timed free gift and the one-time 2018 bonus. It also covers
 * the cross-promotion banner, the hidden key pad, level codes and the rate prompt. Each test
 * builds its game with game, which writes the progress and settings singletons before the map is
 * first opened. backToMap leaves for the menu and opens the map again, so changes made to those
 * stores later are shown. System properties and the local ids.json file are removed in finally
 * blocks, so no other test sees them.
 */
package com.melrilin.gems.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.melrilin.gems.DesktopContext;
import com.melrilin.gems.GameDriver;
import com.melrilin.gems.board.LevelId;
import com.melrilin.gems.board.LevelManager;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.HelpData;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.ui.widget.DragSlider;
import com.melrilin.gems.ui.widget.IconActor;
import com.melrilin.gems.ui.widget.Widget;
import java.util.function.Predicate;
import org.junit.Test;

public class LevelMenuScreenTest {
  /** A game on its menu, with no 2018 bonus pending unless a test asks for it. */
  private static GameDriver game(int maxUnlocked) {
    GameDriver d = new GameDriver();
    d.waitFor("menu");
    LevelProgressStore.getInstance().setMaxUnlocked(maxUnlocked);
    LevelProgressStore.getInstance().setLastLevel("i001");
    LevelManager.loadUnlocked();
    // Passing true marks the 2018 bonus as taken; the bonus test passes false to make it pending
    // again.
    Settings.getInstance().setBonus2018(true, true);
    return d;
  }

  private static BaseGameScreen openMap(GameDriver d) {
    d.tap(GameDriver.text(d.screen().formatText(17, "1800")));
    return d.waitFor("map");
  }

  private static GameDriver backToMap(GameDriver d) {
    // The first back closes an open dialog.
    for (int i = 0; i < 2 && d.screen().getTitle().equals("map"); i++)
      d.key(com.badlogic.gdx.Input.Keys.ESCAPE).frames(20);
    // There are at most two Escape presses, 20 frames apart: the first closes a dialog if one is
    // open, and the second leaves the map. The menu must then appear.
    d.waitFor("menu");
    openMap(d);
    return d;
  }

  private static String label(BaseGameScreen map, String name) {
    // Reads the text of the widget held in the named field through its textBuffer.
    return GameDriver.field(GameDriver.field(map, name), "textBuffer").toString();
  }

  private static Predicate<Widget> tile(int level) {
    // Level tiles are IconActors whose id is the zero-based level index.
    return w -> w instanceof IconActor && w.getId() == level;
  }

  @Test
  public void unlockedLevelsOpenAndLockedOnesStayShut() {
    GameDriver d = game(2);
    openMap(d);
    // Tile 3 lies beyond the unlocked levels, so five frames later the map is still showing.
    d.tap("pageView", tile(3)).frames(5);
    assertEquals("map", d.screen().getTitle());
    d.tap("pageView", tile(2));
    d.waitFor("game");
    // Tile 2 opens level index 2, named i003, and that name is also stored as the last level.
    assertEquals(2, d.game.getGameState().getCurrent().value);
    assertEquals("i003", LevelProgressStore.getInstance().getLastLevel());
  }

  @Test
  public void starsAndSeasonFollowTheSavedProgress() {
    GameDriver d = game(44);
    LevelProgressStore progress = LevelProgressStore.getInstance();
    // Gives levels 40, 41 and 42 three, two and one stars, six in all, which is the count later
    // found on page 2.
    for (int stars = 3; stars > 0; stars--)
      progress.updateLevel(LevelManager.levelName(new LevelId(43 - stars)), new LevelId(43 - stars), 100, stars, true);
    progress.setLastLevel("i045");
    BaseGameScreen map = openMap(d);
    d.frames(2);
    // Level 45 sits on page 2, the first page of the second 40-level world (summer).
    assertEquals(2, GameDriver.<DragSlider>field(map, "pageView").getStep());
    // Text 36 titles the summer world, and its 6 stars show as 5%.
    assertEquals(map.getText(36), label(map, "titleLabel"));
    assertEquals("5%", label(map, "valueLabel"));
    // pageView's first child holds the pages, and the widgets on page 2 that match icon 170 are
    // counted.
    Array<Widget> pages = GameDriver.field(GameDriver.<Array<Widget>>field(GameDriver.field(map, "pageView"), "children").first(), "children");
    int stars = 0;
    for (Widget w : GameDriver.<Array<Widget>>field(pages.get(2), "children"))
      stars += d.icon(170).test(w) ? 1 : 0;
    assertEquals(6, stars);
    // Two swipes to the left lead to page 4, autumn, whose world has no stars yet.
    for (int i = 0; i < 2; i++)
      d.press(900, 1200).moveTo(600, 1200).frames(2).moveTo(200, 1200).frames(2).release().frames(30);
    // Each 700-pixel drag to the left from x 900 turns one page, so the step goes from 2 to 4.
    // Text 37 is the autumn title, and no star has been earned in that world.
    assertEquals(4, GameDriver.<DragSlider>field(map, "pageView").getStep());
    assertEquals(map.getText(37), label(map, "titleLabel"));
    assertEquals("0%", label(map, "valueLabel"));
  }

  @Test
  public void theCoinShopOpensAndABuyAnswersUnpaid() {
    GameDriver d = game(0);
    // Spending every coin and then adding 1001 sets the balance to exactly 1001.
    GameProgress.getInstance().spendCoins(GameProgress.getInstance().getCoins());
    GameProgress.getInstance().addCoins(1001);
    BaseGameScreen map = openMap(d);
    // With more than 1000 coins the shop stays shut.
    d.tap(w -> w == GameDriver.field(map, "shopButton")).frames(20);
    // Text 77 belongs to the shop, and it is absent after the tap.
    assertNull(d.locate(GameDriver.text(map.getText(77))));
    // Spending 901 leaves 100 coins, and now the shop opens.
    GameProgress.getInstance().spendCoins(901);
    int coins = GameProgress.getInstance().getCoins();
    d.tap(w -> w == GameDriver.field(map, "shopButton")).frames(20);
    assertNotNull(d.locate(GameDriver.text(map.getText(77))));
    // The $0.99 buy shows text 72 and adds no coins.
    d.tap(GameDriver.text("$ 0.99")).frames(20);
    assertNotNull(d.locate(GameDriver.text(map.getText(72))));
    assertEquals(coins, GameProgress.getInstance().getCoins());
  }

  @Test
  public void theFreeGiftPaysOnceItsTimerIsOut() {
    GameDriver d = game(0);
    GameProgress.getInstance().setBonusSeconds(0);
    BaseGameScreen map = openMap(d);
    int coins = GameProgress.getInstance().getCoins();
    // The gift is icon 167, located once and tapped at the same point both times.
    float[] gift = d.locate(d.icon(167));
    d.tap(gift[0], gift[1]).frames(20);
    d.tap(GameDriver.text("100")).frames(20);
    assertEquals(coins + 100, GameProgress.getInstance().getCoins());
    // The timer restarts at 14400 seconds, four hours, with two seconds allowed for the frames
    // already run, so its text reads 4:00:00 or, one tick later, 3:59:59.
    assertEquals(14400, GameProgress.getInstance().getBonusSeconds(), 2);
    assertNotNull(d.locate(GameDriver.text("4:00:00").or(GameDriver.text("3:59:59"))));
    // While the timer runs the gift pays nothing.
    d.tap(gift[0], gift[1]).frames(20);
    // No +100 message (text 79) appears, and the balance stays as it was.
    assertNull(d.locate(GameDriver.text(map.formatText(79, "+100"))));
    assertEquals(coins + 100, GameProgress.getInstance().getCoins());
  }

  @Test
  public void theOneTime2018BonusComesOnceMoreThanNineLevelsAreOpen() {
    GameDriver d = game(9);
    // false makes the bonus pending again, yet with nine levels open it still does not show.
    Settings.getInstance().setBonus2018(false, true);
    openMap(d);
    assertNull(d.frames(20).locate(GameDriver.text("+2018")));
    // With the maximum raised to 10, the reopened map shows the bonus. Tapping it pays 2018 coins
    // and marks it taken, so the map is reopened once more and shows nothing.
    LevelProgressStore.getInstance().setMaxUnlocked(10);
    int coins = GameProgress.getInstance().getCoins();
    backToMap(d).frames(20).tap(GameDriver.text("+2018")).frames(20);
    assertEquals(coins + 2018, GameProgress.getInstance().getCoins());
    assertTrue(Settings.getInstance().isBonus2018On());
    assertNull(backToMap(d).frames(20).locate(GameDriver.text("+2018")));
  }

  @Test
  public void theCrossPromotionBannerFollowsItsConfiguration() {
    int[] stage = {-1};
    // The context records the page that a tap on the banner asks to open.
    GameDriver d = new GameDriver(new DesktopContext() {
      @Override
      public void openPromotion(int page) {
        stage[0] = page;
      }
    }, false);
    d.waitFor("menu");
    LevelProgressStore.getInstance().setMaxUnlocked(11);
    Settings.getInstance().setBonus2018(true, true);
    String language = d.screen().getLanguageCode();
    System.setProperty("banner_gems_fever", "xx_yy");
    // The match_candy value ends in the screen's language code, and the test expects that banner,
    // icon 166, whose tap asks for page 1.
    System.setProperty("banner_match_candy", "xx_" + language);
    try {
      BaseGameScreen map = openMap(d);
      assertNotNull(d.locate(GameDriver.text(map.getText(104))));
      d.tap(d.icon(166)).frames(5);
      assertEquals(1, stage[0]);
      // Not before level 11 is open.
      LevelProgressStore.getInstance().setMaxUnlocked(10);
      // With only 10 levels unlocked, the reopened map shows no banner.
      assertNull(backToMap(d).locate(d.icon(166)));
    } finally {
      // Clearing the properties keeps them away from other tests in the same JVM.
      System.clearProperty("banner_gems_fever");
      System.clearProperty("banner_match_candy");
    }
  }

  /**
   * With no digits, the wheel is tapped three times, which brings up the pad; each digit is tapped
   * as the widget whose id is that digit.
   */
  private static void keyPad(GameDriver d, int... digits) {
    if (digits.length == 0)
      for (int i = 0; i < 3; i++)
        d.tap(w -> w == GameDriver.field(d.screen(), "wheel"));
    for (int digit : digits)
      d.tap(GameDriver.id(digit));
    d.frames(20);
  }

  @Test
  public void theKeyPadTogglesItsSettingsAndAppliesOnlyNamedCodes() {
    GameDriver d = game(0);
    FileHandle ids = Gdx.files.local("ids.json");
    // The file holds one code: key ABCD followed by 2468, whose value is "5_700".
    ids.writeString("{\"ABCD2468\": \"5_700\"}", false);
    try {
      HelpData.getInstance().setInitKey("ABCD", true);
      HelpData.getInstance().setCurrentKey("ABCD", true);
      HelpData.getInstance().resetClickKey();
      // Leaves exactly 100 coins.
      GameProgress.getInstance().spendCoins(GameProgress.getInstance().getCoins() - 100);
      openMap(d);
      keyPad(d);
      // 1234 is not in the file, so the pad only shows the key, and neither the coins nor level 1
      // change.
      keyPad(d, 1, 2, 3, 4);
      assertNotNull(d.locate(GameDriver.text("KEY: ABCD")));
      assertEquals(100, GameProgress.getInstance().getCoins());
      assertFalse(LevelManager.unlocked[1]);
      // The pad is still up, so 2468 needs no wheel taps. It leaves 700 coins and unlocks levels
      // up to index 5 but not index 6.
      keyPad(d, 2, 4, 6, 8);
      assertEquals(700, GameProgress.getInstance().getCoins());
      assertTrue(LevelManager.unlocked[5]);
      assertFalse(LevelManager.unlocked[6]);
      boolean login = Settings.getInstance().isFbLoggedIn();
      // 5577 and 5599, each entered after three more wheel taps, flip isFbLoggedIn and settings
      // flag 2.
      keyPad(d);
      keyPad(d, 5, 5, 7, 7);
      assertEquals(!login, Settings.getInstance().isFbLoggedIn());
      boolean swap = Settings.getInstance().hasFlag(2);
      keyPad(d);
      keyPad(d, 5, 5, 9, 9);
      assertEquals(!swap, Settings.getInstance().hasFlag(2));
    } finally {
      // Deleting ids.json keeps its code out of the other tests.
      ids.delete();
    }
  }

  @Test
  public void theRatePromptFollowsALevelCompleteContinue() {
    GameDriver d = game(0);
    // Rate state 1 with a prompt time of 0 lets the prompt show on the map.
    Settings.getInstance().setRateGame(1, true);
    Settings.getInstance().setRateDialogTime(0, true);
    // What the continue button of a level-complete dialog leaves behind.
    d.game.setPaused(true);
    BaseGameScreen map = openMap(d);
    // Text 29 is tapped in the prompt, which moves the rate state to 2.
    d.frames(20).tap(GameDriver.text(map.getText(29))).frames(20);
    assertEquals(2, Settings.getInstance().getRateGame());
    d.game.setPaused(true);
    // After that, the prompt text 65 is not shown again.
    assertNull(backToMap(d).frames(20).locate(GameDriver.text(map.getText(65))));
  }

  @Test
  public void theEndOfLevelsDialogTellsTheLastLevelFromAllPlayed() {
    GameDriver d = game(1799);
    // Completing index 1799, the last of the 1800 levels, makes the map show texts 100, 101 and 99
    // together.
    d.game.getGameState().completeLevel(new LevelId(1799), 500, 1, true);
    BaseGameScreen map = openMap(d);
    assertNotNull(d.frames(20).locate(GameDriver.text(map.getText(100) + " " + map.getText(101) + " " + map.getText(99))));
    for (int i = 0; i < 1800; i++)
      LevelProgressStore.getInstance().updateLevel(LevelManager.levelName(new LevelId(i)), new LevelId(0), 0, -1, true);
    // Once every level has been updated with -1 in the star position, the same completion shows
    // texts 74 and 101 instead.
    d.game.getGameState().completeLevel(new LevelId(1799), 500, 1, true);
    assertNotNull(backToMap(d).frames(20).locate(GameDriver.text(map.getText(74) + " " + map.getText(101))));
  }

  @Test
  public void theGiftTimerCountsDownInWholeSecondsToZero() throws InterruptedException {
    game(0);
    GameProgress bonus = GameProgress.getInstance();
    // resetBonus starts the timer at 14400 seconds, and one tick after a 1.1-second sleep leaves
    // 14399, give or take one.
    bonus.resetBonus();
    Thread.sleep(1100);
    bonus.tickBonus();
    assertEquals(14399, bonus.getBonusSeconds(), 1);
    // From 1 second, one tick reaches 0, where the timer text becomes null.
    bonus.setBonusSeconds(1);
    Thread.sleep(1100);
    bonus.tickBonus();
    assertEquals(0, bonus.getBonusSeconds());
    assertNull(bonus.getBonusTimeText());
  }

  @Test
  public void theRatePromptWaitsThreeDaysAndComesOnlyFromLevelTwelve() {
    GameDriver d = game(0);
    Settings settings = Settings.getInstance();
    settings.setRateGame(0, true);
    // Completing index 10 (i011) leaves the rate state at 0, and index 11 (i012) sets it to 1.
    d.game.getGameState().completeLevel(new LevelId(10), 100, 1, true);
    assertEquals(0, settings.getRateGame());
    d.game.getGameState().completeLevel(new LevelId(11), 100, 1, true);
    assertEquals(1, settings.getRateGame());
    // A prompt time of now keeps the prompt hidden, while four days back, 345600000 ms, lets it
    // show.
    settings.setRateDialogTime(System.currentTimeMillis(), true);
    assertFalse(settings.shouldShowRateDialog());
    settings.setRateDialogTime(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L, true);
    assertTrue(settings.shouldShowRateDialog());
  }

  @Test
  public void theBannerPrefersGemsFeverAndAllMatchesEveryLanguage() {
    GameDriver d = game(0);
    BaseGameScreen menu = d.screen();
    // With no banner properties set, bannerType is -1.
    assertEquals(-1, menu.bannerType());
    System.setProperty("banner_match_candy", "all");
    try {
      assertEquals(166, menu.bannerType());
      // A gems_fever value that holds the language code wins over match_candy's "all", giving 165
      // instead of 166.
      System.setProperty("banner_gems_fever", menu.getLanguageCode() + "_xx");
      assertEquals(165, menu.bannerType());
    } finally {
      System.clearProperty("banner_gems_fever");
      System.clearProperty("banner_match_candy");
    }
  }

  @Test
  public void levelCodesAddCoinsAtLevelZeroAndRefuseValuesOutOfRange() {
    GameDriver d = game(0);
    FileHandle ids = Gdx.files.local("ids.json");
    // The values read as level and coins: 0_300 pays 300 coins and unlocks nothing past level 0.
    // 1801_50 names a level past the 1800, and 3_0 pays no coins.
    ids.writeString("{\"WXYZ1111\": \"0_300\", \"WXYZ2222\": \"1801_50\", \"WXYZ3333\": \"3_0\"}", false);
    try {
      d.context.getPreferences().setValue("ids.json");
      BaseGameScreen menu = d.screen();
      int coins = GameProgress.getInstance().getCoins();
      // The key and the code are passed separately, and 1111 adds 300 coins without opening level
      // 1.
      assertTrue(menu.applyLevelCode("WXYZ", "1111"));
      assertEquals(coins + 300, GameProgress.getInstance().getCoins());
      assertFalse(LevelManager.unlocked[1]);
      assertFalse(menu.applyLevelCode("WXYZ", "2222"));
      assertFalse(menu.applyLevelCode("WXYZ", "3333"));
      // A three-letter key refuses even a valid code, and none of the refused calls changes the
      // coins.
      assertFalse(menu.applyLevelCode("WXY", "1111"));
      assertEquals(coins + 300, GameProgress.getInstance().getCoins());
    } finally {
      ids.delete();
    }
  }
}
