/*
 * Draws one atlas region, chosen by resource ID, on layer 2. The region is placed at the given
 * position plus drawX and drawY, at its own pixel size, tinted with scaleY and originX applied.
 */
package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.screen.BaseGameScreen;

public class TextureActor extends DrawableActor
{
    private float drawX;
    private float drawY;
    private int texture; // resource ID

    @Override
    protected void drawContent(ResourceLoader resources, SpriteBatch spriteBatch, float x, float y, float zIndex, float scaleY, float originX, Color c, float originY, float width, float height, float alpha)
    {
        // Nothing is drawn if resources is null or the texture ID is 0 or below.
        if ((resources != null) && (texture > 0))
        {
            TextureAtlas.AtlasRegion region = resources.getAtlasRegion(texture);
            if (region != null)
            {
                final float posX = x + drawX;
                final float posY = y + drawY;
                // The width and height come from the region itself, not from the entity's size.
                BaseGameScreen.drawTintedRotated(spriteBatch, region, posX, posY, region.getRegionWidth(), region.getRegionHeight(), scaleY, originX, c, 0);
            }
        }
    }

    @Override
    protected int getLayer()
    {
        return 2;
    }
}
