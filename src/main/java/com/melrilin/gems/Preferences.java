/*
 * Key-based string values with a dirty flag. setValue takes only a key.
 */
package com.melrilin.gems;

public interface Preferences {

	public abstract boolean isDirty();

	public abstract void setValue(String key);

	public abstract String getValue(String key);

}
