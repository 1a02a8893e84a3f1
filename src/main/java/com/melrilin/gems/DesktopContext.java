/*
 * Implements the game's platform interface for the desktop. Most methods either return a fixed
 * answer or write one log line through libGDX. The single DesktopStore and DesktopPreferences
 * created with the object are handed out by the getters, so every caller shares the same two
 * instances.
 */
package com.melrilin.gems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PixmapIO;
import com.melrilin.gems.board.Board;
import com.melrilin.gems.data.LevelProgress;
import com.melrilin.gems.events.GameListener;

import java.util.Locale;

/**
 * The desktop platform side that DesktopLauncher hands to GameMain.
 * Real: the language from the JVM locale, screen density, screenshots, the promo-code store
 * (DesktopPreferences) and the event dispatcher (DesktopStore, whose purchases are a stand-in).
 * Stand-ins, since a desktop has none of these services: remote configuration (translateKey)
 * answers the Java system property of the key, null when unset; isUnlocked answers false;
 * analytics, the action listener, the mail debug report, the rate page and cross-promotion
 * log one line each.
 */
public class DesktopContext implements GameContext {
	private static final String TAG = "DesktopContext";
	/**
	 * One object serves both getEventDispatcher and getListener, so anything reached through
	 * either getter uses the same listener registry.
	 */
	private final DesktopStore store = new DesktopStore();
	private final DesktopPreferences preferences = new DesktopPreferences();
	/**
	 * Used only to log a change. It starts false, so a first call with false logs nothing.
	 */
	private boolean analyticsEnabled;

	private final ActionListener actionListener = new ActionListener() {
		@Override
		public void onAction(String category, int action, LevelProgress progress) {
			log("action " + category + " " + action);
		}

		@Override
		public void onFullAction(boolean firstAction, boolean finalAction, String levelName, int bonusCount, int bonus, int score, Board board, int bestScore) {
			log("action " + levelName + " " + bonusCount + " " + bonus + " " + score + " " + bestScore);
		}
	};

	/**
	 * Gdx.app is null until a libGDX backend sets it; a message logged before that is dropped
	 * instead of throwing.
	 */
	private static void log(String message) {
		if (Gdx.app != null)
			Gdx.app.log(TAG, message);
	}

	@Override
	public String translateKey(String key) {
		// A null key returns null without calling System.getProperty, which throws on a null key.
		return key != null ? System.getProperty(key) : null;
	}

	@Override
	public String getPlatformName() {
		// Locale.toString joins language and country with an underscore, for example en_US; a
		// locale with no country gives only the language.
		return Locale.getDefault().toString();
	}

	@Override
	public void sendDebugReport(String title, String subject, String comment, String path) {
		log("debug report " + subject + ": " + comment + " " + path);
	}

	@Override
	public void saveScreenshot(com.badlogic.gdx.files.FileHandle fileName, com.badlogic.gdx.graphics.Pixmap buffer) {
		// Any write failure inside PixmapIO reaches the caller as an exception.
		PixmapIO.writePNG(fileName, buffer);
	}

	@Override
	public void setAnalyticsEnabled(boolean enabled) {
		if (enabled != analyticsEnabled)
			log("analytics " + (enabled ? "on" : "off"));
		analyticsEnabled = enabled;
	}

	@Override
	public void setLevel(int mode) {
		log("level mode " + mode);
	}

	@Override
	public EventDispatcher getEventDispatcher() {
		return store;
	}

	@Override
	public void setSoundEnabled(boolean enabled) {
	}

	@Override
	public void openPromotion(int page) {
		log("cross-promotion " + page);
	}

	@Override
	public ActionListener getActionListener() {
		return actionListener;
	}

	@Override
	public void setMusicEnabled(boolean checked) {
	}

	@Override
	public boolean isUnlocked(int bonus) {
		return false;
	}

	@Override
	public GameListener getScreenRegistry() {
		// Always null here, so a caller that uses the result needs a null check.
		return null;
	}

	@Override
	public Listener getListener() {
		return store;
	}

	@Override
	public void openRatePage() {
		log("rate page");
	}

	@Override
	public boolean isOnline() {
		// Always reports a connection, without checking any network.
		return true;
	}

	@Override
	public void resetState() {
	}

	@Override
	public float getDensity() {
		// Read from the running graphics backend, so Gdx.graphics must already be set.
		return Gdx.graphics.getDensity();
	}

	@Override
	public Preferences getPreferences() {
		return preferences;
	}
}
