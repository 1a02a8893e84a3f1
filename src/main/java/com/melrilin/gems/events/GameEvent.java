package com.melrilin.gems.events;

/**
 * Marker type for events passed to a GameListener.
 */
public interface GameEvent {
}
