/*
 * Builds a vertical panel: a title label on top, then four fixed-height rows, each with a
 * backdrop, an icon, a counter label and a button. Row 0 shows the coin total, and rows 1 to 3
 * show item counts read from GameProgress slots 0, 3 and 1. Their buttons are labelled with each
 * slot's cost. Clicking row 0 only reports false to the ToggleListener, while the other rows try
 * to buy their slot's item and report whether the purchase succeeded. Counter texts are rewritten
 * from GameProgress after every draw and after each successful purchase.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.Colors;
import com.melrilin.gems.GameView;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.effect.RegionDrawable;
import com.melrilin.gems.screen.ButtonFactory;

public class BoostPanel extends GroupActor {
    /**
     * Sizes the counters array and the row loop; the per-row helpers below handle indexes 0 to 3.
     */
    private static final int ROW_COUNT = 4;
    private static final float ICON_SIZE = 160.0f;
    private static final float ROW_SPACING = 5.0f;
    private ToggleListener listener;
    private TextLabel[] counters;

    public BoostPanel(GameView view, String title, float width, ToggleListener listener) {
        this.listener = listener;
        this.counters = new TextLabel[ROW_COUNT];
        TextLabel label = TextLabel.createWithEffect(view.getAssets(), title, 0, Colors.COLOR_DEFAULT, width / 2.0f, ROW_SPACING, 10, 1.0f, 1.0f, 0.0f, null);
        // The first row starts below the title's scaled height plus spacing and a 20-unit gap.
        float currentY = label.getScaledHeight() + ROW_SPACING + 20.0f;
        addChild(label);
        int i = 0;
        while (i < ROW_COUNT) {
            // Each row advances y by the row height plus spacing, 160 + 5 = 165, so the four rows
            // add 660.
            currentY += addRow(view, width, currentY, i) + ROW_SPACING;
            i++;
        }
        // For example, a 40-high title gives a starting y of 65, 725 after the rows, and a panel
        // height of 20 + 5 + 725 = 750.
        setSize(width, 20.0f + ROW_SPACING + currentY);
    }

    private float addRow(GameView view, float width, float y, int rowIndex) {
        ResourceLoader loader = view.getAssets();
        GroupActor row = new GroupActor();
        row.setOffset(0.0f, y);
        row.setSize(width, ICON_SIZE);
        row.setBackdrop(ItemFactory.createNodeGroup(new RegionDrawable(loader.getAtlasRegion(154)), null));
        addChild(row);
        // The icon is placed at x = 80 + 10 = 90 and at the row's vertical middle, then shrunk to
        // 96 by 96 below.
        IconActor icon = IconActor.createRegion(loader.getAtlasRegion(iconId(rowIndex)), (ICON_SIZE / 2.0f) + 10.0f, y + (ICON_SIZE / 2.0f), 18, 0.0f);
        icon.setSize(0.6f * ICON_SIZE, 0.6f * ICON_SIZE);
        addChild(icon);
        // The counter's x works out to 10 + 160 - 10 = 160, just right of the icon area, at the
        // row's vertical middle.
        this.counters[rowIndex] = TextLabel.createWithEffect(loader, countText(rowIndex), 0, Colors.COLOR_DEFAULT, 10.0f + ICON_SIZE + (-10.0f), y + (ICON_SIZE / 2.0f), 17, 1.0f, 1.0f, 0.0f, null);
        addChild(this.counters[rowIndex]);
        // A final copy of the index is needed so the anonymous click listener can capture it.
        final int selectedRow = rowIndex;
        float buttonWidth = width * 0.5f;
        // With a width of 400, buttonWidth is 200 and the x passed in is 400 - 10 - 100 = 290.
        Widget button = ButtonFactory.createSizedButton(loader, 136, (width - 10.0f) - (buttonWidth / 2.0f), y + (ICON_SIZE / 2.0f), bonusText(rowIndex), new Widget.ClickListener() {
            @Override
            public void onClick(Widget sender) {
                applyRowState(BoostPanel.this.listener, selectedRow);
            }
        }, buttonWidth, 1.0f, 64.0f, 100.0f);
        // Shifts the button 20 left and lowers its y by half its scaled height plus 6.
        button.setOffset(button.getOffsetX() - 20.0f, button.getOffsetY() - (button.getScaledHeight() / 2.0f) - 6.0f);
        addChild(button);
        // Returns the fixed row height regardless of the button's size, so the constructor's
        // layout only depends on ICON_SIZE.
        return ICON_SIZE;
    }

    /**
     * Rows 1 to 3 get their own atlas regions; row 0 and any other index fall through to 136.
     */
    private int iconId(int row) {
        if (row == 1) {
            return 110;
        }
        if (row == 2) {
            return 112;
        }
        return row == 3 ? 111 : 136;
    }

    /**
     * Row 0 only reports false. A successful purchase refreshes the counters and reports true, and
     * a failed one reports false. If there is no GameProgress instance or the row maps to no slot,
     * the listener is not called.
     */
    private void applyRowState(ToggleListener listener, int row) {
        if (row == 0) {
            if (listener != null) {
                listener.onToggle(false);
                return;
            }
            return;
        }
        GameProgress progress = GameProgress.getInstance();
        if (progress != null) {
            int slot = rowToSlot(row);
            if (slot >= 0) {
                if (progress.buyItem(slot)) {
                    refresh();
                    if (listener != null) {
                        listener.onToggle(true);
                        return;
                    }
                    return;
                } else if (listener != null) {
                    listener.onToggle(false);
                }
            }
        }
    }

    /**
     * Uses the same row-to-slot mapping as rowToSlot; with no GameProgress instance every row
     * shows "0".
     */
    private String countText(int row) {
        int value = 0;
        GameProgress progress = GameProgress.getInstance();
        if (progress != null) {
            if (row == 0) {
                value = progress.getCoins();
            } else if (row == 1) {
                value = progress.getCountFor(0);
            } else if (row == 2) {
                value = progress.getCountFor(3);
            } else if (row == 3) {
                value = progress.getCountFor(1);
            }
        }
        return Integer.toString(value);
    }

    private String bonusText(int row) {
        int cost = 0;
        if (row == 1) {
            cost = GameProgress.getCost(0);
        } else if (row == 2) {
            cost = GameProgress.getCost(3);
        } else if (row == 3) {
            cost = GameProgress.getCost(1);
        }
        // Row 0, and any slot whose cost is zero or negative, is labelled "+".
        return cost > 0 ? Integer.toString(cost) : "+";
    }

    // Maps a panel row to its item slot; row 0 (coins) has no slot.
    private int rowToSlot(int row) {
        if (row == 1) {
            return 0;
        }
        if (row == 2) {
            return 3;
        }
        if (row == 3) {
            return 1;
        }
        return -1;
    }

    @Override
    public void draw(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float delta,
            com.badlogic.gdx.math.Rectangle cullingArea, float ex, float ey) {
        super.draw(camera, batch, delta, cullingArea, ex, ey);
        // Refreshing after the draw means changed counts appear on the following frame.
        refresh();
    }

    @Override
    public void onDialogClosed() {
        super.onDialogClosed();
    }

    public void refresh() {
        if (this.counters != null) {
            // Tolerates a missing array or unset labels, so a call before every row has been built
            // does nothing for those rows.
            for (int i = 0; i < ROW_COUNT; i++) {
                if (i < this.counters.length && this.counters[i] != null) {
                    this.counters[i].setText(countText(i));
                }
            }
        }
    }
}
