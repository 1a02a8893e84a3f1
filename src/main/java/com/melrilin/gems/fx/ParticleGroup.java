/*
 * Runs every live instance of one loaded particle effect. load builds the pool from a file, spawn
 * moves an instance from the pool into the active list, and update draws each instance and frees
 * the finished ones. load must come before spawn, because pool is null until then and again after
 * dispose.
 */
package com.melrilin.gems.fx;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

public class ParticleGroup implements Disposable {
	private com.badlogic.gdx.utils.Array<ParticleEffectPool.PooledEffect> active;

	private ParticleEffectPool pool;

	public ParticleGroup() {
		active = new com.badlogic.gdx.utils.Array<ParticleEffectPool.PooledEffect>();
	}

	public int activeCount() {
		return active.size;
	}

	public void spawn(float x, float y, float scale) {
		ParticleEffectPool.PooledEffect effect = pool.obtainEffect();

		effect.setScale(scale);

		effect.setPosition(x, y);

		active.add(effect);
	}

	public void update(SpriteBatch batch, float delta) {
		// Walking from the end lets removeIndex drop an entry without skipping the one after it.
		for (int i = active.size - 1; i >= 0; i--) {
			ParticleEffectPool.PooledEffect effect = active.get(i);

			effect.draw(batch, delta);

			if (effect.isComplete()) {
				effect.free();

				active.removeIndex(i);
			}
		}
	}

	public void load(TextureAtlas atlas, String path, int initialCapacity, int max) {
		ParticleEffect effect = new ParticleEffect();

		effect.load(com.badlogic.gdx.Gdx.files.internal(path), atlas);

		pool = new ParticleEffectPool(effect, initialCapacity, max);
	}

	@Override
	public void dispose() {
		for (int i = active.size - 1; i >= 0; i--)
		{
			ParticleEffectPool.PooledEffect effect = active.get(i);

			// Live effects go back to the pool before the pool itself is cleared.
			effect.free();
		}

		active.clear();
		if (pool != null) pool.clear();

		pool = null;
	}
}
