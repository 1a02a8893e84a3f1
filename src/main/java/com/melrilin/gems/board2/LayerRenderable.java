/*
 * A Renderable that accepts an x and y offset, which ActorTemplate sets from its own origin.
 */
package com.melrilin.gems.board2;

import com.melrilin.gems.Renderable;

public interface LayerRenderable extends Renderable
{
    void setOffsetX(float x);

    void setOffsetY(float y);
}
