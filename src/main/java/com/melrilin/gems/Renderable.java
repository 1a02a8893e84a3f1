/*
 * Drawn layer by layer until isDone is true. ItemGroup then returns it to the pool.
 */
package com.melrilin.gems;

import com.melrilin.gems.asset.ResourceLoader;

public interface Renderable {

	public boolean isDone();

	public void renderLayer(ResourceLoader assets, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float delta,
			int layer);

}
