/*
 * Contract for anything drawn into a given rectangle that also reports its own natural size.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Drawable {

	public void draw(SpriteBatch batch, float x, float y, float width, float height);

	public float getWidth();
	
	public float getHeight();
}
