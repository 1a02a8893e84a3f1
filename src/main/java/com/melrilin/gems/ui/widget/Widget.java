/*
 * Base UI element on top of Entity. Its width and height are written through the inherited
 * setRotation and setScaleX as padding plus margins, and read back through the overridden
 * getRotation and getScaleX, which apply minimum sizes. Alignment bits turn that box, the offset
 * and the scaled size into a layout position that draw, culling and hit testing share. handleTouch
 * turns down, move and up events into pressed, outside and dragging state and calls the click,
 * drag and exit listeners from it.
 */
package com.melrilin.gems.ui.widget;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.melrilin.gems.GameView;
import com.melrilin.gems.board.Entity;
import com.melrilin.gems.effect.ActiveDrawable;
import com.melrilin.gems.effect.Drawable;

public class Widget extends Entity implements Disposable {
    /**
     * Incremented once for each widget that passes the hidden and culling checks in draw; nothing
     * in this class resets it.
     */
    public static int drawCount;
    private Matrix4 localTransform = new Matrix4();
    private Matrix4 savedTransform = new Matrix4();
    /**
     * Reused buffer holding the batch colour for the length of one draw call.
     */
    private Color savedColor = new Color(Color.WHITE);
    private GameView gameView;
    protected float pivotX = 0.0f;
    protected float pivotY = 0.0f;
    protected boolean enabled = true;
    private float paddingLeft;
    private float paddingBottom;
    private float marginLeft;
    private float marginBottom;
    private float marginRight;
    private float marginTop;
    private int align;
    private int alignX;
    private int alignY;
    private float prefX;
    private float prefY;
    private float prefWidth;
    private float prefHeight;
    private float offsetX;
    private float offsetY;
    private float translateX;
    private float translateY;
    private float minWidth;
    private float minHeight;
    private boolean selectable;
    private boolean canDragX;
    private boolean canDragY;
    /**
     * Minimum milliseconds between accepted clicks; lastClickTime holds the time of the last
     * accepted one, and an interval of 0 accepts every click.
     */
    private int repeatInterval;
    private long lastClickTime;
    private boolean finished;
    public boolean hidden;
    private ClickListener clickListener;
    private DragListener dragListener;
    private ExitListener exitListener;
    private StateListener stateListener;
    /**
     * pressed is set when a touch lands inside and outside when it misses; release clears both,
     * and so does every drag report.
     */
    protected boolean pressed;
    protected boolean outside;
    /**
     * Reference point for drag deltas: the down point until a drag starts, then the last reported
     * move point.
     */
    private float touchDownX;
    private float touchDownY;
    private boolean dragging;
    private boolean touchDown;
    private int id;
    protected Drawable backdrop;

    /**
     * Scales the box about its centre before testing: minX 0, width 100 and scaleX 0.5 give sw 50
     * and accept 25 < x < 75, with edge points counted outside.
     */
    private boolean hitTest(float x, float y, float minX, float minY, float width, float height, float scaleX, float scaleY) {
        float sw = width * scaleX;
        float sh = height * scaleY;

        return x > minX + (width - sw) / 2f && x < minX + (width + sw) / 2f
                && y > minY + (height - sh) / 2f && y < minY + (height + sh) / 2f;
    }

    @Override
    public float getRotation() {
        // Serves as the widget width throughout; it is raised to minWidth and truncated to an int,
        // so 12.7 with minWidth 0 becomes 12.
        return (int) Math.max(super.getRotation(), getMinWidth());
    }

    @Override
    public float getScaleX() {
        // Serves as the widget height; raised to minHeight but not truncated.
        return Math.max(super.getScaleX(), getMinHeight());
    }

    public float getMarginBottom() {
        return this.marginBottom;
    }

    public float getMarginRight() {
        return this.marginRight;
    }

    public float getMarginTop() {
        return this.marginTop;
    }

    public ClickListener getClickListener() {
        return this.clickListener;
    }

