/*
 * The running game as screens see it: rendering, screen requests, view size in camera units, pause
 * state, and access to the shared batch, camera, texts, tweens, assets, level state, sound and
 * platform context.
 */
package com.melrilin.gems;

import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.board.LevelManager;

public interface GameView {
	/**
	 * Render View using Batch
	 */
	public void render(com.badlogic.gdx.graphics.Camera transform, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float delta);
	/**
	 * Sets the paused state of the View
	 */
	public void setPaused(boolean paused);
	/**
	 * In GameMain this only records the request. The switch happens at the end of the frame.
	 */
	public void requestScreen(String key);
	/**
	 * Viewport height
	 */
	public float getViewHeight();
	public float getViewWidth();
	
	public com.badlogic.gdx.graphics.g2d.SpriteBatch getSpriteBatch();
	public com.badlogic.gdx.graphics.OrthographicCamera getCamera();

	public GameContext getApplication();
	public TextTable getTexts();
	public aurelienribon.tweenengine.TweenManager getTweenManager();
	public ResourceLoader getAssets();
	public LevelManager getGameState();
	public SoundManager getSoundManager();
	public boolean isLandscape();
	public boolean isPaused();
	public float getScaledHeight();

}
