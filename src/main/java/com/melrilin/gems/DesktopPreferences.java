/*
 * Loads a flat JSON object of string pairs from a local file into a map and answers lookups from
 * it. Each setValue call replaces the whole map, and isDirty reports only whether a load has been
 * attempted, successful or not.
 */
package com.melrilin.gems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.util.HashMap;

/**
 * The promo-code store behind GameContext.getPreferences: setValue names a local JSON file of
 * code-to-value pairs and loads it; getValue looks a code up. No such file ships, so unless one is
 * put beside the program every lookup finds nothing.
 */
public class DesktopPreferences implements Preferences {
	private final HashMap<String, String> values = new HashMap<String, String>();
	private boolean loaded;

	@Override
	public boolean isDirty() {
		return loaded;
	}

	@Override
	public void setValue(String key) {
		FileHandle file = Gdx.files.local(key);
		// Cleared before the existence check, so naming a missing or unreadable file leaves no
		// codes from an earlier load.
		values.clear();
		if (file.exists()) {
			try {
				// Only top-level children are read. An exception on any entry ends the loop and
				// keeps the pairs read before it.
				for (JsonValue entry = new JsonReader().parse(file).child; entry != null; entry = entry.next)
					values.put(entry.name, entry.asString());
			} catch (Exception e) {
				Gdx.app.error("DesktopPreferences", "cannot read " + key, e);
			}
		}
		// Set even after a failed read, so isDirty turns true on the first call whatever the file
		// held.
		loaded = true;
	}

	@Override
	public String getValue(String key) {
		return values.get(key);
	}
}
