/*
 * Adds up frame time and reports when it goes past the duration, then starts again from zero.
 */
package com.melrilin.gems.board;

public class PeriodicTimer
{
	private float elapsed;
	private float duration;
	
	public PeriodicTimer(float duration)
	{
		this.duration = duration;
	}
	
	
	public float getElapsed()
	{
		return elapsed;
	}
	
	public boolean advance(float delta)
	{
		boolean complete = false;
		this.elapsed += delta;
		// The test is strict and any leftover time is dropped. With duration 1, elapsed 0.9 and
		// delta 0.3 this returns true and elapsed becomes 0, not 0.2.
		if (this.elapsed> this.duration)
		{
			this.elapsed = 0.0f;
			complete = true;
		}
		return complete;
	} 

}
