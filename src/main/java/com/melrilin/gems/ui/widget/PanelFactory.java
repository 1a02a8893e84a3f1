/*
 * Static builders for Dialog panels, plus helpers that lay out rows, labels and icons inside a
 * GroupActor. Every Dialog factory starts from createPanel, which sets modal, position, alignment,
 * an optional nine-patch backdrop and a close button, and stores width through setPaddingLeft and
 * height through setPaddingBottom. Content is then laid out top-down with a running y value, and
 * helpers such as addChoiceRow and addTextLabels return the height they used. Panels whose height
 * depends on wrapped text call setPaddingBottom again at the end, then updatePosition.
 * placeActorTop and placeActorBottom read the same padding fields back as the current size.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.Colors;
import com.melrilin.gems.GameView;
import com.melrilin.gems.KeyInputListener;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.screen.BaseGameScreen;
import com.melrilin.gems.screen.ButtonFactory;
import com.melrilin.gems.screen.Display;
import com.melrilin.gems.effect.ComposedEffect;
import com.melrilin.gems.effect.FallbackDrawable;
import com.melrilin.gems.effect.RegionDrawable;

public class PanelFactory {

    /**
     * Width of the centred message panels; half of it, 425, is the x used to centre their labels
     * and buttons.
     */
    private static final float BASE_PANEL_WIDTH = 850f;

    // Adds three choice icons around centerX; clicking one restyles the row and reports its 1-based index.
    public static float addChoiceRow(final ResourceLoader loader, final GroupActor group, float y, float centerX, final int choice, final IntListener listener, final int choiceId) {
        // Icon ids run choiceId, choiceId + 1 and choiceId + 2 from left to right, which is how
        // styleChoiceRow finds them again. Each icon is drawn selected when choice exceeds its
        // 0-based slot, so choice 2 lights the left and middle icons and leaves the right one
        // plain.
        final IconActor middleIcon = IconActor.createRegion(loader.getAtlasRegion(iconFrame(choice > 1)), centerX, y, 10, 0f);
        middleIcon.setId(1 + choiceId);
        // With a null listener the row is display only, as createFormDialog builds it.
        if(listener != null) {
            middleIcon.setClickListener(new Widget.ClickListener() {
                @Override
                public void onClick(final Widget widget) {
                    // Passing 2 makes styleChoiceRow select slots 0 and 1, the same look a
                    // starting choice of 2 gives.
                    styleChoiceRow(loader, group, choiceId, 2);
                    listener.onIndex(2);
                }
            });
        }

        group.addChild(middleIcon);

        float rowTop = y + 0.0F;


        // The side icons sit half of the middle icon's getRotation() value plus 20 away from
        // centerX, mirrored on the right.
        IconActor leftIcon = IconActor.createRegion(loader.getAtlasRegion(iconFrame(choice > 0)), centerX - middleIcon.getRotation() / 2.0F - 20.0F, rowTop, 12, 0.0F);
        leftIcon.setOriginY(0.0F);
        leftIcon.setId(0 + choiceId);
        if(listener != null) {
            leftIcon.setClickListener(new Widget.ClickListener() {
                @Override
                public void onClick(Widget widget) {
                    styleChoiceRow(loader, group, choiceId, 1);
                    listener.onIndex(1);
                }
            });
        }

        group.addChild(leftIcon);
        IconActor rightIcon = IconActor.createRegion(loader.getAtlasRegion(iconFrame(choice > 2)), 20.0F + (centerX + middleIcon.getRotation() / 2.0F), rowTop, 9, 0.0F);
        rightIcon.setOriginY(-0.0F);
        rightIcon.setId(2 + choiceId);
        if(listener != null) {
            rightIcon.setClickListener(new Widget.ClickListener() {
                @Override
                public void onClick(Widget widget) {
                    styleChoiceRow(loader, group, choiceId, 3);
                    listener.onIndex(3);
                }
            });
        }

        group.addChild(rightIcon);
        // rowTop minus y is 0, so this returns the right icon's getScaleX() alone. Callers
        // add it to their running offset.
        return rightIcon.getScaleX() + rowTop - y;
    }

    /**
     * Adds up to three text buttons at x and returns the total height they take: each label's
     * getScaleX(), plus 10 spacing when both first and second text are present. A third label is
     * only added together with a second one. With stackDown the second label goes firstHeight
     * further along y; without it, the labels are moved so they end at y. Example without
     * stackDown, labels 100 high, with a third listener and text: shift is 100 + 110 + 110 = 320,
     * so the first label starts at y - 320, the second at y - 210 and the third at y - 100, and
     * 320 is returned.
     */
    public static float addTextLabels(final ResourceLoader loader, final GroupActor group, final int firstButtonId, final int secondButtonId, final float x, float y, final String firstText,
                                      final Widget.ClickListener firstListener, final String secondText, final Widget.ClickListener secondListener, final boolean stackDown, final int thirdButtonId, final String thirdText,
                                      final Widget.ClickListener thirdListener) {
        float total = 0.0F;
        boolean both;
        if(firstText != null && secondText != null) {
            both = true;
        } else {
            both = false;
        }

        float spacing;
        if(both) {
            spacing = 10.0F;
        } else {
            spacing = 0.0F;
        }

        float firstHeight;
        if(firstText != null) {
            TextLabel firstLabel = TextLabel.createLabel(loader, firstText, x, y, 10, 1.0F, firstButtonId, firstListener);
            firstHeight = firstLabel.getScaleX() + spacing;
            if(both) {
                if(stackDown) {
                    y += firstHeight;
                } else {
                    float shift = firstLabel.getScaleX() + firstHeight;
                    if(thirdListener != null) {
                        shift += firstHeight;
                    }

                    firstLabel.setOffset(firstLabel.getOffsetX(), firstLabel.getOffsetY() - shift);
                    y -= firstLabel.getScaleX();
                    if(thirdListener != null) {
                        y -= firstHeight;
                    }
                }
            } else if(!stackDown) {
                // A lone label rising from y sits its own height above it.
                firstLabel.setOffset(firstLabel.getOffsetX(), firstLabel.getOffsetY() - firstLabel.getScaleX());
            }

            group.addChild(firstLabel);
            total = firstHeight;
        } else {
            firstHeight = 0.0F;
        }

        // With no first text, firstHeight and spacing are 0 and the second label stays at the
        // caller's y.
        if(secondText != null) {
            TextLabel secondLabel = TextLabel.createLabel(loader, secondText, x, y, 10, 1.0F, secondButtonId, secondListener);
            total += secondLabel.getScaleX() + spacing;
            group.addChild(secondLabel);
            if(thirdText != null) {
                TextLabel thirdLabel = TextLabel.createLabel(loader, thirdText, x, y + firstHeight, 10, 1.0F, thirdButtonId, thirdListener);
                total = thirdLabel.getScaleX() + total;
                group.addChild(thirdLabel);
            }
        }

        return total;
    }

    /**
     * Atlas region 160 marks a selected slot and 161 an unselected one.
     */
    private static int iconFrame(final boolean selected) {
        int frame;
        if(selected) {
            frame = 160;
        } else {
            frame = 161;
        }

        return frame;
    }


    /**
     * Wraps a BoostPanel in a panel from createPanel and centres it at half the panel's width and
     * height, with the same 18 alignment createPanel gives the dialog. The BoostPanel is 100
     * narrower than the panel, 50 on each side.
     */
    public static Dialog createTitledPanel(final ResourceLoader loader, final BaseGameScreen screen, final float x, float y, final float width, float height,
                                           final boolean closable, final String text, final int backgroundId,
                                           final boolean modal, final ToggleListener listener) {
        final GameView game = screen.getGame();
        final Dialog dialog = createPanel(loader, game, x, y, width, height, closable, backgroundId, null, modal);
        // The dialog is not shown here. closeOnExit installs an exit listener that runs an
        // animated close.
        dialog.closeOnExit(game, true);
        final BoostPanel boostPanel = new BoostPanel(game, text, width - 50.0F * 2, listener);
        boostPanel.setOffset(width / 2.0F, height / 2.0F);
        boostPanel.setAlignX(18);
        dialog.addChild(boostPanel);
        return dialog;
    }

    /**
     * Same build as createTitledPanel, but with an ItemListPanel that keeps 30 free on each side.
     */
    public static Dialog createTitledPanelWithListener(final ResourceLoader loader, final BaseGameScreen screen, final float x, float y, final float width, float height,
                                                       final boolean closable, final String text, final int backgroundId,
                                                       final boolean modal, final KeyInputListener listener) {
        final GameView game = screen.getGame();
        final Dialog dialog = createPanel(loader, game, x, y, width, height, closable, backgroundId, null, modal);
        dialog.closeOnExit(game, true);
        final ItemListPanel itemListPanel = new ItemListPanel(game, text, width - 30.0F * 2, listener);
        itemListPanel.setOffset(width / 2.0F, height / 2.0F);
        itemListPanel.setAlignX(18);
        dialog.addChild(itemListPanel);
        return dialog;
    }

    /**
     * Builds the 850 by 810 form panel with background 3, centred horizontally at half the screen
     * width. The styled title sits 15 from the top, and content then flows down from offsetY while
     * the buttons rise from bottom = 770 through addTextLabels with stackDown false. A third
     * button, with id 157 and text 78, appears only when thirdListener is set.
     */
    public static Dialog createFormDialog(final ResourceLoader loader, final BaseGameScreen screen, final boolean closable, final String title, final boolean withChoiceRow, final int style,
                                           final String message, final String footnote, final String firstButtonText,
                                           final Widget.ClickListener firstListener, final int firstButtonId,
                                           final String secondButtonText, final Widget.ClickListener listener, final int secondButtonId,
                                           final int variant, final int choice, final LabeledIcon firstIcon,
                                           final LabeledIcon secondIcon, final int padding, final ParticleActor particles,
                                           final boolean modal, final Widget.ClickListener dismissListener, final Widget.ClickListener thirdListener,
                                           final int flags) {
        final GameView game = screen.getGame();
        final Dialog dialog = createPanel(loader, game, screen.getWidth() / 2.0F, (screen.getHeight() - game.getScaledHeight()) / 2.0F, BASE_PANEL_WIDTH,
                810.0F, closable, 3, null, modal);
        TextLabel label = ItemFactory.createLabel(title, loader.getFont(0), Colors.COLOR_DEFAULT, BASE_PANEL_WIDTH / 2.0F, 15.0F, 10, 0.0F, 1.2F,
                null, null, null);
        styleTitle(loader, label);
        dialog.addChild(label);
        float offsetY = 15.0F + (label.getScaledHeight() + 10.0F);
        if(withChoiceRow) {
            // The row is display only here because the listener is null; its returned height moves
            // offsetY past it.
            offsetY = offsetY + addChoiceRow(loader, dialog, offsetY, BASE_PANEL_WIDTH / 2.0F, choice, null, 0);
        }

        float bottom = 810.0F - 40.0F;
        String thirdText = null;
        int thirdButtonId = -1;
        if(thirdListener != null) {
            thirdButtonId = 157;
            thirdText = screen.getText(78);
        }

        float buttonsHeight = addTextLabels(loader, dialog, firstButtonId, secondButtonId, BASE_PANEL_WIDTH / 2.0F, bottom, firstButtonText, firstListener, secondButtonText, listener, false, thirdButtonId, thirdText, thirdListener);
        float iconY;
        if(message != null) {
            if(firstIcon != null) {
                // The message starts 20 earlier when an icon follows it.
                offsetY -= 20.0F;
            }

            label = ItemFactory.createLabel("", loader.getFont(0), Colors.COLOR_DEFAULT, BASE_PANEL_WIDTH / 2.0F, offsetY, 10, 30.0F, 1.0F,
                    null, null, null);
            label.setWrappedText(message, 820.0F, false);
            // With nothing below it, the message is centred in the gap between offsetY and the top
            // of the buttons. Example: offsetY 100, bottom 770, buttons 210 and message 60 give
            // (770 - 100 - 210 - 60) / 2 + 100 = 300, leaving 200 above and 200 below.
            if(footnote == null && firstIcon == null) {
                label.setOffset(BASE_PANEL_WIDTH / 2.0F, (bottom - offsetY - buttonsHeight - label.getScaledHeight()) / 2.0F + offsetY);
            }

            dialog.addChild(label);
            offsetY += label.getScaledHeight();
        }

        if(firstIcon != null) {
            // Each icon starts 20 before the running offsetY, and the first starts 40 before it
            // when a second icon follows.
            iconY = offsetY - 20.0F;
            if(secondIcon != null) {
                iconY -= 20.0F;
            }

            firstIcon.setAlignX(10);
            firstIcon.setOffset(BASE_PANEL_WIDTH / 2.0F, iconY);
            dialog.addChild(firstIcon);
            offsetY = iconY + firstIcon.getScaledHeight();
            if(secondIcon != null) {
                iconY = offsetY - 20.0F;
                secondIcon.setAlignX(10);
                secondIcon.setOffset(BASE_PANEL_WIDTH / 2.0F, iconY);
                dialog.addChild(secondIcon);
                offsetY = iconY + secondIcon.getScaledHeight();
            }
        }

        if(footnote != null) {
            // The footnote uses the screen's font 1 at 0.8 scale, wrapped to the full 850 width.
            label = ItemFactory.createLabel("", screen.getFont(1), Colors.COLOR_DEFAULT, BASE_PANEL_WIDTH / 2.0F, offsetY, 10, 0.0F,
                    0.8F, null, null, null);
            label.setWrappedText(footnote, BASE_PANEL_WIDTH, false);
            dialog.addChild(label);
            offsetY = label.getScaledHeight() + offsetY;
        }

        if(particles != null) {
            // The particle area is inset 40 on each side in x and 100 in y, sized from the
            // dialog's getRotation() and getScaleX() values.
            particles.setOffset(40.0F, 100.0F);
            particles.setMinWidth(dialog.getRotation() - 40.0F * 2);
            particles.setMinHeight(dialog.getScaleX() - 100.0F * 2);
            dialog.addChild(particles);
        }

        return dialog;
    }

    /**
     * Reorders the arguments for createFormDialog and fixes padding at 0.
     */
    public static Dialog createFormDialogCompact(final ResourceLoader loader, final BaseGameScreen screen, final boolean closable, final String title, final boolean withChoiceRow, final int style,
                                          final String message, final String footnote, final String firstButtonText,
                                          final Widget.ClickListener firstListener, final int firstButtonId,
                                          final String secondButtonText, final Widget.ClickListener secondListener, final int secondButtonId,
                                          final int variant, final int choice, final ParticleActor particles,
                                          final boolean modal, final Widget.ClickListener dismissListener, final LabeledIcon firstIcon,
                                          final LabeledIcon secondIcon, final Widget.ClickListener thirdListener,
                                          final int flags) {
        return createFormDialog(loader, screen, closable, title, withChoiceRow, style, message, footnote, firstButtonText, firstListener, firstButtonId, secondButtonText, secondListener, secondButtonId, variant, choice, firstIcon, secondIcon, 0, particles, modal, dismissListener, thirdListener, flags);
    }

    /**
     * Base of every Dialog built here. The width goes into setPaddingLeft and the height into
     * setPaddingBottom, and updatePosition runs only after both are set. A negative backgroundId
     * leaves the dialog without a backdrop, and closeListener is used only when closable is true.
     */
    public static Dialog createPanel(final ResourceLoader loader, final GameView game, final float x, float y, final float width, float height,
                                     final boolean closable, final int backgroundId, final Widget.ClickListener closeListener,
                                     final boolean modal) {
        final Dialog dialog = new Dialog();
        dialog.setModal(modal);
        dialog.setOffset(x, y);
        dialog.setAlignX(18);
        if(backgroundId >= 0) {
            dialog.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(loader.getNinePatch(backgroundId)), null));
        }

        dialog.setPaddingLeft(width);
        dialog.setPaddingBottom(height);
        dialog.updatePosition();
        if(closable) {
            // addListener ignores a null closeListener; callers that run closeOnExit afterwards
            // install their own exit listener after this one.
            dialog.addListener(closeListener);
            // The close button sits 20 in from the right edge and 20 down.
            addCloseButton(loader, dialog, game, width - 20.0F, 20.0F, 159, closeListener);
        }

        return dialog;
    }

    public static Dialog createTextPanel(final ResourceLoader loader, final GameView game, final float x, float y, final float width, float height,
                                         final boolean closable, final String title, final int backgroundId,
                                         final boolean modal) {
        Dialog dialog = createPanel(loader, game, x, y, width, height, closable, backgroundId, null, modal);
        dialog.closeOnExit(game, true);
        if(title != null) {
            final TextLabel titleLabel = TextLabel.createWithEffect(loader, title, 0, com.badlogic.gdx.graphics.Color.WHITE, width / 2.0F, 30.0F, 10, 1.3F, 1.3F, 0.0F, null);
            dialog.addChild(titleLabel);
            // The content starts 30 below a title that itself starts at 30, or at 30 when there is
            // no title. Example: a title 70 high gives y = 130, and with height 800 the DragWidget
            // gets 800 - 130 - 30 = 640.
            y = titleLabel.getScaledHeight() + 30.0F + 30.0F;
        } else {
            y = 30.0F;
        }

        DragWidget dragWidget = new DragWidget(game);
        dragWidget.addChild(new ScoreBoard(loader, width - 30.0F * 2));
        dragWidget.setOffset(30.0F, y);
        // The scroll area keeps a 30 margin on the left, right and bottom and holds a ScoreBoard
        // of the same inner width.
        dragWidget.setMinWidth(width - 30.0F * 2);
        dragWidget.setMinHeight(height - y - 30.0F);
        dragWidget.setHorizontal(false);
        dragWidget.setAlignX(9);
        dialog.addChild(dragWidget);
        return dialog;
    }

    public static Dialog createClickablePanel(ResourceLoader loader, GameView game, float x, float y, float width, float height, boolean closable, String text, int backgroundId, boolean modal, Widget.ClickListener clickListener) {
        // clickListener is passed as createPanel's closeListener, so it is wired only when
        // closable is true.
        Dialog dialog = createPanel(loader, game, x, y, width, height, closable, backgroundId, clickListener, modal);
        dialog.closeOnExit(game, true);
        dialog.addChild(new PagerPanel(loader, width, height, text));
        return dialog;
    }

    public static Dialog createTwoTextPanel(final ResourceLoader loader, final GameView game, final float x, float y, final float width, float height,
                                            final boolean closable, final String title, final String body,
                                            final int backgroundId, final boolean modal,
                                            final Widget.ClickListener clickListener) {
        final Dialog dialog = createPanel(loader, game, x, y, width, height, closable, backgroundId, clickListener, modal);
        dialog.closeOnExit(game, true);
        float offsetY = 0.0f;
        TextLabel titleLabel = null;
        if (title != null) {
            titleLabel = TextLabel.createWithEffect(loader, title, 0, Colors.COLOR_DEFAULT, width / 2.0f, 0.0f, 10, 1.0f, 1.0f, 0.0f, null);
            titleLabel.setUniformMargin(40.0f);
            dialog.addChild(titleLabel);
            offsetY = 0.0f + titleLabel.getScaledHeight();
        }
        if (body != null) {
            if (title == null) {
                // Without a title the body starts at the 40 margin rather than right below the
                // title.
                offsetY = 40.0f;
            }
            final LabeledDragWidget labeledDragWidget = new LabeledDragWidget(game, loader.getFont(1));
            labeledDragWidget.setOffset(40.0f, offsetY);
            // Example: width 850, height 800 and a title 100 high give a body of 770 by 660.
            labeledDragWidget.setMinWidth(width - 40.0f * 2.0f);
            labeledDragWidget.setMinHeight(height - offsetY - 40.0f);
            // The body wraps and scrolls by its own width and height.
            labeledDragWidget.setWidth(width - 40.0f * 2.0f);
            labeledDragWidget.setHeight(height - offsetY - 40.0f);
            labeledDragWidget.setText(body, true);
            dialog.addChild(labeledDragWidget);
            offsetY += labeledDragWidget.getScaledHeight();
            // The title is added again so it is drawn above the scrolling body.
            if (titleLabel != null) {
                dialog.addChild(titleLabel);
            }
        }
        return dialog;
    }

    public static Dialog createIconMessage(final BaseGameScreen screen, final int iconId, final int iconSize, final int fontId, final int textId, final int firstTextId, final Widget.ClickListener iconListener, final int firstButtonId, final int secondTextId, final Widget.ClickListener clearListener, final int secondButtonId, final boolean closable) {

        final ResourceLoader loader = screen.getAssets();
        // Starts 60 high and is resized below once the content is measured; closable also serves
        // as the modal flag.
        final Dialog dialog = createPanel(loader, screen.getGame(), screen.getWidth() / 2.0F, screen.getHeight() / 2.0F, BASE_PANEL_WIDTH, 60, closable, 3, null, closable);
        // The message centre moves right by half the icon size, and its wrap width loses the icon
        // size and two 60 margins; e.g. iconSize 100 gives x 475 and a wrap width of 630.
        final TextLabel messageLabel = ItemFactory.createLabel("", loader.getFont(fontId), Colors.COLOR_DEFAULT, (BASE_PANEL_WIDTH + iconSize) / 2.0F, 60, 10, 0.0F, 1.0F, null, null, null);
        messageLabel.setWrappedText(screen.getText(textId), BASE_PANEL_WIDTH - (60 + 60) - iconSize, false);
        dialog.addChild(messageLabel);
        // The taller of the text and the icon sets the row height that the buttons are placed
        // under.
        float maxHeight = Math.max(messageLabel.getScaledHeight(), iconSize);
        if(iconId >= 0) {
            // (60 + iconSize) / 2 is integer division, so an odd sum rounds down; the y value puts
            // the icon at the middle of the maxHeight row.
            final IconActor icon = IconActor.createRegion(loader.getAtlasRegion(iconId), (60 + iconSize) / 2, 60 + maxHeight / 2.0F, 18, 60);
            icon.setSize(iconSize, iconSize);
            dialog.addChild(icon);
        }

        // Buttons stack downward from here, and the final height adds their total and a 60 bottom
        // margin. Example: message 150, icon 100 and two buttons 90 high give buttonsTop 270,
        // labels 200 and height 530. A negative text id gives a null text, so that button is left
        // out.
        int buttonsTop = (int)(maxHeight + 60 + 60);
        dialog.setPaddingBottom((int) (addTextLabels(loader, dialog, firstButtonId, secondButtonId, BASE_PANEL_WIDTH / 2.0F, buttonsTop, firstTextId >= 0?screen.getText(firstTextId):null, iconListener, secondTextId >= 0? screen.getText(secondTextId): null, clearListener, true, -1, null, null) + 60 + buttonsTop));


        dialog.updatePosition();
        return dialog;
    }

    public static Dialog createIconMessageSimple(final BaseGameScreen screen, final int textId,
                                                 final int firstTextId, final Widget.ClickListener firstListener, final int firstButtonId,
                                                 final int secondTextId, final Widget.ClickListener secondListener,
                                                 final int secondButtonId, final boolean closable) {
        // Icon id -1 skips the icon, and iconSize 0 centres the message on the panel with the full
        // 730 wrap width.
        return createIconMessage(screen, -1, 0, 0, textId, firstTextId, firstListener, firstButtonId, secondTextId, secondListener, secondButtonId, closable);
    }

    public static Dialog createSpacerPanel(final BaseGameScreen screen, final int top, final int bottom, final boolean closable) {
        // Both createPanel and the later setPaddingBottom get top + bottom as the height.
        final int height = top + bottom;
        final Dialog dialog = createPanel(screen.getAssets(), screen.getGame(), screen.getWidth() / 2.0F, screen.getHeight() / 2.0F, BASE_PANEL_WIDTH, height, closable, 3, null, closable);
        dialog.setPaddingBottom(height);
        dialog.updatePosition();
        return dialog;
    }

    public static Dialog createIconTextPanel(final BaseGameScreen screen, final int textId, final boolean modal, final String buttonLabel, final Widget.ClickListener buttonListener, final int buttonId, final boolean closable) {
        final ResourceLoader loader = screen.getAssets();
        final GameView game = screen.getGame();
        // closable | buttonLabel == null gives a close button whenever there is no text button, so
        // a panel without a button always gets one; | evaluates both sides.
        final Dialog dialog = createPanel(loader, game, screen.getWidth() / 2.0F, screen.getHeight() / 2.0F, BASE_PANEL_WIDTH, 40, closable | buttonLabel == null, 3, null, modal);
        dialog.closeOnExit(game, true);
        final TextLabel titleLabel = ItemFactory.createLabel("", loader.getFont(0), Colors.COLOR_DEFAULT, BASE_PANEL_WIDTH / 2.0F, 40, 10, 0.0F, 1.2F, null, null, null);
        // The wrap width is divided by the 1.2 label scale so the scaled text fits the 770 inner
        // width; e.g. 770 / 1.2 is about 641.7.
        titleLabel.setWrappedText(screen.getText(textId), (BASE_PANEL_WIDTH - 40 - 40) / 1.2f, false);
        dialog.addChild(titleLabel);
        // The height is the title plus 40 above and 40 below, then the button plus another 40 when
        // there is one.
        int offsetY = (int)(titleLabel.getScaledHeight() + 40 + 40);
        if (buttonLabel != null) {
            final TextLabel buttonText = TextLabel.createLabel(loader, buttonLabel, BASE_PANEL_WIDTH / 2.0F, offsetY, 10, 1.0F, buttonId, buttonListener);
            offsetY = (int)(offsetY + (buttonText.getScaleX() + 40));
            dialog.addChild(buttonText);
        }
        dialog.setPaddingBottom(offsetY);
        dialog.updatePosition();
        return dialog;
    }

    public static Dialog createEmptyPanel(final BaseGameScreen baseGameScreen, final int textId, final boolean modal, final boolean closable) {
        return createIconTextPanel(baseGameScreen, textId, modal, null, null, -1, closable);
    }

    public static Dialog createMessagePanel(final BaseGameScreen screen, final String message, final Widget.ClickListener listener) {
        final ResourceLoader loader = screen.getAssets();
        // Neither closable nor modal; the single button uses text 20 and id 157 and calls
        // listener.
        final Dialog dialog = createPanel(loader, screen.getGame(), screen.getWidth() / 2.0F, screen.getHeight() / 2.0F, BASE_PANEL_WIDTH, 60, false, 3, null, false);
        final TextLabel messageLabel = ItemFactory.createLabel("", loader.getFont(1), Colors.COLOR_DEFAULT, BASE_PANEL_WIDTH / 2.0F, 60, 10, 0.0F, 1.0F, null, null, null);
        messageLabel.setWrappedText(message, BASE_PANEL_WIDTH - (60 * 2), false);
        dialog.addChild(messageLabel);
        int offsetY = (int)(messageLabel.getScaledHeight() + 60 + 60);
        final TextLabel buttonText = TextLabel.createLabel(loader, screen.getText(20), BASE_PANEL_WIDTH / 2.0F, offsetY, 10, 1.0F, 157, listener);
        offsetY = (int)(offsetY + (buttonText.getScaleX() + 60));
        dialog.addChild(buttonText);
        dialog.setPaddingBottom(offsetY);
        dialog.updatePosition();
        return dialog;
    }

    public static Dialog createLabelledPanel(final BaseGameScreen screen, final String title, final String buttonText, final Widget.ClickListener listener, final int variant, final boolean closable) {
        final ResourceLoader loader = screen.getAssets();
        // closable is also passed as the modal flag.
        final Dialog dialog = createPanel(loader, screen.getGame(), screen.getWidth() / 2.0F, screen.getHeight() / 2.0F, BASE_PANEL_WIDTH, 60, closable, 3, null, closable);
        final TextLabel titleLabel = ItemFactory.createLabel("", loader.getFont(0), Colors.COLOR_DEFAULT, BASE_PANEL_WIDTH / 2.0F, 60, 10, 0.0F, 1.2F, null, null, null);
        titleLabel.setWrappedText(title, (BASE_PANEL_WIDTH - (60 * 2)) / 1.2f, false);
        dialog.addChild(titleLabel);
        int buttonTop = (int)(titleLabel.getScaledHeight() + 60 + 60);
        // The button comes from ButtonFactory with style 136; its getScaleX() plus 60 below it set
        // the final height.
        final Widget button = ButtonFactory.createButton(loader, 136, BASE_PANEL_WIDTH / 2.0F, buttonTop, buttonText, listener);
        dialog.addChild(button);
        dialog.setPaddingBottom((int)(button.getScaleX() + 60 + buttonTop));
        dialog.updatePosition();
        return dialog;
    }

    public static Dialog createGridPanel(final BaseGameScreen screen, final String title, final Widget.ClickListener listener, final int variant) {
        final ResourceLoader loader = screen.getAssets();
        final Dialog dialog = createPanel(loader, screen.getGame(), screen.getWidth() / 2.0F, screen.getHeight() / 2.0F, BASE_PANEL_WIDTH, 60, true, 3, null, false);
        final TextLabel titleLabel = ItemFactory.createLabel("", loader.getFont(0), Colors.COLOR_DEFAULT, BASE_PANEL_WIDTH / 2.0F, 60, 10, 0.0F, 1.2F, null, null, null);
        titleLabel.setWrappedText(title, (BASE_PANEL_WIDTH - (60 * 2)) / 1.2f, false);
        dialog.addChild(titleLabel);
        int rowTop = (int)(titleLabel.getScaledHeight() + 120 + 60);
        // gap = (850 - 150) / 4 = 175 splits the width left over by three 50-wide icons into four
        // equal gaps.
        final float gap = (BASE_PANEL_WIDTH - 3 * 50) / 4.0f;
        // 3x3 grid of numbered icons, ids 1 to 9.
        for (int row = 0; row < 3; ++row) {
            for (int column = 0; column < 3; ++column) {
                final int id = row * 3 + column + 1;
                // Icon centres fall at x = 200, 425 and 650, so the middle column sits at the
                // panel centre. Regions 174 to 182 match ids 1 to 9.
                final IconActor icon = IconActor.createRegion(loader.getAtlasRegion(id + 173), (50.0f + gap) * column + gap + 50.0f / 2.0f, rowTop + 50.0f / 2.0f, 18, 50.0f);
                icon.setId(id);
                icon.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(loader.getNinePatch(2)), null));
                // All nine icons share listener, which receives the clicked icon and can tell the
                // cells apart by its id.
                icon.setClickListener(listener);
                icon.setSize(50.0f, 50.0f);
                dialog.addChild(icon);
            }
            // Rows are 225 apart, so three rows add 675; with a title 70 high the panel ends at
            // 250 + 675 = 925.
            rowTop = (int)(rowTop + (50.0f + gap));
        }
        dialog.setPaddingBottom(rowTop);
        dialog.updatePosition();
        return dialog;
    }

    public static Dialog createOptionPanel(final BaseGameScreen screen, final String message, final boolean modal, final String buttonLabel, final Widget.ClickListener listener, final int buttonId, final boolean closable) {
        final ResourceLoader loader = screen.getAssets();
        final GameView game = screen.getGame();
        // Same shape as createIconTextPanel but with font 1 for the message; without a button the
        // height is the text block plus 20.
        final Dialog dialog = createPanel(loader, game, screen.getWidth() / 2.0F, screen.getHeight() / 2.0F, BASE_PANEL_WIDTH, 40, closable | buttonLabel == null, 3, null, modal);
        dialog.closeOnExit(game, true);
        final TextLabel messageLabel = ItemFactory.createLabel("", loader.getFont(1), Colors.COLOR_DEFAULT, BASE_PANEL_WIDTH / 2.0F, 40, 10, 0.0F, 1.2F, null, null, null);
        messageLabel.setWrappedText(message, (BASE_PANEL_WIDTH - 40 - 40) / 1.2f, false);
        dialog.addChild(messageLabel);
        int offsetY = (int)(messageLabel.getScaledHeight() + 40 + 40);
        int height;
        if (buttonLabel != null) {
            final TextLabel buttonText = TextLabel.createLabel(loader, buttonLabel, BASE_PANEL_WIDTH / 2.0F, offsetY, 10, 1.0F, buttonId, listener);
            height = (int)(offsetY + (buttonText.getScaleX() + 40));
            dialog.addChild(buttonText);
        }
        else {
            height = offsetY + 20;
        }
        dialog.setPaddingBottom(height);
        dialog.updatePosition();
        return dialog;
    }

    /**
     * Appends widget after the actor's current height, read from getPaddingBottom. Its y becomes
     * height - overlap + margin and its x is kept, the width grows to the widget's if the widget
     * is wider, and the new height adds margin and the widget's height. Example: height 300,
     * margin 10, overlap 0 and a widget 50 high put it at 310 and make the actor 360 high.
     */
    public static void placeActorTop(GroupActor actor, Widget widget, int margin, int spacing, int overlap) {
        float height = actor.getPaddingBottom();
        float width = actor.getPaddingLeft();
        float widgetHeight = widget.getScaledHeight();
        float widgetWidth = widget.getScaledWidth();
        if (width < widgetWidth) {
            width = widgetWidth;
        }
        float widgetX = widget.getOffsetX();
        widget.setOffset(widgetX, height - overlap + margin);
        actor.addChild(widget);
        actor.setSize(width, margin + widgetHeight + height);
        actor.updatePosition();
    }

    private static void addCloseButton(final ResourceLoader loader, final Dialog dialog, final GameView game, final float x, final float y, final int iconId, final Widget.ClickListener listener) {

        // The icon fills the button size once the 20 margin on each side is added.
        final float size = Display.getButtonSize();
        final IconActor closeButton = IconActor.createSwappable(new ComposedEffect(loader, iconId), x, y, 18, 0.0f, new Widget.ClickListener() {
            @Override
            public void onClick(final Widget widget) {
                // The caller's listener runs before dialog.close(game, true).
                if (listener != null) {
                    listener.onClick(widget);
                }
                dialog.close(game, true);
            }
        });
        closeButton.setUniformMargin(20.0f);
        // Example: a button size of 120 gives an icon of 80 by 80.
        closeButton.setSize(size - 2.0f * 20.0f, size - 2.0f * 20.0f);
        dialog.addChild(closeButton);
    }

    public static void styleTitle(final ResourceLoader resourceLoader, final TextLabel textLabel) {
        // Region 154 backs the title, which gets a 30 margin on each side, a 500 minimum width and
        // a -6 text offset on y.
        textLabel.setBackdrop(ItemFactory.createNodeGroup(new RegionDrawable(resourceLoader.getAtlasRegion(154)), null));
        textLabel.setUniformMargin(30.0f);
        textLabel.setMinWidth(500.0f);
        textLabel.setTextOffsetY(-6.0f);
        // Applied last so alignment sees the backdrop, margin and minimum width.
        textLabel.applyAlignment();
    }

    /**
     * Appends widget after the actor's current width, read from getPaddingLeft. Its x becomes
     * margin + width - overlap and its y is kept, the width adds margin, the widget width and
     * spacing, and the height rises to the widget's if the widget is taller. Example: width 200,
     * margin 10, spacing 5, overlap 0 and a widget 80 wide put it at x 210 and make the actor 295
     * wide.
     */
    public static void placeActorBottom(GroupActor actor, Widget widget, int margin, int spacing, int overlap) {
        float height = actor.getPaddingBottom();
        float width = actor.getPaddingLeft();
        float widgetHeight = widget.getScaledHeight();
        float widgetWidth = widget.getScaledWidth();
        if (height < widgetHeight) {
            height = widgetHeight;
        }
        float widgetY = widget.getOffsetY();
        widget.setOffset(margin + width - overlap, widgetY);
        actor.addChild(widget);
        actor.setSize(margin + widgetWidth + spacing + width, height);
        actor.updatePosition();
    }

    /**
     * Restyles the icons with ids firstId to firstId + 2; a slot is selected when choice is
     * greater than its index, so choice 1 selects only the left icon and choice 3 selects all
     * three. Ids with no IconActor child are skipped.
     */
    private static void styleChoiceRow(final ResourceLoader loader, final GroupActor row, final int firstId, final int choice) {
        for (int index = 0; index < 3; ++index) {
            final Widget child = row.findChildById(firstId + index);
            if (child instanceof IconActor) {
                ((IconActor)child).setDrawable(new RegionDrawable(loader.getAtlasRegion(iconFrame(choice > index))));
            }
        }
    }
}
