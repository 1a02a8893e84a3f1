/*
 * A public pair of enabled and done flags plus a count, which start as false, false and 0.
 */
package com.melrilin.gems.board2;

public class FlagSet
{
    public boolean enabled;
    public boolean done;
    public int count;

    public FlagSet()
    {
        count = 0;
        enabled = false;
        done = false;
    }
}
