package com.melrilin.gems.ui.widget;

/**
 * Simple container that arranges its children sequentially and resizes itself
 * to the size of its children.
 */
public class FlowLayout extends GroupActor {

  /**
   * 0 stacks children vertically; any other value lays them out horizontally.
   */
  private int orientation;

  public int getOrientation() {
    return orientation;
  }

  /**
   * Computes size needed to display children based on orientation.
   */
  @Override
  protected void onChildrenChanged() {
    super.onChildrenChanged();
    float totalHeight = 0f;
    float totalWidth = 0f;
    // Each child's extent is pref size plus size plus pref offset along the flow axis. The cross
    // axis takes the largest child.
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      if (getOrientation() == 0) {
        totalWidth = Math.max(totalWidth, a.getWidth());
        totalHeight += a.getPrefHeight() + (a.getHeight() + a.getPrefY());
      } else {
        totalHeight = Math.max(totalHeight, a.getHeight());
        totalWidth += a.getPrefWidth() + (a.getWidth() + a.getPrefX());
      }
    }
    setPrefWidth(totalWidth);
    setPrefHeight(totalHeight);
  }

  /**
   * Moves children so that they are adjacent to one another.
   */
  @Override
  protected void layoutChildren() {
    super.layoutChildren();
    int n = children.size;
    // The offsets are ints, so each step is truncated: two extents of 10.6 give offsets 0, 10 and
    // 20.
    int offX = 0;
    int offY = 0;
    for (int i = 0; i < n; i++) {
      Widget a = children.get(i);
      a.setOffset(offX, offY);
      if (getOrientation() == 0)
        offY += a.getPrefHeight() + (a.getHeight() + a.getPrefY());
      else offX += a.getPrefWidth() + (a.getWidth() + a.getPrefX());
    }
  }
}
