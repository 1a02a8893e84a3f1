package com.melrilin.gems.util;

/**
 * One-shot timer for the steps of the level screen: it is done once the delay and the duration
 * have both passed, and stays done until it is started again.
 */
public class StepTimer
{
    private double delay;
    private double duration;
    private double elapsed;
    private boolean started;

    /**
     * Starts again from zero with the last delay and duration.
     */
    public void restart()
    {
        elapsed = 0.0;
        started = true;
    }

    public void start(double delay, double duration)
    {
        this.delay = delay;
        this.duration = duration;
        restart();
    }

    public void update(double delta)
    {
        if (started)
        {
            elapsed += delta;
        }
    }

    public boolean isDone()
    {
        return started && elapsed >= delay + duration;
    }

    public boolean isRunning()
    {
        return started && !isDone();
    }
}
