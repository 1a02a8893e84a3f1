/*
 * An Entity that draws only when the requested layer equals its own layer. renderLayer() gathers
 * the entity's transform and colour, adds the template offset to the position, and passes
 * everything to the subclass's drawContent(). Subclasses choose their layer through getLayer().
 */
package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.melrilin.gems.Renderable;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.board.Entity;

/**
 * Layer-based item: drawn only when its own layer is rendered.
 */
public abstract class DrawableActor extends Entity implements LayerRenderable, Renderable
{
    /**
     * Layers 0, 1 and 2 in ascending order.
     */
    public static final int[] LAYER_ORDER = new int[]{0, 1, 2};
    private float offsetX;
    private float offsetY;

    public float getOffsetX()
    {
        return offsetX;
    }

    public float getOffsetY()
    {
        return offsetY;
    }

    protected abstract void drawContent(ResourceLoader resources, SpriteBatch spriteBatch, float x, float y, float zIndex,
                                        float scaleY, float originX, Color c, float originY, float width,
                                        float height, float alpha);

    @Override
    public void renderLayer(ResourceLoader resources, SpriteBatch spriteBatch, float alpha, int matchLayer)
    {
        // only draws the corresponding layer
        int layerIndex = getLayer();
        if (matchLayer == layerIndex)
        {
            final float scaleY = getScaleY();
            final float originX = getOriginX();
            final float zIndex = getZIndex();
            final Color c = getColor();
            // The drawn position is the entity position plus the offset set by ActorTemplate.
            final float x = getX() + getOffsetX();
            final float y = getY() + getOffsetY();
            final float originY = getOriginY();
            // alpha is passed through unchanged. GemActor uses it as the animation time.
            drawContent(resources, spriteBatch, x, y, zIndex, scaleY, originX, c, originY, getWidth(),
                    getHeight(), alpha);
        }
    }

    @Override
    public void setOffsetX(float offsetX)
    {
        this.offsetX = offsetX;
    }

    @Override
    public void setOffsetY(float offsetY)
    {
        this.offsetY = offsetY;
    }

    protected abstract int getLayer();
}
