package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.c;
import com.badlogic.gdx.graphics.g2d.d;
import com.badlogic.gdx.graphics.g2d.i;
import com.melrilin.gems.TextureHolder;
import com.melrilin.gems.asset.ResourceLoader;

public class LabelActor extends DrawableActor
{
    private boolean centered;
    private c font;
    private float textWidth;
    private float textHeight;

    public LabelActor(TextureHolder texture)
    {
        font = new c(texture.getRegion());
    }

    /**
     * Values are passed by position: originX and originY receive the drawn x and y, and destColor
     * receives the actor's colour.
     */
    @Override
    protected void drawContent(ResourceLoader resources, i spriteBatch, float originX, float originY, float zIndex, float scaleX, float scaleY, Color destColor, float sizeX, float sizeY, float opacity, float scale)
    {
        Color color = getColor();
        color.L = destColor.L;
        Color oldColor = font.a();
        font.a(color);
        // Subtracting half the measured size centres the text on the point.
        font.a(originX - (textWidth / 2), originY - (textHeight / 2));
        font.a(spriteBatch);
        // The font's previous colour is restored so other users of the font are unaffected.
        font.b(oldColor);
    }

    @Override
    protected int getLayer()
    {
        return 2;
    }

    public void setText(String msg, float width, float height, boolean centered)
    {
        // The measured size is cached for centring, and the label is left inactive.
        d bounds = font.a(msg, width, height);
        textWidth = bounds.b_3;
        textHeight = bounds.c_3;
        setActive(false);
        setCentered(centered);
    }

    @Override
    public float getOffsetX()
    {
        // Centred labels ignore the template offset.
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
