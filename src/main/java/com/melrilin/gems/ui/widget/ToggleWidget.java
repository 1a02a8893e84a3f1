/*
 * Provides an abstract two-state widget in which every click flips a checked flag through the
 * click listener installed here. Each setChecked call is reported to the state listener. The
 * subclass's drawState then paints the current state over the base content.
 */
package com.melrilin.gems.ui.widget;

public abstract class ToggleWidget extends Widget {
    private boolean checked;

    public abstract void drawState(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch,
            boolean checked, float offsetX, float offsetY);

    public ToggleWidget() {
        // Passing null still installs the toggle handler, because the override below ignores its
        // argument.
        setClickListener(null);
        setSelectable(true);
    }

    // The given listener is ignored; a click always toggles the state.
    @Override
    public void setClickListener(Widget.ClickListener clickListener) {
        super.setClickListener(new Widget.ClickListener() {
            @Override
            public void onClick(Widget sender) {
                ToggleWidget.this.toggle();
            }
        });
    }

    @Override
    protected void drawContent(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch,
            float delta, com.badlogic.gdx.math.Rectangle cullingArea, float ex, float ey) {
        super.drawContent(camera, batch, delta, cullingArea, ex, ey);
        // Runs after the base drawing so the state image lands on top, using the draw offsets as
        // its parent position.
        drawState(camera, batch, isChecked(), ex, ey);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // The listener is told on every call, even when the value does not change.
        if (getStateListener() != null) {
            getStateListener().onStateChanged(this, checked);
        }
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void toggle() {
        setChecked(!isChecked());
    }
}
