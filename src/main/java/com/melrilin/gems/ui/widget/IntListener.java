package com.melrilin.gems.ui.widget;

/**
 * Callback that receives a single integer index through onIndex.
 */
public interface IntListener {

  void onIndex(int i);
}
