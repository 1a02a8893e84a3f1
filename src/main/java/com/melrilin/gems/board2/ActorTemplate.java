/*
 * An ItemGroup that keeps an x and y origin and stamps that origin onto each item as its offset
 * when the item is prepared. ActorGroup sets the origin just before every draw.
 */
package com.melrilin.gems.board2;

import com.melrilin.gems.ItemGroup;
import com.melrilin.gems.Renderable;

/**
 * Logic for holding items of one kind, that can be drawn themselves.
 */
public abstract class ActorTemplate<T extends LayerRenderable> extends ItemGroup
{
    private float x;
    private float y;

    public void setX(float x)
    {
        this.x = x;
    }

    public void applyOffset(T renderable)
    {
        renderable.setOffsetX(getX());
        renderable.setOffsetY(getY());
    }

    public void setY(float y)
    {
        this.y = y;
    }

    @Override
    public void prepareItem(Renderable dest)
    {
        // This cast is unchecked, so every item in the group must be a T.
        applyOffset((T) dest);
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }
}
