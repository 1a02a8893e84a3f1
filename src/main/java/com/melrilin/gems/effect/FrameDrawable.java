/*
 * Shows one of several atlas regions, chosen by setFrame. Each frame is stretched over the target
 * rectangle, or in mode 1 centred at the size of the first region.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.melrilin.gems.asset.ResourceLoader;

public class FrameDrawable implements Drawable {

	private TextureRegion[] regions;
	private int frame;
	private int mode;
	

	public FrameDrawable( ResourceLoader loader, int[] regionIds) {
		this(loader, regionIds, 0);
	}
	
	
	/**
	 * Region lookups happen once, here; the id array is not kept.
	 */
	public FrameDrawable(ResourceLoader res, int[] regionIds, int mode) {

		regions = new TextureRegion[regionIds.length];
		for (int i = 0; i < regionIds.length; i++) {
			regions[i] = res.getAtlasRegion(regionIds[i]);
		}
		setMode(mode);
	}

	public int getFrame() {
		return frame;
	}

	public void setMode(int mode) {
		this.mode = mode;

	}

	@Override
	public void draw(SpriteBatch batch, float x, float y, float width, float height) {
		// An out-of-range frame or a missing region draws nothing instead of failing.
		if (regions != null && frame>= 0 && frame< regions.length && regions[frame] != null) {
			// mode 1 centers the frame at its own size
			if (mode == 1) {
				batch.draw( regions[frame], x + (width - getWidth()) / 2,
						y + (height - getHeight()) / 2, getWidth(), getHeight());
			} else {
				batch.draw( regions[frame], x, y, width,
						height);
			}
		}

	}

	public void setFrame(int frame) {
		this.frame = frame;

	}

	@Override
	public float getWidth() {
		return regions[0].getRegionWidth();
	}

	@Override
	public float getHeight() {
		return regions[0].getRegionHeight();
	}

}
