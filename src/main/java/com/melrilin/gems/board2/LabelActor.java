/*
 * A text label drawn on layer 2 through its own font cache. setText() lays out the text and caches
 * its measured size. drawContent() then draws the text centred on the given point, using the
 * entity's colour with the passed alpha, and restores the cache's colour afterwards. A centred
 * label ignores the template offset, so its position is absolute.
 */
package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.melrilin.gems.TextureHolder;
import com.melrilin.gems.asset.ResourceLoader;

public class LabelActor extends DrawableActor
{
    private boolean centered;
    private BitmapFontCache font;
    private float textWidth;
    private float textHeight;

    public LabelActor(TextureHolder texture)
    {
        // Each label gets its own cache, so its layout and colours do not disturb other labels.
        font = new BitmapFontCache(texture.getFont());
    }

    @Override
    protected void drawContent(ResourceLoader resources, SpriteBatch spriteBatch, float x, float y, float zIndex, float scaleY, float originX, Color c, float originY, float width, float height, float alpha)
    {
        // This writes into the entity's own Color. When the call comes from renderLayer(), c is
        // that same object.
        Color color = getColor();
        color.a = c.a;
        Color oldColor = font.getColor();
        font.setColors(color);
        // Half the measured size is subtracted to centre the text. For example, text 40 wide drawn
        // at x 100 starts at x 80.
        font.setPosition(x - (textWidth / 2), y - (textHeight / 2));
        font.draw(spriteBatch);
        // The cache's previous colour is put back after drawing.
        font.setColors(oldColor);
    }

    @Override
    protected int getLayer()
    {
        return 2;
    }

    public void setText(String msg, float width, float height, boolean centered)
    {
        // The measured size is cached for centring, and the label is left not done.
        GlyphLayout bounds = font.setText(msg, width, height);
        textWidth = bounds.width;
        textHeight = bounds.height;
        setDone(false);
        setCentered(centered);
    }

    @Override
    public float getOffsetX()
    {
        // A centred label draws at its own position with no template offset.
        return isCentered() ? 0 : super.getOffsetX();
    }

    @Override
    public float getOffsetY()
    {
        return isCentered() ? 0 : super.getOffsetY();
    }

    public void setCentered(boolean value)
    {
        centered = value;
    }

    public boolean isCentered()
    {
        return centered;
    }
}
