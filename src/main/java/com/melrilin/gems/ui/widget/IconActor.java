/*
 * Widget that draws one Drawable inside its margins. The static factories share create(), which
 * sets alignment, offset, margin and click listener through configure(). Then setDrawable sizes
 * the widget to the drawable. Pressed state goes on to drawables that implement CheckListener, and
 * frame get and set go to FrameDrawable.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.screen.Display;
import com.melrilin.gems.effect.Drawable;
import com.melrilin.gems.effect.FrameDrawable;
import com.melrilin.gems.effect.RegionDrawable;
import com.melrilin.gems.effect.SwappableEffect;

public class IconActor extends Widget {
  protected Drawable drawable;
  public float originX2 = 0f;
  public float originY2 = 0f;

  protected IconActor() {
  }

  /**
   * Common base of the factories; only createSwappable passes a click listener, the others pass
   * null.
   */
  private static IconActor create(float x, float y, int align, float uniformMargin, ClickListener listener) {
    IconActor a = new IconActor();
    configure(a, x, y, align, uniformMargin, listener);
    return a;
  }


  public static IconActor createRegion(com.badlogic.gdx.graphics.g2d.TextureRegion region, float x, float y, int align, float margin) {
    return createDrawable(new RegionDrawable(region), x, y, align, margin);
  }

  public static IconActor createSwappable(SwappableEffect drawable, float x, float y, int align, float margin, ClickListener listener) {
    IconActor a = create(x, y, align, margin, listener);
    a.setDrawable(drawable);
    return a;
  }

  public static IconActor createDrawable(Drawable drawable, float x, float y, int align, float margin) {
    IconActor a = create(x, y, align, margin, null);
    a.setDrawable(drawable);
    return a;
  }


  /**
   * Accepts any Widget, so other widget types can reuse the same setup.
   */
  protected static void configure(Widget a, float x, float y, int align, float uniformMargin, ClickListener onClickListener) {
    a.setAlignX(align);
    a.setOffset(x, y);
    a.setUniformMargin(uniformMargin);
    a.setClickListener(onClickListener);
  }

  /**
   * No effect unless the drawable is a FrameDrawable.
   */
  public void setFrame(int frame) {
    if (drawable instanceof FrameDrawable) {
      ((FrameDrawable) drawable).setFrame(frame);
    }
  }

  /**
   * A null drawable keeps the current size, but the position is still updated.
   */
  public void setDrawable(Drawable drawable) {
    this.drawable = drawable;
    if (drawable != null) setSize(drawable.getWidth(), drawable.getHeight());
    updatePosition();
  }

  @Override
  public void setPressed(boolean pressed) {
    super.setPressed(pressed);
    // Lets the drawable mirror the pressed state, e.g. to show checked artwork.
    if (getDrawable() instanceof CheckListener) ((CheckListener) getDrawable()).onCheck(pressed);
  }

  public Drawable getDrawable() {
    return drawable;
  }

  @Override
  protected void drawContent(com.badlogic.gdx.graphics.Camera c, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float pa, com.badlogic.gdx.math.Rectangle parentCoords, float offsetX, float offsetY) {
    super.drawContent(c, sb, pa, parentCoords, offsetX, offsetY);
    // Drawn from the margin-adjusted origin at the padding size, inside the margins.
    if (drawable != null)
      drawable.draw(sb, getMarginLeft() + offsetX, getMarginBottom() + offsetY, getPaddingLeft(), getPaddingBottom());
  }

  @Override
  public void dispose() {
    super.dispose();
    // Clears the drawable after the base dispose.
    setDrawable(null);
  }

  @Override
  protected float getDragThreshold() {
    // A drag starts after half the button size.
    return Display.getButtonSize() / 2f;
  }

  /**
   * Returns 0 for drawables that aren't frame based, null included.
   */
  public int getFrame() {
    return drawable instanceof FrameDrawable ? ((FrameDrawable) drawable).getFrame() : 0;
  }

}
