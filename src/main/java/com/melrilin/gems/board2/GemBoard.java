/*
 * Keeps 14 slots of weighted pickers, a grid size, a time-seeded Random and an idle timer. The
 * slot getters and setters delegate to each picker's table and treat a null slot as value 0 and as
 * empty. setSlot() disposes whatever it replaces, and dispose() disposes and clears every slot.
 * The grid starts at (-1, -1), so isValid() is false until setGridSize() is given non-negative
 * values.
 */
package com.melrilin.gems.board2;

import com.badlogic.gdx.utils.Disposable;
import com.melrilin.gems.Utils;
import com.melrilin.gems.board.WeightedPicker;
import java.util.Random;

public class GemBoard implements Disposable
{
    private int gridX;
    private int gridY;
    private WeightedPicker[] slots;
    private Random random;
    private float time;

    public GemBoard()
    {
        // There are a fixed 14 slots, so every slot must be between 0 and 13.
        slots = new WeightedPicker[14];
        // Seeded from the clock, so the sequence differs from run to run.
        random = new Random(System.currentTimeMillis());
        setGridSize(-1, -1);
        setIdleTime(0);
    }

    public int getGridX()
    {
        return gridX;
    }

    public int getSlotValue(int slot, float step, boolean looping)
    {
        int result;
        if (slots[slot] != null)
        {
            result = slots[slot].getTable().pick(step, looping);
        }
        else
        {
            // A missing slot reads as 0.
            result = 0;
        }
        return result;
    }

    public WeightedPicker getSlot(int slot)
    {
        return slots[slot];
    }

    public void setIdleTime(float time)
    {
        this.time = time;
        Utils.trace("setIdleTime " + this.time);
    }

    public void setSlotValue(int slot, float value)
    {
        // A missing slot is ignored.
        if (slots[slot] != null)
        {
            slots[slot].getTable().setTotal(value);
        }
    }

    public void setGridSize(int gridX, int gridY)
    {
        this.gridX = gridX;
        this.gridY = gridY;
    }

    public void setSlotValues(int firstSlot, int lastSlot, float value)
    {
        // Both firstSlot and lastSlot are included.
        for (int slot = firstSlot; slot <= lastSlot; slot++)
        {
            setSlotValue(slot, value);
        }
    }

    public void setSlot(int slot, WeightedPicker animation)
    {
        // The previous picker is disposed before it is replaced.
        if (slots[slot] != null)
        {
            slots[slot].dispose();
            slots[slot] = null;
        }
        slots[slot] = animation;
    }

    public int getGridY()
    {
        return gridY;
    }

    // true once, when the idle time first passes 2; the counter restarts after 10
    public boolean tickIdle(float delta)
    {
        boolean result = false;
        // Fires only on the step that crosses 2. For example, time 1.9 plus delta 0.2 gives true,
        // and later steps give false.
        if ((time < 2) && (time + delta >= 2))
        {
            result = true;
        }
        else if (time > 10)
        {
            // Once the timer is past 10 it returns to 0 before delta is added, so a later crossing
            // of 2 can fire again.
            time = 0;
        }
        time += delta;
        return result;
    }

    public boolean isSlotEmpty(int slot)
    {
        // A null slot counts as empty.
        return (slots[slot] != null) ? slots[slot].getTable().isExhausted() : true;
    }

    public int randomInt(int min, int max)
    {
        // Both ends are included. For example, randomInt(1, 3) is nextInt(3) + 1, which gives 1 to
        // 3. If max < min, the bound is not positive and nextInt() throws
        // IllegalArgumentException.
        return random.nextInt(max - min + 1) + min;
    }

    @Override
    public void dispose()
    {
        for (int i = 0; i < slots.length; i++)
        {
            if (slots[i] != null)
            {
                slots[i].dispose();
            }
            slots[i] = null;
        }
    }

    public boolean isValid()
    {
        // Valid only once both grid dimensions are non-negative.
        return (gridX >= 0) && (gridY >= 0);
    }
}
