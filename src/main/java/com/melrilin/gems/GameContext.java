package com.melrilin.gems;

import com.melrilin.gems.events.GameListener;

/**
 * All controlled callbacks from game related to platform
 *
 */
public interface GameContext extends Translator {

	public String getPlatformName();
	public void sendDebugReport(String title, String subject, String comment, String path);
	/**
	 * ScreenshotHelper frees the buffer right after this returns, so it must not be kept.
	 */
	public void saveScreenshot(com.badlogic.gdx.files.FileHandle fileName, com.badlogic.gdx.graphics.Pixmap buffer);
	public void setAnalyticsEnabled(boolean enabled);
	public void setLevel(int mode);
	public EventDispatcher getEventDispatcher();
	public void setSoundEnabled(boolean enabled);
	public void openPromotion(int page);
	public ActionListener getActionListener();
	public void setMusicEnabled(boolean checked);
	public boolean isUnlocked(int bonus);
	/**
	 * May return null; GameMain checks for it before use.
	 */
	public GameListener getScreenRegistry();
	/**
	 * Receives a coin-pack purchase request (product id, KeyInputListener for the result); may return null.
	 */
	public Listener getListener();
	public void openRatePage();
	public boolean isOnline();
	public void resetState();
	/**
	 * GameMain truncates this to an int before scaling.
	 */
	public float getDensity();
	public Preferences getPreferences();

}
