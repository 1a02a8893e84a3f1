/*
 * Forwards drawing and sizing to whichever drawable getDelegate returns at the moment of each
 * call. A null delegate draws nothing and reports zero size.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class DelegateDrawable implements Drawable {

	
	public DelegateDrawable() {
		
	}
	
	/**
	 * @return the delegate
	 */
	public abstract Drawable getDelegate();
	
	@Override
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		if (getDelegate() != null) {
			getDelegate().draw(batch, x, y, width, height);
		}
	}

	@Override
	public float getWidth() {
		return getDelegate() == null ? 0 : getDelegate().getWidth();
	}

	@Override
	public float getHeight() {
		return getDelegate() == null ? 0 : getDelegate().getHeight();
	}
}
