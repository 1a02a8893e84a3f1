/*
 * Holds the position, transform, size, colour and done flag of a drawable object, and doubles as a
 * tween callback so that tween events drive its state. A COMPLETE event sets the done flag, and a
 * START event calls the onReset() hook that subclasses may override. setColor() copies colour
 * components into the entity's own Color instance rather than keeping the caller's object, and it
 * caches the packed bits in colorId. copyFrom() goes through the setters, so subclasses that
 * override them are respected.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.graphics.Color;

public class Entity implements aurelienribon.tweenengine.TweenCallback
{
    private float x;
    private float y;
    private float rotation;
    private float scaleX;
    private float scaleY;
    private float originX;
    private float originY;
    private int zIndex;
    private boolean done;
    private Color color;
    private float height;
    private float width;
    /**
     * Packed int bits of the current colour. It is 0 after setColor(null).
     */
    public int colorId;

    public Entity()
    {
        // The entity owns this Color instance, and setColor() only ever writes into it. Position,
        // rotation, scaleX and size keep Java's default of 0.
        color = new Color(Color.WHITE);
        colorId = color.toIntBits();
        // Sets scaleY and originX to 1. scaleX is not set here.
        setScaleAndOrigin(1, 1);
        setOriginY(0);
        setDone(false);
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }

    public float getRotation()
    {
        return rotation;
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public float getOriginX()
    {
        return originX;
    }

    public float getOriginY()
    {
        return originY;
    }

    public int getZIndex()
    {
        return zIndex;
    }

    public Color getColor()
    {
        return color;
    }

    /**
     * Hook run on a tween START event. It is empty here.
     */
    protected void onReset()
    {
    }

    public float getWidth()
    {
        return width;
    }

    public float getHeight()
    {
        return height;
    }

    public void setX(float newX)
    {
        x = newX;
    }

    public void setPosition(float newX, float newY)
    {
        setX(newX);
        setY(newY);
    }

    // COMPLETE marks the entity done, START calls onReset()
    @Override
    public void onEvent(int msgId, aurelienribon.tweenengine.BaseTween<?> source)
    {
        if (msgId == COMPLETE)
        {
            setDone(true);
        }
        else if (msgId == START)
        {
            onReset();
        }
    }

    public void setColor(Color col)
    {
        // A null colour leaves the colour components as they were but still clears colorId to 0.
        colorId = 0;
        if (col != null)
        {
            // The components are copied so that later changes to the caller's Color do not reach
            // this entity.
            color.a = col.a;
            color.r = col.r;
            color.g = col.g;
            color.b = col.b;
            colorId = col.toIntBits();
        }
    }

    /**
     * Position, z-index, transform, colour and done state are copied. Width and height are not.
     */
    public void copyFrom(Entity source)
    {
        setX(source.getX());
        setY(source.getY());
        setZIndex(source.getZIndex());
        setRotation(source.getRotation());
        setScaleX(source.getScaleX());
        // The single call carries both scaleY and originX across.
        setScaleAndOrigin(source.getScaleY(), source.getOriginX());
        setOriginY(source.getOriginY());
        setColor(source.getColor());
        setDone(source.isDone());
    }

    public boolean isDone()
    {
        return done;
    }

    public void setY(float newY)
    {
        y = newY;
    }

    public void setRotation(float newRot)
    {
        rotation = newRot;
    }

    public void setScaleX(float newScale)
    {
        scaleX = newScale;
    }

    public void setScaleY(float newScale)
    {
        scaleY = newScale;
    }

    public void setDone(boolean state)
    {
        done = state;
    }

    public void setOriginX(float newX)
    {
        originX = newX;
    }

    public void setZIndex(int index)
    {
        zIndex = index;
    }

    public void setOriginY(float newY)
    {
        originY = newY;
    }

    /**
     * Only scaleY and originX change here; scaleX and originY are left untouched.
     */
    public void setScaleAndOrigin(float newScale, float newOrigin)
    {
        setScaleY(newScale);
        setOriginX(newOrigin);
    }

    public void setWidth(float newWidth)
    {
        width = newWidth;
    }

    public void setHeight(float newHeight)
    {
        height = newHeight;
    }
}
