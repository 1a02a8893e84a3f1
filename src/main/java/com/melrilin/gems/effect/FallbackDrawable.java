package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.e;
import com.badlogic.gdx.graphics.g2d.i;
import com.badlogic.gdx.graphics.g2d.k;

/**
 * Draws the region at its own size while the box is no larger in either direction. Otherwise the
 * fallback is drawn over the whole box.
 */
public class FallbackDrawable implements Drawable {

	private e fallback;

	private k region;
	private boolean alignTop;

	public FallbackDrawable(e fallback ) {
		this(fallback, null);
	}
	
	public FallbackDrawable(e fallback, k region) {
		this.fallback = fallback;
		this.region = region;
		
		
		setAlignTop(false);
	}

	@Override
	public void draw(i batch, float x, float y, float width, float height) {
		if (region != null) {
			float w = region.m();
			float h = region.n();
			// With a 32x32 region, a 40x20 box is too wide, so the fallback is used.
			if (width > w || height > h) {
				fallback.a(batch, x, y, width, height);
			} else {
				if (isAlignTop()) {
					// Places the region's top edge on the box's top edge.
					batch.a(region, x, y+ height - h , w, h);
				} else {
					batch.a(region, x, y ,w, h);
				}
			}
		} else {
			fallback.a(batch, x, y, width, height);
		}
	}

	public void setRegion( k region) {
		this.region = region;
	}

	public void setAlignTop(boolean alignTop) {
		this.alignTop = alignTop;
	}

	public boolean isAlignTop() {
		return alignTop;
	}

	@Override
	public float getWidth() {
		return 0;
	}

	@Override
	public float getHeight() {
		return 0;
	}
}
