package com.melrilin.gems;

/**
 * Dispatches events to registered listeners
 */
public interface EventDispatcher {
	/**
	 * Listeners receive the eventType and data given to dispatch through Listener.onEvent.
	 */
	public void clearListeners();
	public void addListener(int priority, Listener listener);
	public void addGlobalListener(Listener listener);
	public boolean isEmpty();
	/**
	 * While enabled, BaseGameScreen.cycleStep returns a non-zero phase and no purchase request starts.
	 */
	public boolean isEnabled();
	public boolean dispatch(int eventType, int priority, Object data);
	public void removeListener(Listener listener);
	
}
