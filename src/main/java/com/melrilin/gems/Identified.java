/*
 * Something with a title, a level count and a tier.
 */
package com.melrilin.gems;

public interface Identified {
	int getLevelCount();
	String getTitle();
	int getTier();
}
