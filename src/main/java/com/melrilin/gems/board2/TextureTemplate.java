/*
 * Supplies TextureActor items to the ActorTemplate group. newItem() builds a fresh actor, and
 * initItem() passes each actor through applyTo().
 */
package com.melrilin.gems.board2;

import com.melrilin.gems.Renderable;

public class TextureTemplate extends ActorTemplate
{
    @Override
    public Renderable newItem()
    {
        return newTexture();
    }

    /**
     * A no-op, so initItem() changes nothing.
     */
    public void applyTo(TextureActor texture)
    {
    }

    @Override
    public void initItem(Renderable texture)
    {
        applyTo((TextureActor) texture);
    }

    public TextureActor newTexture()
    {
        return new TextureActor();
    }
}