    public Widget() {
        this.setRepeatInterval(0);
        this.lastClickTime = 0;
        this.hidden = false;
        this.setFinished(false);
        // Defaults: alignX and alignY 9 (bits 1 and 8) and align 18 (bits 2 and 16), which makes
        // applyAlignment centre on both axes.
        this.setAlignX(9);
        this.setAlignY(9);
        this.setAlign(18);
        this.resetTranslation();
    }

    protected void drawContent(Camera camera, SpriteBatch batch, float delta, Rectangle cullingArea, float x, float y) {
    }

    /**
     * Distance in either axis a touch must move from its down point before a drag begins;
     * subclasses can override it.
     */
    protected float getDragThreshold() {
        return 50.0f;
    }

    protected void fireClick() {
        // The first click is measured against time 0, so it passes unless the interval exceeds the
        // clock reading; with 300, a second click 200 ms later is dropped and leaves lastClickTime
        // unchanged.
        if (Math.abs(System.currentTimeMillis() - this.lastClickTime) >= this.getRepeatInterval()) {
            this.lastClickTime = System.currentTimeMillis();
            if (this.getClickListener() != null) {
                this.getClickListener().onClick(this);
            }
        }
    }

    public float getPaddingLeft() {
        return this.paddingLeft;
    }

    public float getPaddingBottom() {
        return this.paddingBottom;
    }

    /**
     * With the default alignX 9 (bits 1 and 8) the anchor is 0 and the origin term is half the
     * scale growth. A width of 100 scaled to 120 gives offsetX + 10 + getX().
     */
    public float getLayoutX() {
        float width = this.getRotation();
        int alignment = this.getAlignX();
        float alignOffsetX = this.computeAnchorX(alignment, width);
        float offsetX = this.getOffsetX();
        float originOffsetX = this.computeOriginX(alignment, this.getScaledWidth() - width);
        return offsetX + originOffsetX - alignOffsetX + this.getX();
    }

    public float getLayoutY() {
        // Mirrors getLayoutX vertically using the alignX bits: 16 or 32 choose the anchor and 8 or
        // 32 the origin term. With the default 9 only bit 8 applies, so a height of 50 scaled to
        // 70 gives offsetY + 10 + getY().
        float height = this.getScaleX();
        int alignment = this.getAlignX();
        float alignOffsetY = this.computeAnchorY(alignment, height);
        float offsetY = this.getOffsetY();
        float originOffsetY = this.computeOriginY(alignment, this.getScaledHeight() - height);
        return offsetY + originOffsetY - alignOffsetY + this.getY();
    }

    public float getPrefX() {
        return this.prefX;
    }

    public float getPrefY() {
        return this.prefY;
    }

    public float getPrefWidth() {
        return this.prefWidth;
    }

    public float getPrefHeight() {
        return this.prefHeight;
    }

    public void setPrefWidth(float prefWidth) {
        this.prefWidth = prefWidth;
    }

    public void setPrefHeight(float prefHeight) {
        this.prefHeight = prefHeight;
    }

    /**
     * Box size is padding plus both margins, so padding 100 with margins 10 and 10 gives width
     * 120; every margin setter and setSize call this so the box tracks the latest values.
     */
    public void updatePosition() {
        this.setRotation(this.getMarginLeft() + this.getMarginRight() + this.getPaddingLeft());
        this.setScaleX(this.getMarginBottom() + this.getMarginTop() + this.getPaddingBottom());
    }

    public void setBackdrop(ActiveDrawable drawable) {
        this.backdrop = drawable;
    }

    /**
     * Bit 2 gives half the width, otherwise bit 4 the full width, otherwise 0; for width 100 that
     * is 50, 100 or 0, and bit 2 wins when both are set.
     */
    public float computeAnchorX(int alignment, float width) {
        if ((alignment & 2) != 0) {
            width /= 2.0f;
        } else if ((alignment & 4) == 0) {
            width = 0.0f;
        }
        return width;
    }

