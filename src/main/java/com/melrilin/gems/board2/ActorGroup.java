package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;
import com.melrilin.gems.asset.ResourceLoader;

/**
 * Holds three item layers and draws them together.
 */
public class ActorGroup implements Disposable
{
    private TextureTemplate first;
    private ScoreTemplate second;
    private BoardRenderer third;

    public ScoreTemplate getSecond()
    {
        return second;
    }

    public void setFirst(TextureTemplate value)
    {
        first = value;
    }

    public void setSecond(ScoreTemplate value)
    {
        second = value;
    }

    public void setThird(BoardRenderer boardRenderer)
    {
        this.third = boardRenderer;
    }

    /**
     * For startMsg 0 or 1 only the third layer is positioned and drawn.
     */
    public void drawAll(ResourceLoader resources, SpriteBatch spriteBatch, float originX, float originY, float scale, int startMsg)
    {
        if ((startMsg == 1) || (startMsg == 0))
        {
            // draw board only
            third.setX(originX);
            third.setY(originY);
            third.renderItems(resources, spriteBatch, scale, startMsg);
        }
        else
        {
            // draw all three layers
            second.setX(originX);
            second.setY(originY);
            third.setX(originX);
            third.setY(originY);
            first.setX(originX);
            first.setY(originY);
            second.renderItems(resources, spriteBatch, scale, startMsg);
            third.renderItems(resources, spriteBatch, scale, startMsg);
            first.renderItems(resources, spriteBatch, scale, startMsg);
        }
    }

    public BoardRenderer getThird()
    {
        return third;
    }

    @Override
    public void dispose()
    {
        // All three layers must be set. Afterwards the references are null, so neither drawAll()
        // nor releaseAll() can run again.
        first.dispose();
        first = null;
        second.dispose();
        second = null;
        third.dispose();
        third = null;
    }

    public void releaseAll()
    {
        // Asks each layer to remove its finished items.
        second.removeFinished();
        third.removeFinished();
        first.removeFinished();
    }
}
