/*
 * Static helpers that lay out result and reward widgets inside Dialog and GroupActor containers,
 * using atlas ids, text ids and flags from ResourceLoader, Level, Settings and GameProgress. The
 * layout methods take a starting y, add children below it, and return the height they used, so a
 * caller keeps one running y cursor. showLevelResult chains them in order: title, optional
 * subtitle, addLevelTargets, addRewardRow, an optional continue label, then bottom padding before
 * the panel opens. createResultDialog builds dismiss, replay and continue listeners plus bonus
 * lines and hands them to PanelFactory. iconForFlag and resolveIcon turn a cell flag or a goal
 * index into an atlas region id, with -1 meaning no icon.
 */
package com.melrilin.gems.screen;

import com.melrilin.gems.Colors;
import com.melrilin.gems.GameView;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.board.Board;
import com.melrilin.gems.board.Level;
import com.melrilin.gems.board.LevelTarget;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.effect.ComposedEffect;
import com.melrilin.gems.effect.DimmedEffect;
import com.melrilin.gems.effect.FallbackDrawable;
import com.melrilin.gems.effect.FrameDrawable;
import com.melrilin.gems.effect.RegionDrawable;
import com.melrilin.gems.events.GameListener;
import com.melrilin.gems.ui.widget.Dialog;
import com.melrilin.gems.ui.widget.GroupActor;
import com.melrilin.gems.ui.widget.IconActor;
import com.melrilin.gems.ui.widget.IconToggleButton;
import com.melrilin.gems.ui.widget.ItemFactory;
import com.melrilin.gems.ui.widget.LabeledIcon;
import com.melrilin.gems.ui.widget.NumberLabel;
import com.melrilin.gems.ui.widget.PanelFactory;
import com.melrilin.gems.ui.widget.ParticleActor;
import com.melrilin.gems.ui.widget.TextLabel;
import com.melrilin.gems.ui.widget.Widget;

/**
 * Builds reward rows, icon buttons, and result dialogs.
 */
public class ButtonFactory {

    /**
     * Returns the height added, or 0 when headerTextId is negative. Slots that are left out do not
     * move the later slots, so a missing second icon leaves a gap before the third.
     */
    public static float addRewardRow(Dialog dialog, BaseGameScreen view,
            float x, float y, float gapY, int headerTextId, float contentWidth,
            int flags1, Widget.ClickListener onSelect1, int value1,
            int flags2, Widget.ClickListener onSelect2, int value2,
            int flags3, Widget.ClickListener onSelect3, int value3,
            boolean greyed) {
        // Kept so the method can return y - startY rather than an absolute position.
        float startY = y;

        ResourceLoader resources = view.getAssets();
        // A negative text id skips the header and the whole icon row.
        if (headerTextId >= 0) {
            y += gapY;
            TextLabel label = TextLabel.createWithEffect(resources, "", 0, Colors.COLOR_ORANGE_RED, x, y, 9, 1, 1, 0, null);
            label.setWrappedText(view.getText(headerTextId), contentWidth, false);
            dialog.addChild(label);
            y += label.getScaledHeight() + gapY;

            float margin = 25f;
            float spacing = 20f;
            float spacing2 = 10f;
            // With margin 25 and spacing 20 this is the button size minus 30. For a button size of
            // 130 the icon edge is 100.
            float iconSize = Display.getButtonSize() + spacing - 2 * margin;
            // The first slot has no null or flag check, so it is drawn whenever the header is.
            // setValue then replaces the 0 that createCounterIcon starts with.
            NumberLabel counter = createCounterIcon(dialog, resources, flags1, onSelect1, x, y, margin, iconSize, greyed);
            counter.setValue(resources, value1);

            // A slot needs both a listener and non-negative flags. showLevelResult passes null
            // listeners to hide slots.
            if (onSelect2 != null && flags2 >= 0) {
                // Slot n starts n * (iconSize + 2 * margin + spacing2) to the right of x. With margin 25
                // and spacing2 10 that is x + iconSize + 60 here and x + 2 * iconSize + 120 for the third
                // slot.
                counter = createCounterIcon(dialog, resources, flags2, onSelect2, x + iconSize + 2 * margin + spacing2, y, margin, iconSize, greyed);
                counter.setValue(resources, value2);
            }
            if (onSelect3 != null && flags3 >= 0) {
                counter = createCounterIcon(dialog, resources, flags3, onSelect3, 2 * iconSize + x + 4 * margin + 2 * spacing2, y, margin, iconSize, greyed);
                counter.setValue(resources, value3);
            }

            // The row height is iconSize + 50 + gapY with margin 25, whether one or three icons were
            // drawn.
            y += 2 * margin + iconSize + gapY;
        }

        // This covers the two gapY steps, the header height and the icon row. It is 0 when no
        // header was requested.
        return y - startY;
    }

