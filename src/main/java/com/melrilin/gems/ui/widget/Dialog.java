package com.melrilin.gems.ui.widget;

import com.melrilin.gems.GameView;
import com.melrilin.gems.board.GemEffects;

/**
 * Panel container. Modal by default; createPanel overrides this with its own flag.
 */
public class Dialog extends GroupActor {
    private Sized header;
    private int level;
    private boolean modal;

    public Dialog() {
        this.setModal(true);
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    @Override
    public void onEvent(final int type, final aurelienribon.tweenengine.BaseTween<?> source) {
        super.onEvent(type, source);
        // Events 8 and 4 make the dialog clickable again.
        if (type == 8 || type == 4) {
            this.setClickable(true);
        }
    }

    public void isOutsideBounds(final GameView gameView) {
        // Slides off to the left by its own x plus width.
        GemEffects.playSlideIn(gameView.getTweenManager(), this, -(this.getLayoutX() + this.getScaledWidth()), null);
    }

    /**
     * The animated path slides in. The other path only makes the dialog clickable again.
     */
    public void show(final GameView gameView, final boolean animated) {
        if (animated) {
            this.slideIn(gameView);
        }
        else {
            this.setClickable(true);
        }
    }

    @Override
    public void onDialogClosed() {
    }

    /**
     * Turns a click listener into the exit listener; null is ignored.
     */
    public void addListener(final ClickListener clickListener) {
        if (clickListener != null) {
            this.setExitListener(new ExitListener() {
                @Override
                public void onExit(final Widget widget) {
                    clickListener.onClick(widget);
                }
            });
        }
    }

    public void slideIn(final GameView gameView) {
        GemEffects.playSlideOut(gameView.getTweenManager(), this, gameView.getViewWidth() - this.getLayoutX(), this);
    }

    /**
     * A non-animated hide does nothing.
     */
    public void hide(final GameView gameView, final boolean animated) {
        if (animated) {
            this.isOutsideBounds(gameView);
        }
    }

    public void setModal(final boolean modal) {
        this.modal = modal;
    }

    public boolean getModal() {
        return this.modal;
    }

    public void showDeferred(final GameView gameView, final boolean animated) {
        this.setExitListener(new ExitListener() {
            @Override
            public void onExit(final Widget widget) {
                Dialog.this.show(gameView, animated);
            }
        });
    }

    @Override
    public void applyTheme(final GameView gameView) {
        // With a header the dialog takes its offset from the header's width and height. Otherwise
        // it is centred horizontally, with the same vertical formula createFormDialog uses.
        if (this.getHeader() != null) {
            this.setOffset(this.getHeader().getWidth(), this.getHeader().getHeight());
            return;
        }
        final float scaledHeight = gameView.getScaledHeight();
        this.setOffset(gameView.getViewWidth() / 2.0f, (gameView.getViewHeight() - scaledHeight) / 2.0f);
    }

    public Sized getHeader() {
        return this.header;
    }

    public int getLevel() {
        return this.level;
    }
}
