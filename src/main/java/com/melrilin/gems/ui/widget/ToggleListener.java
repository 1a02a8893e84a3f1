package com.melrilin.gems.ui.widget;

/**
 * Callback that receives an enabled or disabled state through onToggle.
 */
public interface ToggleListener {
  void onToggle(boolean enabled);
}
