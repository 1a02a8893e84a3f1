/*
 * Adds frame deltas only after a start, and compares the total with delay plus duration. A timer
 * never started is neither running nor done, and each start sets the total back to zero.
 */
package com.melrilin.gems.util;

/**
 * One-shot timer for the steps of the level screen: it is done once the delay and the duration
 * have both passed, and stays done until it is started again.
 */
public class StepTimer
{
    /**
     * Length of a plain step, the 0.3 s of a swap animation, used by restart.
     */
    private static final double STEP = 0.3;
    private double delay;
    private double duration;
    private double elapsed;
    private boolean started;

    /**
     * Starts a plain step of 0.3 s with no delay.
     */
    public void restart()
    {
        start(0.0, STEP);
    }

    public void start(double delay, double duration)
    {
        this.delay = delay;
        this.duration = duration;
        elapsed = 0.0;
        started = true;
    }

    public void update(double delta)
    {
        // Deltas before the first start are dropped, so that time never counts.
        if (started)
        {
            elapsed += delta;
        }
    }

    public boolean isDone()
    {
        // Example: start(0.5, 0.25) with updates of 0.25 is still running after two updates and
        // done after the third.
        return started && elapsed >= delay + duration;
    }

    public boolean isRunning()
    {
        return started && !isDone();
    }
}
