package com.melrilin.gems.ui.widget;

import com.melrilin.gems.GameView;

/**
 * A complex widget that handles touches and delegates them to its children and
 * draws itself and its children.
 */
public class GroupActor extends Widget {

  /**
   * List order is draw order; touches walk it in reverse.
   */
  protected final com.badlogic.gdx.utils.Array<Widget>
          children = new com.badlogic.gdx.utils.Array<Widget>();
  /**
   * Used as temporary scratch for modifying coords when drawing.
   */
  private com.badlogic.gdx.math.Rectangle tmpCoords = new com.badlogic.gdx.math.Rectangle();
  private boolean touchable;

  /**
   * Null children are ignored. Each add runs onChildrenChanged() and then getOffsetX(), so a
   * subclass can measure before it places children.
   */
  public void addChild(Widget child) {
    if (child != null) {
      children.add(child);
      onChildrenChanged();
      getOffsetX();
    }
  }


  /**
   * Passes touches to all children, then handles the touch in this Widget.
   * Nothing happens while this group is hidden.
   *
   * @return false always
   */
  @Override
  public boolean handleTouch(float x, float y, boolean selected, boolean dragging) {
    if (!hidden) {
      // Touch coordinates are made relative to this group and truncated to int before children see
      // them.
      float lx = getLayoutX(), ly = getLayoutY();
      int lx2 = (int) (x - lx);
      int ly2 = (int) (y - ly);
      // Traverse in reverse order so the last drawn child gets the touch first
      for (int i = children.size - 1; i >= 0; i--) {
        Widget a = children.get(i);
        if (a != null) {
          a.handleTouch(lx2, ly2, selected, dragging);
        }
      }
      // The group handles the touch only after all of its children. The children's results are
      // ignored.
      super.handleTouch(x, y, selected, dragging);
    }
    return false;
  }

  public void onReset2() {
  }


  /**
   * Searches depth-first from the last child. Nested groups are searched but are never matched
   * themselves. Returns null when nothing matches.
   */
  public Widget findChildById(int touchCount) {
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      Widget a2 = null;
      if (a instanceof GroupActor) {
        a2 = ((GroupActor) a).findChildById(touchCount);
        if (a2 != null) return a2;
      } else if (a != null && a.getTouchCount() == touchCount) {
        return a;
      }
    }

    return null;
  }

  /**
   * Find parent of child.
   *
   * @param target should be a child, grandchild, etc of this group.
   * @return parent of target group or
   * <code>null</code> if this entire subtree doesn't contain target
   */
  public GroupActor findParentOf(Widget target) {

    GroupActor a3 = null;
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      // A match found deeper in the tree returns at once. A direct match is only recorded, and the
      // loop carries on.
      if (a != null && a == target) {
        a3 = this;
      } else if (a instanceof GroupActor) {
        GroupActor a4 = ((GroupActor) a).findParentOf(target);
        if (a4 != null) return a4;
      }
    }

    return a3;
  }

  @Override
  protected void drawContent(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float parentAlpha, com.badlogic.gdx.math.Rectangle parentCoords, float offX, float offY) {
    if (!hidden) {
      // tmpCoords = parentCoords - pos - translate
      if (parentCoords != null) {
        // tmpCoords is reused on every draw, so children get coordinates moved into this group's
        // space. A null parentCoords stays null.
        tmpCoords.set(parentCoords);
        tmpCoords.setX(tmpCoords.getX() - getLayoutX() - getTranslateX());
        tmpCoords.setY(tmpCoords.getY() - getLayoutY() - getTranslateY());
      }
      super.drawContent(camera, sb, parentAlpha, parentCoords, offX, offY);

      int n = children.size;

      com.badlogic.gdx.math.Rectangle coords = parentCoords == null ? null : tmpCoords;
      for (int i = 0; i < n; i++) {
        Widget a = children.get(i);
        if (a != null) {
          a.draw(camera, sb, parentAlpha, coords, offX, offY);
        }
      }
    }
  }


  @Override
  public void dispose() {
    disposeChildren();
  }

  public void disposeChildren() {
    // Children are disposed last-first, then the list is cleared.
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      if (a != null) a.dispose();
    }
    children.clear();
  }

  /**
   * Hides all children except those within one position of the given index.
   */
  public void setHiddenFrom(int index) {
    // Keeps children index-1 through index+1 visible, e.g. index 2 shows children 1, 2 and 3.
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      if (a != null) {
        a.hidden = !(i + 1 >= index && i - 1 <= index);
      }
    }
  }

  public void applyTheme(GameView view) {
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      if (a != null) {
        if (a instanceof GroupActor) {
          ((GroupActor) a).applyTheme(view);
        }
      }
    }
  }

  public void setTouchable(boolean touchable) {
    this.touchable = touchable;
  }

  /**
   * Returns the flag set by setTouchable.
   */
  public boolean getOffsetY() {
    return touchable;
  }

  /**
   * Does nothing while hidden. Otherwise it clears pressed state through all nested groups.
   */
  public void deselectAll() {
    if (!hidden)
      for (int i = children.size - 1; i >= 0; i--) {
        Widget a = children.get(i);
        if (a != null) {
          a.setPressed(false);
          if (a instanceof GroupActor)
            ((GroupActor) a).deselectAll();
        }
      }
  }

  /**
   * True when this group has at least one child.
   */
  public boolean getLayer() {
    return children.size > 0;
  }

  public Widget getLastChild() {
    return children.size > 0 ? children.get(children.size - 1) : null;
  }

  public Widget getFirstChild() {
    return children.size > 0 ? children.get(0) : null;
  }

  /**
   * Removes and disposes the children for which isClickable() holds,
   * searching nested groups as well.
   */
  public void removeFinished() {
    boolean changeParent = false;
    // Walks in reverse so that removing by index does not skip the next child. Removed groups are
    // not searched. Hooks fire once, and only when this level changed.
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      if (a != null) {
        if (a.isClickable()) {
          children.removeIndex(i);
          changeParent = true;
          a.dispose();
        } else if (a instanceof GroupActor) {
          ((GroupActor) a).removeFinished();
        }
      }
    }
    if (changeParent) {
      onChildrenChanged();
      getOffsetX();
    }
  }

  protected void onChildrenChanged() {
    // called when children are added or removed
  }


  protected void getOffsetX() {
    // called after onChildrenChanged() when children are added or removed
  }


}
