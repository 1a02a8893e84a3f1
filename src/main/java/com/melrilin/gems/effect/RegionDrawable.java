/*
 * Draws one texture region, stretched to the target rectangle by default or centred at its own
 * size in mode 1. A null region draws nothing and reports zero size.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class RegionDrawable implements Drawable {

	private TextureRegion region;
	private int mode;
	
	
	
	public RegionDrawable(TextureRegion region) {
		this.region = region;
		setMode(0);
	}
	
	public RegionDrawable(TextureRegion region, int mode) {
		this.region = region;
		setMode(mode);
	}
	
	public void setMode(int mode) {
		this.mode = mode;
	}
	

	@Override
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		if (region != null) {
			// mode 1 centers the region at its own size
			if (mode == 1) {
				// For example, a 20x20 region in a 50x30 rectangle at 0,0 draws at 15,5. A region
				// larger than the rectangle gets negative offsets and spills out evenly on both
				// sides.
				batch.draw(region, x + (width - getWidth()) / 2,
						y + (height - getHeight()) / 2, getWidth(), getHeight());
			} else {
				batch.draw(region, x, y, width, height);
			}
		}
	}
	
	@Override
	public float getWidth() {
		return region == null ? 0 : region.getRegionWidth();
	}

	@Override
	public float getHeight() {
		return region == null ? 0 : region.getRegionHeight();
	}
}
