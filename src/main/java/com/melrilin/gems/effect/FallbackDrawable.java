/*
 * Draws a texture region at its own size when it fits the target rectangle. Otherwise, or when
 * there is no region, it stretches a nine-patch over the whole rectangle.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FallbackDrawable implements Drawable {

	private NinePatch fallback;

	private TextureRegion region;
	private boolean alignTop;

	public FallbackDrawable(NinePatch fallback ) {
		this(fallback, null);
	}
	
	public FallbackDrawable(NinePatch fallback, TextureRegion region) {
		this.fallback = fallback;
		this.region = region;
		
		
		setAlignTop(false);
	}

	@Override
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		if (region != null) {
			float w = region.getRegionWidth();
			float h = region.getRegionHeight();
			// For example, a 40x40 region in a 60x40 area is too narrow, so the nine-patch fills
			// 60x40. In a 50x50 area the region draws at 40x40.
			if (width > w || height > h) {
				fallback.draw(batch, x, y, width, height);
			} else {
				// Top alignment pins the region's top edge to the rectangle's top; otherwise its
				// bottom-left corner sits at x, y.
				if (isAlignTop()) {
					batch.draw(region, x, y+ height - h , w, h);
				} else {
					batch.draw(region, x, y ,w, h);
				}
			}
		} else {
			fallback.draw(batch, x, y, width, height);
		}
	}

	public void setRegion( TextureRegion region) {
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
