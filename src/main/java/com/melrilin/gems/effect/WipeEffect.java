/*
 * Shows its content in a rectangle cut down by the progress fraction: horizontally from the left
 * edge, or vertically from the top down.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class WipeEffect extends ProgressEffect {

	private Drawable content;

	public WipeEffect(Drawable content) {
		setContent(content);
	}

	@Override
	public void drawProgress(SpriteBatch batch, float x, float y,
			float width, float height, float progress, boolean vertical) {
		if (content != null) {
			if (vertical) {
				// For example, a height of 100 at progress 0.25 draws a strip 25 high at y+75,
				// anchored to the top; zero progress draws nothing.
				float h = height * progress;
				if (h > 0) {
					content.draw(batch, x, y + height - h, width, h);
				}
				
			} else {
				// For example, a width of 80 at progress 0.5 draws a strip 40 wide starting at x.
				float w = width * progress;
				if (w > 0) {
					content.draw(batch, x, y, w, height);
				}
			}
		}
	}

	public void setContent(Drawable content) {
		this.content = content;
	}

	@Override
	public float getWidth() {
		return content != null ? content.getWidth() : 0;
	}

	@Override
	public float getHeight() {
		return content != null ? content.getHeight() : 0;
	}
}
