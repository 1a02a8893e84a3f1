/*
 * Drives the main menu through a GameDriver that starts the desktop game, taps widgets found by
 * predicates on their text or icon, sends keys and advances frames, then checks widgets, saved
 * preferences and counters. Each start() builds a new driver and menu from the current
 * preferences, singletons and system properties, so tests change that state and call start() again
 * to see it take effect. The anonymous DesktopContext counts rate-page openings in flushed and
 * answers isOnline from the online field. Tests restore system properties, the paid rating and
 * Gdx.app in finally blocks.
 */
package com.melrilin.gems.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.doNothing;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.melrilin.gems.DesktopContext;
import com.melrilin.gems.GameDriver;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.effect.SwappableEffect;
import com.melrilin.gems.ui.widget.SwitchButton;
import com.melrilin.gems.ui.widget.Widget;
import java.util.function.Predicate;
import org.junit.Test;

public class MainMenuScreenTest {
  /**
   * Counts openRatePage calls: a working rate or update tap adds one, and offline taps must leave
   * it at zero.
   */
  private int flushed;
  /**
   * Read on every isOnline call, so flipping it after start() takes effect without a restart.
   */
  private boolean online = true;
  private GameDriver d;
  private BaseGameScreen menu = start();
  /**
   * Initialised after menu, so start() has already set up Gdx.app when the preferences are
   * fetched.
   */
  private final Preferences prefs = Gdx.app.getPreferences("mainpref");

  /** Starts the game and waits for its menu, built from the settings and configuration of now. */
  private BaseGameScreen start() {
    // Replaces the driver on every call, so helpers always act on the newest game.
    d = new GameDriver(new DesktopContext() {
      @Override
      public void openRatePage() {
        flushed++;
      }

      @Override
      public boolean isOnline() {
        return online;
      }
    }, false);
    // Stores the new menu as well as returning it, so calling start() alone is enough to refresh
    // the field.
    return menu = d.waitFor("menu");
  }

  @Test
  public void changeBackgroundStepsThroughTheSevenPhotosAndIsRemembered() {
    StringBuilder seen = new StringBuilder();
    // Eight taps over seven photos: starting at bg01 (index 0), the taps step through indexes 1 to
    // 6, wrap to 0 and end on 1, and each step pairs the file name with the saved "bg" index.
    for (int i = 0; i < 8; i++) {
      d.tap(GameDriver.text(menu.getText(32)));
      seen.append(background()).append(prefs.getInteger("bg", -1)).append(' ');
    }
    assertEquals("bg02.jpg1 bg03.jpg2 bg04.jpg3 bg05.jpg4 bg06.jpg5 bg07.jpg6 bg01.jpg0 bg02.jpg1 ", seen.toString());
    start();
    assertEquals("bg02.jpg", background());
  }

  @Test
  public void soundAndMusicTogglesAreRemembered() {
    // Region 130 picks the sound switch and 132 the music switch; a second tap on the sound switch
    // turns it back on.
    d.tap(toggle(130));
    assertFalse(prefs.getBoolean("sound", true));
    d.tap(toggle(132));
    assertFalse(prefs.getBoolean("music", true));
    d.tap(toggle(130));
    assertEquals(true, prefs.getBoolean("sound", false));
  }

  @Test
  public void aboutOpensFromTheMoreMenuAndBackClosesItThenExits() {
    d.tap(d.icon(128)).frames(20);
    d.tap(GameDriver.text(menu.getText(64))).frames(20);
    // The body wraps in lines across the panel's inner width (850 less the two 40 margins).
    Predicate<Widget> body = GameDriver.text(menu.getText(62));
    // Needs a body widget whose value lies above 385 and at most 770.
    assertNotNull(d.locate(body.and(w -> w.getRotation() > 770 / 2 && w.getRotation() <= 770)));
    Application app = Gdx.app;
    // Exit is stubbed on a spy so ESCAPE can be checked without ending the test run.
    Gdx.app = spy(app);
    doNothing().when(Gdx.app).exit();
    try {
      // BACK only closes the open panel; only ESCAPE reaches exit.
      d.key(Keys.BACK).frames(20);
      assertNull(menu.getOpenPanel());
      verify(Gdx.app, never()).exit();
      d.key(Keys.ESCAPE);
      verify(Gdx.app).exit();
    } finally {
      Gdx.app = app;
    }
  }

  @Test
  public void removeAdsAndRestorePurchasesAnswerUnpaid() {
    // The remove-ads entry stays hidden until 31 levels are unlocked and the menu is rebuilt.
    assertNull(d.locate(GameDriver.text(menu.getText(61))));
    LevelProgressStore.getInstance().unlockLevels(31);
    start();
    d.tap(GameDriver.text(menu.getText(61))).frames(20);
    assertNotNull(d.locate(GameDriver.text(menu.getText(72))));
    d.key(Keys.BACK).frames(20);
    assertNull(menu.getOpenPanel());
    d.tap(d.icon(128)).frames(20);
    d.tap(GameDriver.text(menu.getText(25))).frames(20);
    assertNotNull(d.locate(GameDriver.text(menu.getText(72))));
    // A player who has paid (rating above 1) is ad-free and is not offered it.
    GameProgress.getInstance().setRating(2, false);
    try {
      start();
      assertNull(d.locate(GameDriver.text(menu.getText(61))));
    } finally {
      GameProgress.getInstance().setRating(0, false);
    }
  }

