package com.melrilin.gems.ui.widget;

import com.melrilin.gems.effect.Drawable;
import com.melrilin.gems.effect.ProgressEffect;

/**
 * Draws a bar in layers: background, then thin markers at weights 0.5 and 0.75, then the fill
 * effect, then three end images at weights 0.5, 0.75 and 1.0. Each end image switches from
 * startFill to endFill once progress reaches its weight. setProgressSteps turns a score and
 * ascending thresholds into that 0 to 1 scale. In vertical mode the positions use 1 - weight.
 */
public class ProgressBar extends Widget {
  private boolean vertical;
  private float progress;
  private Drawable background;
  private Drawable endFill;
  private Drawable marker;
  private ProgressEffect fillBar;
  private float padding;
  private float markerSize;
  private Drawable startFill;

  /**
   * Relative position of the given step along the bar.
   */
  public static float stepWeight(int step) {
    // Step 0 maps to 0.5, step 1 to 0.75, and every other step to 1.0.
    if (step == 0) return 0.5f;
    if (step == 1) return 0.75f;
    return 1.0f;
  }

  /**
   * Finds the first threshold not yet reached and interpolates between the previous step's weight
   * and its own. With steps {100, 200, 300} and score 150, that is 0.5 + 0.25 * 50 / 100 = 0.625.
   * Score 50 gives 0.25. A score at or above every threshold, or an empty array, gives 1.
   */
  public void setProgressSteps(int score, int[] steps) {
    int prev = 0;
    float weight = 1;
    for (int i = 0; i < steps.length; i++) {
      if (score >= steps[i]) continue;
      if (i > 0) prev = steps[i - 1];
      int delta = steps[i] - prev;

      float next = stepWeight(i);
      float prevWeight = i > 0 ? stepWeight(i - 1) : 0;
      // A threshold no higher than the one before gives 1, which avoids dividing by zero.
      weight = delta <= 0 ? 1 : prevWeight + (next - prevWeight) * (score - prev) / delta;
      break;
    }
    setProgress(weight);
  }

  /**
   * A new fill effect gets the current progress and orientation at once.
   */
  public void setFillBar(ProgressEffect fillBar) {
    this.fillBar = fillBar;
    if (fillBar != null) {
      fillBar.setProgress(getProgress());
      fillBar.setVertical(isVertical());
    }
  }

  public void setMarker(Drawable marker) {
    this.marker = marker;
  }

  public void setEndImages(Drawable startFill, Drawable endFill) {
    this.startFill = startFill;
    this.endFill = endFill;
    // End images are drawn at the width of startFill.
    if (startFill != null) setMarkerSize(startFill.getWidth());
  }

  @Override
  protected void drawContent(com.badlogic.gdx.graphics.Camera c, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float pa, com.badlogic.gdx.math.Rectangle parentCoords, float offsetX, float offsetY) {
    super.drawContent(c, sb, pa, parentCoords, offsetX, offsetY);

    // Size inside the margins; the padding inside that is taken off below.
    float w = getWidth() - getMarginLeft() - getMarginRight();
    float h = getHeight() - getMarginTop() - getMarginBottom();
    if (background != null) {
      background.draw(sb, getMarginLeft(), getMarginBottom(), w, h);
    }
    float offX = getMarginLeft() + getPadding() + offsetX;
    float offY = getMarginBottom() + getPadding() + offsetY;
    float innerWidth = w - 2 * getPadding();
    float innerHeight = h - 2 * getPadding();
    // Markers go only at the first two weights; weight 1.0 is the end of the bar.
    for (int i = 0; i < 2; i++) {
      if (isVertical()) {
        if (marker != null && i < 2)
          marker.draw(sb, offX, offY + (1 - stepWeight(i)) * innerHeight + 2, innerWidth, 2);
      } else {
        if (marker != null && i < 2)
          marker.draw(sb, offX + stepWeight(i) * innerWidth - 2, offY, 2, innerHeight);
      }

    }
    if (fillBar != null)
      fillBar.draw(sb, offX, offY, innerWidth, innerHeight);
    // Both images are needed, because each position picks one of them.
    if (getStartFill() != null && endFill != null) {
      for (int i = 0; i < 3; i++) {
        // With progress 0.8, the first two positions show endFill and the third shows startFill.
        Drawable d = getProgress() < stepWeight(i) ? startFill : endFill;
        if (isVertical()) {
          d.draw(sb, offX + innerWidth - markerSize / 4, offY + (1 - stepWeight(i)) * innerHeight - markerSize / 2 + 4, markerSize, markerSize);
        } else
          d.draw(sb, offX + stepWeight(i) * innerWidth - markerSize / 2, offY + innerHeight - markerSize / 4, markerSize, markerSize);
      }
    }
  }


  public void setVertical(boolean vertical) {
    this.vertical = vertical;
    if (fillBar != null) fillBar.setVertical(vertical);
  }

  public boolean isVertical() {
    return vertical;
  }

  public float getProgress() {
    return progress;
  }

  public float getPadding() {
    return padding;
  }

  public Drawable getStartFill() {
    return startFill;
  }

  public void setProgress(float progress) {
    this.progress = progress;
    if (fillBar != null) fillBar.setProgress(progress);
  }

  public void setPadding(float padding) {
    this.padding = padding;
  }

  public void setMarkerSize(float markerSize) {
    this.markerSize = markerSize;
  }
}
