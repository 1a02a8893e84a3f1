/*
 * A gem sprite that carries its grid row and column, a texture index or an animation, flag bits,
 * lock bits, a delay and a linked flag. state doubles as the draw layer through getLayer(), so
 * changing it moves the gem between layers. Both reset() and copyFrom() put it on layer 2.
 * drawContent() prefers the animation frame over the texture index and draws linked gems through
 * Display.drawGem(). onReset(), called on a tween START, only writes a trace.
 */
package com.melrilin.gems.board2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.melrilin.gems.GameView;
import com.melrilin.gems.Utils;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.board.WeightedPicker;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.screen.Display;

public class GemActor extends DrawableActor
{
    private int row;
    private int column;
    private int textureIndex;
    private int state; // also used as the drawing layer
    private int delay;
    private int flags; // what flags are set
    private int lockFlags;
    private boolean linked;
    private WeightedPicker animation;
    /**
     * Passed to Display.drawGem() when a linked gem is drawn.
     */
    private GameView game;

    public GemActor(GameView gameView)
    {
        game = gameView;
        reset();
    }

    /**
     * msg is not read. All flag bits are replaced.
     */
    private void setFlags(int flags, String msg)
    {
        this.flags = flags;
    }

    @Override
    protected void onReset()
    {
        // The condition is true only when the flags equal exactly 64. A value of 64 combined with
        // other bits does not trace.
        if ((getFlags() == 64) || (getFlags() == 64))
        {
            Utils.trace("start line");
        }
    }

    public void addFlags(int addedFlags)
    {
        // OR keeps existing bits. For example, flags 4 plus 64 gives 68.
        flags = flags | addedFlags;
    }

    public void setColumnRow(int column, int row)
    {
        this.column = column;
        this.row = row;
    }

    /**
     * The animation is not copied. The copy is left not done, on state 2, which is also its draw
     * layer.
     */
    public void copyFrom(GemActor other, String msg)
    {
        setColumnRow(other.getColumn(), other.getRow());
        setTextureIndex(other.getTextureIndex());
        setFlags(other.getFlags(), "copy " + msg);
        setDelay(other.getDelay());
        setLockFlags(other.getLockFlags());
        setDone(false);
        setLinked(other.isLinked());
        // The state, and therefore the layer, is always 2 here, whatever the other gem's state
        // was.
        setState(2);
    }

    public void setAnimation(WeightedPicker animation)
    {
        // A non-null animation restarts at time 0 whenever it is set.
        this.animation = animation;
        if (this.animation != null)
        {
            this.animation.getTable().setTotal(0.0f);
        }
    }

    /**
     * Row, column and texture index of -1 mean unset. With texture -1 and no animation nothing is
     * drawn.
     */
    public void reset()
    {
        setDone(false);
        setColumnRow(-1, -1);
        setLinked(false);
        setTextureIndex(-1);
        // All flag bits are cleared.
        setFlags(0, null);
        setLockFlags(0);
        setDelay(0);
        setAnimation(null);
        setState(2);
    }

    public boolean hasFlag(int flag)
    {
        // Any overlapping bit is enough. For example, with flags 68, hasFlag(4) is true and
        // hasFlag(3) is false.
        return ((flags & flag) != 0);
    }

    public int getFlags()
    {
        return flags;
    }

    public void setDelay(int delay)
    {
        this.delay = delay;
    }

    public int getDelay()
    {
        return delay;
    }

    public void setLockFlags(int flags)
    {
        this.lockFlags = flags;
    }

    public int getLockFlags()
    {
        return lockFlags;
    }

    public void addLockFlag(int flag)
    {
        // Adds lock bits without clearing the ones already set.
        lockFlags |= flag;
    }

    public int getTextureIndex()
    {
        return textureIndex;
    }

    public boolean isLinked()
    {
        return linked;
    }

    public boolean hasLockFlag(int flag)
    {
        return ((lockFlags & flag) != 0);
    }

    public int getColumn()
    {
        return column;
    }

    public void setTextureIndex(int index)
    {
        this.textureIndex = index;
    }

    public int getRow()
    {
        return row;
    }

    public void setState(int value)
    {
        state = value;
    }

    public WeightedPicker getAnimation()
    {
        return animation;
    }

    @Override
    protected int getLayer()
    {
        // The logic state doubles as the draw layer.
        return getState();
    }

    public int getState()
    {
        return state;
    }

    @Override
    protected void drawContent(ResourceLoader resources, SpriteBatch spriteBatch, float x, float y, float zIndex, float scaleY, float originX, Color c, float originY, float width, float height, float alpha)
    {
        TextureAtlas.AtlasRegion textureRegion;
        // An animation takes precedence over textureIndex. Its frame is chosen from alpha
        // with looping on.
        if (getAnimation() != null)
        {
            // alpha serves as the time fed to the picker's table, with looping on.
            final int animFrame = getAnimation().getTable().pick(alpha, true);
            textureRegion = resources.getAtlasRegion(animFrame);
        }
        else
        {
            final int animFrame = getTextureIndex();
            // A negative index leaves the region null, so nothing is drawn.
            textureRegion = (animFrame >= 0) ? resources.getAtlasRegion(animFrame) : null;
        }
        if (textureRegion != null)
        {
            // A linked gem is drawn through Display.drawGem(), which also reads the new-gems setting.
            // Otherwise the region is drawn plainly at width by height.
            if ((isLinked()))
            {
                // This path receives scale, origin and colour.
                Display.drawGem(spriteBatch, textureRegion, x, y, scaleY, originX, c, originY, game, Settings.getInstance().hasNewGems());
            }
            else
            {
                // The plain path passes no colour or scale, only position, originY and the given
                // size.
                Utils.drawRegion(spriteBatch, textureRegion, x, y, originY, width, height);
            }
        }
    }

    public void setLinked(boolean value)
    {
        linked = value;
    }
}
