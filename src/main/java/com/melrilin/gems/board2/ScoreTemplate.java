/*
 * An ActorTemplate whose items are LabelActors built from one shared TextureHolder. show() obtains
 * a label, colours it, sets its text at a point derived from the grid cell and size, starts a sink
 * tween of the stored duration, and adds the label to the group.
 */
package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.Color;
import com.melrilin.gems.Renderable;
import com.melrilin.gems.TextureHolder;
import com.melrilin.gems.Utils;
import com.melrilin.gems.board.GemEffects;

public class ScoreTemplate extends ActorTemplate
{
    private float duration;
    private TextureHolder source;

    /**
     * duration is kept and later passed to playSink(), where it is the length of the sink tween.
     */
    public ScoreTemplate(TextureHolder textureHolder, float duration)
    {
        source = textureHolder;
        this.duration = duration;
    }

    @Override
    public Renderable newItem()
    {
        return newLabel();
    }

    public void show(aurelienribon.tweenengine.TweenManager tweenManager, String text, float x, float y, Color color, float size)
    {
        // Out-of-range grid positions are only traced; the label is still shown.
        if ((x < 0) || (y < 0) || (x > 7) || (y > 7))
        {
            Utils.trace("SCORE OUT OF RANGE " + x + " " + y);
        }
        LabelActor label = (LabelActor) obtain();
        label.setColor(color);
        // The cell centre scaled by size goes into setText()'s width and height arguments, which
        // LabelActor forwards to font.setText(). For example, x = 2 and size = 64 give 160.
        label.setText(text, (x + 0.5f) * size, (0.5f + y) * size, false);
        GemEffects.playSink(tweenManager, label, 200.0f, duration);
        add(label);
    }

    /**
     * A no-op, so initItem() leaves new labels as they are.
     */
    public void applyTo(LabelActor label)
    {
    }

    @Override
    public void initItem(Renderable label)
    {
        applyTo((LabelActor) label);
    }

    public LabelActor newLabel()
    {
        return new LabelActor(source);
    }
}
