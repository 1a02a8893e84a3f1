/*
 * Persists a click counter and two key strings in the libGDX preferences store "helpdata", reached
 * through a lazily created singleton. appendKey builds the current key by appending the decimal
 * digits of each key passed in. Every setter called with save set to true, and both counter
 * methods, flush at once.
 */
package com.melrilin.gems.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class HelpData {
	
	private Preferences prefs;
	
	private String currentKey;
	private String initKey;
	private int clickKey;
	
	private static HelpData instance = null;

	private HelpData() {
		prefs = Gdx.app.getPreferences("helpdata");
		
		setInitKey(prefs.getString("initkey",""), false);
		setCurrentKey(prefs.getString("initkey",""), false);
		// Each new instance zeroes the click counter and stores that value, so the saved count
		// does not survive a restart.
		setClickKey(0, true);
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized HelpData getInstance() {
		if (instance == null) {
			instance = new HelpData();
		}
		return instance;
	}

	private void setClickKey(int clickKey, boolean save) {
		this.clickKey = clickKey;
		if (save) {
			prefs.putInteger("clickkey", this.clickKey);
			prefs.flush();
		}
	}

	/**
	 * Starts a new string when currentKey is null and otherwise appends to it, so keys 1 then 12
	 * give "112".
	 */
	public void appendKey(final int KEY) {
		
		if (currentKey == null) {
			currentKey = Integer.toString(KEY);
		} else {
			currentKey += Integer.toString(KEY);
		}
		prefs.putString("currentkey", currentKey);
		prefs.flush();
	}
	
	public void setInitKey(String initKey, boolean save) {
		this.initKey = initKey;
		
		if (save) {
			prefs.putString("initkey", this.initKey);
			prefs.flush();
		}
	}

	public String getInitKey() {
		
		return initKey;
	}

	public void setCurrentKey(String currentKey, boolean save) {
		this.currentKey = currentKey;
		if (save) {
			prefs.putString("currentkey", this.currentKey);
			prefs.flush();
		}
	}

	public String getCurrentKey() {
		return currentKey;
	}

	public int getClickKey() {
		return clickKey;
	}

	public void resetClickKey() {
		setClickKey(0, true);
	}

	public void incrementClickKey() {
		setClickKey(getClickKey()+1, true);
		
	}
}
