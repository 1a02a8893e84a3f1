/*
 * Mirrors the libGDX preferences file "gameprogress" in memory. The constructor reads every stored
 * value once. Each change method then updates the map or field, writes the matching key and
 * flushes before returning. Level entries share one namespace with the scalar keys lastlevel,
 * max_unlocked, best_normal, last_earn_coins and specialdis. init must run once, after Gdx.app
 * exists; getInstance returns null until then. The per-world star totals are never persisted and
 * stay 0 until recalculateTotalStars runs.
 */
package com.melrilin.gems.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.melrilin.gems.Utils;
import com.melrilin.gems.board.LevelId;
import com.melrilin.gems.board.LevelManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding per-level progress keyed by level name, plus the last level, the highest
 * unlocked level index and the best normal score. Each level entry is kept as the comma-separated
 * string from LevelProgress.serialize.
 */
public class LevelProgressStore {

    /**
     * Assigned only by init, and never cleared afterwards.
     */
    private static LevelProgressStore instance = null;
    private HashMap<String, LevelProgress> levels;
    /**
     * Evaluated while the instance is built, so a null Gdx.app makes construction throw a
     * NullPointerException.
     */
    private Preferences prefs = Gdx.app.getPreferences("gameprogress");
    private String lastLevel;
    /**
     * setMaxUnlocked only changes this field; the methods that keep the value also put
     * max_unlocked and flush.
     */
    private int maxUnlocked;
    private int bestNormal;
    private boolean specialDisabled;
    /**
     * One total per world index 0 to 45. At 40 levels per world, parsed level numbers 1 to 1840
     * fit.
     */
    private int[] starsPerWorld = new int[46];
    /**
     * -1 when last_earn_coins was never stored.
     */
    private int lastRewardedLevel;

    /**
     * Scalar values are read with persist false, so loading never writes them back. Only String
     * values then become level entries; values of other types fail the instanceof check and are
     * left out.
     */
    private LevelProgressStore() {
        // A snapshot of every stored key, scalars included, taken before anything below writes.
        Map<String, ?> map = prefs.get();
        // setLastLevel has no persist flag, so a stored name read here is written back and flushed
        // at once.
        setLastLevel(prefs.getString("lastlevel", null));
        setMaxUnlocked(prefs.getInteger("max_unlocked", 0));
        setBestNormal(prefs.getInteger("best_normal", 0), false);
        setLastRewardedLevel(prefs.getInteger("last_earn_coins", -1), false);
        levels = new HashMap<String, LevelProgress>();
        String val = null;
        for (String key : map.keySet()) {
            Object obj = map.get(key);
            // the last played level name is stored as a string too, it is not a level entry
            if ("lastlevel".equals(key)) {
                continue;
            }
            if (obj instanceof String) {
                val = (String) obj;
                LevelProgress progress = new LevelProgress();
                // Parses the comma-separated form that serialize writes.
                progress.loadFromString(val);
                levels.put(key, progress);
            }
        }

        // Level 0 always gets an entry, with score 0 and no move count (-1), so even an empty
        // store yields one level. Its best score can only rise here, never fall.
        LevelId levelId = new LevelId(0);
        // Level 0's name also serves as the default last level below.
        String levelName = LevelManager.levelName(levelId);
        // With stars -1 and isWon false, this only merges score 0. Because the index is 0,
        // maxUnlocked is rewritten only when it is still 0. The entry is written and flushed on
        // every start.
        updateLevel(levelName, levelId, 0, -1, false);

        // With no stored last level, it defaults to level 0's name.
        if (getLastLevel() == null) {
            setLastLevel(levelName);
        }
        // Read last, with persist false, so loading does not write it.
        setSpecialDisabled(prefs.getBoolean("specialdis", false), false);

    }

    /**
     * Synchronized so that concurrent first calls create a single instance. getInstance returns
     * null until this has run.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new LevelProgressStore();
        }
    }

    public static LevelProgressStore getInstance() {
        return instance;
    }

    /**
     * Private; other classes change the best only through updateBestNormal, which raises it.
     */
    private void setBestNormal(int bestNormal, boolean persist) {
        this.bestNormal = bestNormal;
        if (persist) {
            prefs.putInteger("best_normal", bestNormal);
            prefs.flush();
        }
    }

    public LevelProgress getLevel(String key) {
        // A name with no entry gives null.
        return levels != null ? levels.get(key) : null;
    }

