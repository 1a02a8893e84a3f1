/*
 * Composed effect whose checked state draws the content tinted light grey and slightly
 * transparent.
 */
package com.melrilin.gems.effect;

import com.badlogic.gdx.graphics.Color;
import com.melrilin.gems.board.Entity;
import com.melrilin.gems.asset.ResourceLoader;

public class DimmedEffect extends ComposedEffect {

	
	
	public DimmedEffect(Drawable first) {
		super(first);
	}

	public DimmedEffect(ResourceLoader res, int regionId) {
		super(res, regionId);
	}

	@Override
	protected Entity createBackdrop() {
		Entity backdrop = new Entity();
		backdrop.setColor(new Color(0.8f, 0.8f, 0.8f,0.9f));
		return backdrop;
	}
}
