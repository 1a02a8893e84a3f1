/*
 * A GroupActor panel that opens and closes with slide tweens from GemEffects and carries a level,
 * a modal flag and an optional header. close and open choose between the animated slide and an
 * instant path. onEvent turns a COMPLETE or END tween event into setFinished(true), and slideOut
 * hands this dialog to playSlideOut as its last argument where slideIn passes null. Exit listeners
 * either forward to a ClickListener or run close. applyTheme places the dialog from the header
 * size or centres it in the view.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.GameView;
import com.melrilin.gems.board.GemEffects;

public class Dialog extends GroupActor {
    private Sized header;
    private int level;
    private boolean modal;

    public Dialog() {
        // Defaults to modal; createPanel in PanelFactory overrides it with setModal.
        this.setModal(true);
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    @Override
    public void onEvent(final int type, final aurelienribon.tweenengine.BaseTween<?> source) {
        super.onEvent(type, source);
        // COMPLETE and END mark the dialog finished.
        if (type == COMPLETE || type == END) {
            this.setFinished(true);
        }
    }

    public void slideIn(final GameView gameView) {
        // Slides in from the left, starting its own x plus width off screen.
        GemEffects.playSlideIn(gameView.getTweenManager(), this, -(this.getLayoutX() + this.getScaledWidth()), null);
    }

    /**
     * The animated path slides out. The other path only marks the dialog finished.
     */
    public void close(final GameView gameView, final boolean animated) {
        if (animated) {
            this.slideOut(gameView);
        }
        else {
            this.setFinished(true);
        }
    }

    @Override
    public void onDialogClosed() {
    }

    public void addListener(final ClickListener clickListener) {
        // A null listener leaves the current exit listener untouched; both this method and
        // closeOnExit install theirs through setExitListener.
        if (clickListener != null) {
            this.setExitListener(new ExitListener() {
                @Override
                public void onExit(final Widget widget) {
                    clickListener.onClick(widget);
                }
            });
        }
    }

    public void slideOut(final GameView gameView) {
        // The slide distance is the view width minus the layout x, e.g. 1080 minus 540 gives 540.
        GemEffects.playSlideOut(gameView.getTweenManager(), this, gameView.getViewWidth() - this.getLayoutX(), this);
    }

    /**
     * A non-animated open does nothing.
     */
    public void open(final GameView gameView, final boolean animated) {
        if (animated) {
            this.slideIn(gameView);
        }
    }

    public void setModal(final boolean modal) {
        this.modal = modal;
    }

    public boolean getModal() {
        return this.modal;
    }

    public void closeOnExit(final GameView gameView, final boolean animated) {
        this.setExitListener(new ExitListener() {
            @Override
            public void onExit(final Widget widget) {
                Dialog.this.close(gameView, animated);
            }
        });
    }

    @Override
    public void applyTheme(final GameView gameView) {
        if (this.getHeader() != null) {
            this.setOffset(this.getHeader().getWidth(), this.getHeader().getHeight());
            return;
        }
        // Without a header, x is half the view width and y splits the view height left over after
        // the scaled height, e.g. (1920 - 1600) / 2 = 160.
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
