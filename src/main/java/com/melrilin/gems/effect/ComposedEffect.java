/*
 * Pairs a drawable with the same drawable wrapped in a TransformedDrawable. Checking the effect
 * then draws the content through the backdrop entity's transform and colour.
 */
package com.melrilin.gems.effect;

import com.melrilin.gems.board.Entity;
import com.melrilin.gems.asset.ResourceLoader;

public class ComposedEffect extends SwappableEffect {
	
	
	public ComposedEffect(Drawable first) {
		
		setFirst(first);
		TransformedDrawable drawable = new TransformedDrawable();
		drawable.setContent(first);
		drawable.setActor(createBackdrop());
		setSecond(drawable);
	}


	public ComposedEffect(ResourceLoader res, int regionId) {
		this(	new RegionDrawable(res.getAtlasRegion(regionId))
				);
	}
	
	/**
	 * Subclasses override this to change the checked state's scale or tint; the default keeps unit
	 * scale.
	 */
	protected Entity createBackdrop() {
		Entity backdrop = new Entity();
		backdrop.setScaleX(1);
		backdrop.setScaleY(1);
		return backdrop;
	}
}