    /**
     * Marks levels 0 to n-1 as played with at least 3 stars. Existing entries keep a higher
     * value; new ones get score 0 and one win. For n=5, levels 0-4 get entries and maxUnlocked
     * becomes 5, one past the last marked index.
     */
    public void unlockLevels(int n) {

        // A single LevelId is reused for every index by overwriting its value field.
        LevelId levelId = new LevelId(0);
        for (int i = 0; i < n; ++i) {
            levelId.value = i;
            String name = LevelManager.levelName(levelId);
            // An index with no level name is skipped but still counts toward n for maxUnlocked.
            if (levelId == null || name == null) {
                continue;
            }
            if (levels.containsKey(name)) {
                LevelProgress lProgress = levels.get(name);
                lProgress.recordBestStars(3);
                prefs.putString(name, lProgress.serialize());
            } else {
                LevelProgress prog = new LevelProgress();
                prog.setBestScore(0);
                prog.setBestStars(3);
                prog.setWins(1);
                levels.put(name, prog);
                // Entries are put without flushing; the one flush after the loop writes them all.
                prefs.putString(name, prog.serialize());
            }
        }
        // Never lowers maxUnlocked; n=0 only takes effect when the current value is 0.
        if (n >= getMaxUnlocked()) {
            setMaxUnlocked(n);
            prefs.putInteger("max_unlocked", getMaxUnlocked());
        }
        prefs.flush();
    }

    /**
     * With persist false only memory changes; the constructor loads through that path.
     */
    public void setLastRewardedLevel(int lastRewardedLevel, boolean persist) {
        this.lastRewardedLevel = lastRewardedLevel;
        if (persist) {
            prefs.putInteger("last_earn_coins", lastRewardedLevel);
            prefs.flush();
        }
    }


    /**
     * Merges one play result. Score and stars only ever raise the stored best, and a negative
     * stars value means no star count. A win adds one win and extends the streak. A null levelId
     * ignores the call.
     */
    public void updateLevel(String levelName, LevelId levelId, int score, int stars, boolean isWon) {
        if (levelId == null) {
            return;
        }
        LevelProgress progress = null;
        // A stored entry is merged. A new one takes the raw score as its best, so only later
        // results are limited to raising it.
        if (levels.containsKey(levelName)) {
            progress = levels.get(levelName);
            progress.recordBestScore(score);

            if (stars >= 0) {
                progress.recordBestStars(stars);
            }

            if (isWon) {
                progress.incrementWins();
                progress.updateStreak(true);
            }
        } else {
            progress = new LevelProgress();
            progress.setBestScore(score);
            if (stars >= 0) {
                progress.setBestStars(stars);
            }
            if (isWon) {
                progress.incrementWins();
                progress.updateStreak(true);
            }
            // The new object goes into the map, so later calls for this name merge into it.
            levels.put(levelName, progress);
        }

        // The whole entry is written again as one string, replacing the previous value under this
        // name.
        prefs.putString(levelName, progress.serialize());
        // Raised to this level's own index, not the next one, and never lowered.
        if (levelId.value >= getMaxUnlocked()) {
            // For example, with maxUnlocked 5, a result for index 7 sets it to 7, and a later
            // result for index 3 leaves it at 7.
            setMaxUnlocked(levelId.value);
            prefs.putInteger("max_unlocked", getMaxUnlocked());
        }
        // One flush covers both the entry and max_unlocked.
        prefs.flush();

    }


    /**
     * Records a non-winning play by adding one loss. For an existing entry, the streak turns
     * negative only when resetStreak is set.
     */
    public void recordLevelPlay(String levelName, LevelId levelId, boolean resetStreak) {
        if (levelId == null) {
            return;
        }
        LevelProgress progress = null;
        if (levels.containsKey(levelName)) {
            progress = levels.get(levelName);
            // With resetStreak false, only the loss count changes and the streak stays as it was.
            progress.incrementLosses();
            if (resetStreak) {
                progress.updateStreak(false);
            }
        } else {
            progress = new LevelProgress();
            progress.incrementLosses();
            // A first entry always records a lost streak, whatever resetStreak says.
            progress.updateStreak(false);
            levels.put(levelName, progress);
        }

        // Unlike updateLevel, this never touches maxUnlocked.
        prefs.putString(levelName, progress.serialize());
        prefs.flush();
    }


