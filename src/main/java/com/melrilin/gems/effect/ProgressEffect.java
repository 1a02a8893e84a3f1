/*
 * Base for effects that show content in proportion to a progress value. draw passes the stored
 * progress and direction to the subclass's drawProgress.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class ProgressEffect implements Drawable {

	private float progress;
	private boolean vertical;
	
	public float getProgress() {
		return progress;
	}
	
	/**
	 * Clamps into 0..1, so 1.3 is stored as 1 and -0.2 as 0; subclasses receive only that range.
	 */
	public void setProgress(float progress) {
		this.progress = progress;
		if (this.progress > 1f) {
			this.progress = 1f;
		}
		if (this.progress < 0f) {
			this.progress = 0f;
		}
	}
	
	@Override
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		drawProgress(batch, x, y, width, height, getProgress(), isVertical());
	}

	public abstract void drawProgress(SpriteBatch batch, float x, float y, 
			float width, float height, float progress, boolean vertical );

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	public boolean isVertical() {
		return vertical;
	}
}
