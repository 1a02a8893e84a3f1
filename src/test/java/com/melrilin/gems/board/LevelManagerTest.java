/*
 * Runs LevelManager against the real progress store on a headless application. Completing a level
 * keeps the best score and stars, counts each win, unlocks exactly one more level and records it
 * as the last level played, and repeated losses add up. The store and the unlocked array are
 * static and shared by both tests within the JVM, which is why each test uses its own level.
 */
package com.melrilin.gems.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melrilin.gems.HeadlessGdx;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.LevelProgress;
import com.melrilin.gems.data.Settings;
import org.junit.BeforeClass;
import org.junit.Test;

public class LevelManagerTest {
  @BeforeClass
  public static void startGdx() {
    HeadlessGdx.start();
    // The stores are initialised only after the application exists, since they use its
    // preferences.
    LevelProgressStore.init();
    Settings.init();
  }

  @Test
  public void finishingALevelRecordsScoreAndStarsAndUnlocksTheNext() {
    LevelManager levels = new LevelManager();
    LevelId third = new LevelId(2);
    // LevelId(2) is stored as i003, and unlocked counts from zero, so slot 3 is the level after
    // it, i004.
    assertFalse(LevelManager.unlocked[3]);

    levels.completeLevel(third, 1200, 2, true);

    LevelProgress record = LevelProgressStore.getInstance().getLevel("i003");
    assertEquals(1200, record.getBestScore());
    assertEquals(2, record.getBestStars());
    assertEquals(1, record.getWins());
    assertTrue(LevelManager.unlocked[3]);
    assertFalse(LevelManager.unlocked[4]);
    assertEquals("i004", LevelProgressStore.getInstance().getLastLevel());

    // A poorer replay keeps the best score and stars but counts the win.
    levels.completeLevel(third, 300, 1, true);
    assertEquals(1200, record.getBestScore());
    assertEquals(2, record.getBestStars());
    assertEquals(2, record.getWins());
  }

  @Test
  public void lossesOnALevelWithNoRecordYetAddUp() {
    LevelManager levels = new LevelManager();
    levels.saveLevel(new LevelId(7), false);
    levels.saveLevel(new LevelId(7), false);
    assertEquals(2, LevelProgressStore.getInstance().getLevel("i008").getLosses());
  }
}
