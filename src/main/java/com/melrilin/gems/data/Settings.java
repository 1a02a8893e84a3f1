/*
 * Holds the player's audio, background, social-login, rating-prompt, hint and gem-notice settings
 * in a libGDX Preferences store named "mainpref", behind one shared instance. init must run once
 * before getInstance, which otherwise returns null. init also needs Gdx.app to be set, because the
 * prefs field initializer reads from it. The constructor loads each key with a default through
 * setters called with persist false, so nothing is written at start-up. The public changing
 * methods pass persist true, which writes and flushes that one key. Music and sound default to on.
 */
package com.melrilin.gems.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class Settings {
    private static Settings instance = null;

    private Preferences prefs = Gdx.app.getPreferences("mainpref");
    private boolean music;
    private boolean sound;
    private boolean fbLogin;
    private int bg;
    private int rateGame;
    private long rateDialogTime;
    private String version;
    private int hintCount;
    private boolean newGems;
    private boolean hintSwitch;
    private boolean bonus2018;
    private int flags;

    private Settings() {
        setMusic(prefs.getBoolean("music", true), false);
        setSound(prefs.getBoolean("sound", true), false);
        setFbLogin(prefs.getBoolean("fbLogin", false), false);

        setBg(prefs.getInteger("bg", 0), false);
        setRateGame(prefs.getInteger("rategame", 0), false);
        setRateDialogTime(prefs.getLong("ratedialogtime", 0L), false);
        setVersion(prefs.getString("version", ""), false);
        setHintCount(prefs.getInteger("hintcount", 0), false);
        setNewGems(prefs.getBoolean("newgems", false), false);
        setHintSwitch(prefs.getBoolean("hintswitch", false), false);
        setBonus2018(prefs.getBoolean("bonus2018", false), false);

        // flags is not stored, so it returns to 1 on every launch, and changes made through
        // toggleFlag last only for the current run.
        flags = 1;
    }

    /**
     * Synchronized and null-guarded, so repeated or concurrent calls build the instance and read
     * the store only once.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new Settings();
        }
    }

    public static Settings getInstance() {
        return instance;
    }

    private void setBg(int bg, boolean persist) {
        this.bg = bg;
        if (persist) {
            prefs.putInteger("bg", this.bg);
            prefs.flush();
        }
    }

    private void setMusic(boolean music, boolean persist) {
        this.music = music;
        if (persist) {
            prefs.putBoolean("music", this.music);
            prefs.flush();
        }
    }

    private void setSound(boolean sound, boolean persist) {
        this.sound = sound;
        if (persist) {
            prefs.putBoolean("sound", this.sound);
            prefs.flush();
        }
    }

    private void setFbLogin(boolean fbLogin, boolean persist) {
        this.fbLogin = fbLogin;
        if (persist) {
            prefs.putBoolean("fbLogin", this.fbLogin);
            prefs.flush();
        }
    }

    private void setNewGems(boolean newGems, boolean persist) {
        this.newGems = newGems;
        if (persist) {
            prefs.putBoolean("newgems", this.newGems);
            prefs.flush();
        }
    }

    public int getRateGame() {
        return rateGame;
    }

    /**
     * Treats flag as a mask: if all its bits are set they are all cleared, otherwise they are all
     * set. With flags at 1, toggleFlag(3) gives 3 because only one of the two bits was on, and a
     * second toggleFlag(3) gives 0.
     */
    public void toggleFlag(int flag) {
        if ((flags & flag) == flag) {
            flags &= ~flag;
        } else {
            flags |= flag;
        }

    }

    public void setRateGame(int rateGame, boolean persist) {
        this.rateGame = rateGame;
        if (persist) {
            prefs.putInteger("rategame", this.rateGame);
            prefs.flush();
        }
    }

    public void setRateDialogTime(long rateDialogTime, boolean persist) {
        this.rateDialogTime = rateDialogTime;
        if (persist) {
            prefs.putLong("ratedialogtime", this.rateDialogTime);
            prefs.flush();
        }
    }

    public void setVersion(String version, boolean persist) {
        this.version = version;
        if (persist) {
            prefs.putString("version", this.version);
            prefs.flush();
        }
    }

    public void setMusicEnabled(boolean enabled) {
        setMusic(enabled, true);
    }

    public void setHintSwitch(boolean hintSwitch, boolean persist) {
        this.hintSwitch = hintSwitch;
        if (persist) {
            prefs.putBoolean("hintswitch", this.hintSwitch);
            prefs.flush();
        }
    }

    public void setHintCount(int hintCount, boolean persist) {
        this.hintCount = hintCount;
        if (persist) {
            prefs.putInteger("hintcount", this.hintCount);
            prefs.flush();
        }
    }

    public void setSoundEnabled(boolean enabled) {
        setSound(enabled, true);
    }

    public void setBonus2018(boolean bonus2018, boolean persist) {
        this.bonus2018 = bonus2018;
        if (persist) {
            prefs.putBoolean("bonus2018", this.bonus2018);
            prefs.flush();
        }
    }

    public boolean hasFlag(int flag) {
        // True only when every bit of the mask is set, so hasFlag(3) is false while flags is 1.
        return (flags & flag) == flag;
    }

    public void setBackground(int bg) {
        setBg(bg, true);
    }

    public void setFbLoginEnabled(boolean enabled) {
        setFbLogin(enabled, true);
    }

    public boolean isMusicOn() {
        return this.music;
    }

    public boolean canShowHint(int lineCircles) {
        // The result depends only on the stored hint count; hints are allowed while it is below
        // 10.
        return hintCount < 10;
    }

    public void updateHintCount(int count) {
        // Skips the write and flush when the count is unchanged.
        if (hintCount != count) {
            setHintCount(count, true);
        }
    }

    public boolean isSoundOn() {
        return this.sound;
    }

    public boolean isFbLoggedIn() {
        return this.fbLogin;
    }

    public int getBg() {
        return bg;
    }


    public long getRateDialogTime() {
        return rateDialogTime;
    }

    // three days after the last rate dialog
    public boolean shouldShowRateDialog() {
        boolean ret = false;
        // Any rateGame value other than 1 returns false without checking the time.
        if (getRateGame() == 1) {
            // The limit 259200000 ms is 3 × 24 × 3600 × 1000. Math.abs means a stored time that
            // lies ahead of the current clock also passes once it is that far away.
            ret = Math.abs(System.currentTimeMillis() - getRateDialogTime()) > 259200000;
        }
        return ret;
    }

    public boolean hasNewGems() {
        return newGems;
    }

    public void toggleNewGems() {
        // Flips and persists in one step, so each call writes to the store.
        setNewGems(!hasNewGems(), true);
    }

    public void toggleHintSwitch() {
        setHintSwitch(!isHintSwitchOn(), true);
    }

    public boolean isHintSwitchOn() {
        return hintSwitch;
    }

    public boolean isBonus2018On() {
        return bonus2018;
    }
}
