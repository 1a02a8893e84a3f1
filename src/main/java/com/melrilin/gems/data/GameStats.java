/*
 * Keeps a set of game-progress values in a libGDX Preferences store named "gamestat", behind one
 * lazily created shared instance. The constructor reads each stored key with a default and passes
 * it to the matching setter with persist false, so loading never writes anything back. Later calls
 * with persist true store that single key and flush it at once. The first getInstance call needs
 * Gdx.app to be set, because the prefs field initializer dereferences it before the constructor
 * body runs.
 */
package com.melrilin.gems.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class GameStats {

    /**
     * Values for the promo field; PROMO_NONE is also the default read when no promo key is stored
     * yet.
     */
    public static int PROMO_NONE = 0;
    public static int PROMO_SHOWN = 1;
    public static int PROMO_CLAIMED = 2;
    /**
     * gfState once the platform reports the unlock.
     */
    public static final int FEVER_UNLOCKED = 1;

    private static GameStats instance = null;
    /**
     * Initialized before the constructor body runs, which is what lets the constructor read from
     * it.
     */
    private Preferences prefs = Gdx.app.getPreferences("gamestat");
    private int promo;
    private int gfState;
    private int bgState;
    private boolean hammersActive;
    private boolean gawd;
    private boolean checkAwd;
    private int start;
    private boolean ret2Awards2;

    private GameStats() {
        setGfState(prefs.getInteger("gfstate", 0), false);
        setBgState(prefs.getInteger("bgstate", 0), false);
        setHammersActive(prefs.getBoolean("hammersactive", false), false);
        setPromo(prefs.getInteger("promo", PROMO_NONE), false);
        setGawd(prefs.getBoolean("gawd", false), false);
        setCheckAwd(prefs.getBoolean("checkawd", false), false);
        setStart(prefs.getInteger("start", 0), false);
        setRet2Awards2(prefs.getBoolean("ret2awards2", false), false);
    }

    /**
     * Synchronized so that two threads calling at first use cannot build two instances that each
     * load the store.
     */
    public static synchronized GameStats getInstance() {
        if (instance == null) {
            instance = new GameStats();
        }
        return instance;
    }

    private void setPromo(int promo, boolean persist) {
        this.promo = promo;
        if (persist) {
            prefs.putInteger("promo", this.promo);
            prefs.flush();
        }
    }

    private void setStart(int start, boolean persist) {
        this.start = start;
        if (persist) {
            prefs.putInteger("start", this.start);
            prefs.flush();
        }
    }

    /**
     * Public path for changing the promo state; unlike the constructor's load, it always writes
     * and flushes the value.
     */
    public void savePromo(int promo) {
        setPromo(promo, true);
    }

    /**
     * Each persisting setter flushes on its own, so a caller that updates several values with
     * persist true pays for one write per call.
     */
    public void setGfState(int gfState, boolean persist) {
        this.gfState = gfState;
        if (persist) {
            prefs.putInteger("gfstate", gfState);
            prefs.flush();
        }
    }

    public int getGfState() {
        return gfState;
    }

    public void setHammersActive(boolean hammersActive, boolean persist) {
        this.hammersActive = hammersActive;
        if (persist) {
            prefs.putBoolean("hammersactive", this.hammersActive);
            prefs.flush();
        }
    }

    public int getPromo() {
        return promo;
    }

    public void setBgState(int bgState, boolean persist) {
        this.bgState = bgState;
        if (persist) {
            prefs.putInteger("bgstate", bgState);
            prefs.flush();
        }
    }

    public void setGawd(boolean gawd, boolean persist) {
        this.gawd = gawd;
        if (persist) {
            prefs.putBoolean("gawd", this.gawd);
            prefs.flush();
        }
    }

    public void setCheckAwd(boolean checkAwd, boolean persist) {
        this.checkAwd = checkAwd;
        if (persist) {
            prefs.putBoolean("checkawd", this.checkAwd);
            prefs.flush();
        }
    }

    public void setRet2Awards2(boolean ret2Awards2, boolean persist) {
        this.ret2Awards2 = ret2Awards2;
        if (persist) {
            prefs.putBoolean("ret2awards2", this.ret2Awards2);
            prefs.flush();
        }
    }

}
