/*
 * Maps numeric level indexes to names and file paths and passes progress to the shared
 * LevelProgressStore instance. A static table of 1800 unlocked flags mirrors the store, and
 * loadUnlocked refills it after each change this class makes. Instance state follows the current
 * level: setting a non-negative current marks the manager loaded, and clearing loaded drops the
 * current level. Names start at "i001" for index 0 and are not padded past three digits, so index
 * 1799 gives "i1800".
 */
package com.melrilin.gems.board;

import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.Settings;

public class LevelManager {
  public static boolean unlocked[];

  private LevelId current;
  private LevelId last;
  private boolean dirty;
  private boolean loaded;

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }

  public LevelId getLast() {
    return last;
  }

  public void setLast(LevelId value) {
    this.last = value;
  }

  public LevelManager() {
    setLoaded(false);
    // Each construction replaces the shared static array, so the static methods see the table of
    // the most recent instance.
    unlocked = new boolean[1800];
    loadUnlocked();
    setLast(null);
  }

  public static int pageCount() {
    return 90;
  }

  public static int levelCount(LevelId level) {
    return 1800;
  }

  /**
   * Reads the number in the name, not the index: "i012" gives 12 rather than 11. Null, a name
   * without the "i" prefix, or a non-number after it gives -1.
   */
  public static int parseLevel(String name) {
    int index = -1;
    if (name != null) {
      try {
        if (name.startsWith("i"))
          index = Integer.parseInt(name.substring("i".length()));
      } catch (Exception e) {
      }
    }
    return index;
  }

  /**
   * Left-pads with zeros to total digits and never truncates: 7 with 3 gives "007", and 1234 gives
   * "1234".
   */
  private static String padded(int value, int total) {
    StringBuffer b = new StringBuffer();
    String v = Integer.toString(value);
    int diff = total - v.length();
    if (diff > 0) {
      for (int i = 0; i < diff; ++i) {
        b.append("0");
      }
    }
    b.append(v);
    return b.toString();
  }

  public static void unlockUpTo(int level) {
    LevelId bestPlayed = new LevelId(level);
    // Records the level as played with a fixed score of 1000 and 3 stars, then refreshes the
    // table.
    LevelProgressStore.getInstance().updateLevel(levelName(bestPlayed), bestPlayed, 1000, 3, true);
    loadUnlocked();
  }

  public static LevelId nextLevel(LevelId level) {

    // Stays on the same level at the last index, 1799, and returns null when given null.
    return level != null && (level.value < (levelCount(level) - 1)) ? new LevelId(level.value + 1) : level;
  }

  public static void loadUnlocked() {
    LevelProgressStore progress = LevelProgressStore.getInstance();
    LevelId next = new LevelId(0);
    for (int i = 0; i < unlocked.length; ++i) {
      next.value = i;
      unlocked[i] = progress.isLevelUnlocked(levelName(next), next);
    }
  }

  public static void unlock(int levels) {
    LevelProgressStore.getInstance().unlockLevels(levels);
    loadUnlocked();
  }

  public static String levelName(LevelId currentLevel) {
    // Index 0 gives "i001" and index -1 gives "i000"; null or an index of 1800 or more gives null.
    return (currentLevel != null && currentLevel.value < levelCount(currentLevel))
        ? new StringBuffer("i").append(padded(currentLevel.value + 1, 3)).toString()
        : null;
  }

  private static void enableRateGame() {
    if (Settings.getInstance().getRateGame() == 0)
      Settings.getInstance().setRateGame(1, true);
  }

  public void completeLevel(LevelId currentLevel, int score, int stars, boolean rated) {
    if (currentLevel != null) {
      LevelProgressStore.getInstance().updateBestNormal(score);

      // Levels from index 11 on can switch rating on, but only while it is still 0.
      if (currentLevel.value >= 11)
        enableRateGame();

      LevelId next = new LevelId(currentLevel.value + 1);
      LevelProgressStore.getInstance().updateLevel(levelName(currentLevel), next, score, stars, rated);
      // Only the final index, 1799, sets last.
      if (currentLevel.value >= levelCount(currentLevel) - 1)
        setLast(currentLevel);
      String nextLevel = levelName(nextLevel(currentLevel));
      if (nextLevel != null)
        LevelProgressStore.getInstance().setLastLevel(nextLevel);
      LevelProgressStore.getInstance().updateLevel(nextLevel, new LevelId(0), 0, -1, false);

      loadUnlocked();
    }
  }

  public void saveLevel(LevelId currentLevel, boolean showAd) {
    LevelProgressStore.getInstance().recordLevelPlay(levelName(currentLevel), currentLevel, showAd);
  }

  public String fileName(String name) {
    StringBuffer b = new StringBuffer();
    b.append("data/levels/levelname_").append(name);
    return b.toString();
  }

  public void setLoaded(boolean loaded) {
    this.loaded = loaded;
    if (!loaded)
      setCurrent(null);
  }

  public boolean isLoaded() {
    return loaded;
  }

  public String resumeFileName() {
    // Falls back to "lastLevel.json" when there is no current level or it is negative; index 4
    // gives "data/levels/levelname_i005".
    return getCurrent() != null && (getCurrent().value >= 0) ? fileName(levelName(getCurrent())) : "lastLevel.json";
  }

  public String nextFileName() {
    String next = null;
    if (getCurrent() != null && (getCurrent().value >= 0)) {
      // Returns null when the following index is 1800 or more, since levelName then gives null.
      String name = levelName(new LevelId(getCurrent().value + 1));
      if (name != null)
        next = fileName(name);
    }
    return next;
  }

  public boolean hasNext() {
    return false;
  }

  /**
   * This tree has no trial build, so no level runs as a trial.
   */
  public boolean isTrial() {
    return false;
  }

  /**
   * A level without a numbered id is a custom one: resumeFileName then names no numbered file.
   */
  public boolean isCustomLevel() {
    return getCurrent() == null || getCurrent().value < 0;
  }

  public boolean canAdvance() {
    // Uses the same bound as nextLevel: 1799 is the last index.
    return (current != null && (current.value < 1799));
  }

  public void advance() {
    // Changes the LevelId object in place, so any other holder of that same object sees the new
    // value.
    if (current != null)
      ++current.value;
  }

  public void setCurrent(LevelId current) {
    // A null or negative level leaves loaded unchanged; only a non-negative one sets it to true.
    this.current = current;
    if (current != null) {
      if (current.value >= 0)
        setLoaded(true);
    }
  }

  public LevelId getCurrent() {
    return current;
  }

}
