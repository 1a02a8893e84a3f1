/*
 * Keeps two parallel lists, listeners and priorities, that are always changed together, so index i
 * of one matches index i of the other. addListener keeps both sorted by falling priority. Every
 * answer, whatever the request, is the same failed event with null data, delivered synchronously
 * on the caller's thread before the call returns.
 */
package com.melrilin.gems;

import com.badlogic.gdx.Gdx;
import com.melrilin.gems.screen.BaseGameScreen;

import java.util.ArrayList;

/**
 * Stand-in for the app store's billing on the desktop, behind a real listener registry.
 * There is no store to buy from, so every request is answered unpaid with the purchase-failed
 * event (-5), which KeyInputListener turns into its popup: a purchase dispatched by the game
 * reaches the registered listeners and the screen in front as -5, a listener queued for the
 * store's answer (product list, restored purchases) is called back once with -5, and a coin pack
 * bought through getListener answers its result listener with -5.
 */
public class DesktopStore implements EventDispatcher, Listener {
	/**
	 * The only event type this class ever sends.
	 */
	private static final int PURCHASE_FAILED = -5;
	private final ArrayList<Listener> listeners = new ArrayList<Listener>();
	private final ArrayList<Integer> priorities = new ArrayList<Integer>();

	@Override
	public void clearListeners() {
		listeners.clear();
		priorities.clear();
	}

	/**
	 * Listeners of a higher priority are called first; equal priorities keep their order.
	 */
	@Override
	public void addListener(int priority, Listener listener) {
		// Walks past every entry whose priority is at least the new one, so a newcomer lands after
		// its equals. For stored priorities [5, 3, 3], adding 3 inserts at index 3 and adding 4
		// inserts at index 1.
		int i = 0;
		while (i < priorities.size() && priorities.get(i) >= priority)
			++i;
		listeners.add(i, listener);
		priorities.add(i, priority);
	}

	@Override
	public void addGlobalListener(Listener listener) {
		// Answered inside this call and not stored, so this listener is never called again by the
		// store.
		listener.onEvent(PURCHASE_FAILED, null);
	}

	@Override
	public boolean isEmpty() {
		return listeners.isEmpty();
	}

	/**
	 * The store is never busy, so a purchase may always start.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Returns whether any listener received the answer. The screen in front (the one taking
	 * input) hears it through its KeyInputListener, as the platform answers the screen it sees.
	 */
	@Override
	public boolean dispatch(int eventType, int priority, Object data) {
		// Copied first, so a listener that adds or removes listeners while handling the event does
		// not disturb the loop. The eventType, priority and data arguments are never read.
		ArrayList<Listener> answered = new ArrayList<Listener>(listeners);
		// The front screen is called after all registered listeners; if its listener is also
		// registered, it hears the event twice.
		if (Gdx.input.getInputProcessor() instanceof BaseGameScreen)
			answered.add(((BaseGameScreen) Gdx.input.getInputProcessor()).getListener());
		for (Listener listener : answered)
			listener.onEvent(PURCHASE_FAILED, null);
		// False only when nothing is registered and the input processor is not a BaseGameScreen.
		return !answered.isEmpty();
	}

	@Override
	public void removeListener(Listener listener) {
		// indexOf matches by equals and removes only the first match, together with the priority
		// at the same index.
		int i = listeners.indexOf(listener);
		if (i >= 0) {
			listeners.remove(i);
			priorities.remove(i);
		}
	}

	/**
	 * A coin pack bought from the shop: eventType is its product id, data the listener of the
	 * result.
	 */
	@Override
	public void onEvent(int eventType, Object data) {
		// Data that is not a Listener, null included, is ignored.
		if (data instanceof Listener)
			((Listener) data).onEvent(PURCHASE_FAILED, null);
	}
}