  @Test
  public void levelsInfoFollowsTheRemoteConfiguration() {
    try {
      // Version 1800 with a date shows the date as text 89 plus day-free " 5 2018"; version 1801
      // is newer and shows text 83 with the update button, whose tap opens the rate page.
      System.setProperty("levelsVer", "1800");
      System.setProperty("levelsData", "5/3/2018");
      start();
      d.tap(GameDriver.text(menu.getText(81))).frames(20);
      assertNotNull(d.locate(GameDriver.text(menu.formatText(85, "1800") + "\n" + menu.formatText(82, menu.getText(89) + " 5 2018"))));
      System.setProperty("levelsVer", "1801");
      start();
      d.tap(GameDriver.text(menu.getText(81))).frames(20);
      assertNotNull(d.locate(GameDriver.text(menu.formatText(85, "1800") + "\n" + menu.getText(83))));
      d.tap(GameDriver.text(menu.getText(84)));
      assertEquals(1, flushed);
    } finally {
      System.clearProperty("levelsVer");
      System.clearProperty("levelsData");
    }
  }

  @Test
  public void rateOpensTheRatePage() {
    Settings.getInstance().setRateGame(1, true);
    start();
    d.tap(d.icon(140));
    assertEquals(1, flushed);
  }

  @Test
  public void offlineTheStoreRateAndUpdateButtonsSayThereIsNoConnection() {
    LevelProgressStore.getInstance().unlockLevels(31);
    Settings.getInstance().setRateGame(1, true);
    System.setProperty("levelsVer", "1801");
    System.setProperty("levelsData", "5/3/2018");
    try {
      start();
      // Set after start(), so the buttons are built and each tap must answer with the
      // no-connection popup.
      online = false;
      d.tap(GameDriver.text(menu.getText(61)));
      assertNoConnection();
      d.tap(d.icon(128)).frames(20).tap(GameDriver.text(menu.getText(25)));
      assertNoConnection();
      d.tap(d.icon(140));
      assertNoConnection();
      d.tap(GameDriver.text(menu.getText(81))).frames(20).tap(GameDriver.text(menu.getText(84)));
      assertNoConnection();
      assertEquals(0, flushed);
    } finally {
      System.clearProperty("levelsVer");
      System.clearProperty("levelsData");
    }
  }

  @Test
  public void levelsDateIsGivenOnlyForVersion1800AndAnUpdateAbove() {
    // Each case is version, date (null clears it) and the expected getLevelsDate result. Only
    // "1800" gives a date, "1801" gives "update", and other versions give null. "1/12/2019"
    // becomes text 98 plus " 1 2019", while a 2020 date or text that cannot be read comes back
    // unchanged.
    String[][] cases = {
        {"1800", null, null}, {"1799", "5/3/2018", null}, {"new", "5/3/2018", null},
        {"1801", "5/3/2018", "update"}, {"1800", "1/12/2019", menu.getText(98) + " 1 2019"},
        {"1800", "5/3/2020", "5/3/2020"}, {"1800", "spring", "spring"},
        {"1800", "5/spring/2018", "5/spring/2018"}};
    try {
      for (String[] c : cases) {
        System.setProperty("levelsVer", c[0]);
        if (c[1] == null)
          System.clearProperty("levelsData");
        else
          System.setProperty("levelsData", c[1]);
        // No restart is needed because getLevelsDate reads the properties on each call.
        assertEquals(c[0] + " " + c[1], c[2], menu.getLevelsDate());
      }
    } finally {
      System.clearProperty("levelsVer");
      System.clearProperty("levelsData");
    }
  }

  private Predicate<Widget> toggle(int onRegion) {
    // Matched by identity against the switch's on image, read through its private "region" field.
    Object region = menu.getAtlasRegion(onRegion);
    return w -> w instanceof SwitchButton
        && GameDriver.field(((SwappableEffect) ((SwitchButton) w).getOnImage()).getFirst(), "region") == region;
  }

  /** The no-connection popup is on top; back closes it. */
  private void assertNoConnection() {
    // Frames run first so the popup is on screen before it is looked up.
    d.frames(20);
    assertNotNull(d.locate(GameDriver.text(menu.getText(63))));
    d.key(Keys.BACK).frames(20);
    assertNull(d.locate(GameDriver.text(menu.getText(63))));
  }

  private String background() {
    // Reads the private texture array of the assets; its first entry is taken as the background
    // and reduced to its file name.
    Texture[] textures = GameDriver.field(d.game.getAssets(), "textures");
    return ((FileTextureData) textures[0].getTextureData()).getFileHandle().name();
  }
}
