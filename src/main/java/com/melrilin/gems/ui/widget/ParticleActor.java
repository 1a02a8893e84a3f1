/*
 * A widget that keeps particle effects of one type going through a ParticleManager. On each draw
 * it calls updateEffect for particleType. When the returned value is below count and spawns
 * remain, it spawns one effect at a random point from spawnX and spawnY, shifted by the draw
 * offsets.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.fx.ParticleManager;
import java.util.Random;

public class ParticleActor extends Widget
{
    private int particleType;
    private ParticleManager emitter;
    private int count;
    private int remaining;
    private Random random;
    
    public ParticleActor() {
        this.random = new Random();
        // Defaults are count 1 and four spawns.
        this.setCount(1);
        this.setRemaining(4);
    }
    
    public void setParticleType(final int particleType) {
        this.particleType = particleType;
    }
    
    public void setEmitter(final ParticleManager emitter) {
        this.emitter = emitter;
    }
    
    public float spawnX() {
        float x = this.getX();
        if (this.random != null) {
            // x ranges from getX() up to getX() plus getRotation().
            x += this.random.nextFloat() * this.getRotation();
        }
        return x;
    }
    
    public void setCount(final int count) {
        this.count = count;
    }
    
    @Override
    protected void drawContent(final com.badlogic.gdx.graphics.Camera camera, final com.badlogic.gdx.graphics.g2d.SpriteBatch batch, final float delta, final com.badlogic.gdx.math.Rectangle cullingArea, final float offsetX, final float offsetY) {
        super.drawContent(camera, batch, delta, cullingArea, offsetX, offsetY);
        // A negative remaining count spawns without limit.
        if (this.emitter != null && this.emitter.updateEffect(batch, delta, this.particleType) < this.getCount() && (this.remaining < 0 || this.remaining > 0)) {
            // Zero remaining stops spawning; a positive value drops by one per spawn, so the
            // default of 4 allows four spawns.
            if (this.remaining > 0) {
                --this.remaining;
            }
            this.emitter.spawnEffect(this.spawnX() + offsetX, this.spawnY() + offsetY, this.particleType, 0.0f);
        }
    }
    
    public void setRemaining(final int remaining) {
        this.remaining = remaining;
    }
    
    public float spawnY() {
        float y = this.getY();
        if (this.random != null) {
            // y ranges from getY() up to getY() plus getScaleX().
            y += this.random.nextFloat() * this.getScaleX();
        }
        return y;
    }
    
    public int getCount() {
        return this.count;
    }
}
