/*
 * Callback that receives a checked state; IconActor.setPressed forwards its pressed state to
 * drawables implementing it.
 */
package com.melrilin.gems.ui.widget;

public interface CheckListener {
  void onCheck(boolean checked);
}
