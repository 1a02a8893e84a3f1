/*
 * Draws every child into the same rectangle in insertion order, so later children paint over
 * earlier ones.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class DrawableGroup implements Drawable {

	private Array<Drawable> children;
	
	public DrawableGroup() {
		children = new Array<Drawable>();
	}
	

	@Override
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		for (Drawable drawable : children) {
			drawable.draw(batch, x, y, width, height);
		}
	}

	public void add(Drawable drawable) {
		children.add(drawable);
	}

	@Override
	public float getWidth() {
		float w = 0; 
		for (Drawable drawable : children) {
			w = Math.max(drawable.getWidth(), w);
		}
		return w;
	}

	@Override
	public float getHeight() {
		float h = 0; 
		for (Drawable drawable : children) {
			h = Math.max(drawable.getHeight(), h);
		}
		return h;
	}

}
