/*
 * Pools copies of one template ParticleEffect on top of libGDX Pool. newObject builds each copy
 * with ParticleEffect's copy constructor, and every obtain path resets the copy before returning
 * it. PooledEffect is an inner class, so its free() hands the effect back to the pool that made
 * it.
 */
package com.melrilin.gems.fx;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Pool;

public class ParticleEffectPool extends Pool {
    private final ParticleEffect effect;

    public ParticleEffectPool(ParticleEffect effect,  int initialCapacity, int max) {
        super(initialCapacity, max);
        this.effect = effect;
    }

    protected PooledEffect newEffect() {
        return new PooledEffect(effect);
    }

    @Override
    protected Object newObject() {
        return newEffect();
    }
    
    /**
     * Sends the plain Pool.obtain() through obtainEffect, so effects from either method are reset.
     */
    @Override
    public Object obtain () {
        return obtainEffect();
    }

    /**
     * Every effect returned here has its scale set back to 0 by PooledEffect.reset() before it is
     * handed out.
     */
    public PooledEffect obtainEffect () {
        PooledEffect effect = (PooledEffect)super.obtain();
        effect.reset();

        return effect;
    }

    public class PooledEffect extends ParticleEffect {

        private float scale;

        PooledEffect(ParticleEffect effect) {
            super(effect);
        }

        @Override
        public void reset() {
            super.reset();

            setScale(0.0f);
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void free() {
            ParticleEffectPool.this.free(this);
        }
    }
}
