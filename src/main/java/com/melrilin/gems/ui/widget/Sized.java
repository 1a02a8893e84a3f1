package com.melrilin.gems.ui.widget;

/**
 * Anything that reports a width and a height as floats.
 */
public interface Sized {

  float getWidth();

  float getHeight();

}