    public void setSpecialDisabled(boolean specialDisabled, boolean persist) {
        this.specialDisabled = specialDisabled;
        if (persist) {
            prefs.putBoolean("specialdis", specialDisabled);
            prefs.flush();
        }
    }

    /**
     * The level at index maxUnlocked counts as unlocked, so index 0 always is.
     */
    public boolean isLevelUnlocked(String levelName, LevelId levelId) {
        // The name is not read; only the index counts. With maxUnlocked 5, indexes 0 to 5 are
        // unlocked, 6 is not, and a null id is locked.
        return levelId != null && levelId.value <= getMaxUnlocked();
    }

    public void setMaxUnlocked(int maxUnlocked) {
        this.maxUnlocked = maxUnlocked;
    }

    /**
     * A null name changes only the field and leaves the stored value, so the next start reads the
     * old name back.
     */
    public void setLastLevel(String lastLevel) {
        this.lastLevel = lastLevel;
        if (lastLevel != null) {
            prefs.putString("lastlevel", lastLevel);
            prefs.flush();
        }
    }

    public void updateBestNormal(int bestNormal) {
        // Strictly greater, so an equal score writes nothing.
        if (bestNormal > getBestNormal()) {
            setBestNormal(bestNormal, true);
        }
    }

    public boolean isPastLevel10() {
        // True once maxUnlocked reaches 11.
        return getMaxUnlocked() > 10;
    }

    public int getStars(int worldIndex) {
        // Indexes of 46 or more give 0. Values are from the last recalculateTotalStars run, all 0
        // before the first run.
        return starsPerWorld != null && worldIndex < starsPerWorld.length ? starsPerWorld[worldIndex] : 0;
    }

    public String getLastLevel() {
        return lastLevel;
    }

    public int getMaxUnlocked() {
        return maxUnlocked;
    }

    public int getBestNormal() {
        return bestNormal;
    }

    public int getLastRewardedLevel() {
        return lastRewardedLevel;
    }

    /**
     * Rebuilds the per-world totals from scratch on every call rather than adding to them.
     */
    public void recalculateTotalStars() {
        if (levels != null && starsPerWorld != null) {
            for (int i = 0; i < starsPerWorld.length; ++i) {
                starsPerWorld[i] = 0;
            }
            for (String key : levels.keySet()) {
                // Traced for every key, including entries skipped below.
                Utils.trace("updateTotalStarsKey " + key);
                LevelProgress levelProgress = levels.get(key);
                if (levelProgress == null) {
                    continue;
                }
                // -1 (never recorded) and 0 stars add nothing.
                int stars = levelProgress.getBestStars();
                if (stars <= 0) {
                    continue;
                }
                // Parsed numbers of 0 or less are skipped, and the rest are shifted to a 0-based
                // index. For example, 40 gives index 39 and world 0, while 41 gives index 40 and
                // world 1. Worlds past the array length are dropped.
                int levelIndex = LevelManager.parseLevel(key);
                if (levelIndex <= 0) {
                    continue;
                }
                --levelIndex;
                // 40 levels per world
                int worldIndex = levelIndex / 40;
                if (worldIndex < starsPerWorld.length) {
                    // Stars add up across all levels of a world; a best of 3 on each of 40 levels
                    // gives 120.
                    starsPerWorld[worldIndex] += stars;
                }
            }

        }
    }

    public boolean isPastLevel4() {
        // True once maxUnlocked reaches 5.
        return getMaxUnlocked() > 4;
    }

    public boolean isPastLevel30() {
        // True once maxUnlocked reaches 31.
        return getMaxUnlocked() > 30;
    }

    // true while fewer than 1800 levels have been won or scored
    public boolean isProgressCountBelowLimit() {
        int progressCount = 0;
        // Entries are counted only when the map holds at least 1800 of them. Below that the count
        // stays 0 and the result is true without iterating.
        if (levels != null && levels.size() >= 1800) {
            for (String levelName : levels.keySet()) {
                LevelProgress data = levels.get(levelName);
                // An entry counts with a win or at least one best star; a score alone does not
                // count it.
                if (data != null && (data.getWins() > 0 || data.getBestStars() > 0)) {
                    ++progressCount;
                }
            }
        }
        // Example: 2000 entries with 1799 counted give true; 1800 counted give false.
        return progressCount < 1800;

    }


}
