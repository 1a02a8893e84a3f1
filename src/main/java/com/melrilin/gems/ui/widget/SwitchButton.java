/*
 * Implements a two-image toggle that draws its on image while checked and its off image otherwise.
 * The on image is built from a region id through ComposedEffect, and the off image from a group
 * holding one atlas region. Each time either image is set, the widget's padding is resized to the
 * larger width and height of the two. Press state is passed to whichever image implements
 * CheckListener, and only the image for the current state receives the real value.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.effect.ComposedEffect;
import com.melrilin.gems.effect.Drawable;
import com.melrilin.gems.effect.DrawableGroup;
import com.melrilin.gems.effect.RegionDrawable;

public class SwitchButton extends ToggleWidget {
    private Drawable offImage;
    private Drawable onImage;

    private SwitchButton() {
    }

    public static SwitchButton create(ResourceLoader assets, boolean checked, int onRegion, int offRegion, float x, float y, int alignment, int margin, Widget.StateListener listener) {
        SwitchButton button = new SwitchButton();
        button.setOnImage(new ComposedEffect(assets, onRegion));
        DrawableGroup offGroup = new DrawableGroup();
        offGroup.add(new RegionDrawable(assets.getAtlasRegion(offRegion), 0));
        ComposedEffect offImage = new ComposedEffect(offGroup);
        button.setUniformMargin(margin);
        button.setOffImage(offImage);
        button.setAlignX(alignment);
        button.setOffset(x, y);
        // Because the state listener is attached after this call, this initial setChecked does not
        // reach the given listener.
        button.setChecked(checked);
        button.setStateListener(listener);
        return button;
    }

    @Override
    public void drawState(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch, boolean checked,
            float parentOffsetX, float parentOffsetY) {
        Drawable d = checked ? getOnImage() : getOffImage();
        if (d != null) {
            // The image is stretched to the widget's scaled width and to the padding-bottom
            // height, which updateSize set to the taller image's height.
            d.draw(batch, getMarginLeft() + parentOffsetX, getMarginBottom() + parentOffsetY, getScaledWidth(), getPaddingBottom());
        }
    }

    public void setOffImage(Drawable offImage) {
        this.offImage = offImage;
        updateSize();
    }

    /**
     * For example, an off image of 100x40 and an on image of 120x30 give a width of 120 and a
     * height of 40. A missing image adds nothing, and a negative off-image size is clamped to 0.
     */
    public void updateSize() {
        float h = 0.0f;
        float w;
        if (this.offImage != null) {
            w = Math.max(0.0f, this.offImage.getWidth());
            h = Math.max(0.0f, this.offImage.getHeight());
        } else {
            w = 0.0f;
        }
        if (this.onImage != null) {
            w = Math.max(w, this.onImage.getWidth());
            h = Math.max(h, this.onImage.getHeight());
        }
        setPaddingLeft(w);
        setPaddingBottom(h);
        // Re-runs positioning so the new padding takes effect right away.
        updatePosition();
    }

    public void setOnImage(Drawable onImage) {
        this.onImage = onImage;
        updateSize();
    }

    public Drawable getOffImage() {
        return this.offImage;
    }

    public Drawable getOnImage() {
        return this.onImage;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // While checked, the on image gets the real pressed value and the off image is forced to
        // false; unchecked reverses this.
        if (isChecked()) {
            if (getOnImage() instanceof CheckListener) {
                ((CheckListener) getOnImage()).onCheck(pressed);
            }
            if (getOffImage() instanceof CheckListener) {
                ((CheckListener) getOffImage()).onCheck(false);
                return;
            }
            return;
        }
        if (getOnImage() instanceof CheckListener) {
            ((CheckListener) getOnImage()).onCheck(false);
        }
        if (getOffImage() instanceof CheckListener) {
            ((CheckListener) getOffImage()).onCheck(pressed);
        }
    }
}
