/*
 * Pages a single child horizontally. A drag moves the child, and the release snaps it to a whole
 * page, kept as step. Two things change step: the drag start and end in onDrag, and the child's
 * current x in nudge and stepTransition. Each setStep also tells a GroupActor child which pages to
 * show. Only step - 1 through step + 1 stay visible.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.GameView;

public class DragSlider extends DragWidget {


  /**
   * Index of page for left == 0, right = 1 etc.
   */
  private int step;
  /**
   * Page index recorded when a drag starts; the snap at drag end is counted from it.
   */
  private int startStep;

  public DragSlider(GameView view) {
    super(view);
    setStep(0);
  }

  @Override
    public void onDrag(float changeX, float changeY, boolean dragStart, boolean dragEnd, Widget source) {
      // Nothing happens unless there is exactly one child, the paged content.
      if (children.size == 1) {
        Widget a = children.first();
        float width = getWidth();
        float lx = a.getLayoutX(), ly = a.getLayoutY();
        float cw = a.getWidth(), ch = a.getHeight();

        float targetX = clampPosition(a.getX()+changeX, width, cw, getSpeed());
        float targetY = a.getY() + changeY;
        deselectAll();
        if (dragStart) {
          anchor.x = targetX;
          anchor.y = targetY;
          // Child left of the origin: width / 20 is subtracted first. With width = 100 and x = -150 this
          // gives |-155 / 100| = 1.
          float offset = a.getX() >= 0f ? 0f : width / 20f;
          this.startStep = (int) Math.abs((a.getX() - offset) / width);
          setTarget(targetX, targetY);
        }
        if (dragEnd) {
          float dx = targetX - anchor.x;
          float dy = targetY - anchor.y;
          stopTransition();
          int step = this.startStep;
          // A long enough drag to the left (dx < 0) goes to the next page, and one to the right
          // goes to the previous page. A shorter drag returns to startStep.
          if (exceedsDragThreshold(dx)) {
            step = this.startStep + (dx < 0 ? 1 : -1);
          }
          if (step < 0) step = 0;
          setStep(step);

            // Page step sits at x = -step * width, e.g. step 2 with width 100 gives -200, clamped
            // with speed 0.
            targetX = clampPosition(-step * width, width, cw, 0);
          applyPosition(a, targetX, targetY);
        } else startMoveTo(targetX, targetY);
      }
    }

  @Override
  public void nudge(float changeX, float changeY) {
    Widget a = children.first();
    if (a != null) {
      // Step comes from the child's x. With x = -250 and width 100, |(int) -2.5| = 2. The width
      // check avoids dividing by zero.
      if (getWidth() > 0) setStep(Math.abs((int) (a.getX() / getWidth())));
    }

    super.nudge(changeX, changeY);
  }

  /**
   * Also stores the step on a GroupActor child via setHiddenFrom, so pages far from step are
   * hidden.
   */
  public void setStep(int step) {
    this.step = step;
    if (children != null && children.size == 1) {
      Widget a = children.first();
      if (a instanceof GroupActor)
        ((GroupActor) a).setHiddenFrom(step);
    }
  }


  @Override
  protected void stepTransition(float delta) {
    super.stepTransition(delta);
    Widget a = children.first();
    if (a != null) {
      // Keeps step and the visible pages in line with the child while it animates.
      if (getWidth() > 0) setStep(Math.abs((int) (a.getX() / getWidth())));
    }
  }

  public int getStep() {
    return step;
  }
}
