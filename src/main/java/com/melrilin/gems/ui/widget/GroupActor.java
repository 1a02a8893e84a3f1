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
   * Null children are ignored. Each add runs onChildrenChanged() and then layoutChildren(), so a
   * subclass can measure before it places children.
   */
  public void addChild(Widget child) {
    if (child != null) {
      children.add(child);
      onChildrenChanged();
      layoutChildren();
    }
  }


  /**
   * Passes touches to all children, then handles the touch in this Widget.
   * Nothing happens while this group is hidden.
   *
   * @return false always
   */
  @Override
  public boolean handleTouch(float x, float y, boolean hasDown, boolean hasMoved) {
    if (!hidden) {
      // Touch coordinates are made relative to this group and truncated to int before children see
      // them.
      float lx = getLayoutX(), ly = getLayoutY();
      int localX = (int) (x - lx);
      int localY = (int) (y - ly);
      // Traverse in reverse order so the last drawn child gets the touch first
      for (int i = children.size - 1; i >= 0; i--) {
        Widget a = children.get(i);
        if (a != null) {
          a.handleTouch(localX, localY, hasDown, hasMoved);
        }
      }
      // The group handles the touch only after all of its children. The children's results are
      // ignored.
      super.handleTouch(x, y, hasDown, hasMoved);
    }
    return false;
  }

  public void onDialogClosed() {
  }


  /**
   * Searches depth-first from the last child. Nested groups are searched but are never matched
   * themselves. Returns null when nothing matches.
   */
  public Widget findChildById(int id) {
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      Widget found = null;
      if (a instanceof GroupActor) {
        found = ((GroupActor) a).findChildById(id);
        if (found != null) return found;
      } else if (a != null && a.getId() == id) {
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

    GroupActor parent = null;
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      // A match found deeper in the tree returns at once. A direct match is only recorded, and the
      // loop carries on.
      if (a != null && a == target) {
        parent = this;
      } else if (a instanceof GroupActor) {
        GroupActor found = ((GroupActor) a).findParentOf(target);
        if (found != null) return found;
      }
    }

    return parent;
  }

  @Override
  protected void drawContent(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float delta, com.badlogic.gdx.math.Rectangle parentCoords, float offX, float offY) {
    if (!hidden) {
      // tmpCoords = parentCoords - pos - translate
      if (parentCoords != null) {
        // tmpCoords is reused on every draw, so children get coordinates moved into this group's
        // space. A null parentCoords stays null.
        tmpCoords.set(parentCoords);
        tmpCoords.setX(tmpCoords.getX() - getLayoutX() - getTranslateX());
        tmpCoords.setY(tmpCoords.getY() - getLayoutY() - getTranslateY());
      }
      super.drawContent(camera, sb, delta, parentCoords, offX, offY);

      int n = children.size;

      com.badlogic.gdx.math.Rectangle coords = parentCoords == null ? null : tmpCoords;
      for (int i = 0; i < n; i++) {
        Widget a = children.get(i);
        if (a != null) {
          a.draw(camera, sb, delta, coords, offX, offY);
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
  public boolean isTouchable() {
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
  public boolean hasChildren() {
    return children.size > 0;
  }

  public Widget getLastChild() {
    return children.size > 0 ? children.get(children.size - 1) : null;
  }

  public Widget getFirstChild() {
    return children.size > 0 ? children.get(0) : null;
  }

  /**
   * Removes and disposes the children for which isFinished() holds,
   * searching nested groups as well.
   */
  public void removeFinished() {
    boolean changeParent = false;
    // Walks in reverse so that removing by index does not skip the next child. Removed groups are
    // not searched. Hooks fire once, and only when this level changed.
    for (int i = children.size - 1; i >= 0; i--) {
      Widget a = children.get(i);
      if (a != null) {
        if (a.isFinished()) {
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
      layoutChildren();
    }
  }

  protected void onChildrenChanged() {
    // called when children are added or removed
  }


  protected void layoutChildren() {
    // called after onChildrenChanged() when children are added or removed
  }


}
