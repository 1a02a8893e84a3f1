/*
 * Builds and runs the main menu screen. The left column holds text buttons for play, background,
 * an optional levels button and an optional skip button. The right column holds icons for
 * settings, sound, music and an optional rate icon. The menu is built at load step 6, after which
 * the ready flag is set. From then on, each orientation change rebuilds it and replaces
 * contentGroup. Every frame, updateScreen offers the touch to open panels before the menu, then
 * refreshes the label and draws the menu followed by the overlay. The settings icon opens a modal
 * action panel whose buttons reuse onStartLevel and the online checks.
 */
package com.melrilin.gems.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.melrilin.gems.GameContext;
import com.melrilin.gems.GameMain;
import com.melrilin.gems.GameView;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.ui.widget.Dialog;
import com.melrilin.gems.ui.widget.GroupActor;
import com.melrilin.gems.ui.widget.IconActor;
import com.melrilin.gems.ui.widget.ItemFactory;
import com.melrilin.gems.ui.widget.PanelFactory;
import com.melrilin.gems.ui.widget.SwitchButton;
import com.melrilin.gems.ui.widget.TextLabel;
import com.melrilin.gems.ui.widget.Widget;
import com.melrilin.gems.effect.ComposedEffect;
import com.melrilin.gems.effect.FallbackDrawable;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MainMenuScreen extends BaseGameScreen
{
    /**
     * Root of the whole menu, null until buildMenu first runs; updateScreen checks for null, so
     * frames before load step 6 draw and route nothing for the menu.
     */
    private GroupActor contentGroup;
    private TextLabel labelPanel;
    /**
     * One-shot request flag read and cleared by refreshLabel; nothing is redone while it stays
     * false.
     */
    private boolean needsRefresh;

    public MainMenuScreen(GameView gameView, String screenName)
    {
        super(gameView, screenName);
    }

    /**
     * Builds a new tree every call and drops the previous one, so a rebuild after rotation starts
     * from fresh widgets. The left column is stacked downward by adding each button's scaled
     * height plus a 40 gap to buttonY. For example, with four buttons 100 high, they sit at 0,
     * 140, 280 and 420, and buttonY ends at 520, which becomes the column height.
     */
    private void buildMenu()
    {
        ResourceLoader resourceLoader = game.getAssets();

        contentGroup = new GroupActor();
        float viewWidth = game.getViewWidth();
        float viewHeight = game.getViewHeight();

        boolean landscape = game.isLandscape();
        // Records the current orientation on the screen before any layout uses the view size.
        setLandscape(landscape);

        GroupActor buttonGroup = new GroupActor();

        // The same 1800 value also appears in showLevelsDialog; changing one alone makes the texts
        // disagree.
        String playText = formatText(17, Integer.toString(1800));
        // The x given here is overwritten just below, because setOffset keeps the vertical offset
        // and replaces the horizontal one with half the scaled width, as is done for every
        // left-column button.
        TextLabel startButton = createScaledButton(resourceLoader, buttonGroup,
                playText, viewWidth / 2.0F, 0.0F, new ScreenChangeListener("map"),
                157, 45.0F, 400.0F, 1.3F, -10.0F);
        // Kept so that the later buttons can be compared against it when finding the widest
        // button.
        float buttonWidth = startButton.getScaledWidth();
        startButton.setOffset(startButton.getScaledWidth() / 2.0F, startButton.getOffsetY());

        float buttonX = 0.0F;
        // The second button starts below the first: one scaled height plus the 40 gap.
        float buttonY = 0.0F + (startButton.getScaledHeight() + 40.0F);
        String backgroundText = getText(32);
        TextLabel backgroundButton = createScaledButton(resourceLoader, buttonGroup,
                backgroundText, buttonX, buttonY, new Widget.ClickListener()
                {
                    @Override
                    public void onClick(Widget widget)
                    {
                        changeBackground();
                    }
                }, 158, 45.0F, 400.0F, 1.3F, -10.0F);
        backgroundButton.setOffset(backgroundButton.getScaledWidth() / 2.0F, backgroundButton.getOffsetY());
        // The widest button so far; after all buttons are placed it becomes the column's left
        // padding, so the column is as wide as its widest entry.
        float buttonAreaWidth = Math.max(backgroundButton.getScaledWidth(), buttonWidth);

        buttonY += backgroundButton.getScaledHeight();
        // The levels button exists only when a levels date string is present. The value "update"
        // selects the update variant of the dialog. When parseBuildDate gives null, the raw string
        // is shown instead. These values are copied into final locals so the click listener can
        // capture them.
        String levelsDate = getLevelsDate();
        if (levelsDate != null)
        {
            final boolean isUpdate = "update".equals(levelsDate);
            final String formattedDate = parseBuildDate(levelsDate);
            buttonY += 40.0F;
            final String dateToShow = formattedDate != null ? formattedDate : levelsDate;
            String levelsText = getText(81);
            TextLabel levelsButton = createScaledButton(resourceLoader, buttonGroup,
                    levelsText, buttonX, buttonY, new Widget.ClickListener()
                    {
                        @Override
                        public void onClick(Widget widget)
                        {
                            showLevelsDialog(isUpdate, dateToShow);
                        }
                    }, 158, 45.0F, 400.0F, 1.3F, -10.0F);
            levelsButton.setOffset(levelsButton.getScaledWidth() / 2.0F, levelsButton.getOffsetY());
            buttonAreaWidth = Math.max(levelsButton.getScaledWidth(), buttonAreaWidth);
            buttonY += levelsButton.getScaledHeight();
        }

        // The skip button appears only when the game is not ad-free and level progress is past
        // level 30; it starts a level through the same path as action menu entry 61.
        boolean showSkipButton = !GameProgress.getInstance().isAdFree()
                && LevelProgressStore.getInstance().isPastLevel30();
        if (showSkipButton)
        {
            buttonY += 40.0F;
            String skipText = getText(61);
            TextLabel skipButton = createScaledButton(resourceLoader, buttonGroup,
                    skipText, buttonX, buttonY, new Widget.ClickListener()
                    {
                        @Override
                        public void onClick(Widget widget)
                        {
                            onStartLevel();
                        }
                    }, 158, 45.0F, 400.0F, 1.3F, -10.0F);
            skipButton.setOffset(skipButton.getScaledWidth() / 2.0F, skipButton.getOffsetY());
            buttonAreaWidth = Math.max(skipButton.getScaledWidth(), buttonAreaWidth);
            buttonY += skipButton.getScaledHeight();
        }

        // The column offset puts its bottom at 40 above the view's bottom edge. Using the example
        // above, that is viewHeight - 520 - 40, with the padding giving the group its width and
        // height before updatePosition lays it out.
        buttonGroup.setAlignX(9);
        buttonGroup.setOffset(40.0F, viewHeight - buttonY - 40.0F);
        buttonGroup.setPaddingLeft(buttonAreaWidth);
        buttonGroup.setPaddingBottom(buttonY);
        buttonGroup.updatePosition();

        GroupActor rightGroup = new GroupActor();

        // The right column starts one 150 icon plus a 40 margin below the top, and each later icon
        // moves down by its scaled height plus 40.
        float rightY = getHeight() - 150.0F - 40.0F;
        IconActor settingsIcon = IconActor.createSwappable(new ComposedEffect(resourceLoader, 128),
                150.0F, rightY, 12, 0.0F, new Widget.ClickListener()
                {
                    @Override
                    public void onClick(Widget widget)
                    {
                        buildActionMenu();
                    }
                });
        settingsIcon.setSize(150.0F, 150.0F);
        rightGroup.addChild(settingsIcon);
        rightY -= settingsIcon.getScaledHeight() + 40.0F;

        // The switch starts from the stored sound setting. The click sound plays only when sound
        // is switched on, because while muted playClick would have nothing to do.
        SwitchButton modeSwitch = SwitchButton.create(resourceLoader,
                Settings.getInstance().isSoundOn(), 130, 131, 150.0F, rightY, 12, 0,
                new Widget.StateListener()
                {
                    @Override
                    public void onStateChanged(Widget widget, boolean enabled)
                    {
                        Settings.getInstance().setSoundEnabled(enabled);
                        if (enabled)
                        {
                            playClick();
                        }
                    }
                });
        modeSwitch.setSize(150.0F, 150.0F);
        rightGroup.addChild(modeSwitch);
        rightY -= modeSwitch.getScaledHeight() + 40.0F;

        // The same variable is reused for the music switch. updateMusic(true) is called after the
        // setting changes so that playback follows the new state at once.
        modeSwitch = SwitchButton.create(resourceLoader,
                Settings.getInstance().isMusicOn(), 132, 133, 150.0F, rightY, 12, 0,
                new Widget.StateListener()
                {
                    @Override
                    public void onStateChanged(Widget widget, boolean enabled)
                    {
                        Settings.getInstance().setMusicEnabled(enabled);
                        getGame().getSoundManager().updateMusic(true);
                    }
                });
        modeSwitch.setSize(150.0F, 150.0F);
        rightGroup.addChild(modeSwitch);
        rightY -= modeSwitch.getScaledHeight() + 40.0F;

        // The rate icon is last, so rightY is not lowered after it.
        if (Settings.getInstance().getRateGame() > 0)
        {
            IconActor rateIcon = IconActor.createSwappable(new ComposedEffect(resourceLoader, 140),
                    150.0F, rightY, 12, 0.0F, new Widget.ClickListener()
                    {
                        @Override
                        public void onClick(Widget widget)
                        {
                            onRatePressed();
                        }
                    });
            rateIcon.setSize(150.0F, 150.0F);
            rightGroup.addChild(rateIcon);
        }

        // The right group is anchored at the screen's right edge minus 40 and its top. Its padding
        // spans the full screen height and one icon width, so alignment works against that box.
        rightGroup.setAlignX(36);
        rightGroup.setOffset(getWidth() - 40.0F, getHeight());
        rightGroup.setPaddingLeft(150.0F);
        rightGroup.setPaddingBottom(getHeight());
        rightGroup.updatePosition();

        // Only the two columns are children of contentGroup; drawing and touch handling go through
        // it alone.
        contentGroup.addChild(buttonGroup);
        contentGroup.addChild(rightGroup);
    }

    private void onRatePressed()
    {
        // The click sound plays before any check, so it is heard even when no application object
        // exists.
        playClick();
        // With no application object, pressing does nothing; offline shows popup 63 instead of
        // opening the rate page.
        if (getGame().getApplication() != null)
        {
            if (getGame().getApplication().isOnline())
            {
                getGame().getApplication().openRatePage();
            }
            else
            {
                showPopup(63);
            }
        }
    }

    /**
     * Works only when a label exists and a refresh was requested. The flag is cleared before the
     * font check, so a label without a font drops the request instead of retrying every frame. The
     * label text comes from getModeKey, the width from getPanelWidth and the margin from
     * getRowHeight.
     */
    private void refreshLabel()
    {
        if (labelPanel != null && needsRefresh)
        {
            needsRefresh = false;
            if (labelPanel.hasFont())
            {
                String labelText = getModeKey();
                labelPanel.setText(labelText);
                labelPanel.setMinWidth(getPanelWidth());
                labelPanel.setUniformMargin(getRowHeight());
                labelPanel.setAlign(18);
                labelPanel.applyAlignment();
            }
        }
    }

    /**
     * Opens a modal, closable panel with one button per id in buttonIds. Buttons are stacked from
     * y=80 with a gap of 10, and the panel height is 80 plus the final y. For example, with
     * buttons 60 high, y runs 80, 150, 220 and ends at 290, giving a padding of 370.
     */
    private void buildActionMenu()
    {
        Widget.ClickListener buttonListener = new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                // Each action button's id holds its text id (set in the loop below), so
                // these cases must match the ids in buttonIds.
                switch (widget.getId())
                {
                    // Entry 25 closes the panel first. When offline it shows popup 63. Otherwise,
                    // provided a dispatcher exists and cycleStep() gives zero or less, it
                    // registers a global listener.
                    case 25:
                        closeDialog(widget, true);
                        if (!getGame().getApplication().isOnline())
                        {
                            showPopup(63);
                        }
                        else if (game.getApplication().getEventDispatcher() != null
                                && cycleStep() <= 0)
                        {
                            game.getApplication().getEventDispatcher().addGlobalListener(getListener());
                        }
                        break;
                    // Entry 61 goes through onStartLevel, the same path as the left column's skip
                    // button.
                    case 61:
                        closeDialog(widget, true);
                        onStartLevel();
                        break;
                    case 64:
                        closeDialog(widget, true);
                        // Entry 64 opens a message dialog with text 64 as the first text argument
                        // and text 62 as the second, and no listener.
                        showMessageDialog(game, getText(64), getText(62), null);
                        break;
                    case 73:
                        closeDialog(widget, true);
                        showInfoDialog(game);
                        break;
                    default:
                        break;
                }
            }
        };

        ResourceLoader resourceLoader = getAssets();
        boolean modal = true;
        float posX = 0.0F;
        float posY = 0.0F;
        float width = 0.0F;
        float height = 0.0F;
        boolean closable = true;
        int backgroundId = 3;
        Dialog panel = PanelFactory.createPanel(resourceLoader, game, posX, posY, width, height, closable, backgroundId, null, modal);
        float currentY = 80.0F;
        // The panel is 75% of the smaller screen size, and buttons are 85% of the panel, centred
        // at half the panel width.
        float panelWidth = getMinSize() * 0.75F;
        float buttonWidth = panelWidth * 0.85F;
        float centerX = panelWidth / 2.0F;
        int[] buttonIds = new int[] { 61, 64, 25 };

        for (int index = 0; index < buttonIds.length; ++index)
        {
            int buttonId = buttonIds[index];
            String buttonText = getText(buttonId);
            TextLabel button = createButton(resourceLoader, panel, buttonText, centerX, currentY, buttonListener, 154, getRowHeight(), buttonWidth, 1.0F);
            button.setId(buttonId);
            currentY += button.getScaledHeight() + 10.0F;
        }

        // The panel is centred on the screen, and its padding gives it the measured width and
        // stacked height before layout.
        panel.setAlignX(18);
        panel.setOffset(getWidth() / 2.0F, getHeight() / 2.0F);
        panel.setPaddingLeft(panelWidth);
        panel.setPaddingBottom(80.0F + currentY);
        panel.updatePosition();

        Widget firstChild = panel.getFirstChild();
        if (firstChild != null)
        {
            float offsetX = firstChild.getOffsetX() + panel.getRotation();
            float offsetY = firstChild.getOffsetY();
            firstChild.setOffset(offsetX, offsetY);
        }

        // The backdrop uses nine-patch 3, the same id passed as backgroundId when the panel was
        // created.
        panel.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(getNinePatch(3)), null));
        openScreenPanel(panel, true);
    }

    /**
     * The label width is half of the smaller screen size.
     */
    private float getPanelWidth()
    {
        return getMinSize() * 0.5F;
    }

    /**
     * A fixed 40 is used both as the action-button height and as the label margin.
     */
    private float getRowHeight()
    {
        return 40.0F;
    }

    private boolean isHardMode()
    {
        return false;
    }

    /**
     * Since isHardMode always returns false, this always yields text 66.
     */
    private String getModeKey()
    {
        return getText(isHardMode() ? 67 : 66);
    }

    /**
     * Offline shows popup 63. Online, event 4 is dispatched only when a dispatcher exists and
     * cycleStep() returns zero or less; otherwise nothing happens.
     */
    private void onStartLevel()
    {
        if (!getGame().getApplication().isOnline())
        {
            showPopup(63);
        }
        else if (game.getApplication().getEventDispatcher() != null && cycleStep() <= 0)
        {
            game.getApplication().getEventDispatcher().dispatch(4, 0, null);
        }
    }

    /**
     * Lays out a label button: a uniform margin of height, an optional minimum width when minWidth
     * is positive, alignment 17 applied, and the label attached to parent. It differs from
     * createScaledButton only in having no text offset.
     */
    private TextLabel createButton(ResourceLoader resourceLoader, GroupActor parent,
                                   String text, float x, float y,
                                   Widget.ClickListener listener, int backdropId, float height,
                                   float minWidth, float scale)
    {
        int alignX = 10;
        int align = 17;
        TextLabel label = TextLabel.createLabel(resourceLoader, text, x, y, alignX, scale, backdropId, listener);
        label.setUniformMargin(height);
        if (minWidth > 0.0F)
        {
            label.setMinWidth(minWidth);
        }
        label.setAlign(align);
        label.applyAlignment();
        parent.addChild(label);
        return label;
    }

    /**
     * Used for the left column; identical to createButton except that it also sets the vertical
     * text offset before layout.
     */
    private TextLabel createScaledButton(ResourceLoader resourceLoader, GroupActor parent,
                                         String text, float x, float y,
                                         Widget.ClickListener listener, int backdropId, float height,
                                         float minWidth, float scale, float textOffsetY)
    {
        int alignX = 10;
        int align = 17;
        TextLabel label = TextLabel.createLabel(resourceLoader, text, x, y, alignX, scale, backdropId, listener);
        // The vertical text offset only moves the drawn text; margin and alignment do not use it.
        label.setTextOffsetY(textOffsetY);
        label.setUniformMargin(height);
        if (minWidth > 0.0F)
        {
            label.setMinWidth(minWidth);
        }
        label.setAlign(align);
        label.applyAlignment();
        parent.addChild(label);
        return label;
    }

    /**
     * Both variants start with text 85 formatted with "1800". The update variant adds text 83, a
     * title and a button that opens the rate page. The other variant adds text 82 formatted with
     * the date and has no title or listener.
     */
    private void showLevelsDialog(boolean updateAvailable, String dateText)
    {
        String message;
        String title = null;
        Widget.ClickListener buttonListener = null;
        if (updateAvailable)
        {
            message = formatText(85, "1800") + "\n" + getText(83);
            title = getText(84);
            buttonListener = new Widget.ClickListener()
            {
                @Override
                public void onClick(Widget widget)
                {
                    GameContext context = getGame().getApplication();
                    // The rate page is opened only when the application exists and is online; otherwise
                    // popup 63 is shown.
                    if (context != null && context.isOnline())
                    {
                        context.openRatePage();
                    }
                    else
                    {
                        showPopup(63);
                    }
                }
            };
        }
        else
        {
            message = formatText(85, "1800") + "\n" + formatText(82, dateText);
        }
        int buttonId = 157;
        boolean showCloseButton = true;
        Dialog dialog = PanelFactory.createOptionPanel(this, message, true, title, buttonListener, buttonId, showCloseButton);
        boolean slide = true;
        openScreenPanel(dialog, slide);
    }

    @Override
    public void updateScreen(float deltaTime)
    {
        // Without a sprite batch the whole frame is skipped, including touch routing, so no input
        // reaches the menu.
        SpriteBatch spriteBatch = game.getSpriteBatch();
        if (spriteBatch != null)
        {
            boolean touchDown = com.badlogic.gdx.Gdx.input.justTouched();
            boolean pointerDown = com.badlogic.gdx.Gdx.input.isTouched(0);
            // The panels receive integer-truncated coordinates, while contentGroup below gets the
            // original float values.
            int touchX = (int) touchPoint.x;
            int touchY = (int) touchPoint.y;
            // Open panels get the touch first; the menu only sees it when they leave it unhandled.
            if (!forwardTouch(touchX, touchY, touchDown, pointerDown))
            {
                if (contentGroup != null)
                {
                    contentGroup.handleTouch(touchPoint.x, touchPoint.y, touchDown, pointerDown);
                }
            }

            // The label is refreshed before drawing so that a change appears in the same frame.
            refreshLabel();
            if (contentGroup != null)
            {
                contentGroup.draw(game.getCamera(), spriteBatch, deltaTime, null, 0.0F, 0.0F);
            }
            // The overlay is drawn last, on top of the menu.
            super.drawOverlay(spriteBatch, deltaTime, 0.0F, 0.0F);
        }
    }

    /**
     * The stream is not read; restoring state only calls onCreate, which is empty.
     */
    @Override
    public void readState(DataInputStream inputStream)
    {
        onCreate();
    }

    @Override
    public void writeState(DataOutputStream outputStream)
    {
    }

    @Override
    public void disposeDialogs()
    {
        super.disposeDialogs();
    }

    @Override
    protected void onOrientationChanged()
    {
        // The menu is rebuilt only while the ready flag is set.
        if (isReady())
        {
            buildMenu();
        }
    }

    public void onCreate()
    {
    }

    @Override
    protected void onBack()
    {
        // No open panel means back exits the application; a modal panel is closed; a non-modal
        // panel ignores back.
        Dialog activePanel = getOpenPanel();
        if (activePanel == null)
        {
            GameMain.exit();
        }
        else if (activePanel.getModal())
        {
            activePanel.close(getGame(), true);
        }
    }

    @Override
    public void loadStep(int step)
    {
        super.loadStep(step);
        switch (step)
        {
            case 6:
                buildMenu();
                // Marks the screen as ready, so a later onOrientationChanged builds the menu again.
                setReady(true);
                break;
            default:
                break;
        }
    }
}