    /**
     * Returns the height added, or 0 when the board has no LevelTarget. It lays out a cell-flag
     * counter group (hasObstacleGoal) and a goal counter group (hasCollectGoal) side by side. colorRemaining is
     * indexed by position in Level.allCellFlags, so it must be at least that long.
     */
    public static float addLevelTargets(ResourceLoader resources, BaseGameScreen view, Dialog dialog, Board board, float startY, float contentWidth, int[] colorRemaining) {
        float y = startY;
        // A null LevelTarget skips all layout and the method returns 0.
        LevelTarget levelResult = board.getView();
        if (levelResult != null) {
            GroupActor group = new GroupActor();
            group.setAlignX(10);
            // The whole block starts at half of contentWidth. Its y is moved below whichever
            // header is drawn.
            group.setOffset(contentWidth / 2, y);

            boolean hasCounters = levelResult.hasObstacleGoal();
            boolean hasGoals = levelResult.hasCollectGoal();

            float sizeX = 80;
            float gapX = 16;
            float padding = 25;
            float offsetX;
            float lineOffsetY;
            if (hasCounters) {
                TextLabel label = TextLabel.createWithEffect(resources, "", 1, Colors.COLOR_DEFAULT, contentWidth / 2, y, 10, 1, 1, 0, null);
                // Text 48 is used when collect goals follow this section and 47 when only counters
                // are shown.
                label.setWrappedText(view.getText(hasGoals ? 48 : 47), contentWidth, false);
                dialog.addChild(label);
                y += label.getScaledHeight() + gapX;
                // Keeps the x set earlier and only moves the group below the header label.
                group.setOffset(group.getOffsetX(), y);

                GroupActor cntGroup = new GroupActor();
                cntGroup.setAlignX(9);
                cntGroup.setOffset(0, 0);

                // Each boolean below tests fixed bits of the board flags. hasCrab is set by either
                // of two bits.
                int mask = board.getBoardFlags();
                boolean hasSpider = (mask & 0x00002000) != 0;
                boolean hasAnt = (mask & 0x01000000) != 0;
                boolean hasTurtle = (mask & 0x00000080) != 0;
                boolean hasCrab = (mask & 0x00800000) != 0 || (mask & 0x00400000) != 0;
                boolean doubleWidth = false;
                float lineSizeY = 0;
                float cursorX = padding;
                // iconId is decided by several ifs in turn, and a later match replaces an earlier
                // one. A flag can get an icon through a related board bit even when its own bit is
                // not in mask. For example, with hasSpider set, FALL_STOPPER gets icon 101.
                for (int i = 0; i < Level.allCellFlags.length; i++) {
                    int iconId = -1;
                    int f = Level.allCellFlags[i];

                    if (hasSpider && f == Level.FALL_STOPPER) {
                        iconId = iconForFlag(Level.FALL_STOPPER);
                    }
                    if (hasAnt) {
                        if (f == 0x00000002) {
                            iconId = iconForFlag(0x00000002);
                        } else if (hasAnt && f == 0x00000004) {
                            iconId = iconForFlag(0x00000004);
                        }
                    }
                    if (hasTurtle || hasCrab) {
                        if (f == 0x00000010) {
                            iconId = iconForFlag(0x00000010);
                        } else if (f == 0x00100000) {
                            iconId = iconForFlag(0x00100000);
                        } else if (f == 0x02000000) {
                            iconId = iconForFlag(0x02000000);
                        }
                    }
                    if ((mask & f) != 0) {
                        iconId = iconForFlag(f);
                    }
                    // The two crab flags are never drawn on their own, even when mask holds them.
                    // Their only effect is through hasCrab, which adds the three flags checked
                    // above.
                    boolean pairedFlag = (f == 0x00800000) || (f == 0x00400000);
                    if (iconId >= 0 && !pairedFlag) {
                        // The first icon sits at sizeX + cursorX = 80 + 25 = 105. Its toggle, set
                        // below, sits at 40 + 25 = 65.
                        IconActor icon = IconActor.createRegion(resources.getAtlasRegion(iconId), sizeX + cursorX, padding, 12, 0);
                        icon.setSize(sizeX, sizeX);
                        cntGroup.addChild(icon);

                        IconToggleButton toggle = new IconToggleButton(resources, 100, 143, 48, -1, 115);
                        toggle.setOffset(sizeX / 2 + cursorX, padding + gapX + sizeX);
                        toggle.setAlignX(10);
                        // colorRemaining must use the same index order as Level.allCellFlags.
                        int value = colorRemaining[i];
                        if (pairedFlag) {
                            value = colorRemaining[Level.crabVerticalIndex] + colorRemaining[Level.crabHorizontalIndex];
                        }
                        // A remaining count of 0 is passed as the toggle's active state.
                        toggle.setActive(resources, value, value == 0);
                        cntGroup.addChild(toggle);

                        // The row height follows the tallest toggle that was drawn.
                        lineSizeY = Math.max(lineSizeY, toggle.getScaledHeight());

                        // Each drawn icon moves the cursor 96 units. With two icons cursorX ends
                        // at 25 + 192 = 217, and that becomes the counter group's width.
                        cursorX += sizeX + gapX;
                        doubleWidth |= pairedFlag;
                    }
                }
                // The height is 80 + 16 + tallest toggle + 50. It is the same whatever the number
                // of icons.
                lineOffsetY = sizeX + gapX + lineSizeY + padding + padding;

                cntGroup.setSize(cursorX, lineOffsetY);
                cntGroup.updatePosition();
                cntGroup.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(resources.getNinePatch(2)), null));

                group.addChild(cntGroup);
                // The goal group is offset by this width, so it sits directly to the right of the
                // counter group.
                offsetX = cursorX;
            } else {
                // With no counters, the goal group starts at x 0 and sets the block height by
                // itself.
                lineOffsetY = 0;
                offsetX = 0;
            }

