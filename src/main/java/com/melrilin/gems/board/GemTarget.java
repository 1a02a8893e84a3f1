/*
 * Tracks an entity's current and target integer grid positions, along with a moving flag and a
 * cell flag. moveTo() sets both positions to the same point and marks the entity moving, so
 * isOffTarget() is false straight afterwards. Calling setTarget() alone makes the two positions
 * differ.
 */
package com.melrilin.gems.board;

public class GemTarget extends Entity
{
    private int currentX;
    private int currentY;
    private int targetX;
    private int targetY;
    private boolean moving;
    private int cellFlag;

    public void setCellFlag(int cellFlag)
    {
        this.cellFlag = cellFlag;
    }

    public void setCurrent(int newX, int newY)
    {
        currentX = newX;
        currentY = newY;
    }

    public void setMoving(boolean moving)
    {
        this.moving = moving;
    }

    public int getCurrentX()
    {
        return currentX;
    }

    public void setTarget(int newX, int newY)
    {
        targetX = newX;
        targetY = newY;
    }

    public int getCurrentY()
    {
        return currentY;
    }

    public void moveTo(int newX, int newY)
    {
        setCurrent(newX, newY);
        setTarget(newX, newY);
        setMoving(true);
    }

    public int getTargetX()
    {
        return targetX;
    }

    public int getTargetY()
    {
        return targetY;
    }

    public boolean isMoving()
    {
        return moving;
    }

    /**
     * The result is true if either coordinate differs. For example, current (2,3) and target (2,4)
     * gives true.
     */
    public boolean isOffTarget()
    {
        return ((getCurrentX() != getTargetX()) || (getCurrentY() != getTargetY()));
    }

    public int getCellFlag()
    {
        return cellFlag;
    }
}