    public void draw(Camera camera, SpriteBatch batch, float delta, Rectangle cullingArea, float translateX, float translateY) {
        // Hidden or culled widgets draw nothing and are not counted in drawCount.
        if (!this.hidden && !this.isOutsideBounds(cullingArea)) {
            // The batch colour is saved before and restored after the backdrop and content draw,
            // so tints set there do not carry over to later widgets.
            this.savedColor.set(batch.getColor());
            // Position is the layout position plus the widget's own translation plus the
            // translation passed in by the caller.
            float x = this.getDrawX() + translateX;
            float y = this.getDrawY() + translateY;
            if (this.backdrop != null) {
                // The backdrop receives the width and height values and is drawn before
                // drawContent, so content lands over it in the batch.
                this.backdrop.draw(batch, x, y, this.getRotation(), this.getScaleX());
            }

            this.drawContent(camera, batch, delta, cullingArea, x, y);
            batch.setColor(this.savedColor);
            Widget.drawCount++;
        }
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setClickListener(ClickListener clickListener) {
        // A non-null listener also makes the widget selectable; passing null leaves that flag as
        // it was.
        if (clickListener != null) {
            this.setSelectable(true);
        }

        this.clickListener = clickListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    protected void notifyDrag(float x, float y, boolean startedDrag, boolean ended) {
        // Clearing pressed and outside here means a touch that became a drag fires neither the
        // click nor the exit listener on release.
        if (this.pressed) {
            this.setPressed(false);
        }

        if (this.outside) {
            this.outside = false;
        }

        if (this.isCanDragX() || this.isCanDragY()) {
            if (this.getDragListener() != null) {
                // The listener runs only if some axis can drag, and a locked axis reports 0.
                this.getDragListener().onDrag(this.isCanDragX() ? x : 0.0f, this.isCanDragY() ? y : 0.0f, startedDrag, ended, this);
            }
        }
    }

    /**
     * hasDown starts a touch, neither flag ends it, and hasMoved continues it only after a down
     * inside the widget; the result is false in every case.
     */
    public boolean handleTouch(float x, float y, boolean hasDown, boolean hasMoved) {
        if (!this.hidden) {
            if (hasDown) {
                this.touchDownX = x;
                this.touchDownY = y;
                this.dragging = false;
                // A miss sets outside but not touchDown, so later moves are ignored and the
                // release calls the exit listener.
                if (this.checkTouchDown(this.touchDownX, this.touchDownY)) {
                    this.touchDown = true;
                }
            } else if (!hasMoved) {
                if (this.dragging) {
                    this.notifyDrag(x - this.touchDownX, y - this.touchDownY, false, true);
                }

                if (this.pressed) {
                    this.fireClick();
                } else if (this.outside && this.getExitListener() != null) {
                    this.getExitListener().onExit(this);
                }

                this.setPressed(false);
                this.outside = false;
                this.dragging = false;
                this.touchDown = false;
            } else if (hasMoved && this.touchDown) {
                float threshold = this.getDragThreshold();
                boolean started = false;
                float dx = x - this.touchDownX;
                float dy = y - this.touchDownY;
                // With threshold 50: down at (0, 0), a move to (60, 0) starts the drag and reports
                // (60, 0) as started; the reference then moves, so a further move to (70, 0)
                // reports (10, 0).
                if (!this.dragging && (Math.abs(dx) > threshold || Math.abs(dy) > threshold)) {
                    this.dragging = true;
                    started = true;
                }

                if (this.dragging) {
                    this.notifyDrag(dx, dy, started, false);
                    this.touchDownX = x;
                    this.touchDownY = y;
                }
            }
        }

        return false;
    }

    /**
     * A null rectangle never culls, and because the comparisons are strict only a box lying fully
     * past an edge counts as outside.
     */
    public boolean isOutsideBounds(Rectangle bounds) {
        boolean outside = false;
        if (bounds != null) {
            float x = this.getLayoutX() + this.getTranslateX();
            float y = this.getLayoutY() + this.getTranslateY();
            if (x + this.getRotation() < bounds.x || x > bounds.x + bounds.width ||
                    y + this.getScaleX() < bounds.y || y > bounds.y + bounds.height)
                outside = true;
        }
        return outside;
    }

    public float getMinWidth() {
        return this.minWidth;
    }

    public float getMinHeight() {
        return this.minHeight;
    }

    public int getAlign() {
        return this.align;
    }

    /**
     * Spare room is the width or height minus content and margins, which appears when minWidth or
     * minHeight raises the box. Bit 2 splits it into left and right margins, otherwise bit 4 gives
     * it all to the left; bits 16 and 32 do the same with top and bottom.
     */
    public void applyAlignment() {
        int alignment = this.getAlign();
        float extraHorizontal = this.getRotation() - (this.getPaddingLeft() + this.getMarginLeft() + this.getMarginRight());
        float extraVertical = this.getScaleX() - (this.getPaddingBottom() + this.getMarginBottom() + this.getMarginTop());
        if (extraHorizontal > 0.0f) {
            if ((alignment & 2) != 0) {
                // Example: minWidth 200, padding 100 and margins 0 give 50 on each side; the width
                // still reads 200 after the first setter because updatePosition's 150 is below
                // minWidth.
                this.setMarginLeft((this.getRotation() - this.getPaddingLeft()) / 2.0f);
                this.setMarginRight((this.getRotation() - this.getPaddingLeft()) / 2.0f);
            } else if ((alignment & 4) != 0) {
                this.setMarginLeft(this.getMarginLeft() + extraHorizontal);
            }
        }

        if (extraVertical > 0.0f) {
            if ((alignment & 16) != 0) {
                this.setMarginTop((this.getScaleX() - this.getPaddingBottom()) / 2.0f);
                this.setMarginBottom((this.getScaleX() - this.getPaddingBottom()) / 2.0f);
            } else if ((alignment & 32) != 0) {
                this.setMarginBottom(this.getMarginBottom() + extraVertical);
            }
        }
    }

    public boolean isCanDragX() {
        return this.canDragX;
    }

    public boolean isCanDragY() {
        return this.canDragY;
    }

    public DragListener getDragListener() {
        return this.dragListener;
    }

    public GameView getGameView() {
        return this.gameView;
    }

    public int getId() {
        return this.id;
    }

    public StateListener getStateListener() {
        return this.stateListener;
    }

    public int getRepeatInterval() {
        return this.repeatInterval;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public ExitListener getExitListener() {
        return this.exitListener;
    }

    public float getTranslateX() {
        return this.translateX;
    }

    public float getTranslateY() {
        return this.translateY;
    }

    protected float getDrawX() {
        return this.getLayoutX() + this.getTranslateX();
    }

    protected float getDrawY() {
        return this.getLayoutY() + this.getTranslateY();
    }

    /**
     * Bit 1 shifts by half the scale growth, otherwise bit 4 by minus the whole growth; width 100
     * scaled to 120 gives 10 or -20.
     */
    public float computeOriginX(int alignment, float originWidth) {
        float offsetX = 0.0f;
        if ((alignment & 1) != 0) {
            offsetX = originWidth / 2.0f;
        } else if ((alignment & 4) != 0) {
            offsetX = -originWidth;
        }
        return offsetX;
    }

    /**
     * Arguments run left, bottom, right, top, and the box is recomputed after each of the four
     * setters.
     */
    public void setMargins(float marginLeft, float marginBottom, float marginRight, float marginTop) {
        this.setMarginLeft(marginLeft);
        this.setMarginRight(marginRight);
        this.setMarginBottom(marginBottom);
        this.setMarginTop(marginTop);
    }

    /**
     * Bit 16 gives half the height, otherwise bit 32 the full height, otherwise 0.
     */
    public float computeAnchorY(int alignment, float height) {
        if ((alignment & 16) != 0) {
            height /= 2.0f;
        } else if ((alignment & 32) == 0) {
            height = 0.0f;
        }
        return height;
    }

    @Override
    public void dispose() {
        // Only drops the backdrop reference; nothing is called on the drawable itself.
        this.setBackdrop(null);
    }

    /**
     * Bit 8 shifts by half the growth, otherwise bit 32 by minus half of it.
     */
    public float computeOriginY(int alignment, float originHeight) {
        float offsetY = 0.0f;
        if ((alignment & 8) != 0) {
            offsetY = originHeight / 2.0f;
        } else if ((alignment & 32) != 0) {
            offsetY = -originHeight / 2.0f;
        }
        return offsetY;
    }

    public void setGameView(GameView gameView) {
        this.gameView = gameView;
    }

    public void setAlignX(int alignment) {
        this.alignX = alignment;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setAlign(int alignment) {
        this.align = alignment;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean checkTouchDown(float x, float y) {
        boolean inside = false;
        // Tests the layout box with getScaleY and getOriginX as scale factors, the same ones
        // getScaledWidth and getScaledHeight apply.
        if (this.hitTest(x, y, this.getLayoutX(), this.getLayoutY(), this.getRotation(), this.getScaleX(), this.getScaleY(), this.getOriginX())) {
            this.setPressed(true);
            inside = true;
        } else {
            this.outside = true;
        }
        return inside;
    }

    /**
     * The arguments are the content size, kept as padding, with margins added on top: setSize(100,
     * 50) with a uniform margin of 10 gives a 120 x 70 box.
     */
    public void setSize(float paddingLeft, float paddingBottom) {
        this.setPaddingLeft(paddingLeft);
        this.setPaddingBottom(paddingBottom);
        this.updatePosition();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCanDragX(boolean canDragX) {
        this.canDragX = canDragX;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setCanDragY(boolean canDragY) {
        this.canDragY = canDragY;
    }

    public void setAlignY(int alignment) {
        this.alignY = alignment;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
        this.updatePosition();
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
        this.updatePosition();
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
        this.updatePosition();
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        this.updatePosition();
    }

    public void setUniformMargin(float value) {
        this.setMarginLeft(value);
        this.setMarginRight(value);
        this.setMarginBottom(value);
        this.setMarginTop(value);
    }

    /**
     * Unlike setSize this does not refresh the box; the value takes effect at the next
     * updatePosition call.
     */
    public void setPaddingLeft(float paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public void setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
    }

    public void resetTranslation() {
        this.setTranslateX(0.0f);
        this.setTranslateY(0.0f);
    }

    public void setMinWidth(float minWidth) {
        this.minWidth = minWidth;
    }

    public void setMinHeight(float minHeight) {
        this.minHeight = minHeight;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public float getScaledWidth() {
        // Width times getScaleY, so a width of 80 at 1.5 gives 120.
        return this.getRotation() * this.getScaleY();
    }

    public float getScaledHeight() {
        // Height times getOriginX, the factor checkTouchDown also uses for the vertical hit test.
        return this.getScaleX() * this.getOriginX();
    }

    public int getAlignX() {
        return this.alignX;
    }

    public float getMarginLeft() {
        return this.marginLeft;
    }

    public interface ClickListener {
        void onClick(Widget widget);
    }

    public interface DragListener {
        /**
         * dx and dy are deltas since the last report, with 0 on any axis that cannot drag.
         */
        void onDrag(float dx, float dy, boolean started, boolean ended, Widget widget);
    }

    public interface ExitListener {
        /**
         * Called on release of a touch whose down point missed the widget.
         */
        void onExit(Widget widget);
    }

    public interface StateListener {
        void onStateChanged(Widget widget, boolean pressed);
    }
}