            if (levelResult.hasCollectGoal()) {
                // Only one header is drawn. Text 46 appears only when the counter section did not
                // already add its own header.
                if (!hasCounters) {
                    TextLabel label = TextLabel.createWithEffect(resources, "", 1, Colors.COLOR_DEFAULT, contentWidth / 2, y, 10, 1, 1, 0, null);
                    label.setWrappedText(view.getText(46), contentWidth, false);
                    dialog.addChild(label);
                    y += label.getScaledHeight() + gapX;
                    group.setOffset(group.getOffsetX(), y);
                }

                int[] goals = levelResult.getGoalsObject().getGoals();
                int[] collected = levelResult.getGoalsObject().getCollected();
                // A two-slot scratch array that resolveIcon refills on each pass, holding the icon
                // id and the width marker.
                int[] iconRemaining = new int[2];
                GroupActor goalGroup = new GroupActor();
                goalGroup.setAlignX(9);
                goalGroup.setOffset(offsetX, 0);

                float lineSizeY = 0;
                float cursorX = padding;
                // Only indices with a positive goal get a cell. The index itself picks the icon
                // through resolveIcon.
                for (int i = 0; i < goals.length; i++) {
                    if (goals[i] > 0) {
                        // resolveIcon always writes -1 to tmp[1], so doubleWidth is false here and
                        // every goal cell is sizeX wide.
                        resolveIcon(i, iconRemaining);
                        int iconId = iconRemaining[0];
                        boolean doubleWidth = iconRemaining[1] > 0;
                        // When resolveIcon gives -1, for example at index 12 or at 27 and above,
                        // the cell still shows its toggle but has no icon.
                        if (iconId >= 0) {
                            IconActor icon = IconActor.createRegion(resources.getAtlasRegion(iconId), cursorX, sizeX / 2 + padding, 17, 0);
                            icon.setSize(sizeX, sizeX);
                            goalGroup.addChild(icon);
                        }

                        IconToggleButton toggle = new IconToggleButton(resources, 100, 143, 48, -1, 115);
                        toggle.setOffset(sizeX / 2 + cursorX, padding + gapX + sizeX);
                        toggle.setAlignX(10);
                        // The remaining count is clamped at 0. With goal 10 and 14 collected it
                        // shows 0 and ok is true. With 3 collected it shows 7 and ok is false.
                        boolean ok = collected[i] >= goals[i];
                        toggle.setActive(resources, goals[i] - Math.min(collected[i], goals[i]), ok);
                        goalGroup.addChild(toggle);

                        lineSizeY = Math.max(lineSizeY, toggle.getScaledHeight());

                        cursorX += (doubleWidth ? 2 * sizeX : sizeX) + gapX;
                    }
                }
                // The same 146 + tallest toggle formula as the counter group, computed separately
                // for this group.
                float goalGroupHeight = sizeX + gapX + lineSizeY + padding + padding;
                // offsetX becomes the combined width of both groups, which is then used as the
                // outer group's width.
                offsetX += cursorX;
                // The outer group is as tall as the taller of its two sections.
                lineOffsetY = Math.max(lineOffsetY, goalGroupHeight);
                goalGroup.setSize(cursorX, goalGroupHeight);
                goalGroup.updatePosition();
                goalGroup.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(resources.getNinePatch(2)), null));

                group.addChild(goalGroup);
            }

            group.setSize(offsetX, lineOffsetY);
            group.updatePosition();
            dialog.addChild(group);
            // The returned height includes any header label and its gap as well as the group.
            y += group.getScaledHeight();
        }

        return y - startY;
    }

    /**
     * Each case compares the whole value, so a value with several bits set, or 0, returns -1. Both
     * crab bits map to the same id, 95. The literal 0x80000000 is negative as an int, because it
     * is the sign bit.
     */
    public static int iconForFlag(int flag) {
        int iconId = -1;
        if (flag == 0x80000000) {
            iconId = 100;
        } else if (flag == Level.FALL_STOPPER) {
            iconId = 101;
        } else if (flag == 0x00000010) {
            iconId = 102;
        } else if (flag == 0x00100000) {
            iconId = 103;
        } else if (flag == 0x02000000) {
            iconId = 104;
        } else if (flag == 0x00002000) {
            iconId = 96;
        } else if (flag == 0x01000000) {
            iconId = 97;
        } else if (flag == 0x00000080) {
            iconId = 98;
        } else if ((flag == 0x00400000) || (flag == 0x00800000)) {
            iconId = 95;
        } else if (flag == 0x10000000) {
            iconId = 99;
        } else if (flag == 0x00000002) {
            iconId = 105;
        } else if (flag == 0x00000004) {
            iconId = 106;
        } else if (flag == 0x00000020) {
            iconId = 107;
        } else if (flag == 0x00000040) {
            iconId = 108;
        } else if (flag == 0x04000000) {
            iconId = 109;
        }
        return iconId;
    }

    /**
     * Uses a 500-unit minimum width, text scale 1.3, a 72-unit icon and no height cap.
     */
    public static Widget createButton(ResourceLoader resources, int iconId, float x, float y, String label, Widget.ClickListener listener) {
        return createSizedButton(resources, iconId, x, y, label, listener, 500, 1.3f, 72, 0);
    }

    /**
     * The width grows to fit the text plus the icon when the content is wider than the given
     * width. For example, with textWidth 300 and size 72, contentWidth is 377, so a 500 width
     * stays and the text starts at 61.5.
     */
    public static Widget createSizedButton(ResourceLoader resources, int iconId, float x, float y, String label, Widget.ClickListener listener, float width, float scale, float size, float maxHeight) {
        TextLabel text = TextLabel.createWithEffect(resources, label, 0, Colors.COLOR_DEFAULT, 0, 0, 17, 1, 1, 40, null);
        text.setTextOffsetY(-6);
        // The height is read before the scale is applied and with the -6 text offset. The button
        // height therefore comes from the unscaled text.
        float height = text.getScaledHeight();

        // maxHeight caps the button height when positive
        if (maxHeight > 0 && height > maxHeight) {
            height = maxHeight;
        }

        text.setScaleAndOrigin(scale, scale);
        // The temporary -6 offset was only for measuring, so it is reset before the text is
        // placed.
        text.setTextOffsetY(0);
        float textWidth = text.getScaledWidth();
        float contentWidth = size + 5 + textWidth;
        if (width < contentWidth) {
            width = contentWidth;
        }
        // This centers the text and icon pair across the width. The icon's x below continues from
        // the same left edge.
        text.setOffset((width - contentWidth) / 2, height / 2);

        GroupActor group = new GroupActor();
        group.setOffset(x, y);
        group.setAlignX(10);
        group.setSize(width, height);
        // The listener sits on the whole group, so a tap on the text or the icon both fire it.
        group.setClickListener(listener);
        group.setBackdrop(new DimmedEffect(resources, 157));
        group.addChild(text);

        // The icon sits 5 units past the right end of the text, matching the 5 counted into
        // contentWidth.
        IconActor icon = IconActor.createRegion(resources.getAtlasRegion(iconId), (width - contentWidth) / 2 + textWidth + 5, height / 2, 17, 0);
        icon.setSize(size, size);
        group.addChild(icon);

        return group;
    }

    /**
     * With reportAction the result goes to the application's action listener first, if it has
     * one. gems is captured as final so the click listener reports the value shown in the dialog.
     */
    public static Dialog createResultDialog(final GameView view, final Display display, Board board, String levelName, boolean reportAction, ParticleActor effect, int gold, int movesBonus, int bestScore) {
        // levelResult is read without a null check at the score line below, so board.getView()
        // must be non-null here.
        LevelTarget levelResult = board.getView();
        if (reportAction) {
            if (view.getApplication().getActionListener() != null) {
                view.getApplication().getActionListener().onFullAction(false, true, levelName, board.getBonusCount(), board.getBonus(), board.getView().getScoreTracker().getScore(), board, bestScore);
            }
        }

        ResourceLoader resources = display.getAssets();
        Widget.ClickListener dismissListener = null, replayListener = null, continueListener = null;
        LabeledIcon movesLabel = null, bonusLabel = null;
        int score = levelResult.getScoreTracker().getScore();
        // gems adds the display's level score base to the raw score. The same value is shown in
        // the dialog title and reported on dismiss.
        final int gems = score + display.getLevelScoreBase();
        // This listener only reports the score to the screen registry, when there is one. It does
        // not close the dialog itself.
        dismissListener = new Widget.ClickListener() {
            @Override
            public void onClick(Widget widget) {
                GameListener gameListener = view.getApplication().getScreenRegistry();
                if (gameListener != null) {
                    gameListener.onLevelScore(gems, display.getLevelNumber(view), display.getGame().getTexts());
                }
            }
        };

        replayListener = new Widget.ClickListener() {
            @Override
            public void onClick(Widget widget) {
                display.closeDialog(widget);
                // The dialog is closed before the win check, and sounds and music are loaded only
                // when startLevel(false) is true.
                if (display.startLevel(false)) {
                    display.getGame().getSoundManager().loadAll(false);
                }
            }
        };
        continueListener = new Widget.ClickListener() {
            @Override
            public void onClick(Widget widget) {
                display.closeDialog(widget);

                // Pauses before leaving. When replayNextLevel loads the next level in place, it only
                // loads sounds and music instead of requesting the map screen.
                view.setPaused(true);
                if (display.replayNextLevel()) {
                    display.getGame().getSoundManager().loadAll(false);
                } else {
                    // When no next level is loaded in place, the map screen for the current game
                    // state is requested.
                    String screenId = Display.getMapScreenName(view.getGameState().getCurrent());
                    view.requestScreen(screenId);
                }
            }
        };
        // The moves line is built only alongside a positive gold line, so movesBonus alone shows
        // nothing.
        if (gold <= 0) {
            bonusLabel = null;
        } else {
            // Text 79 is formatted with the gold amount and a plus sign, for example "+30" for
            // gold 30.
            String s = display.formatText(79, "+" + Integer.toString(gold));
            bonusLabel = new LabeledIcon(resources, s, 136, 72, -10, 20);

            if (movesBonus > 0) {
                // The moves line joins text 15 with ":  +" and the bonus, for example ":  +5" for
                // movesBonus 5.
                movesLabel = new LabeledIcon(resources, display.getText(15) + ":  +" + Integer.toString(movesBonus), 136, 72, -10, 20);
            }
        }

        // The continue listener goes with text 20 and id 157, and replay with text 19 and id 158.
        // The goals-met count comes from the LevelTarget.
        return PanelFactory.createFormDialogCompact(resources, display, false, display.getLevelLabel(view), true, -1, display.getText(16) + ": " + gems, null, display.getText(20), continueListener, 157, display.getText(19), replayListener, 158, 2, levelResult.countGoalsMet(), effect, false, dismissListener, bonusLabel, movesLabel, null, 0);
    }

    /**
     * The icon is square, with size used as its edge length.
     */
    public static IconActor createTargetIcon(GroupActor group, ResourceLoader resources, int[] icons, Widget.ClickListener listener, float x, float y, float margin, float size, boolean focused) {
        // The frame is built from the icons array. The backdrop uses atlas region 150, where
        // counter icons use 149.
        IconActor icon = IconActor.createDrawable(new FrameDrawable(resources, icons), x, y, 9, margin);
        icon.setClickListener(listener);
        icon.setSize(size, size);
        icon.setBackdrop(new DimmedEffect(new RegionDrawable(resources.getAtlasRegion(150))));
        group.addChild(icon);
        return icon;
    }

    /**
     * size is the icon edge and margin is passed through as an extra offset. The number label
     * is placed at x + size + 2 * margin - 30 on each axis. It starts at 0, and callers
     * set the real value. greyed draws the icon grey.
     */
    public static NumberLabel createCounterIcon(GroupActor group, ResourceLoader resources, int composedFlags, Widget.ClickListener listener, float x, float y, float margin, float size, boolean greyed) {
        // The listener is attached when the swappable icon is created rather than set afterwards.
        IconActor icon = IconActor.createSwappable(new ComposedEffect(resources, composedFlags), x, y, 9, margin, listener);
        icon.setSize(size, size);
        icon.setBackdrop(new DimmedEffect(new RegionDrawable(resources.getAtlasRegion(149))));
        if (greyed) {
            icon.setColor(Colors.COLOR_GREY);
        }

        NumberLabel label = new NumberLabel();
        // With margin 25 and size 100, the label sits 120 units right and down from x, y, near the
        // icon's far corner.
        label.setOffset(x + size + 2 * margin - 30, y + size + 2 * margin - 30);
        label.setAlignX(18);
        label.setValueWithSize(resources, 0, 64, 115);

        // The label is added after the icon, so it comes later in the group's child order.
        group.addChild(icon);
        group.addChild(label);

        return label;
    }

    /**
     * Writes the icon id for goal index i into tmp[0], and tmp must hold at least two slots.
     * Settings.hasNewGems switches the id set. For example, i = 3 gives 52 with the new set and 3
     * without it.
     */
    public static void resolveIcon(int i, int[] tmp) {
        int iconId = -1;
        boolean alt = Settings.getInstance().hasNewGems();

        // Indices 0 to 5 map to consecutive ids from a base of 0 or 49.
        if (i < 6) {
            iconId = (alt ? 49 : 0) + i;
        } else if (i < 7) {
            iconId = 94;
        } else if (i < 17) {
            // Only indices 7, 8 and 9 get ids in this range. Index 12 is set to -1 on purpose, and
            // the rest keep the -1 set at the start.
            switch (i - 7) {
                case 0:
                    iconId = (alt ? 67 : 28);
                    break;
                case 1:
                    iconId = (alt ? 68 : 29);
                    break;
                case 2:
                    iconId = (alt ? 65 : 22);
                    break;
                case 5:
                    iconId = -1;
                    break;
            }
        } else if (i < 27) {
            // Indices 17, 18 and 19 map to 91, 92 and 93. Other indices up to 26, and any index of
            // 27 or more, give -1.
            switch (i - 17) {
                case 0:
                    iconId = 91;
                    break;
                case 1:
                    iconId = 92;
                    break;
                case 2:
                    iconId = 93;
                    break;
            }
        }
        tmp[0] = iconId;
        tmp[1] = -1;
    }

    /**
     * The reward row's icon counts come from GameProgress entries 0, 1 and 3. colorRemaining is
     * passed on to addLevelTargets.
     */
    public static void showLevelResult(ResourceLoader resources, BaseGameScreen screen, Board board, float x, float y, String title, String levelName, String nextTitle, int headerTextId, Widget.ClickListener listener, Widget.ClickListener listener2, Widget.ClickListener listener3, int continueLabelId, Widget.ClickListener continueListener, boolean showCompletion, boolean largePad, int[] colorRemaining) {
        // A null continueListener means the dialog uses its own footer and closes on an outside tap. Otherwise a
        // continue label is added instead.
        boolean showFooter = continueListener == null;
        // The panel is 1000 units wide with largePad and 900 otherwise. Its height starts at 810,
        // before the bottom padding is set.
        float width = 850 + (largePad ? 150 : 50);
        Dialog dialog = PanelFactory.createPanel(resources, screen.getGame(), x, y, width, 810, showFooter, 3, null, showFooter);
        if (showFooter) {
            // Close on exit is enabled only for the footer variant.
            dialog.closeOnExit(screen.getGame(), true);
        }

        // largePad uses the smaller gap of 10, so the wider panel is laid out more tightly in
        // height.
        float gapY = largePad ? 10 : 30;
        // The title turns red when showCompletion is set, and the same flag greys the reward
        // icons.
        TextLabel label = TextLabel.createWithEffect(resources, title, 0, (!showCompletion ? Colors.COLOR_DEFAULT : Colors.COLOR_RED), width / 2, 30, 10, 1.2f, 1.2f, 0, null);
        dialog.addChild(label);

        float offsetY;
        if (nextTitle != null) {
            float textY = 30 + (label.getScaledHeight() + gapY);
            TextLabel label2 = TextLabel.createWithEffect(resources, "", 0, Colors.COLOR_BLUE, 30, textY, 9, 1.2f, 1.2f, 0, null);
            // The text is wrapped to 850 / 1.2 before its 1.2 scale, so after scaling it spans
            // about 850 units.
            label2.setWrappedText(nextTitle, 850 / 1.2f, false);
            dialog.addChild(label2);
            // The title's band is added below, as without a subtitle.
            offsetY = label2.getScaledHeight() + gapY + 30;
        } else {
            offsetY = 30;
        }

        // With a subtitle, offsetY is now 30 + subtitle + gap + title + gap. Without one, it is 30
        // + title + gap.
        offsetY += label.getScaledHeight() + gapY;
        // gapY is added even when addLevelTargets returns 0.
        offsetY += addLevelTargets(resources, screen, dialog, board, offsetY, width, colorRemaining) + gapY;

        // The row starts at x 30 and is width - 60 wide, with a gap 10 larger than the rest. Its
        // icons use flags 110, 111 and 112.
        float rewardRowHeight = addRewardRow(dialog, screen, 30, offsetY, gapY + 10, headerTextId, width - 2 * 30, 110, listener, GameProgress.getInstance().getCountFor(0), 111, listener2, GameProgress.getInstance().getCountFor(1), 112, listener3, GameProgress.getInstance().getCountFor(3), showCompletion);
        offsetY += rewardRowHeight;

        if (!showFooter) {
            // 60 + offsetY - rewardRowHeight / 2 places the label relative to the middle of the reward
            // row just added.
            dialog.addChild(TextLabel.createIconLabel(resources, screen.getText(continueLabelId), width - 30, 60 + offsetY - rewardRowHeight / 2, 20, 1, 158, continueListener,
                    40, 400));
        }

        // The bottom padding is set from the final cursor before updatePosition, so the panel fits
        // all the content added above.
        dialog.setPaddingBottom(offsetY + 30);
        dialog.updatePosition();
        // The panel is opened only after its layout has been updated.
        screen.openScreenPanel(dialog, true);
    }
}
