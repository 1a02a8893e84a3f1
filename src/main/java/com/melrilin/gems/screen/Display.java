/*
 * Plays one level of a swap-and-match board. Each frame, updateScreen calls update, which sends
 * the touch to open panels or the HUD and then advances the state machine; updateScreen then draws
 * the board, the HUD panel, the tutorial arrow and the popups. setState runs the entry work of a
 * state, such as tweening gems through animateBoard and arming stepTimer. update polls that timer
 * and calls board to commit swaps, settle cells and find cascades before moving on. Board owns the
 * cells and goals, hintBoard holds the animated hint and target frames that drawBoard reads, and
 * effectGroup with its BoardRenderer and particleManager draws the effects. loadStep builds the
 * screen in numbered steps: step 0 creates effectGroup and loads the level, and step 10 creates
 * the particles, hint slots and HUD.
 */
package com.melrilin.gems.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.melrilin.gems.DebugFlags;
import com.melrilin.gems.Utils;
import com.melrilin.gems.GameView;
import com.melrilin.gems.GameMain;
import com.melrilin.gems.Colors;
import com.melrilin.gems.ResettableByteStream;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.LevelProgress;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.board.Board;
import com.melrilin.gems.board.SpecialEffects;
import com.melrilin.gems.board.Reward;
import com.melrilin.gems.board.Coord;
import com.melrilin.gems.board.GemEffects;
import com.melrilin.gems.board.WeightedPicker;
import com.melrilin.gems.board.CountListener;
import com.melrilin.gems.board.Gem;
import com.melrilin.gems.board.Level;
import com.melrilin.gems.board.LevelId;
import com.melrilin.gems.board.LevelManager;
import com.melrilin.gems.board.LevelTarget;
import com.melrilin.gems.board.CoordList;
import com.melrilin.gems.board.MatchList;
import com.melrilin.gems.board.ScoreTracker;
import com.melrilin.gems.board.MoveCursor;
import com.melrilin.gems.board.Combination;
import com.melrilin.gems.board.GemTarget;
import com.melrilin.gems.board.PeriodicTimer;
import com.melrilin.gems.board.TutorialSequence;
import com.melrilin.gems.board.MatchFinder;
import com.melrilin.gems.board2.BoardRenderer;
import com.melrilin.gems.board2.GemActor;
import com.melrilin.gems.board2.ActorGroup;
import com.melrilin.gems.board2.FlagSet;
import com.melrilin.gems.board2.ScoreTemplate;
import com.melrilin.gems.board2.GemBoard;
import com.melrilin.gems.board2.TextureTemplate;
import com.melrilin.gems.fx.ParticleManager;
import com.melrilin.gems.ui.widget.ItemFactory;
import com.melrilin.gems.ui.widget.LabeledIcon;
import com.melrilin.gems.ui.widget.NumberLabel;
import com.melrilin.gems.ui.widget.GroupActor;
import com.melrilin.gems.ui.widget.Dialog;
import com.melrilin.gems.ui.widget.IconToggleButton;
import com.melrilin.gems.ui.widget.IconActor;
import com.melrilin.gems.ui.widget.TextLabel;
import com.melrilin.gems.ui.widget.PanelFactory;
import com.melrilin.gems.ui.widget.ProgressBar;
import com.melrilin.gems.ui.widget.ParticleActor;
import com.melrilin.gems.ui.widget.SwitchButton;
import com.melrilin.gems.ui.widget.ToggleListener;
import com.melrilin.gems.ui.widget.Widget;
import com.melrilin.gems.effect.ComposedEffect;
import com.melrilin.gems.effect.SwappableEffect;
import com.melrilin.gems.effect.WipeEffect;
import com.melrilin.gems.effect.DimmedEffect;
import com.melrilin.gems.effect.FallbackDrawable;
import com.melrilin.gems.effect.RegionDrawable;
import com.melrilin.gems.util.StepTimer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Game screen for one level. It runs a state machine held in currentState: 0 show goals, 1 initial
 * drop, 2 wait for input, 3 gem selected, 4 swap, 5 swap without match, 6 effects, 7 falls and
 * cascades, 8 no moves, 9 debug replay, 10 hammer targeting, 11 spend leftover moves, 12 bonus
 * round, 13 moving targets.
 */
public class Display extends BaseGameScreen implements ToggleListener, SpecialEffects, CountListener
{

    /**
     * Counts consecutive entries to state 8 that reshuffled the board. It is static, so every
     * Display shares it. State 2 resets it to 0 when a swap exists or the level is complete. Once
     * it exceeds 4, entering state 8 shows the cannot-generate dialog instead: entries one to five
     * shuffle and raise it to 5, and the sixth shows the dialog.
     */
    private static int noMoveCount;
    public static final Color COLOR_LIME = new Color(0.7F, 1.0F, 0.0F, 1.0F);
    /**
     * Half-transparent white tint for the large shuffle icon that drawBoard lays over the board
     * during the state-1 drop.
     */
    public static final Color COLOR_WHITE_HALF = new Color(1.0F, 1.0F, 1.0F, 0.5F);
    /**
     * When true, updateScreen returns at once, so neither the state machine nor any drawing runs
     * that frame.
     */
    static boolean skipUpdates = false;
    static long nextSeed = 1L;
    private TextLabel testLabel;
    private TextLabel mapLabel;
    private TextLabel lastMoveLabel;
    private NumberLabel movesCounter;
    private NumberLabel hammerCounter;
    private NumberLabel shuffleCounter;
    private TextLabel actionLabel;
    private ActorGroup effectGroup;
    private GemBoard hintBoard;
    private ParticleManager particleManager;
    /**
     * State read back by readState. When state 1 ends, play resumes here if the value is above 1
     * and not 8; otherwise play starts in state 2. loadLevel sets it to −1 for a freshly loaded
     * level, which always leads to state 2.
     */
    private int restoredState;
    /**
     * Set by readState when the restored level has no moves left, and cleared by loadLevel and by
     * each committed swap in state 4. While it is true, finishLevel skips trackLevel(2) for a
     * loss.
     */
    private boolean restoredOutOfMoves;
    private boolean restored;
    /**
     * Text id last passed to showBoardPopup. loadStep step 0 resets it to −1 so a new level starts
     * without a popup.
     */
    private int popupId;
    /**
     * Swaps that currently produce a match, taken from board.findMatchingSwaps on each entry to
     * state 2. The first entry's tier decides whether the hint button lights, an empty list sends
     * play to state 8, and updateHint walks through the entries with pendingStep.
     */
    private com.badlogic.gdx.utils.Array<Combination> pendingSwaps;
    /**
     * Set by the hint button. updateHint consumes it on the next idle frame of state 2.
     * changeState, shuffle and restoreUndo clear it, so a request never carries over to a changed
     * board.
     */
    private boolean hintRequested;
    private IconActor hintButton;
    private IconActor gridButton;
    /**
     * True while the level-complete bonus round runs. It is passed to board.settleAllCells in
     * state 6 and cleared on each entry to state 2, which sets it again while a bonus cell
     * remains.
     */
    private boolean bonusRound;
    /**
     * Best score stored for the current level. loadBestScore loads it, and it is passed to
     * settleAllCells, the result dialog and the fail report.
     */
    private int scoreValue;
    /**
     * Created on first use with a 1.2 s period. Each period carries the tutorial arrow once from
     * the first to the second cell of a move.
     */
    private PeriodicTimer hintArrowTimer;
    /**
     * Set by shuffleBoard when the shuffle replays the drop animation. drawBoard then overlays the
     * shuffle icon while the state-1 timer runs, and startLevel clears it.
     */
    private boolean showShuffleIcon;
    /**
     * Banner height in effect when buildHud last ran. update compares it with the current banner
     * and rebuilds the HUD when the banner has become taller.
     */
    private float bannerHeight;
    /**
     * Reused by refreshHud to zero-pad the score text without building a new buffer every frame.
     */
    private StringBuffer textBuffer;
    /**
     * Holds one serialized board snapshot, taken when a swap starts. canUndo checks that it is
     * non-empty. Hammer use, each booster confirmation, restoreUndo and startLevel empty it.
     */
    private ResettableByteStream undoBuffer;
    /**
     * Index into pendingSwaps of the next hint to show. Each entry to state 2 resets it to 0, so
     * hints start again from the first swap on a new board.
     */
    int pendingStep;
    private int currentState;
    /**
     * Seconds left before updateHint shows the next hint. setHintDelay sets it, and it is saved
     * and restored with the game state.
     */
    private double timer;
    private boolean turnBusy;
    /**
     * Level file name, taken from the game state when a level is loaded or restored. It is passed
     * to the result dialog, the fail report and trackLevel.
     */
    private String levelName;
    /**
     * Read from the saved state and written back unchanged; no other code in this class reads it.
     */
    private int savedStep;
    private GroupActor panelGroup;
    /**
     * Moves-left text. Its box opens the undo confirmation when tapped, and refreshHud recolors it
     * by moves and undo state.
     */
    private TextLabel movesLabel;
    private TextLabel scoreLabel;
    /**
     * Counters for collect goals, indexed like the goals array. buildGoalPanel fills only the
     * slots whose goal is positive, and refreshHud skips null slots.
     */
    private IconToggleButton[] colorGoals;
    /**
     * Board goal counters, indexed like Level.allCellFlags.
     */
    private IconToggleButton[] miniGoals;
    /**
     * Shows the score against the level's goal counts. refreshHud updates it each time it runs.
     */
    private ProgressBar progressBar;
    /**
     * Optional debug panel. While it is set, updateDebugLabels rewrites its labels, and update
     * drops it once it reports finished.
     */
    private GroupActor debugPanel;
    private TextLabel editorLabel;
    private TextLabel bonusLabel;
    /**
     * Closes whichever dialog widget was clicked. It is used as the cancel action of the confirm
     * dialog.
     */
    private Widget.ClickListener touchListener = new Widget.ClickListener()
    {
        @Override
        public void onClick(Widget widget)
        {
            Display.this.closeDialog(widget);
        }
    };
    /**
     * Tutorial driver for the current level, or null when the level has none or its steps are
     * done. While it is set and not a special match, pickCell limits moves to its pairs,
     * updateHint stays quiet and drawTutorialMask shades the rest of the board.
     */
    private MatchFinder tutorial = null;
    /**
     * Message box for the current tutorial text. It gets the touch before the HUD and is drawn
     * only while the tutorial step is unused.
     */
    private GroupActor tutorialPanel = null;
    /**
     * Board popup built by showBoardPopup. While it is non-null, getActionText shows the default
     * text instead of the undo tip.
     */
    private GroupActor popupPanel = null;
    /**
     * Read only by finishLevel: while a turn is busy and this is positive, finishing regenerates
     * the level instead.
     */
    private int hintLimit = 3;
    /**
     * Shared timer for every timed state. setState starts it with the state's length, and update
     * advances it by the frame time and moves on once isDone returns true.
     */
    private StepTimer stepTimer = new StepTimer();
    /**
     * Holds the selected cell in first, the swap partner in second, and the screen point where the
     * press began. It is reused across turns and cleared by resetCursor.
     */
    private MoveCursor cursor;
    /**
     * Supplies the cell cursor used by the bonus round and the paint-mode value used when pressing
     * a cell paints it.
     */
    private Reward rewardBox;
    private Board board;
    /**
     * Reused array filled by board.countCellKinds, one slot per Level.allCellFlags entry.
     */
    private int[] goalCountsCache;

    /**
     * Creates the per-screen helpers. Assets, the level, the effects and the HUD come later
     * through loadStep.
     */
    public Display(GameView gameView, String name)
    {
        super(gameView, name);
        touchPoint = new com.badlogic.gdx.math.Vector3();
        cursor = MoveCursor.create();
        rewardBox = new Reward();
        board = new Board();
        // One slot per Level.allCellFlags entry, matching the miniGoals array so refreshHud can
        // pair them by index.
        goalCountsCache = new int[Level.allCellFlags.length];
        setTurnBusy(false);
    }

    /**
     * Fixed button size in view units. buildHud adds 26 to it for the 170-unit moves box, and
     * buildSidePanel centers each button in the 155-unit panel.
     */
    public static float getButtonSize()
    {
        return 144.0F;
    }

    /**
     * Returns the x of the board's center. In landscape the board is centered between the side
     * strip of computeSideWidth and the button panel of getPanelWidth: with a view width of 1920,
     * (1920 − 268 − 155) / 2 + 268 = 1016.5. In portrait it is the middle of the view width.
     */
    private float computeBoardX()
    {
        boolean landscape = game.isLandscape();
        float boardX;
        if (game.isLandscape())
        {
            float sideWidth = computeSideWidth(landscape);
            boardX = (getWidth() - computeSideWidth(landscape) - getPanelWidth()) / 2.0F + sideWidth;
        }
        else
        {
            boardX = getWidth() / 2.0F;
        }
        return boardX;
    }

    /**
     * Returns the y of the board's center. Half a cell is reserved only when baskets are active.
     * In portrait the board also clears the panel and the side strip: with a view height of 1700
     * and no baskets, (1700 − 155 − 219) / 2 + 219 = 882. pickCell, getBoardTop and every board
     * draw depend on this value.
     */
    private float computeBoardY()
    {
        boolean landscape = game.isLandscape();
        float cellSize = getCellSize(game) / 2.0F;
        if (board != null && !board.isBasketsActive())
        {
            cellSize = 0.0F;
        }
        float boardY;
        if (landscape)
        {
            boardY = (getViewHeight(game) - cellSize) / 2.0F;
        }
        else
        {
            float sideWidth = computeSideWidth(landscape);
            boardY = (getViewHeight(game) - getPanelWidth() - computeSideWidth(landscape) - cellSize) / 2.0F + sideWidth;
        }
        return boardY;
    }

    /**
     * Thickness of the button panel beside the board. Buttons of 144 sit centered in it with 5.5
     * units on each side.
     */
    private static float getPanelWidth()
    {
        return 155.0F;
    }

    /**
     * Rebuilds the whole HUD into a new panelGroup, replacing the labels, counters, progress bar
     * and buttons. It runs on load, on orientation change, on a taller banner and after the grid
     * or hint setting changes. colorGoals and miniGoals are allocated once and refilled by
     * buildGoalPanel each time.
     */
    private void buildHud()
    {
        ResourceLoader res = getAssets();
        panelGroup = new GroupActor();
        float vw = getWidth();
        float vh = getHeight();
        float viewHeight = getViewHeight(game);
        boolean landscape = game.isLandscape();
        float sideW = computeSideWidth(landscape);
        setLandscape(landscape);
        // Storing the banner height here is what lets update spot a later, taller banner and call
        // this method again.
        bannerHeight = game.getScaledHeight();
        GroupActor topRow = new GroupActor();
        // Padding sets the strip's extent: sideW by vh in landscape, vw by sideW in portrait. The
        // background region is picked to match the orientation.
        topRow.setAlign(9);
        topRow.setPosition(0.0F, 0.0F);
        topRow.setPaddingLeft(landscape ? sideW : vw);
        topRow.setPaddingBottom(landscape ? vh : sideW);
        topRow.updatePosition();
        if (landscape)
        {
            IconActor bg = IconActor.createDrawable(new RegionDrawable(res.getAtlasRegion(153)), sideW / 2.0F, vh / 2.0F, 18, 0.0F);
            bg.setSize(sideW, vh);
            topRow.addChild(bg);
        }
        else
        {
            IconActor bg = IconActor.createDrawable(new RegionDrawable(res.getAtlasRegion(152)), 0.0F, 0.0F, 9, 0.0F);
            bg.setSize(vw, sideW);
            topRow.addChild(bg);
        }
        panelGroup.addChild(topRow);
        GroupActor sidePanel = buildSidePanel(landscape, res, getPanelWidth(), getButtonSize(), 20.0F);
        // The button panel goes to the right edge in landscape, nudged by −7. In portrait it goes
        // to the far end of the usable view height from getViewHeight.
        sidePanel.setPosition(landscape ? vw - sidePanel.getScaledWidth() : 0.0F, landscape ? -7.0F : viewHeight - sidePanel.getScaledHeight());
        panelGroup.addChild(sidePanel);
        // Example in landscape with sideW 268: barSize is 170, barX is (268 − 170) / 2 = 49 and
        // barY is 59. barX also offsets the moves box in portrait.
        float barSize = getButtonSize() + 26.0F;
        float barX = (sideW - barSize) / 2.0F;
        float barY = barX + 10.0F;
        movesLabel = TextLabel.createSimple(res, "99", 2, Colors.COLOR_DEFAULT, 0.0F, 0.0F, 18, 0.0F, null);
        movesLabel.setTextOffsetY(20.0F);
        GroupActor movesBox = buildCounterBox(res, barSize, barSize, movesLabel, 151);
        // Tapping the moves counter offers an undo only when a snapshot exists. Otherwise the tap
        // does nothing.
        movesBox.setClickListener(new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                if (Display.this.canUndo())
                {
                    Display.this.confirmUndo(widget);
                }
            }
        });
        float boardPad = (landscape ? 500 : 400) + 40.0F;
        if (colorGoals == null)
        {
            // buildGoalPanel writes colorGoals[i] for each positive goal index i, so the goals
            // array has to fit in these 27 slots.
            colorGoals = new IconToggleButton[27];
        }
        if (miniGoals == null)
        {
            miniGoals = new IconToggleButton[Level.allCellFlags.length];
        }
        scoreLabel = TextLabel.createSimple(res, "0", 1, Colors.COLOR_DEFAULT, 0.0F, 0.0F, 10, 0.0F, null);
        GroupActor goalPanel = buildGoalPanel(res, board, 20.0F, boardPad, miniGoals, colorGoals, landscape);
        goalPanel.setPosition(10.0F, 10.0F);
        panelGroup.addChild(goalPanel);
        // rightX and bottomY place the moves box 10 units in from the far corner of the view.
        float rightX = vw - movesBox.getScaledWidth() - 10.0F;
        float bottomY = vh - movesBox.getScaledHeight() - 10.0F;
        movesBox.setPosition(landscape ? (sideW - barSize) / 2.0F - 10.0F : rightX, landscape ? bottomY : barX - 10.0F);
        actionLabel = TextLabel.createSimple(res, getActionText(false), 1, Color.WHITE, landscape ? sideW / 2.0F - 10.0F : rightX + movesBox.getScaledWidth() / 2.0F,
                landscape ? bottomY + 10.0F : barY, 10, 0.0F, null);
        // buildSidePanel has just recreated hintButton, so this puts it back on the unlit frame.
        setHintButtonLit(false, 0);
        float gapY;
        // gapY is the free length left along the strip after the moves box, the goal panel and 60
        // units of margins. It sets the progress bar's length and, in portrait, centers the score
        // label in that gap.
        if (landscape)
        {
            gapY = vh - movesBox.getScaledHeight() - goalPanel.getScaledHeight() - scoreLabel.getPaddingBottom() - 60.0F;
        }
        else
        {
            gapY = vw - movesBox.getScaledWidth() - goalPanel.getScaledWidth() - 60.0F;
        }
        // gapX is where the free space starts: after the goal panel, which sits at 10, plus 20
        // units.
        float gapX = 10.0F + (goalPanel.getScaledWidth() + 20.0F);
        scoreLabel.setPosition(landscape ? sideW / 2.0F : gapY / 2.0F + gapX, landscape ? 10.0F + (goalPanel.getLayoutY() + goalPanel.getScaledHeight()) : 10.0F);
        progressBar = new ProgressBar();
        progressBar.setPadding(5.0F);
        // The bar is 49 thick and runs along the free gap, vertical in landscape and horizontal in
        // portrait, where 2 units are trimmed at each end.
        progressBar.setWidth(landscape ? 49.0F : gapY - 2.0F * 2.0F);
        progressBar.setHeight(!landscape ? 49.0F : gapY);
        progressBar.setVertical(landscape);
        progressBar.setBackdrop(ItemFactory.createGemGroup(res, 1, -1));
        progressBar.setAlign(9);
        progressBar.setPosition(!landscape ? gapX : (sideW - 49.0F) / 2.0F,
                !landscape ? 20.0F + scoreLabel.getPaddingBottom() : goalPanel.getScaledHeight() + scoreLabel.getPaddingBottom() + 20.0F + 10.0F);
        progressBar.setMarker(new RegionDrawable(res.getAtlasRegion(155)));
        progressBar.setEndImages(new RegionDrawable(res.getAtlasRegion(126)), new RegionDrawable(res.getAtlasRegion(125)));
        progressBar.setMarkerSize(48.0F);
        // The fill is a gem group whose first drawable gets region 90, top-aligned in landscape.
        // It is then wrapped in a WipeEffect to act as the bar's fill.
        SwappableEffect markerEffect = ItemFactory.createGemGroup(res, 0, -1);
        ((FallbackDrawable) markerEffect.getFirst()).setRegion(res.getAtlasRegion(90));
        ((FallbackDrawable) markerEffect.getFirst()).setAlignTop(landscape);
        progressBar.setFillBar(new WipeEffect(markerEffect));
        panelGroup.addChild(progressBar);
        int menuSize = (int) getButtonSize();
        IconActor menuButton = IconActor.createSwappable(new ComposedEffect(res, 128), computeMenuX(), computeMenuY(game), 33, 0.0F,
                new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.playClick();
                Display.this.openMenu();
            }
        });
        menuButton.setSize(menuSize, menuSize);
        panelGroup.addChild(menuButton);
        panelGroup.addChild(movesBox);
        panelGroup.addChild(scoreLabel);
        panelGroup.addChild(actionLabel);
    }

    /**
     * Centers the menu button across the panel width, less 8: width − 155 + (155 − 144) / 2 − 8 =
     * width − 157.5.
     */
    private float computeMenuX()
    {
        return getWidth() - getPanelWidth() + (getPanelWidth() - getButtonSize()) / 2.0F - 8.0F;
    }

    /**
     * Opens only when no other panel is showing, and leaves hammer targeting so the menu never
     * sits over state 10.
     */
    private void openMenu()
    {
        if (getOpenPanel() == null)
        {
            openScreenPanel(buildMenu(), false);
            cancelSpell();
        }
    }

    /**
     * Recounts board goals into goalCountsCache before opening the goals dialog, centered in the
     * view area left by the banner. State 0 and the menu's goals button call it.
     */
    private void showLevelGoals()
    {
        float bannerHeight = game.getScaledHeight();
        board.countCellKinds(goalCountsCache);
        ButtonFactory.showLevelResult(getAssets(), this, board, getWidth() / 2.0F, (getHeight() - bannerHeight) / 2.0F, getLevelLabelAlt(getGame()), getText(44), null, -1,
                null, null, null, -1, null, false, false, goalCountsCache);
    }

    /**
     * Returns a region index or −1. Types 1–8 start at type − 1, or at +49 for types up to 6 when
     * newGems is set. Variants 1 and 2 shift the index, variants 5 and 6 pick fixed regions, and
     * others keep the base. Example: type 3 → 2, or 51 with newGems; variant 1 → 14 or 57.
     */
    public static int getGemRegionIndex(int itemType, int typeVariant, boolean newGems)
    {
        int idx = -1;
        if (itemType > 0)
        {
            // Types 9 and up fall through the empty switch and keep −1, so getGemRegion returns
            // null and drawBoard draws no gem for them.
            if (itemType >= 9)
            {
                switch (itemType)
                {
                    default:
                        break;
                }
            }
            else
            {
                idx = newGems && itemType <= 6 ? itemType - 1 + 49 : itemType - 1 + 0;
                if (typeVariant != 0)
                {
                    switch (typeVariant)
                    {
                        case 1:
                            idx = newGems ? itemType + 55 - 1 : itemType + 12 - 1;
                            break;
                        case 2:
                            // Example: type 3 with variant 2 gives 20, or 63 with newGems.
                            // Variants 3 and 4, and any other, keep the base index.
                            idx = newGems ? itemType + 61 - 1 : itemType + 18 - 1;
                            break;
                        case 5:
                            idx = newGems ? 67 : 28;
                            break;
                        case 6:
                            idx = newGems ? 68 : 29;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        return idx;
    }

    /**
     * Returns null instead of a region when the index is negative. drawBoard, animateBoard and the
     * paint preview all meet that null for kinds without a region.
     */
    public static com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion getGemRegion(ResourceLoader res, int itemType, int typeVariant, boolean newGems)
    {
        int frag = getGemRegionIndex(itemType, typeVariant, newGems);
        return frag >= 0 ? res.getAtlasRegion(frag) : null;
    }

    /**
     * Builds a fixed-size box with the label at its center. Padding gives the box its width and
     * height, and a background is added only for a non-negative region id.
     */
    private GroupActor buildCounterBox(ResourceLoader res, float width, float height, TextLabel label, int backgroundRegionId)
    {
        GroupActor box = new GroupActor();
        label.setPosition(width / 2.0F, height / 2.0F);
        box.addChild(label);
        box.setAlign(9);
        box.setPosition(0.0F, 0.0F);
        box.setPaddingLeft(width);
        box.setPaddingBottom(height);
        box.updatePosition();
        if (backgroundRegionId >= 0)
        {
            box.setBackdrop(ItemFactory.createNodeGroup(new RegionDrawable(res.getAtlasRegion(backgroundRegionId)), null));
        }
        return box;
    }

    /**
     * Builds a wrapped text box with an optional close label. In landscape the close label is
     * placed past the box's height, so the text uses the full width. In portrait it sits beside
     * the text, so the wrap width and the box width both lose closeWidth, and the box is at least
     * as tall as the label. Example in portrait, width 1000, margin 25, close label 200 wide:
     * closeWidth is 210, so text wraps at 1000 − 50 − 210 = 740.
     */
    private GroupActor buildMessageBox(ResourceLoader res, float x, float y, String text, int font, Color color, float width, float margin,
            int patchId, Widget.ClickListener closeListener, boolean landscape)
    {
        GroupActor box = new GroupActor();
        box.setColor(Color.valueOf("ffffffee"));
        float closeHeight;
        float closeWidth;
        TextLabel closeLabel;
        if (closeListener != null)
        {
            closeLabel = TextLabel.createSimple(res, getText(78), font, color, 0.0F, 0.0F, 12, 0.0F, null);
            if (patchId >= 0)
            {
                closeLabel.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(res.getNinePatch(patchId)), null));
            }
            closeLabel.setTextOffsetY(-6.0F);
            closeLabel.setMargins(70.0F, 50.0F, 70.0F, 50.0F);
            closeLabel.setClickListener(closeListener);
            closeWidth = 10.0F + closeLabel.getPaddingLeft();
            closeHeight = closeLabel.getPaddingBottom();
        }
        else
        {
            closeHeight = 0.0F;
            closeWidth = 0.0F;
            closeLabel = null;
        }
        TextLabel textLabel = TextLabel.createSimple(res, "", font, color, margin, margin, 9, 0.0F, null);
        textLabel.setScaleAndOrigin(1.0F, 1.0F);
        textLabel.setWrappedText(text, (width - 2.0F * margin - (landscape ? 0.0F : closeWidth)) / 1.0F, false);
        float boxHeight;
        if (landscape)
        {
            // The box is at least 150 plus two margins tall. Example: text 200 tall with margin 25
            // gives max(150, 225) + 25 = 250, and in portrait a taller close label raises it
            // further.
            boxHeight = Math.max(150.0F, textLabel.getPaddingBottom() + margin) + margin;
        }
        else
        {
            boxHeight = Math.max(closeHeight, Math.max(150.0F, textLabel.getPaddingBottom() + margin)) + margin;
        }
        box.addChild(textLabel);
        box.setAlign(9);
        box.setPosition(x, y);
        box.setPaddingLeft(landscape ? width : width - closeWidth);
        box.setPaddingBottom(boxHeight);
        box.updatePosition();
        if (patchId >= 0)
        {
            box.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(res.getNinePatch(patchId)), null));
        }
        if (closeListener != null)
        {
            if (landscape)
            {
                // In landscape the label is offset 20 beyond the box height and 10 in from its
                // right end; in portrait it fills the width that was held back.
                closeLabel.setPosition(width - 10.0F, boxHeight + 20.0F);
            }
            else
            {
                closeLabel.setPosition(width, boxHeight - closeHeight);
            }
            box.addChild(closeLabel);
        }
        return box;
    }

    /**
     * One icon and counter per shown goal, each step 78 (72 icon + 6 gap): down in landscape,
     * right in portrait. Counters start at 999, and refreshHud sets the real values. miniGoals is
     * indexed like Level.allCellFlags and colorGoals like the goals' required array.
     */
    public static GroupActor buildGoalPanel(ResourceLoader res, Board board, float margin, float maxLength, IconToggleButton[] miniGoals,
            IconToggleButton[] colorGoals, boolean landscape)
    {
        float goalSize = 48.0F;
        float x = margin + 6.0F;
        GroupActor panel = new GroupActor();
        LevelTarget level = board.getView();
        float innerHeight;
        float y;
        if (level != null)
        {
            if (level.hasObstacleGoal())
            {
                // Board flags can show some goal icons indirectly: 0x2000 shows flag 8, 0x1000000
                // shows flags 2 and 4, and 0x80 or either blast bit shows 16, 1048576 and
                // 33554432.
                int boardFlags = board.getBoardFlags();
                boolean target = (boardFlags & 0x2000) != 0;
                boolean explodeWhole = (0x1000000 & boardFlags) != 0;
                boolean holdTiles = (boardFlags & 0x80) != 0;
                boolean blast = (0x800000 & boardFlags) != 0 || (0x400000 & boardFlags) != 0;
                boolean packedShown = false;
                innerHeight = 48.0F;
                y = margin;
                for (int i = 0; i < Level.allCellFlags.length; i++)
                {
                    int iconId = -1;
                    int goalType = Level.allCellFlags[i];
                    if (target && goalType == 8)
                    {
                        iconId = ButtonFactory.iconForFlag(8);
                    }
                    if (explodeWhole)
                    {
                        if (goalType == 2)
                        {
                            iconId = ButtonFactory.iconForFlag(2);
                        }
                        else if (explodeWhole && goalType == 4)
                        {
                            iconId = ButtonFactory.iconForFlag(4);
                        }
                    }
                    if (blast || holdTiles)
                    {
                        if (goalType == 16)
                        {
                            iconId = ButtonFactory.iconForFlag(16);
                        }
                        else if (goalType == 1048576)
                        {
                            iconId = ButtonFactory.iconForFlag(1048576);
                        }
                        else if (goalType == 33554432)
                        {
                            iconId = ButtonFactory.iconForFlag(33554432);
                        }
                    }
                    // A flag set directly on the board always shows its own icon, whatever the
                    // checks above chose.
                    if ((boardFlags & goalType) != 0)
                    {
                        iconId = ButtonFactory.iconForFlag(goalType);
                    }
                    // Goals 8388608 and 4194304 get no icon or counter here, even when their flag
                    // is set.
                    boolean packed = goalType == 8388608 || goalType == 4194304;
                    if (iconId >= 0 && !packed)
                    {
                        // Each icon is 72 square and centered 36 past x. Its counter goes beside
                        // it in landscape and after it along y in portrait, 6 units apart.
                        IconActor img = IconActor.createRegion(res.getAtlasRegion(iconId), 36.0F + x, y, 10, 0.0F);
                        img.setSize(72.0F, 72.0F);
                        panel.addChild(img);
                        miniGoals[i] = new IconToggleButton(res, 999, 143, 48.0F, -1, 115);
                        miniGoals[i].setPosition(landscape ? 36.0F + x + 6.0F + 72.0F : 36.0F + x, landscape ? y + 6.0F : y + 6.0F + 72.0F);
                        miniGoals[i].setAlignX(10);
                        panel.addChild(miniGoals[i]);
                        if (landscape)
                        {
                            y += 72.0F + 6.0F;
                        }
                        else
                        {
                            x += 72.0F + 6.0F;
                        }
                        // innerHeight ends as the widest counter seen, which sets the panel's
                        // thickness in landscape.
                        innerHeight = Math.max(innerHeight, miniGoals[i].getPaddingLeft());
                        if (packed)
                        {
                            packedShown = true;
                        }
                    }
                }
            }
            else
            {
                innerHeight = 48.0F;
                y = margin;
            }
            if (level.hasCollectGoal())
            {
                int[] goals = level.getGoalsObject().getGoals();
                int[] collected = level.getGoalsObject().getCollected();
                StringBuffer buffer = new StringBuffer();
                int[] colorRow = new int[2];
                for (int i = 0; i < goals.length; i++)
                {
                    if (goals[i] > 0)
                    {
                        ButtonFactory.resolveIcon(i, colorRow);
                        int iconId = colorRow[0];
                        if (iconId >= 0)
                        {
                            IconActor img = IconActor.createRegion(res.getAtlasRegion(iconId), 36.0F + x, y, 10, 0.0F);
                            img.setSize(72.0F, 72.0F);
                            panel.addChild(img);
                        }
                        buffer.setLength(0);
                        // The remaining count is the goal minus what was collected, capped at 0 by
                        // the min, so overshooting a goal never shows a negative number.
                        buffer.append(goals[i] - Math.min(collected[i], goals[i]));
                        colorGoals[i] = new IconToggleButton(res, 999, 143, 48.0F, -1, 115);
                        colorGoals[i].setPosition(landscape ? 36.0F + x + 6.0F + 72.0F : 36.0F + x, landscape ? y + 6.0F : y + 6.0F + 72.0F);
                        colorGoals[i].setAlignX(10);
                        panel.addChild(colorGoals[i]);
                        if (landscape)
                        {
                            y += 72.0F + 6.0F;
                        }
                        else
                        {
                            x += 72.0F + 6.0F;
                        }
                        innerHeight = Math.max(innerHeight, colorGoals[i].getPaddingLeft());
                    }
                }
            }
        }
        else
        {
            innerHeight = 48.0F;
            y = margin;
        }
        // The panel's length is the end of the last step plus a margin, less the trailing 6-unit
        // gap. With two goals in portrait and margin 20, x runs 26 → 182, so the length is 182 +
        // 20 − 6 = 196.
        float panelW = x + margin;
        float panelH = y + margin;
        if (landscape)
        {
            panelH -= 6.0F;
        }
        else
        {
            panelW -= 6.0F;
        }
        panel.setAlign(9);
        panel.setPosition(0.0F, 0.0F);
        if (!landscape)
        {
            panelH = panelW;
        }
        // Thickness across the strip is two margins plus one 78 step, plus the counter width and
        // 42 in landscape or 48 in portrait. With margin 20 and counters 48 wide, that is 208 in
        // landscape and 166 in portrait.
        float thickness = 2.0F * margin + 72.0F + 6.0F + (landscape ? innerHeight + 42.0F : goalSize);
        panel.setSize(landscape ? thickness : panelH, !landscape ? thickness : panelH);
        panel.updatePosition();
        panel.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(res.getNinePatch(2)), null));
        return panel;
    }

    /**
     * Lays out the buttons in one line, down in landscape and across in portrait: moves booster,
     * shuffle, hammer, hint, shop and grid. With divider 155 and buttonSize 144, the inset cell is
     * 5.5 and the inner icon 104. The boosters step by divider + cell (160.5) and the last three
     * by buttonSize + cell (149.5), so the line ends at 935.5, which becomes the panel length.
     * soundOn is taken from isTrial(): when true, the boosters open the cross promotion and the
     * shop button is grey.
     */
    private GroupActor buildSidePanel(boolean landscape, ResourceLoader res, float divider, float buttonSize, float gutter)
    {
        GroupActor sidePanel = new GroupActor();
        float cell = (divider - buttonSize) / 2.0F;
        float inner = buttonSize - 2.0F * gutter;
        boolean soundOn = game.getGameState().isTrial();
        movesCounter = ButtonFactory.createCounterIcon(sidePanel, res, 110, boosterListener(0, soundOn), cell, cell, gutter, inner, soundOn);
        float x1;
        float y1;
        if (landscape)
        {
            y1 = cell + (divider + cell);
            x1 = cell;
        }
        else
        {
            x1 = cell + (divider + cell);
            y1 = cell;
        }
        shuffleCounter = ButtonFactory.createCounterIcon(sidePanel, res, 112, boosterListener(3, soundOn), x1, y1, gutter, inner, soundOn);
        if (landscape)
        {
            y1 += divider + cell;
        }
        else
        {
            x1 += divider + cell;
        }
        hammerCounter = ButtonFactory.createCounterIcon(sidePanel, res, 111, boosterListener(1, soundOn), x1, y1, gutter, inner, soundOn);
        if (landscape)
        {
            y1 += divider + cell;
        }
        else
        {
            x1 += divider + cell;
        }
        // The hint button only raises hintRequested. updateHint shows the hint on the next idle frame.
        hintButton = ButtonFactory.createTargetIcon(sidePanel, res, new int[]{113, 114}, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.hintRequested = true;
            }
        }, x1, y1, gutter, inner, false);
        if (landscape)
        {
            y1 += buttonSize + cell;
        }
        else
        {
            x1 += buttonSize + cell;
        }
        IconActor shopButton = IconActor.createSwappable(new ComposedEffect(res, 156), x1, y1, 9, 0.0F, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.showDialog(Display.this.getGame(), Display.this);
            }
        });
        shopButton.setSize(2.0F * gutter + inner, 2.0F * gutter + inner);
        shopButton.setBackdrop(new DimmedEffect(new RegionDrawable(res.getAtlasRegion(149))));
        if (soundOn)
        {
            shopButton.setColor(Colors.COLOR_GREY);
        }
        sidePanel.addChild(shopButton);
        if (landscape)
        {
            y1 += buttonSize + cell;
        }
        else
        {
            x1 += buttonSize + cell;
        }
        gridButton = ButtonFactory.createTargetIcon(sidePanel, res, new int[]{134, 135}, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.toggleGridMode();
            }
        }, x1, y1, gutter + 5.0F, inner - 10.0F, false);
        if (gridButton != null)
        {
            // Frame 0 when new gems are on, frame 1 otherwise. toggleGridMode rebuilds the HUD, so
            // the frame follows the setting.
            gridButton.setFrame(Settings.getInstance().hasNewGems() ? 0 : 1);
        }
        if (landscape)
        {
            y1 += buttonSize + cell;
        }
        else
        {
            x1 += buttonSize + cell;
        }
        float max = Math.max(x1, y1);
        sidePanel.setAlign(9);
        sidePanel.setPosition(0.0F, 0.0F);
        sidePanel.setPaddingLeft(landscape ? divider : max);
        sidePanel.setPaddingBottom(!landscape ? divider : max);
        sidePanel.updatePosition();
        return sidePanel;
    }

    /**
     * Advances one frame. The touch goes first to open panels through forwardTouch, then to the
     * tutorial box and the HUD. The state machine runs only when no panel took the touch and play
     * is not in debug replay. Each branch waits on stepTimer or reacts to touch and moves on with
     * changeState. changeState ignores a request for the current state, so setState(11, false,
     * false) is used where a state must be entered again.
     */
    private void update(double deltaSeconds)
    {
        // A banner height of zero or more that is smaller than the banner now shown means the HUD
        // was laid out for a smaller banner.
        if (bannerHeight >= 0.0F && bannerHeight < game.getScaledHeight() && isReady())
        {
            buildHud();
        }
        if (effectGroup != null)
        {
            effectGroup.releaseAll();
        }
        // pointerUp is the negation of the first pointer query, and pointerDown is the negation of
        // pointerUp. State 3 treats pointerUp as the end of a drag.
        boolean pointerUp = !Gdx.input.isTouched(0);
        boolean touched = Gdx.input.justTouched();
        boolean pointerDown = !pointerUp;
        // When an open panel consumes the touch, the board gets no input this frame, but the HUD
        // is still refreshed.
        if (forwardTouch((int) touchPoint.x, (int) touchPoint.y, touched, pointerDown))
        {
            refreshHud(false);
        }
        else
        {
            if (tutorialPanel != null)
            {
                tutorialPanel.handleTouch((int) touchPoint.x, (int) touchPoint.y, touched, pointerDown);
            }
            if (panelGroup != null)
            {
                // The HUD reads the pointer again from Gdx instead of using touched and
                // pointerDown.
                panelGroup.handleTouch(touchPoint.x, touchPoint.y, Gdx.input.justTouched(), Gdx.input.isTouched(0));
                // A finished debug panel is dropped before removeFinished takes it out of the HUD,
                // so updateDebugLabels stops writing to it.
                if (debugPanel != null && debugPanel.isFinished())
                {
                    debugPanel = null;
                }
                panelGroup.removeFinished();
                refreshHud(false);
            }
            if (!isDebugReplay())
            {
                // Retries the reshuffle on each frame that state 8 holds while no panel is open.
                // canShuffle chooses between resuming at once and replaying the drop.
                if (currentState == 8)
                {
                    if (getOpenPanel() == null)
                    {
                        shuffle(false, canShuffle());
                        Utils.trace("STATE_NO_MORE_MOVES " + currentState);
                    }
                }
                else if (currentState == 11)
                {
                    stepTimer.update(deltaSeconds);
                    if (stepTimer.isDone())
                    {
                        if (board.getView().getMoves() > 0)
                        {
                            // spend the remaining moves a few at a time
                            int cnt = board.getView().getMoves();
                            LevelTarget lvl = board.getView();
                            int cMax = 1;
                            if (lvl != null)
                            {
                                // Moves are spent in batches of getLevelScale, at least 1, one
                                // batch per 0.2 s tick, each move adding a big bonus. Example: 7
                                // moves with scale 3 are spent as 3, 3 and 1. The fourth tick
                                // finds none left and goes to state 2, whose level-complete path
                                // then runs with no moves.
                                cMax = lvl.getLevelScale();
                            }
                            if (cMax < 0)
                            {
                                cMax = 1;
                            }
                            if (cnt >= cMax)
                            {
                                cnt = cMax;
                            }
                            for (int i = 0; i < cnt; i++)
                            {
                                board.getView().useMove();
                                board.getView().getScoreTracker().addBigBonus();
                            }
                            // Force is false, so state 11 is entered again; that restarts the 0.2
                            // s timer and rebuilds the effects for the next batch.
                            setState(11, false, false);
                        }
                        else
                        {
                            changeState(2);
                        }
                    }
                }
                else if (currentState == 0)
                {
                    // State 0 lasts one frame: the goals dialog opens and the drop of state 1
                    // starts behind it.
                    showLevelGoals();
                    changeState(1);
                }
                else if (currentState == 1)
                {
                    stepTimer.update(deltaSeconds);
                    if (stepTimer.isDone())
                    {
                        initTutorial();
                        // A restored game resumes in its saved state, unless that state was 1 or
                        // below or was state 8. A fresh level, with restoredState −1, always goes
                        // to waiting.
                        setState(restoredState > 1 && restoredState != 8 ? restoredState : 2, false, true);
                        board.refreshCellState();
                    }
                }
                else if (currentState == 2)
                {
                    // When tickIdle returns true, a new target is picked for the idle hint
                    // animation.
                    if (hintBoard.tickIdle((float) deltaSeconds))
                    {
                        pickHintTarget();
                    }
                    // A new press on a playable cell selects it, enters state 3 and plays select
                    // effect 7 at that cell. The row check also rejects a press that left
                    // cursor.first unset.
                    if (touched && pickCell((int) touchPoint.x, (int) touchPoint.y, cursor, false, false) && cursor.first.row >= 0
                            && cursor.first.col >= 0)
                    {
                        changeState(3);
                        spawnSelectEffect(cursor.first.row, cursor.first.col, 7);
                    }
                    // Hint timing advances only while the pointer is fully up, so a held finger
                    // never triggers a hint.
                    if (!touched && pointerUp)
                    {
                        updateHint(deltaSeconds);
                    }
                }
                else if (currentState == 12)
                {
                    // Bonus round: the first movable cell from the reward cursor is played as a
                    // match, with cursor.second set to −1, and play goes to state 6. State 7 later
                    // returns to state 2, whose entry comes back here while such a cell remains
                    // and otherwise ends with finishLevel(true).
                    Coord bonusCell = rewardBox.getCursor();
                    board.findFirstMovable(bonusCell);
                    int pa = bonusCell.row;
                    int pb = bonusCell.col;
                    cursor.first.row = pa;
                    cursor.first.col = pb;
                    cursor.second.row = -1;
                    cursor.second.col = -1;
                    board.playMatches(board.findMatchAt(pa, pb), cursor, true, true, true, 0, true, false);
                    changeState(6);
                }
                else if (currentState == 10)
                {
                    // Hammer targeting: a tap (justTapped true) on a gem or clearable cell that is
                    // not locked uses a hammer and clears it. The undo snapshot is dropped first,
                    // so a hammer cannot be undone. A tap on any other cell keeps state 10.
                    if (!isTurnBusy() && touched && pickCell((int) touchPoint.x, (int) touchPoint.y, cursor, false, true))
                    {
                        int pa = cursor.first.row;
                        int pb = cursor.first.col;
                        if ((board.hasGem(pa, pb) || board.isClearable(pa, pb)) && !board.tileAt(pa, pb).isLocked())
                        {
                            playEffect(13);
                            GameProgress.getInstance().useHammer();
                            setBoost(true, false);
                            board.getView().incrementBonus();
                            markTutorialUsed();
                            showBoardPopup(-1);
                            clearUndo();
                            board.playMatches(board.findMatchAt(pa, pb), cursor, true, true, false, 0, true, true);
                            changeState(6);
                        }
                    }
                }
                else if (currentState == 3)
                {
                    // Releasing before a drag leaves the cell cancels the selection. Otherwise
                    // pickCell, in drag mode, turns the drag direction into a partner cell and
                    // trySwap tests it.
                    if (pointerUp)
                    {
                        changeState(2);
                    }
                    else if (pickCell((int) touchPoint.x, (int) touchPoint.y, cursor, true, false))
                    {
                        trySwap();
                    }
                }
                else if (currentState == 4)
                {
                    // Clearing restoredOutOfMoves means that a loss after this new swap is tracked
                    // again.
                    restoredOutOfMoves = false;
                    stepTimer.update(deltaSeconds);
                    if (stepTimer.isDone())
                    {
                        // The swap tween has ended, so the swap is committed on the board and the
                        // matches that trySwap stored in the cursor are played.
                        board.swapEdge(cursor);
                        board.playMatches(cursor.getMatches(), cursor, true, true, false, 0, false, false);
                        changeState(6);
                    }
                }
                else if (currentState == 5)
                {
                    stepTimer.update(deltaSeconds);
                    if (stepTimer.isDone())
                    {
                        changeState(2);
                    }
                }
                else if (currentState == 6)
                {
                    stepTimer.update(deltaSeconds);
                    if (stepTimer.isDone())
                    {
                        // Effects have played: settleAllCells resolves the cleared cells, and
                        // state 7 animates what falls.
                        board.settleAllCells(bonusRound, getScoreValue());
                        changeState(7);
                    }
                }
                else if (currentState == 7)
                {
                    stepTimer.update(deltaSeconds);
                    if (stepTimer.isDone())
                    {
                        // After the fall, new matches cascade back to state 6. Failing that,
                        // special cells may trigger and also return to state 6. Failing that, a
                        // true settleCells starts the moving-target state 13. Otherwise the turn
                        // ends in state 2.
                        playEffect(3);
                        board.refreshCellState();
                        MatchList group = board.findAllMatches();
                        if (group != null && group.size > 0)
                        {
                            cursor.setMatches(group);
                            board.playMatches(cursor.getMatches(), cursor, false, true, false, 0, false, false);
                            changeState(6);
                        }
                        else if (board.triggerSpecialCells(this, this))
                        {
                            refreshHud(false);
                            changeState(6);
                        }
                        else if (board.settleCells())
                        {
                            changeState(13);
                            refreshHud(true);
                        }
                        else
                        {
                            // The entry work of state 2, with its swap search and goal checks,
                            // runs before board.onEnd.
                            changeState(2);
                            board.onEnd();
                        }
                    }
                }
                else if (currentState == 12)
                {
                    stepTimer.update(deltaSeconds);
                    if (stepTimer.isDone())
                    {
                    }
                }
                else if (currentState == 13)
                {
                    // After the 1 s target move the turn ends as in state 7: state 2 first, then
                    // board.onEnd.
                    stepTimer.update(deltaSeconds);
                    if (stepTimer.isDone())
                    {
                        changeState(2);
                        board.onEnd();
                    }
                }
            }
        }
    }

    /**
     * type 0 is extra moves, 1 the hammer and 3 the shuffle. With stock left, a confirm message
     * opens whose button closes the source dialog if any, drops the undo snapshot and applies the
     * booster. With none left the shop dialog opens instead. Pressing hammer or shuffle during
     * hammer targeting leaves targeting. Nothing happens during debug replay.
     */
    private void useBooster(int type, Widget source)
    {
        if (!isDebugReplay())
        {
            if (type == 0)
            {
                if (GameProgress.getInstance().getMoves() > 0)
                {
                    openScreenPanel(PanelFactory.createIconMessage(this, 110, 200, 1, 56, 22, new Widget.ClickListener()
                    {
                        @Override
                        public void onClick(Widget widget)
                        {
                            if (source != null)
                            {
                                Display.this.closeDialog(source);
                            }
                            Display.this.closeDialog(widget);
                            Display.this.clearUndo();
                            Display.this.applyExtraMoves();
                        }
                    }, 157, -1, null, -1, true), true);
                }
                else
                {
                    showDialog(getGame(), this);
                }
            }
            else if (type == 1)
            {
                if (currentState == 10)
                {
                    showBoardPopup(-1);
                    changeState(2);
                }
                else if (GameProgress.getInstance().getHammers() > 0)
                {
                    openScreenPanel(PanelFactory.createIconMessage(this, 111, 200, 1, 58, 22, new Widget.ClickListener()
                    {
                        @Override
                        public void onClick(Widget widget)
                        {
                            if (source != null)
                            {
                                Display.this.closeDialog(source);
                            }
                            Display.this.closeDialog(widget);
                            Display.this.clearUndo();
                            Display.this.changeState(10);
                        }
                    }, 157, -1, null, -1, true), true);
                }
                else
                {
                    showDialog(getGame(), this);
                }
            }
            else if (type == 3)
            {
                if (currentState == 10)
                {
                    showBoardPopup(-1);
                    changeState(2);
                }
                else if (GameProgress.getInstance().getShuffles() > 0)
                {
                    openScreenPanel(PanelFactory.createIconMessage(this, 112, 200, 1, 57, 22, new Widget.ClickListener()
                    {
                        @Override
                        public void onClick(Widget widget)
                        {
                            if (source != null)
                            {
                                Display.this.closeDialog(source);
                            }
                            Display.this.closeDialog(widget);
                            Display.this.clearUndo();
                            Display.this.shuffleBoard();
                            GameProgress.getInstance().useShuffle();
                        }
                    }, 157, -1, null, -1, true), true);
                }
                else
                {
                    showDialog(getGame(), this);
                }
            }
        }
    }

    /**
     * Sets currentState and runs the entry work of the new state. With forceAnyway true, a request
     * for the current state is only traced, which is why changeState never re-enters. With it
     * false the entry work always runs again, as in the batches of state 11 and after undo.
     */
    private void setState(int state, boolean forceAnyway, boolean applyEngineState)
    {
        if (forceAnyway && currentState == state)
        {
            Utils.trace("setSameState !!!! " + state);
        }
        else
        {
            currentState = state;
            Utils.trace("setState=" + state);
            switch (state)
            {
                case 1:
                    {
                        Utils.trace("STATE_INIT");
                        // The drop lasts 0.4 s per unit of board.maxCellValue: a value of 8 gives
                        // 3.2 s before update leaves state 1.
                        int size = board.maxCellValue();
                        animateBoard(game.getTweenManager(), state, 0.4F, 0);
                        resetCursor();
                        stepTimer.start(0.0, 0.4F * size);
                        refreshHud(true);
                        break;
                    }
                case 2:
                    {
                        if (hintBoard != null)
                        {
                            // Hint frames are reset so no animation from the last turn carries
                            // into the new wait.
                            hintBoard.setIdleTime(0.0F);
                            hintBoard.setSlotValues(0, 5, 0.0F);
                            hintBoard.setSlotValues(7, 8, 0.0F);
                        }
                        bonusRound = false;
                        advanceTutorial();
                        updateDebugLabels();
                        setHintDelay(8.0);
                        Utils.trace("STATE_WAIT");
                        resetCursor();
                        LevelTarget level = board.getView();
                        level.setFinished(board.isCleared());
                        pendingSwaps = board.findMatchingSwaps(-1);
                        int bonus;
                        // The first swap's tier lights the hint button. A tier of 0, or no swap at
                        // all, leaves it dark.
                        if (pendingSwaps.size > 0)
                        {
                            bonus = pendingSwaps.get(0).getTier();
                        }
                        else
                        {
                            bonus = 0;
                        }
                        setHintButtonLit(bonus != 0, bonus);
                        pendingStep = 0;
                        // Level complete. A score-only level with moves left keeps playing and
                        // reshuffles when stuck. Otherwise leftover moves are spent in state 11,
                        // then the bonus round runs while a movable cell exists, and finally the
                        // level is won.
                        if (level.isComplete())
                        {
                            setHintButtonLit(false, 0);
                            if (level.isScoreOnly() && level.getMoves() > 0)
                            {
                                if (pendingSwaps.size == 0)
                                {
                                    changeState(8);
                                }
                                break;
                            }
                            noMoveCount = 0;
                            board.updateStats();
                            if (level.getMoves() > 0)
                            {
                                level.computeScale();
                                changeState(11);
                                break;
                            }
                            Coord bonusCell = rewardBox.getCursor();
                            board.findFirstMovable(bonusCell);
                            if (bonusCell.row >= 0 && bonusCell.col >= 0)
                            {
                                // currentState is assigned directly, so no entry work runs.
                                // update's state-12 branch acts on the next frame.
                                currentState = 12;
                                bonusRound = true;
                                break;
                            }
                            finishLevel(true, true, false);
                            break;
                        }
                        // With no swap left, state 8 reshuffles. noMoveCount is reset only once a
                        // swap exists, so repeated dead boards add up.
                        if (pendingSwaps.size == 0)
                        {
                            changeState(8);
                            break;
                        }
                        noMoveCount = 0;
                        // A failed level in trial mode ends at once. Otherwise the goals dialog
                        // offers extra moves and the hammer, but not the shuffle, since withShuffle is
                        // false.
                        if (level.isOutOfMoves())
                        {
                            if (game.getGameState().isTrial())
                            {
                                finishLevel(false, true, false);
                                break;
                            }
                            showGoalsWithBoosters(false);
                        }
                        break;
                    }
                case 3:
                    Utils.trace("STATE_SELECT_OBJ");
                    break;
                case 4:
                    // The snapshot is taken before the swap is committed, so undo brings the board
                    // back to the start of this turn.
                    saveUndo();
                    noMoveCount = 0;
                    onSwap();
                    markTutorialUsed();
                    Utils.trace("STATE_SWAP");
                    board.getView().useMove();
                    animateBoard(game.getTweenManager(), state, 0.3F, 0);
                    stepTimer.restart();
                    playEffect(1);
                    break;
                case 5:
                    Utils.trace("STATE_FAKE_SWAP");
                    animateBoard(game.getTweenManager(), state, 0.5F, 0);
                    stepTimer.start(0.0, 0.5);
                    playEffect(2);
                    break;
                case 6:
                    {
                        // Effect length grows with the renderer's effect count: 0.3 + 0.05 s per
                        // effect, at least 1.6 s when stats.enabled, and at least 0.7 s when
                        // stats.done. Example: 10 effects give 0.8 s, or 1.6 s if enabled; 4
                        // effects give 0.5 s, or 0.7 s if done.
                        FlagSet stats = new FlagSet();
                        if (effectGroup.getBoardRenderer() != null)
                        {
                            effectGroup.getBoardRenderer().collectStats(stats);
                        }
                        animateBoard(game.getTweenManager(), state, 0.3F, stats.count);
                        float duration = 0.3F + 0.05F * stats.count;
                        if (stats.enabled && duration < 1.6F)
                        {
                            duration = 1.6F;
                        }
                        float finalDuration = stats.done && duration < 0.7F ? 0.7F : duration;
                        stepTimer.start(0.0, finalDuration);
                        refreshHud(true);
                        break;
                    }
                case 7:
                    {
                        resetCursor();
                        // Falls last 0.1 s per unit of maxCellValue. The cursor is cleared first
                        // so no stale selection survives the cascade.
                        int size = board.maxCellValue();
                        animateBoard(game.getTweenManager(), state, 0.1F, 0);
                        stepTimer.start(0.0, 0.1F * size);
                        break;
                    }
                case 8:
                    Utils.trace("NO MORE MOVES");
                    if (noMoveCount > 4)
                    {
                        showCannotGenerate();
                        break;
                    }
                    noMoveCount++;
                    shuffleBoard();
                    break;
                case 9:
                    Utils.trace("STATE_DEBUG_REPLAY_LAST_MOVE");
                    updateDebugLabels();
                    break;
                case 10:
                    // Shows popup text 8 and clears the cursor, so the next tap is read only as a
                    // hammer target.
                    showBoardPopup(8);
                    resetCursor();
                    refreshHud(true);
                    break;
                case 11:
                    // This runs on every batch, because update re-enters state 11 for each one;
                    // effect 16 plays each time.
                    board.rebuildEffects();
                    playEffect(16);
                    stepTimer.start(0.0, 0.2);
                    break;
                case 13:
                    // Clears the idle hint frames before the targets start their 1 s move.
                    hintBoard.setSlotValues(0, 5, 0.0F);
                    stepTimer.start(0.0, 1.0);
                    animateBoard(game.getTweenManager(), state, 1.0F, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Puts every gem back at its grid spot with full alpha, no rotation, unit scale and no running
     * tweens, then starts the tweens for the state. State 4 tweens the swap, state 5 the swap and
     * return, states 1 and 7 the fall along each gem's cell path, and state 13 the target moves.
     * Cells with renderer effects are also handed to the BoardRenderer. A busy turn forces every
     * duration to 0, and onOrientationChanged passes 0 to snap the board to the new cell size.
     */
    private void animateBoard(aurelienribon.tweenengine.TweenManager tweenManager, int type, float totalDuration, int effectCount)
    {
        if (isTurnBusy())
        {
            totalDuration = 0.0F;
        }
        float cellSize = getCellSize(getGame());
        GemTarget[] targets = board.getEffectSlots();
        if (targets != null)
        {
            for (int i = 0; i < targets.length && targets[i].isMoving(); i++)
            {
                // Tween.from starts each moving target (target − current) × cellSize away, an
                // offset that drawBoard adds to its current cell, and eases that offset back to 0
                // over totalDuration.
                if (currentState == 13)
                {
                    if (targets[i].isMoving())
                    {
                        targets[i].setPosition(0.0F, 0.0F);
                        aurelienribon.tweenengine.Tween.from(targets[i], 1, totalDuration).target(-(targets[i].getCurrentX() - targets[i].getTargetX()) * cellSize,
                                -(targets[i].getCurrentY() - targets[i].getTargetY()) * cellSize).ease(aurelienribon.tweenengine.TweenEquations.easeNone).start(tweenManager);
                    }
                }
                else
                {
                    targets[i].setPosition(0.0F, 0.0F);
                }
            }
        }
        for (int px = 0; px < board.getWidth(); px++)
        {
            for (int py = 0; py < board.getHeight(); py++)
            {
                // Positions are board-local; drawBoard adds the board origin. Coord.row is used as
                // the x index and col as the y index throughout.
                float x = 0.0F + px * cellSize;
                float y = 0.0F + py * cellSize;
                Gem shape = board.tileAt(px, py);
                shape.setPosition(x, y);
                shape.setZIndex(0);
                shape.setWidth(cellSize);
                shape.setHeight(cellSize);
                shape.getColor().a = 1.0F;
                shape.setRotation(0.0F);
                shape.setScaleAndOrigin(1.0F, 1.0F);
                // Killing the gem's tweens first keeps a tween from an earlier state from fighting
                // the new one.
                tweenManager.killTarget(shape);
                // The fall branch (else) runs for every gem in state 1, and in state 7 only for
                // gems whose isSelected() is true. All others may get the swap tweens.
                if (type != 1 && (type != 7 || !shape.isSelected()))
                {
                    if (currentState == 4)
                    {
                        if (px == cursor.first.row && py == cursor.first.col)
                        {
                            // Each swapped gem slides to its partner's cell with easeOutQuad over
                            // the full duration.
                            aurelienribon.tweenengine.Tween.to(shape, 1, totalDuration).target(0.0F + cursor.second.row * cellSize, 0.0F + cursor.second.col * cellSize)
                                    .ease(aurelienribon.tweenengine.TweenEquations.easeOutQuad).start(tweenManager);
                        }
                        else if (px == cursor.second.row && py == cursor.second.col)
                        {
                            aurelienribon.tweenengine.Tween.to(shape, 1, totalDuration).target(0.0F + cursor.first.row * cellSize, 0.0F + cursor.first.col * cellSize)
                                    .ease(aurelienribon.tweenengine.TweenEquations.easeOutQuad).start(tweenManager);
                        }
                    }
                    else if (currentState == 5)
                    {
                        if (px == cursor.first.row && py == cursor.first.col)
                        {
                            // Failed swap: each gem travels to the partner's cell in half the time
                            // and returns in the other half. Tween.set of type 6 sets that value
                            // to 1 on the first gem at the turn, and to 1 for the outward trip and
                            // 0 for the return on the second.
                            aurelienribon.tweenengine.Timeline.createSequence().push(aurelienribon.tweenengine.Tween.to(shape, 1, totalDuration / 2.0F).target(0.0F + cursor.second.row * cellSize,
                                    0.0F + cursor.second.col * cellSize).ease(aurelienribon.tweenengine.TweenEquations.easeInQuad))
                                    .push(aurelienribon.tweenengine.Tween.set(shape, 6).target(1.0F))
                                    .push(aurelienribon.tweenengine.Tween.to(shape, 1, totalDuration / 2.0F).target(0.0F + px * cellSize, 0.0F + py * cellSize).ease(aurelienribon.tweenengine.TweenEquations.easeOutQuad))
                                    .start(tweenManager);
                        }
                        else if (px == cursor.second.row && py == cursor.second.col)
                        {
                            aurelienribon.tweenengine.Timeline.createSequence().push(aurelienribon.tweenengine.Tween.set(shape, 6).target(1.0F))
                                    .push(aurelienribon.tweenengine.Tween.to(shape, 1, totalDuration / 2.0F).target(0.0F + cursor.first.row * cellSize,
                                    0.0F + cursor.first.col * cellSize).ease(aurelienribon.tweenengine.TweenEquations.easeInQuad))
                                    .push(aurelienribon.tweenengine.Tween.set(shape, 6).target(0.0F))
                                    .push(aurelienribon.tweenengine.Tween.to(shape, 1, totalDuration / 2.0F).target(0.0F + px * cellSize, 0.0F + py * cellSize).ease(aurelienribon.tweenengine.TweenEquations.easeOutQuad))
                                    .start(tweenManager);
                        }
                    }
                }
                else
                {
                    // Falls follow the gem's cell path. A uniform path is one tween of (size − 1)
                    // × totalDuration that keeps the first cell's x and ends at the last cell's y;
                    // for example, three cells at 0.1 s take 0.2 s. Other paths get one
                    // totalDuration step per cell. A positive phase adds a pause of phase ×
                    // totalDuration before moving, which staggers the drop.
                    com.badlogic.gdx.utils.Array<Coord> path = shape.getCells();
                    if (path != null && path.size > 1)
                    {
                        aurelienribon.tweenengine.Timeline tween = aurelienribon.tweenengine.Timeline.createSequence();
                        if (Gem.isUniform(path))
                        {
                            shape.setPosition(0.0F + path.get(0).row * cellSize, path.get(0).col * cellSize + 0.0F);
                            aurelienribon.tweenengine.Timeline tweenSrc = tween.push(aurelienribon.tweenengine.Tween.set(shape, 1)
                                    .target(0.0F + path.get(0).row * cellSize, path.get(0).col * cellSize + 0.0F).ease(aurelienribon.tweenengine.TweenEquations.easeNone));
                            tween = (shape.getPhase() > 0 ? tweenSrc.pushPause(shape.getPhase() * totalDuration) : tweenSrc)
                                    .push(aurelienribon.tweenengine.Tween.to(shape, 1, (path.size - 1) * totalDuration)
                                    .target(0.0F + path.get(0).row * cellSize, path.get(path.size - 1).col * cellSize + 0.0F)
                                    .ease(aurelienribon.tweenengine.TweenEquations.easeOutQuad));
                        }
                        else
                        {
                            for (int i = 0; i < path.size; i++)
                            {
                                if (i == 0)
                                {
                                    shape.setPosition(0.0F + path.get(i).row * cellSize, path.get(i).col * cellSize + 0.0F);
                                    tween = tween.push(aurelienribon.tweenengine.Tween.set(shape, 1)
                                            .target(0.0F + path.get(i).row * cellSize, path.get(i).col * cellSize + 0.0F)
                                            .ease(aurelienribon.tweenengine.TweenEquations.easeNone));
                                    if (shape.getPhase() > 0)
                                    {
                                        tween = tween.pushPause(shape.getPhase() * totalDuration);
                                    }
                                }
                                else
                                {
                                    tween = tween.push(aurelienribon.tweenengine.Tween.to(shape, 1, totalDuration)
                                            .target(0.0F + path.get(i).row * cellSize, path.get(i).col * cellSize + 0.0F)
                                            .ease(aurelienribon.tweenengine.TweenEquations.easeNone));
                                }
                            }
                        }
                        tween.start(tweenManager);
                    }
                    else
                    {
                        // A gem without a path of two or more cells keeps the grid spot set above
                        // and gets no tween.
                        Utils.trace("!!!!!!!!!!!!!!!!!!!!!!!!");
                    }
                }
                // The BoardRenderer also draws the cell in state 6 when the gem has no region, is
                // a bonus or has a marked effect, and in state 13 when the renderer has an active
                // cell there.
                if (shape != null && (currentState == 6
                        && (getGemRegion(game.getAssets(), shape.getKind(), shape.getVariant(), true) == null || shape.isBonus()
                        || effectGroup.getBoardRenderer().findMarked(px, py) != null)
                        || currentState == 13 && effectGroup.getBoardRenderer().getActiveCell(px, py) != null))
                {
                    if (currentState == 13)
                    {
                        Utils.trace("MOVE ANIM");
                    }
                    BoardRenderer e = effectGroup.getBoardRenderer();
                    if (e != null)
                    {
                        e.refreshGrid();
                        e.drawCell(tweenManager, board, this, px, py, x, y, cellSize, totalDuration, effectCount);
                    }
                }
            }
        }
    }

    /**
     * Draws 0 to 999 from digit regions 239 + d, each digit placed after the previous digit's
     * original width. Numbers of 1000 or more draw nothing. Example: 47 draws region 243, then 246
     * after it.
     */
    private void drawNumber(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, int number, float x, float y)
    {
        if (number < 10)
        {
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg = getAtlasRegion(number + 239);
            batch.draw(reg, x, y, 0.0F, 0.0F, reg.originalWidth, reg.originalHeight, 1.0F, 1.0F, 0.0F);
        }
        else if (number < 100)
        {
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg = getAtlasRegion(number / 10 + 239);
            float w = reg.originalWidth;
            batch.draw(reg, x, y, 0.0F, 0.0F, w, reg.originalHeight, 1.0F, 1.0F, 0.0F);
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg2 = getAtlasRegion(number % 10 + 239);
            batch.draw(reg2, x + w, y, 0.0F, 0.0F, reg2.originalWidth, reg2.originalHeight, 1.0F, 1.0F, 0.0F);
        }
        else if (number < 1000)
        {
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg = getAtlasRegion(number / 100 + 239);
            float w = reg.originalWidth;
            batch.draw(reg, x, y, 0.0F, 0.0F, w, reg.originalHeight, 1.0F, 1.0F, 0.0F);
            float x2 = x + w;
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg2 = getAtlasRegion(number / 10 % 10 + 239);
            float w2 = reg2.originalWidth;
            batch.draw(reg2, x2, y, 0.0F, 0.0F, w2, reg2.originalHeight, 1.0F, 1.0F, 0.0F);
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg3 = getAtlasRegion(number % 10 + 239);
            batch.draw(reg3, x2 + w2, y, 0.0F, 0.0F, reg3.originalWidth, reg3.originalHeight, 1.0F, 1.0F, 0.0F);
        }
    }

    /**
     * Draws a gem inset by pad on every side, 6 with grid and 4 without, so a 100 cell gives a gem
     * 88 or 92 wide.
     */
    public static void drawGem(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg, float cx, float cy,
            float scaleX, float scaleY, Color tint, float rotation, GameView g, boolean grid)
    {
        int pad;
        if (grid)
        {
            pad = 6;
        }
        else
        {
            pad = 4;
        }
        drawTintedRotated(batch, reg, cx + pad, cy + pad, getCellSize(g) - pad * 2, getCellSize(g) - pad * 2, scaleX, scaleY, tint, rotation);
    }

    /**
     * Scales region to cover width × height, keeping its aspect, then aligns it. Across: bit 4
     * right, bit 1 left, otherwise centered. Along y: bit 0x20 gives height − drawHeight, bit 8
     * keeps 0, otherwise centered. Example: a 1000 × 500 region on 1080 × 1920 first gets
     * drawHeight 540, too short, so it becomes 3840 × 1920 at x = −1380. Blending is off for this
     * draw and back on after. With tinted, it draws in grey and restores the batch color.
     */
    public static void drawBackground(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.TextureRegion region, float width,
            float height, int align, boolean tinted)
    {
        float y = 0.0F;
        batch.disableBlending();
        float regionWidth = region.getRegionWidth();
        float regionHeight = region.getRegionHeight();
        float drawHeight = width * regionHeight / regionWidth;
        float drawWidth;
        if (drawHeight > height)
        {
            drawWidth = width;
        }
        else if (drawHeight < height)
        {
            drawWidth = regionWidth * height / regionHeight;
            drawHeight = height;
        }
        else
        {
            drawWidth = width;
        }
        float x;
        if ((align & 4) != 0)
        {
            x = width - drawWidth;
        }
        else if ((align & 1) != 0)
        {
            x = 0.0F;
        }
        else
        {
            x = (width - drawWidth) / 2.0F;
        }
        if ((align & 0x20) != 0)
        {
            y = height - drawHeight;
        }
        else if ((align & 8) == 0)
        {
            y = (height - drawHeight) / 2.0F;
        }
        if (tinted)
        {
            Color previous = batch.getColor();
            batch.setColor(Color.GRAY);
            batch.draw(region, x, y, drawWidth, drawHeight);
            batch.setColor(previous);
        }
        else
        {
            batch.draw(region, x, y, drawWidth, drawHeight);
        }
        batch.enableBlending();
    }

    /**
     * Shades playable cells outside the tutorial's area with region 87, while a tutorial step
     * waits to be used and is not a special match.
     */
    private void drawTutorialMask(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, Board grid, float alpha)
    {
        if (game != null && tutorial != null && !tutorial.isActive() && !tutorial.isSpecialMatch())
        {
            float cell = getCellSize(game);
            float x0 = getBoardLeft(game);
            float y0 = getBoardTop(game);
            for (int px = 0; px < grid.getWidth(); px++)
            {
                for (int py = 0; py < grid.getHeight(); py++)
                {
                    if (!tutorial.containsPosition(px, py))
                    {
                        float x = x0 + px * cell;
                        float y = y0 + py * cell;
                        if (grid.isPlayable(px, py))
                        {
                            batch.draw(getAtlasRegion(87), x, y, cell, cell);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the board outline at the (columns + 1) × (rows + 1) cell corners, starting half a cell
     * before the origin. Each corner's edge mask picks one region and a rotation in quarter turns
     * around the piece's center. Mask 12 cycles through regions 84, 88 and 89 down each column and
     * starts over in the next. Positions are truncated to whole pixels at each step.
     */
    private void drawBorders(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, Board grid, float x0, float y0, float cell, int columns, int rows)
    {
        float half = cell / 2.0F;
        int column = 0;
        int x = (int) (x0 - half);
        while (column < columns + 1)
        {
            int row = 0;
            int y = (int) (y0 - half);
            int cornerCycle = 0;
            while (row < rows + 1)
            {
                int rotation;
                int regionId;
                switch (grid.getLevel().getEdgeMask(column, row))
                {
                    case 0:
                        rotation = 0;
                        regionId = -1;
                        break;
                    case 1:
                        rotation = 1;
                        regionId = 82;
                        break;
                    case 2:
                        rotation = 0;
                        regionId = 82;
                        break;
                    case 3:
                        rotation = 2;
                        regionId = 84;
                        break;
                    case 4:
                        rotation = 3;
                        regionId = 82;
                        break;
                    case 5:
                        rotation = 0;
                        regionId = 86;
                        break;
                    case 6:
                        rotation = 1;
                        regionId = 84;
                        break;
                    case 7:
                        rotation = 0;
                        regionId = 83;
                        break;
                    case 8:
                        rotation = 2;
                        regionId = 82;
                        break;
                    case 9:
                        rotation = 3;
                        regionId = 84;
                        break;
                    case 10:
                        rotation = 1;
                        regionId = 86;
                        break;
                    case 11:
                        rotation = 1;
                        regionId = 83;
                        break;
                    case 12:
                        cornerCycle++;
                        cornerCycle %= 3;
                        regionId = cornerCycle == 1 ? 84 : cornerCycle == 2 ? 88 : 89;
                        rotation = 0;
                        break;
                    case 13:
                        rotation = 2;
                        regionId = 83;
                        break;
                    case 14:
                        rotation = 3;
                        regionId = 83;
                        break;
                    case 15:
                        rotation = 0;
                        regionId = 85;
                        break;
                    default:
                        rotation = 0;
                        regionId = -1;
                        break;
                }
                if (regionId >= 0)
                {
                    batch.draw(getAtlasRegion(regionId), x, y, half, half, cell, cell, 1.0F, 1.0F, 90.0F * rotation);
                }
                row++;
                y = (int) (y + cell);
            }
            column++;
            x = (int) (x + cell);
        }
    }

    /**
     * Draws the board in layers: outline, cell backgrounds, spawner arrows, effect layer 0, back
     * particles, gems in two passes, effect layer 1, ledges and bars, level targets, eggs and
     * timers with their counts, effect layer 3, the tutorial mask, front particles, the hammer
     * mask and the shuffle icon. A given tint replaces each piece's own color up to the tutorial
     * mask, and the batch color is restored after it. alpha is passed to effects, particles and
     * hint slots; updateScreen passes the frame time.
     */
    private void drawBoard(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, Board board, float alpha, Color tint)
    {
        if (board != null)
        {
            boolean grid = Settings.getInstance().hasNewGems();
            int pad;
            if (grid)
            {
                pad = 6;
            }
            else
            {
                pad = 4;
            }
            Color prevColor = batch.getColor();
            if (tint != null)
            {
                batch.setColor(tint);
            }
            float cell = getCellSize(this.game);
            float x0 = getBoardLeft(this.game);
            float y0 = getBoardTop(this.game);
            int W = board.getWidth();
            int H = board.getHeight();
            int[][] flags = board.getGrid();
            drawBorders(batch, board, x0, y0, cell, W, H);
            float barOffsetY = cell + 2.0F;
            float barHeight = cell * 0.5F;
            float barWidth = cell - 2.0F * 5.0F;
            boolean hasSpawners = false;
            float x = x0;
            for (int px = 0; px < W; px++)
            {
                float y = y0;
                for (int py = 0; py < H; py++)
                {
                    int blockerType = -1;
                    // The first chain picks one background by priority over bits 4, 2, 0x20, 0x40
                    // and 0x4000000. The second chain, over bits 0x2000000, 0x100000 and 0x10,
                    // overrides it when any of those is set. In state 13, while the renderer's
                    // effect on the cell runs, the next region down is shown: 73→72, 72→none,
                    // 27→26, 26→25, 25→none.
                    if ((flags[px][py] & 4) != 0)
                    {
                        blockerType = 73;
                        if (currentState == 13)
                        {
                            GemActor fx = effectGroup.getBoardRenderer().findBomb(px, py);
                            if (fx != null && fx.isDone())
                            {
                                fx = null;
                            }
                            if (fx != null)
                            {
                                blockerType = 72;
                            }
                        }
                    }
                    else if ((flags[px][py] & 2) != 0)
                    {
                        blockerType = 72;
                        if (currentState == 13)
                        {
                            GemActor fx = effectGroup.getBoardRenderer().findStriped(px, py);
                            if (fx != null && fx.isDone())
                            {
                                fx = null;
                            }
                            if (fx != null)
                            {
                                blockerType = -1;
                            }
                        }
                    }
                    else if ((flags[px][py] & 0x20) != 0)
                    {
                        blockerType = 74;
                    }
                    else if ((flags[px][py] & 0x40) != 0)
                    {
                        blockerType = 75;
                    }
                    else if ((flags[px][py] & 0x4000000) != 0)
                    {
                        blockerType = 76;
                    }
                    if ((flags[px][py] & 0x2000000) != 0)
                    {
                        blockerType = 27;
                        if (currentState == 13)
                        {
                            GemActor fx = effectGroup.getBoardRenderer().findSealed(px, py);
                            if (fx != null && fx.isDone())
                            {
                                fx = null;
                            }
                            if (fx != null)
                            {
                                blockerType = 26;
                            }
                        }
                    }
                    else if ((flags[px][py] & 0x100000) != 0)
                    {
                        blockerType = 26;
                        if (currentState == 13)
                        {
                            GemActor fx = effectGroup.getBoardRenderer().findBurning(px, py);
                            if (fx != null && fx.isDone())
                            {
                                fx = null;
                            }
                            if (fx != null)
                            {
                                blockerType = 25;
                            }
                        }
                    }
                    else if ((flags[px][py] & 0x10) != 0)
                    {
                        blockerType = 25;
                        if (currentState == 13)
                        {
                            GemActor fx = effectGroup.getBoardRenderer().findWrapped(px, py);
                            if (fx != null && fx.isDone())
                            {
                                fx = null;
                            }
                            if (fx != null)
                            {
                                blockerType = -1;
                            }
                        }
                    }
                    // hasSpawners skips the second full pass when no cell has pair flags.
                    if (!hasSpawners && board.getPairFlag(px, py) > 0)
                    {
                        hasSpawners = true;
                    }
                    if (blockerType >= 0)
                    {
                        batch.draw(getAtlasRegion(blockerType), x, y, cell, cell);
                    }
                    y += cell;
                }
                x += cell;
            }
            if (hasSpawners)
            {
                float spawnerX = x0;
                for (int px = 0; px < W; px++)
                {
                    float spawnerY = y0;
                    for (int py = 0; py < H; py++)
                    {
                        // Pair flag bits draw arrows half a cell off the cell: bits 4 and 0x10 on
                        // either side along y with region 70, bits 2 and 8 on either side along x
                        // with region 71.
                        int spawnerFlags = board.getPairFlag(px, py);
                        if (spawnerFlags > 0)
                        {
                            if ((spawnerFlags & 4) != 0)
                            {
                                batch.draw(getAtlasRegion(70), spawnerX, spawnerY + cell / 2.0F, cell, cell);
                            }
                            if ((spawnerFlags & 0x10) != 0)
                            {
                                batch.draw(getAtlasRegion(70), spawnerX, spawnerY - cell / 2.0F, cell, cell);
                            }
                            if ((spawnerFlags & 2) != 0)
                            {
                                batch.draw(getAtlasRegion(71), spawnerX + cell / 2.0F, spawnerY, cell, cell);
                            }
                            if ((spawnerFlags & 8) != 0)
                            {
                                batch.draw(getAtlasRegion(71), spawnerX - cell / 2.0F, spawnerY, cell, cell);
                            }
                        }
                        spawnerY += cell;
                    }
                    spawnerX += cell;
                }
            }
            if (effectGroup != null)
            {
                effectGroup.drawAll(getAssets(), batch, getBoardLeft(this.game), getBoardTop(this.game), alpha, 0);
            }
            if (particleManager != null)
            {
                particleManager.updateLayer(batch, alpha, false);
            }
            // landingRows, when present, gives each cell's limit row directly; otherwise the limit
            // is searched for each gem.
            int[][] landingRows = board.getLandingRows();
            // pass 1 draws glows and upper-layer gems, pass 0 the rest
            for (int pass = 1; pass >= 0; pass--)
            {
                for (int px = 0; px < W; px++)
                {
                    for (int py = 0; py < H; py++)
                    {
                        Gem shape = board.tileAt(px, py);
                        if (shape != null)
                        {
                            float vx = px * cell;
                            float vy = py * cell;
                            float fallLimit;
                            // Walks from the gem's row toward 0 until a top cell is found, and
                            // uses that row's y as the lowest y at which the gem is drawn; with
                            // none found, the board origin is used. Example: a gem in row 5 with a
                            // top cell in row 2 stays hidden while its y is below y0 + 2 × cell.
                            if (landingRows == null)
                            {
                                int fallRow = py;
                                while (true)
                                {
                                    if (fallRow < 0)
                                    {
                                        fallLimit = y0;
                                        break;
                                    }
                                    if (board.isTopCell(px, fallRow))
                                    {
                                        fallLimit = fallRow * cell + y0;
                                        break;
                                    }
                                    fallRow--;
                                }
                            }
                            else
                            {
                                fallLimit = landingRows[px][py] * cell + y0;
                            }
                            float scaleX = 1.0F;
                            float scaleY = 1.0F;
                            int passBucket;
                            // During the drop, fall, swap and fake swap, each gem draws at its
                            // tweened position and in its own layer. Debug replay draws gems at
                            // their grid spots in layer 0.
                            if (currentState == 1)
                            {
                                vx = shape.getX();
                                vy = shape.getY();
                                passBucket = shape.getZIndex();
                            }
                            else if (currentState == 7)
                            {
                                vx = shape.getX();
                                vy = shape.getY();
                                passBucket = shape.getZIndex();
                            }
                            else if (currentState == 4)
                            {
                                vx = shape.getX();
                                vy = shape.getY();
                                passBucket = shape.getZIndex();
                            }
                            else if (currentState == 5)
                            {
                                vx = shape.getX();
                                vy = shape.getY();
                                passBucket = shape.getZIndex();
                            }
                            else if (!isDebugReplay())
                            {
                                vx = shape.getX();
                                vy = shape.getY();
                                passBucket = shape.getZIndex();
                                scaleX = shape.getScaleY();
                                scaleY = shape.getOriginX();
                            }
                            else
                            {
                                passBucket = 0;
                            }
                            float drawX = vx + x0;
                            float drawY = vy + y0;
                            Color tileTint;
                            if (tint == null)
                            {
                                // A gem whose color id is COLOR_BITS_WHITE draws untinted.
                                if (shape.colorId == Colors.COLOR_BITS_WHITE)
                                {
                                    tileTint = null;
                                }
                                else
                                {
                                    tileTint = shape.getColor();
                                }
                            }
                            else
                            {
                                tileTint = tint;
                            }
                            // Hinted gems get a glow twice the cell size, centered on the cell. It
                            // is drawn in pass 1, so pass-0 gems draw over it.
                            if (pass == 1 && shape != null && shape.isHinted())
                            {
                                drawTintedRotated(batch, getAtlasRegion(48), drawX - cell / 2.0F, drawY - cell / 2.0F, 2.0F * cell, 2.0F * cell, scaleX,
                                        scaleY, tileTint, 0.0F);
                            }
                            if (passBucket == pass && shape != null)
                            {
                                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion reg = getGemRegion(getAssets(), shape.getKind(), shape.getVariant(), grid);
                                if (reg != null && !(drawY < fallLimit))
                                {
                                    // In state 2, a kind-7 gem on the hint cell swaps its region
                                    // for the current frame of hint slot 2.
                                    if (shape.getKind() == 7 && currentState == 2 && hintBoard.isValid() && hintBoard.getGridX() == px
                                            && hintBoard.getGridY() == py)
                                    {
                                        reg = getAtlasRegion(hintBoard.getSlotValue(2, alpha, false));
                                    }
                                    drawTintedRotated(batch, reg, drawX + pad, drawY + pad, cell - pad * 2,
                                            cell - pad * 2, scaleX, scaleY, tileTint, 0.0F);
                                }
                                // Cell bit 8 puts region 24 over the gem, except in state 13 while
                                // the renderer's locked effect on that cell is still running.
                                if ((flags[px][py] & 8) != 0)
                                {
                                    GemActor fx = null;
                                    if (currentState == 13)
                                    {
                                        fx = effectGroup.getBoardRenderer().findLocked(px, py);
                                        if (fx != null && fx.isDone())
                                        {
                                            fx = null;
                                        }
                                    }
                                    if (fx == null)
                                    {
                                        drawTintedSquare(batch, getAtlasRegion(24), drawX, drawY, cell, tileTint);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            if (effectGroup != null)
            {
                effectGroup.drawAll(getAssets(), batch, getBoardLeft(this.game), getBoardTop(this.game), alpha, 1);
            }
            float ledgeX = x0;
            for (int px = 0; px < W; px++)
            {
                int py = 0;
                float ledgeY = y0;
                while (py < H)
                {
                    int blockerType = -1;
                    boolean drawBar = false;
                    // Each playable top cell gets region 81, drawn half a cell before it.
                    if (board.isPlayable(px, py) && board.isTopCell(px, py))
                    {
                        batch.draw(getAtlasRegion(81), ledgeX, ledgeY - cell / 2.0F, cell, cell);
                    }
                    // Bits 0x100, 0x200, 0x400 and 0x800 draw a bar, the first one set winning.
                    // The bar is cell − 10 wide and half a cell tall, and starts cell + 2 past the
                    // cell's origin.
                    if ((flags[px][py] & 0x100) != 0)
                    {
                        drawBar = true;
                        blockerType = 77;
                    }
                    else if ((flags[px][py] & 0x200) != 0)
                    {
                        drawBar = true;
                        blockerType = 78;
                    }
                    else if ((flags[px][py] & 0x400) != 0)
                    {
                        drawBar = true;
                        blockerType = 79;
                    }
                    else if ((flags[px][py] & 0x800) != 0)
                    {
                        drawBar = true;
                        blockerType = 80;
                    }
                    if (blockerType >= 0)
                    {
                        if (!drawBar)
                        {
                            batch.draw(getAtlasRegion(blockerType), ledgeX, ledgeY, cell, cell);
                        }
                        else
                        {
                            batch.draw(getAtlasRegion(blockerType), ledgeX + 5.0F, ledgeY + barOffsetY, barWidth, barHeight);
                        }
                    }
                    py++;
                    ledgeY += cell;
                }
                ledgeX += cell;
            }
            // Target regions: state 13 uses the animated bonus frames for every moving target, and
            // in state 2 with a valid hint, the target on the hint cell uses the hint frames.
            // Every other target uses its static region.
            GemTarget[] targets = board.getEffectSlots();
            if (targets != null)
            {
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion targetFlame = getAtlasRegion(30);
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion treasureRegion = getAtlasRegion(39);
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion puddleRegion = getAtlasRegion(210);
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion boxRegion = getAtlasRegion(219);
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion blastRegion = getAtlasRegion(228);
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion hintBlast = null;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion bonusBlast;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion hintBox;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion bonusBox;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion hintPuddle;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion bonusPuddle;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion hintTreasure;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion bonusTreasure;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion hintDefault;
                com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion bonusDefault;
                if (currentState == 13)
                {
                    bonusDefault = getAtlasRegion(hintBoard.getSlotValue(1, alpha, true));
                    bonusTreasure = getAtlasRegion(hintBoard.getSlotValue(5, alpha, true));
                    bonusPuddle = getAtlasRegion(hintBoard.getSlotValue(8, alpha, true));
                    bonusBox = getAtlasRegion(hintBoard.getSlotValue(10, alpha, true));
                    bonusBlast = getAtlasRegion(hintBoard.getSlotValue(13, alpha, true));
                    hintBox = null;
                    hintPuddle = null;
                    hintTreasure = null;
                    hintDefault = null;
                }
                else if (currentState == 2 && hintBoard.isValid())
                {
                    hintTreasure = getAtlasRegion(hintBoard.getSlotValue(4, alpha, false));
                    hintDefault = getAtlasRegion(hintBoard.getSlotValue(0, alpha, false));
                    hintPuddle = getAtlasRegion(hintBoard.getSlotValue(7, alpha, false));
                    hintBox = getAtlasRegion(hintBoard.getSlotValue(9, alpha, false));
                    hintBlast = getAtlasRegion(hintBoard.getSlotValue(12, alpha, false));
                    bonusBox = boxRegion;
                    bonusPuddle = targetFlame;
                    bonusTreasure = treasureRegion;
                    bonusDefault = targetFlame;
                    bonusBlast = blastRegion;
                }
                else
                {
                    bonusBlast = blastRegion;
                    hintBox = null;
                    bonusBox = boxRegion;
                    hintPuddle = null;
                    bonusPuddle = targetFlame;
                    hintTreasure = null;
                    bonusTreasure = treasureRegion;
                    hintDefault = null;
                    bonusDefault = targetFlame;
                }
                int xb = hintBoard.getGridX();
                int yb = hintBoard.getGridY();
                float treasureSize = cell * 0.7F;
                float treasureInset = (cell - treasureSize) / 2.0F;
                // Sizes are fractions of the cell, each centered: treasure 0.7, box 0.85 by
                // 0.6375, blast 0.8. With a 100 cell the box is 85 × 63.75 at insets 7.5 and
                // 18.125.
                float boxWidth = cell * 0.85F;
                float boxHeight = boxWidth * 0.75F;
                float boxInsetX = (cell - boxWidth) / 2.0F;
                float boxInsetY = (cell - boxHeight) / 2.0F;
                float blastSize = cell * 0.8F;
                float blastInset = (cell - blastSize) / 2.0F;
                for (int i = 0; i < targets.length; i++)
                {
                    if (targets[i].isMoving())
                    {
                        int cellFlag = targets[i].getCellFlag();
                        boolean treasure = cellFlag == 16777216;
                        boolean puddle = cellFlag == 8388608 || cellFlag == 4194304;
                        boolean volcanoBig = cellFlag == 4194304;
                        boolean box = cellFlag == 536870912;
                        boolean blast = cellFlag == 128;
                        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion t = null;
                        if (currentState == 13 && targets[i].isMoving())
                        {
                            if (treasure)
                            {
                                t = bonusTreasure;
                            }
                            else if (puddle)
                            {
                                t = bonusPuddle;
                            }
                            else if (box)
                            {
                                t = bonusBox;
                            }
                            else if (blast)
                            {
                                t = bonusBlast;
                            }
                            else
                            {
                                t = bonusDefault;
                            }
                        }
                        else if (currentState == 2 && xb == targets[i].getCurrentX() && yb == targets[i].getCurrentY())
                        {
                            if (treasure)
                            {
                                if (!hintBoard.isSlotEmpty(4))
                                {
                                    t = hintTreasure;
                                }
                                else
                                {
                                    // An empty hint slot ends the hint by moving it off the grid,
                                    // and the target falls back to its static region below.
                                    hintBoard.setGridSize(-1, -1);
                                }
                            }
                            else if (box)
                            {
                                if (!hintBoard.isSlotEmpty(9))
                                {
                                    t = hintBox;
                                }
                                else
                                {
                                    hintBoard.setGridSize(-1, -1);
                                }
                            }
                            else if (blast)
                            {
                                if (!hintBoard.isSlotEmpty(12))
                                {
                                    t = hintBlast;
                                }
                                else
                                {
                                    hintBoard.setGridSize(-1, -1);
                                }
                            }
                            else if (puddle)
                            {
                                if (!hintBoard.isSlotEmpty(7))
                                {
                                    t = hintPuddle;
                                }
                                else
                                {
                                    hintBoard.setGridSize(-1, -1);
                                }
                            }
                            else if (!hintBoard.isSlotEmpty(0))
                            {
                                t = hintDefault;
                            }
                            else
                            {
                                hintBoard.setGridSize(-1, -1);
                            }
                        }
                        if (t == null)
                        {
                            if (treasure)
                            {
                                t = treasureRegion;
                            }
                            else if (box)
                            {
                                t = boxRegion;
                            }
                            else if (blast)
                            {
                                t = blastRegion;
                            }
                            else if (puddle)
                            {
                                t = puddleRegion;
                            }
                            else
                            {
                                t = targetFlame;
                            }
                        }
                        // A target draws at its current cell plus the tween offset that
                        // animateBoard gives it.
                        float tx = targets[i].getCurrentX() * cell + x0 + targets[i].getX();
                        float ty = targets[i].getCurrentY() * cell + y0 + targets[i].getY();
                        if (treasure)
                        {
                            drawTintedSquare(batch, t, tx + treasureInset, ty + treasureInset, treasureSize, tint);
                        }
                        else if (box)
                        {
                            drawTinted(batch, t, tx + boxInsetX, ty + boxInsetY, boxWidth, boxHeight, tint);
                        }
                        else if (blast)
                        {
                            drawTinted(batch, t, tx + blastInset, ty + blastInset, blastSize, blastSize, tint);
                        }
                        else if (puddle)
                        {
                            // Puddles first draw a base, region 237 for 4194304 and 238 otherwise,
                            // then the chosen region over it.
                            if (volcanoBig)
                            {
                                drawTintedSquare(batch, getAtlasRegion(237), tx, ty, cell, tint);
                            }
                            else
                            {
                                drawTintedSquare(batch, getAtlasRegion(238), tx, ty, cell, tint);
                            }
                            drawTintedSquare(batch, t, tx, ty, cell, tint);
                        }
                        else
                        {
                            drawTintedSquare(batch, t, tx, ty, cell, tint);
                        }
                    }
                }
            }
            // Eggs and timers are drawn two cells square from their cell's origin, with the count
            // 10 units in.
            float padCell = cell * 2.0F;
            float obstacleIconSize = cell * 0.7F;
            com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion eggReg = getAtlasRegion(195);
            getAtlasRegion(199);
            for (int px = 0; px < W; px++)
            {
                for (int py = 0; py < H; py++)
                {
                    int lives = board.getFrogCountAt(px, py);
                    if (lives > 0)
                    {
                        eggReg = getAtlasRegion(195);
                        // In state 2 the egg on the hint cell animates with slot 6. In state 6, an
                        // unfinished hinted effect switches it to region 196.
                        if (currentState == 2 && hintBoard.isValid() && hintBoard.getGridX() == px && hintBoard.getGridY() == py)
                        {
                            eggReg = getAtlasRegion(hintBoard.getSlotValue(6, alpha, false));
                        }
                        else if (currentState == 6)
                        {
                            eggReg = getAtlasRegion(195);
                            GemActor fx = effectGroup.getBoardRenderer().findHinted(px, py);
                            if (fx != null && fx.isDone())
                            {
                                fx = null;
                            }
                            if (fx != null)
                            {
                                eggReg = getAtlasRegion(196);
                            }
                        }
                        float ox = x0 + px * cell;
                        float oy = y0 + py * cell;
                        drawTintedSquare(batch, eggReg, ox, oy, padCell, tint);
                        drawNumber(batch, lives, ox + 10.0F, oy + 10.0F);
                    }
                    int tick = board.getSheepCountAt(px, py);
                    if (tick > 0)
                    {
                        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion timerReg = getAtlasRegion(199);
                        int type = board.getSheepIdAt(px, py);
                        // Timers follow the same rule, with hint slot 11 in state 2 and region 200
                        // while a frozen effect runs in state 6.
                        if (currentState == 2 && hintBoard.isValid() && hintBoard.getGridX() == px && hintBoard.getGridY() == py)
                        {
                            timerReg = getAtlasRegion(hintBoard.getSlotValue(11, alpha, false));
                        }
                        else if (currentState == 6)
                        {
                            timerReg = getAtlasRegion(199);
                            GemActor fx = effectGroup.getBoardRenderer().findFrozen(px, py);
                            if (fx != null && fx.isDone())
                            {
                                fx = null;
                            }
                            if (fx != null)
                            {
                                timerReg = getAtlasRegion(200);
                            }
                        }
                        float ox = x0 + px * cell;
                        float oy = y0 + py * cell;
                        drawTintedSquare(batch, timerReg, ox, oy, padCell, tint);
                        drawNumber(batch, tick, ox + 10.0F, oy + 10.0F);
                        // Timer types 0 to 3 add an icon 0.7 cell wide from region 202 + 2 × type,
                        // plus 1 with grid on; type 2 with grid gives 207.
                        if (type >= 0 && type < 4)
                        {
                            drawTintedSquare(batch, getAtlasRegion((grid ? 1 : 0) + (type * 2 + 202)), ox + cell - obstacleIconSize / 2.0F,
                                    1.5F * cell + oy - obstacleIconSize / 2.0F, obstacleIconSize, tint);
                        }
                    }
                }
            }
            if (effectGroup != null)
            {
                effectGroup.drawAll(getAssets(), batch, getBoardLeft(this.game), getBoardTop(this.game), alpha, 3);
            }
            drawTutorialMask(batch, board, alpha);
            // The batch color goes back here, so the front particles, hammer mask and shuffle icon
            // are never tinted.
            batch.setColor(prevColor);
            if (particleManager != null)
            {
                particleManager.updateLayer(batch, alpha, true);
            }
            drawSpellMask(batch, board, alpha);
            // The shuffle icon is 400 square, centered on the board, and shows only while the drop
            // timer of state 1 runs.
            if (currentState == 1 && showShuffleIcon && stepTimer != null && stepTimer.isRunning())
            {
                drawTintedSquare(batch, getAtlasRegion(112), x0 + (W * cell - 400.0F) / 2.0F, y0 + (H * cell - 400.0F) / 2.0F, 400.0F, COLOR_WHITE_HALF);
            }
        }
    }

    /**
     * Loads the level layout into board unless a restored game is being resumed. writeFlag true
     * loads the next file name, used by replayNextLevel; false loads the resume name. Debug builds
     * and custom levels load from resources, others by name, and a missing level makes board
     * restart. Listeners are attached on every path, including the restored one.
     */
    private void loadLevel(BoardRenderer comp, boolean writeFlag)
    {
        if (isRestored() && !writeFlag)
        {
            Utils.trace("Game State is restored");
        }
        else
        {
            levelName = writeFlag ? game.getGameState().nextFileName() : game.getGameState().resumeFileName();
            Utils.trace("LOAD LEVEL " + levelName);
            Level level;
            if (DebugFlags.isDebug())
            {
                level = Level.loadFromResource(levelName);
            }
            else if (game.getGameState().isCustomLevel())
            {
                level = Level.loadFromResource(levelName);
            }
            else
            {
                level = Level.loadByName(levelName);
            }
            if (level != null)
            {
                board.loadLayout(level);
            }
            else
            {
                board.restart();
            }
            // A fresh load has nothing to resume, so state 1 will go on to state 2.
            restoredState = -1;
            restoredOutOfMoves = false;
        }
        board.setListeners(comp, this);
    }

    /**
     * Tests the swap on the board and swaps back, leaving the board unchanged. It then kills all
     * running tweens and plays the appear effect on the gems of the first match. Match cells that
     * belong to the swapped pair are mapped to the partner, since the gem still sits there before
     * the swap.
     */
    private void showHint(Combination pair)
    {
        if (pair != null && pair.first != null && pair.second != null && board != null)
        {
            MatchList group = null;
            if (board.swapEdge(pair))
            {
                group = board.trySwap(pair);
                board.swapEdge(pair);
            }
            if (group != null && group.size > 0)
            {
                CoordList cells = group.get(0);
                if (cells != null)
                {
                    aurelienribon.tweenengine.TweenManager tweenManager = game.getTweenManager();
                    tweenManager.killAll();
                    for (int i = 0; i < cells.size; i++)
                    {
                        int px = cells.get(i).row;
                        int py = cells.get(i).col;
                        if (px == pair.first.row && py == pair.first.col)
                        {
                            px = pair.second.row;
                            py = pair.second.col;
                        }
                        else if (px == pair.second.row && py == pair.second.col)
                        {
                            px = pair.first.row;
                            py = pair.first.col;
                        }
                        Gem gem = board.tileAt(px, py);
                        if (gem != null)
                        {
                            GemEffects.playAppear(tweenManager, gem);
                        }
                    }
                }
            }
        }
    }

    private void onLevelScore(LevelId levelId, int medal, int score)
    {
    }

    private void setHintButtonLit(boolean lit, int tier)
    {
        if (hintButton != null)
        {
            hintButton.setFrame(lit ? 1 : 0);
        }
    }

    /**
     * On success play goes to waiting, or replays the drop animation when resumeAtOnce is false. A
     * failed reshuffle shows the cannot-generate dialog. Waiting is entered again even when play
     * already waits (shuffle booster), so the swap list is taken from the new board.
     */
    private void shuffle(boolean replaySequence, boolean resumeAtOnce)
    {
        int fallbackState = 1;
        // On success the pending hint is dropped, because the swap list belongs to the old board.
        if (board.reinitBalls(replaySequence, true))
        {
            setHintButtonLit(false, 0);
            hintRequested = false;
            setState(resumeAtOnce ? 2 : fallbackState, !resumeAtOnce, false);
        }
        else
        {
            showCannotGenerate();
        }
    }

    /**
     * toMapOnFailure sends a failed level to the map. Win: saves base + score with
     * the stars. Coins are 14, 17 for 2 stars or 20 for 3, plus unused moves, paid only when this
     * level index is not the last rewarded one. Example: 3 stars with 4 moves left → 24 coins.
     */
    private void finishLevel(boolean won, boolean reportAction, boolean toMapOnFailure)
    {
        int rewardCoins = 14;
        int bonusCoins = 0;
        setHintButtonLit(false, 0);
        LevelId levelId = game.getGameState().getCurrent();
        // While turnBusy is set and hintLimit is positive, the level is regenerated instead of
        // finished.
        if (isTurnBusy() && hintLimit > 0)
        {
            startLevel(false);
        }
        else if (won)
        {
            int score = board.getView().getScoreTracker().getScore();
            int gameScore = getLevelScoreBase() + score;
            // stars is the number of goals met, and it chooses the coin reward: 3 gives 20, 2
            // gives 17, fewer keep 14.
            int stars = board.getView().countGoalsMet();
            getGame().getGameState().completeLevel(levelId, gameScore, stars, true);
            // Coins are paid once per start of a level. The level index is stored as last
            // rewarded, and startLevel(false) resets it to −1.
            int lastRewardedLevel = LevelProgressStore.getInstance().getLastRewardedLevel();
            if (levelId != null && levelId.value != lastRewardedLevel)
            {
                LevelProgressStore.getInstance().setLastRewardedLevel(levelId.value, true);
                if (stars == 3)
                {
                    rewardCoins = 20;
                }
                else if (stars == 2)
                {
                    rewardCoins = 17;
                }
                // unusedMoves is totalMoves minus board.getBonusCount, and nothing is added when
                // it is negative.
                int unusedMoves = board.getView().totalMoves() - board.getBonusCount();
                if (unusedMoves >= 0)
                {
                    bonusCoins = unusedMoves;
                }
            }
            else
            {
                rewardCoins = 0;
            }
            GameProgress.getInstance().addCoins(rewardCoins + bonusCoins);
            onLevelScore(levelId, GameProgress.getInstance().getCoins(), gameScore);
            ParticleActor flow = new ParticleActor();
            flow.setEmitter(particleManager);
            flow.setParticleType(6);
            // flow plays particle type 6 from particleManager inside the result dialog.
            openScreenPanel(ButtonFactory.createResultDialog(game, this, board, levelName, reportAction, flow, rewardCoins, bonusCoins, getScoreValue()), true);
            trackLevel(1);
            playEffect(8);
        }
        else
        {
            playEffect(9);
            getGame().getGameState().saveLevel(levelId, true);
            if (!restoredOutOfMoves)
            {
                trackLevel(2);
            }
            if (toMapOnFailure)
            {
                openMap();
            }
            else
            {
                // A loss pays 10 coins once, under the same last-rewarded rule; otherwise addCoins
                // gets 0.
                int lastRewardedLevel = LevelProgressStore.getInstance().getLastRewardedLevel();
                if (levelId != null && levelId.value != lastRewardedLevel)
                {
                    LevelProgressStore.getInstance().setLastRewardedLevel(levelId.value, true);
                    bonusCoins = 10;
                }
                GameProgress.getInstance().addCoins(bonusCoins);
                openScreenPanel(createFailDialog(board.getView(), reportAction, bonusCoins), true);
            }
        }
    }

    /**
     * Maps a screen point to cells in one of three modes. justTapped: a tap on a playable cell
     * sets cursor.first and the touch origin. justTouched: a drag from that origin picks a
     * neighbor as cursor.second. Neither: a press selects cursor.first, or edits the gem in paint
     * mode. Returns false for a point off the board, for a paint edit, and when a drag ends with
     * the cursor off the board.
     */
    private boolean pickCell(int touchX, int touchY, MoveCursor cursor, boolean justTouched, boolean justTapped)
    {
        boolean result = true;
        int cellSize = (int) getCellSize(getGame());
        int boardW = board.getWidth() * cellSize;
        int boardH = board.getHeight() * cellSize;
        int boardXpos = (int) computeBoardX();
        int boardYpos = (int) computeBoardY();
        if (justTapped)
        {
            // Hit test against the board rectangle centered on computeBoardX and computeBoardY;
            // integer division then gives the cell. Example: 8 cells of 100 centered at x 540
            // start at 140, so x 395 is column (395 − 140) / 100 = 2.
            if (Math.abs(boardXpos - touchX) >= boardW / 2 || Math.abs(boardYpos - touchY) >= boardH / 2)
            {
                resetCursor();
                return false;
            }
            int cellX = (touchX - (boardXpos - boardW / 2)) / cellSize;
            int cellY = (touchY - (boardYpos - boardH / 2)) / cellSize;
            if (board.isPlayable(cellX, cellY))
            {
                cursor.first.row = cellX;
                cursor.first.col = cellY;
                cursor.setRow(touchX);
                cursor.setCol(touchY);
                return result;
            }
        }
        else if (justTouched)
        {
            int dx = touchX - cursor.getRow();
            int dy = touchY - cursor.getCol();
            // A drag shorter than a third of a cell, 33 pixels for a 100 cell, keeps no partner
            // (step 0). Otherwise the longer axis decides: step 2 for +x, 1 for −x, 4 for +y, 3
            // for −y.
            if (Math.max(Math.abs(dx), Math.abs(dy)) > cellSize / 3)
            {
                if (Math.abs(dx) > Math.abs(dy))
                {
                    if (dx > 0)
                    {
                        cursor.step(2);
                    }
                    else
                    {
                        cursor.step(1);
                    }
                }
                else if (dy > 0)
                {
                    cursor.step(4);
                }
                else
                {
                    cursor.step(3);
                }
            }
            else
            {
                cursor.step(0);
            }
            if (cursor.isOnBoard())
            {
                int ga = cursor.second.row;
                int gb = cursor.second.col;
                // The partner is dropped again when a tutorial limits moves to other pairs or the
                // board says the partner cannot move.
                if (tutorial != null && !tutorial.isSpecialMatch() && !tutorial.containsPair(cursor.first.row, cursor.first.col, ga, gb))
                {
                    cursor.step(0);
                }
                if (!board.canMove(ga, gb, true))
                {
                    cursor.step(0);
                }
                return result;
            }
        }
        else
        {
            if (Math.abs(boardXpos - touchX) < boardW / 2 && Math.abs(boardYpos - touchY) < boardH / 2)
            {
                if (!justTouched)
                {
                    int cellX = (touchX - (boardXpos - boardW / 2)) / cellSize;
                    int cellY = (touchY - (boardYpos - boardH / 2)) / cellSize;
                    // During a tutorial that is not a special match, a cell outside its pairs
                    // clears the cursor but still returns true.
                    if (tutorial != null && (tutorial == null || !tutorial.isSpecialMatch() && !tutorial.containsPair(cellX, cellY, -1, -1)))
                    {
                        resetCursor();
                        return result;
                    }
                    // A cell that cannot move returns true without setting cursor.first, which is
                    // why state 2 also checks cursor.first before selecting.
                    if (board.canMove(cellX, cellY, true))
                    {
                        // The paint mode from rewardBox turns the press into an edit of the gem's
                        // variant, or of its kind when no variant is set, and returns false so
                        // nothing is selected.
                        int paintVariant = Reward.paintVariantFor(getPaintMode());
                        int paintKind = Reward.paintKindFor(getPaintMode());
                        if (paintVariant == 0 && paintKind == 0)
                        {
                            cursor.first.row = cellX;
                            cursor.first.col = cellY;
                            cursor.setRow(touchX);
                            cursor.setCol(touchY);
                            return result;
                        }
                        if (paintVariant != 0)
                        {
                            board.tileAt(cellX, cellY).setVariant(paintVariant);
                        }
                        else if (paintKind != 0)
                        {
                            board.tileAt(cellX, cellY).setKind(paintKind);
                        }
                        return false;
                    }
                }
                return result;
            }
            resetCursor();
        }
        return false;
    }

    /**
     * Builds the message box for the tutorial's text id, if any. In landscape it goes left of the
     * board, at most 600 wide and clamped 10 from the edges; in portrait it is 1000 wide and
     * placed 20 before the board's top. Closing it ends the tutorial.
     */
    private void showTutorialText()
    {
        if (tutorial != null)
        {
            int textId = tutorial.getTypeIndex();
            if (textId >= 0)
            {
                boolean landscape = game.isLandscape();
                float boxWidth;
                if (landscape)
                {
                    boxWidth = Math.min(getBoardLeft(game) - 40.0F, 600.0F);
                }
                else
                {
                    boxWidth = 1000.0F;
                }
                tutorialPanel = buildMessageBox(getAssets(), 0.0F, 0.0F, getText(textId), 1, Colors.COLOR_DEFAULT, boxWidth, 25.0F, 2, new Widget.ClickListener()
                {
                    @Override
                    public void onClick(Widget widget)
                    {
                        Display.this.tutorial = null;
                        Display.this.tutorialPanel = null;
                    }
                }, landscape);
                float viewHeight = getViewHeight(game);
                if (landscape)
                {
                    tutorialPanel.setPosition(Math.max(10.0F, getBoardLeft(game) - 20 - tutorialPanel.getPaddingLeft()), Math.max(10.0F, (viewHeight - tutorialPanel.getPaddingBottom()) / 2.0F));
                }
                else
                {
                    tutorialPanel.setPosition(Math.max(10.0F, computeBoardX() - boxWidth / 2.0F), Math.max(10.0F, getBoardTop(game) - 20 - tutorialPanel.getPaddingBottom()));
                }
            }
        }
    }

    /**
     * Extra moves apply only when GameProgress.useMove succeeds, so an empty stock changes
     * nothing.
     */
    private void applyExtraMoves()
    {
        if (GameProgress.getInstance().useMove())
        {
            playEffect(14);
            board.getView().addBonusMovesDouble();
            refreshHud(false);
        }
    }

    /**
     * Records the current level with score 0, −1 stars and false, and tracks status 6. It then
     * loads the next level when the game state can advance, or opens the map.
     */
    private void retryLevel()
    {
        LevelId levelId = game.getGameState().getCurrent();
        getGame().getGameState().completeLevel(levelId, 0, -1, false);
        trackLevel(6);
        if (replayNextLevel())
        {
            getGame().getSoundManager().loadAll(false);
        }
        else
        {
            game.requestScreen(getMapScreenName(game.getGameState().getCurrent()));
        }
    }

    /**
     * Runs when the drop of state 1 ends. A level whose tutorial has steps gets a MatchFinder and
     * shows its first text; otherwise both tutorial fields are cleared.
     */
    private void initTutorial()
    {
        TutorialSequence sequence = board.getLevel().getTutorial();
        if (sequence != null && sequence.getStepCount() != 0)
        {
            tutorial = new MatchFinder(sequence);
            updateTutorial();
        }
        else
        {
            tutorial = null;
            tutorialPanel = null;
        }
    }

    /**
     * Recomputes the tutorial's matches on the current board. With no bonus available the tutorial
     * ends; otherwise its text is shown again for the new step.
     */
    private void updateTutorial()
    {
        if (tutorial != null)
        {
            tutorial.findMatches(board);
            if (!tutorial.isBonusAvailable())
            {
                tutorial = null;
            }
            else
            {
                showTutorialText();
            }
        }
    }

    /**
     * Called on a swap and on a hammer use. It marks the step as used, so advanceTutorial moves on
     * at the next wait.
     */
    private void markTutorialUsed()
    {
        if (tutorial != null)
        {
            tutorial.setActive(true);
        }
    }

    /**
     * Runs on each entry to state 2. A used step goes on to the next, or the tutorial ends when
     * none remain. An unused step stays as it is.
     */
    private void advanceTutorial()
    {
        if (tutorial != null)
        {
            if (tutorial.isActive())
            {
                if (tutorial.hasRemainingSteps())
                {
                    updateTutorial();
                }
                else
                {
                    tutorial = null;
                    tutorialPanel = null;
                }
            }
        }
        else
        {
            tutorial = null;
            tutorialPanel = null;
        }
    }

    /**
     * board.onStart runs before the test swap. A match goes to state 4, with the matches kept in
     * the cursor for the commit. No match plays the fake swap of state 5, and a partner off the
     * board cancels to state 2.
     */
    private void trySwap()
    {
        if (cursor.isOnBoard())
        {
            board.onStart();
            MatchList group = board.simulateEdgeSwap(cursor, true);
            if (group != null && group.size > 0)
            {
                cursor.setMatches(group);
                changeState(4);
            }
            else
            {
                changeState(5);
            }
        }
        else
        {
            changeState(2);
        }
    }

    private void resetCursor()
    {
        cursor.reset();
    }

    /**
     * currentState is set to 2 without entry work, so update stops retrying state 8 while the
     * dialog is open. The dialog's button ends the level as lost.
     */
    private void showCannotGenerate()
    {
        Widget.ClickListener reloadListener = new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.closeDialog(widget);
                Display.this.finishLevel(false, true, false);
            }
        };
        currentState = 2;
        openScreenPanel(PanelFactory.createMessagePanel(this, getText(41), reloadListener), true);
        Utils.trace("canNotGenerateBoard");
    }

    private boolean isDebugReplay()
    {
        return currentState == 9;
    }

    /**
     * Labels switch to replay controls in state 9. Nothing changes while there is no debug panel.
     */
    private void updateDebugLabels()
    {
        if (debugPanel != null)
        {
            String editorText = "Editor";
            String bonusText = "Bonus";
            String testText = "Test";
            String lastMoveText = "Last Move";
            if (isDebugReplay())
            {
                lastMoveText = "Back To Game";
                editorText = "Next Step";
                testText = "State " + currentState;
                bonusText = "Reset";
            }
            if (editorLabel != null)
            {
                editorLabel.setText(editorText);
            }
            if (bonusLabel != null)
            {
                bonusLabel.setText(bonusText);
            }
            if (testLabel != null)
            {
                testLabel.setText(testText);
            }
            if (mapLabel != null)
            {
                mapLabel.setText("MAP");
            }
            if (lastMoveLabel != null)
            {
                lastMoveLabel.setText(lastMoveText);
            }
        }
    }

    /**
     * A level with no stored record uses 0 as its best score.
     */
    private void loadBestScore()
    {
        LevelId level = game.getGameState().getCurrent();
        LevelProgress scoreRecord = LevelProgressStore.getInstance().getLevel(LevelManager.levelName(level));
        if (scoreRecord != null)
        {
            setScoreValue(scoreRecord.getBestScore());
        }
        else
        {
            setScoreValue(0);
        }
    }

    private void confirmRestart()
    {
        openScreenPanel(createConfirmDialog(board.getView(), getText(53), true), true);
    }

    private void openMap()
    {
        game.requestScreen(getMapScreenName(game.getGameState().getCurrent()));
    }

    /**
     * Leaves hammer targeting and hides its popup; it does nothing in other states.
     */
    private void cancelSpell()
    {
        if (currentState == 10)
        {
            showBoardPopup(-1);
            changeState(2);
        }
    }

    /**
     * Only traces the ad decisions: a banner below level index 5 and an interstitial below index
     * 3. Nothing is traced for ad-free players or without an application.
     */
    private void updateAds()
    {
        boolean interstitial = true;
        if (game.getApplication() != null && !GameProgress.getInstance().isAdFree())
        {
            LevelId levelId = game.getGameState().getCurrent();
            if (levelId != null)
            {
                Utils.trace("ADS setBannerVisible " + (levelId.value < 5));
                Utils.trace("ADS setInterstitialEnabled " + (levelId.value >= 3 ? false : interstitial));
            }
            else
            {
                Utils.trace("ADS setBannerVisible true");
                Utils.trace("ADS setInterstitialEnabled false");
            }
        }
    }

    /**
     * Builds the modal pause menu. It holds a title; a row of music, sound, goals, mail and help
     * buttons; rows for the grid and hint toggles; and a last row with restart and back. Each
     * button closes the menu before or after its own action.
     */
    private Dialog buildMenu()
    {
        ResourceLoader res = getAssets();
        final Dialog panel = PanelFactory.createSpacerPanel(this, 30, 30, true);
        panel.setModal(true);
        float panelWidth = panel.getPaddingLeft();
        float buttonSize = getButtonSize();
        TextLabel title = TextLabel.createSimple(res, getText(33), 0, Colors.COLOR_DEFAULT, panelWidth / 2.0F, 0.0F, 10, 30,
                ItemFactory.createNodeGroup(new RegionDrawable(res.getAtlasRegion(154)), null));
        title.setMinWidth(500.0F);
        title.setTextOffsetY(-6.0F);
        title.applyAlignment();
        PanelFactory.placeActorTop(panel, title, 0, 0, 30);
        GroupActor row1 = new GroupActor();
        row1.setPosition(panelWidth / 2.0F, 0.0F);
        row1.setAlignX(10);
        row1.setUniformMargin(10.0F);
        row1.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(res.getNinePatch(2)), null));
        SwitchButton musicToggle = SwitchButton.create(res, Settings.getInstance().isMusicOn(), 132, 133, 10.0F, 10.0F, 9, 0, new Widget.StateListener()
        {
            @Override
            public void onStateChanged(Widget widget, boolean enabled)
            {
                Settings.getInstance().setMusicEnabled(enabled);
                Display.this.getGame().getSoundManager().updateMusic(false);
            }
        });
        musicToggle.setSize(buttonSize, buttonSize);
        PanelFactory.placeActorBottom(row1, musicToggle, 20, 0, 0);
        SwitchButton soundToggle = SwitchButton.create(res, Settings.getInstance().isSoundOn(), 130, 131, 10.0F, 10.0F, 9, 0, new Widget.StateListener()
        {
            @Override
            public void onStateChanged(Widget widget, boolean enabled)
            {
                Settings.getInstance().setSoundEnabled(enabled);
                if (enabled)
                {
                    Display.this.playClick();
                }
            }
        });
        soundToggle.setSize(buttonSize, buttonSize);
        PanelFactory.placeActorBottom(row1, soundToggle, 10, 0, 0);
        IconActor goalsButton = IconActor.createSwappable(new ComposedEffect(res, 138), 10.0F, 10.0F, 9, 0, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.playClick();
                panel.close(Display.this.game, true);
                Display.this.showLevelGoals();
            }
        });
        goalsButton.setSize(buttonSize, buttonSize);
        PanelFactory.placeActorBottom(row1, goalsButton, 10, 0, 0);
        IconActor mailButton = IconActor.createSwappable(new ComposedEffect(res, 139), 10.0F, 10.0F, 9, 0, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                panel.close(Display.this.game, true);
                Display.this.playClick();
                // The mail button only sets GameMain.debugCountdown to 0.5.
                GameMain.debugCountdown = 0.5F;
            }
        });
        mailButton.setSize(buttonSize, buttonSize);
        PanelFactory.placeActorBottom(row1, mailButton, 10, 0, 0);
        IconActor helpButton = IconActor.createSwappable(new ComposedEffect(res, 129), 10.0F, 10.0F, 9, 0, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                panel.close(Display.this.game, true);
                Display.this.playClick();
                Display.this.showDialog(Display.this.game, (Widget.ClickListener) null);
            }
        });
        helpButton.setSize(buttonSize, buttonSize);
        PanelFactory.placeActorBottom(row1, helpButton, 10, 10, 0);
        PanelFactory.placeActorTop(panel, row1, 15, 0, 15);
        float rowX = (panelWidth - row1.getPaddingLeft()) / 2.0F;
        GroupActor row2 = new GroupActor();
        row2.setPosition(rowX, 0.0F);
        row2.setAlign(9);
        SwitchButton gridToggle = SwitchButton.create(res, Settings.getInstance().hasNewGems(), 50, 1, 0.0F, 0.0F, 9, 0, new Widget.StateListener()
        {
            @Override
            public void onStateChanged(Widget widget, boolean enabled)
            {
                Display.this.toggleGridMode();
            }
        });
        gridToggle.setSize(buttonSize, buttonSize);
        PanelFactory.placeActorBottom(row2, gridToggle, 0, 0, 0);
        PanelFactory.placeActorBottom(row2, TextLabel.createSimple(res, "-" + getText(34), 1, Colors.COLOR_DEFAULT, buttonSize, buttonSize / 2.0F, 17, 0.0F, null), 0, 0, 0);
        PanelFactory.placeActorTop(panel, row2, 15, 0, 15);
        GroupActor row3 = new GroupActor();
        row3.setPosition(rowX, 0.0F);
        row3.setAlign(9);
        SwitchButton hintToggle = SwitchButton.create(res, Settings.getInstance().isHintSwitchOn(), 146, 144, 0.0F, 0.0F, 9, 0, new Widget.StateListener()
        {
            @Override
            public void onStateChanged(Widget widget, boolean enabled)
            {
                Display.this.toggleAutoHint();
            }
        });
        hintToggle.setSize(buttonSize, buttonSize);
        PanelFactory.placeActorBottom(row3, hintToggle, 0, 0, -20);
        PanelFactory.placeActorBottom(row3, TextLabel.createSimple(res, "- " + getText(86), 1, Colors.COLOR_DEFAULT, buttonSize, buttonSize / 2.0F, 17, 0.0F, null), 0, 0, -50);
        PanelFactory.placeActorTop(panel, row3, 15, 0, 30);
        GroupActor row4 = new GroupActor();
        row4.setPosition(rowX, 0.0F);
        row4.setAlign(9);
        PanelFactory.placeActorBottom(row4, TextLabel.createLabel(res, getText(19), 0.0F, 0.0F, 9, 1.0F, 157, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.playClick();
                panel.close(Display.this.game, true);
                Display.this.confirmRestart();
            }
        }), 0, 0, 0);
        IconActor backButton = IconActor.createSwappable(new ComposedEffect(res, 127), 0.0F, 0.0F, 9, 0, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.playClick();
                // confirmExit runs before the menu closes. With goals left it opens the exit
                // confirmation; otherwise it opens the map.
                Display.this.confirmExit(false);
                panel.close(Display.this.game, true);
            }
        });
        backButton.setSize(buttonSize, buttonSize);
        PanelFactory.placeActorBottom(row4, backButton, 135, 0, 0);
        PanelFactory.placeActorTop(panel, row4, 30, 0, 30);
        return panel;
    }

    /**
     * The HUD is rebuilt so the grid button frame follows the setting. drawBoard reads the setting
     * on each frame for gem regions and padding.
     */
    private void toggleGridMode()
    {
        Settings.getInstance().toggleNewGems();
        buildHud();
    }

    /**
     * updateHint reads the hint switch on each idle frame. The HUD is rebuilt after it changes.
     */
    private void toggleAutoHint()
    {
        Settings.getInstance().toggleHintSwitch();
        buildHud();
    }

    /**
     * When canShuffle is false, the shuffle replays the drop of state 1 with the shuffle icon over
     * the board. Otherwise play goes straight back to state 2.
     */
    private void shuffleBoard()
    {
        boolean resumeAtOnce = canShuffle();
        if (!resumeAtOnce)
        {
            showShuffleIcon = true;
        }
        shuffle(false, resumeAtOnce);
    }

    /**
     * Clears the buffer before writing, so only the latest turn can be undone. An IOException is
     * ignored.
     */
    private void saveUndo()
    {
        if (undoBuffer == null)
        {
            undoBuffer = new ResettableByteStream();
        }
        DataOutputStream out = new DataOutputStream(undoBuffer);
        try
        {
            clearUndo();
            board.writeState(out);
            out.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Reads the snapshot back into board and empties the buffer, so the same undo cannot repeat.
     * It then returns to state 2 with force false, which reruns the wait-state entry for the
     * restored board.
     */
    private void restoreUndo()
    {
        if (canUndo())
        {
            ByteArrayInputStream is = new ByteArrayInputStream(undoBuffer.getBuffer());
            DataInputStream in = new DataInputStream(is);
            try
            {
                board.readState(in);
                clearUndo();
                refreshHud(true);
                in.close();
            }
            catch (IOException e)
            {
            }
            setHintButtonLit(false, 0);
            hintRequested = false;
            setState(2, false, false);
        }
    }

    /**
     * restart holds the trial flag from buildSidePanel. When it is true, the button opens the
     * cross promotion instead of using the booster.
     */
    private Widget.ClickListener boosterListener(final int type, final boolean restart)
    {
        return new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                if (restart)
                {
                    Display.this.openCrossPromotion(60);
                }
                else
                {
                    Display.this.useBooster(type, widget);
                }
            }
        };
    }

    public static String getMapScreenName(LevelId levelId)
    {
        return "map";
    }

    /**
     * Runs only without a tutorial or during a special match, and then only when the auto-hint
     * switch is off or the player asked. A request zeroes the timer so a hint shows at once, and a
     * lit button restarts from the first swap. After each hint the next one waits 4 s for fewer
     * than 4 swaps, 8 s for 4 to 6, and 16 s for more. Example: 5 swaps show entries 0 to 4 and
     * then 0 again, 8 s apart.
     */
    private void updateHint(double dt)
    {
        if ((tutorial == null || tutorial.isSpecialMatch()) && (!Settings.getInstance().isHintSwitchOn() || hintRequested))
        {
            if (hintRequested)
            {
                hintRequested = false;
                timer = 0.0;
                if (hintButton != null && hintButton.getFrame() > 0)
                {
                    pendingStep = 0;
                }
                setHintButtonLit(false, 0);
            }
            timer -= dt;
            if (timer < 0.0)
            {
                timer = 0.0;
                int cnt;
                if (pendingSwaps != null)
                {
                    cnt = pendingSwaps.size;
                }
                else
                {
                    cnt = 0;
                }
                setHintDelay(cnt < 4 ? 4.0 : cnt < 7 ? 8.0 : 16.0);
                Combination pair = null;
                if (pendingSwaps == null)
                {
                    pendingSwaps = board.findMatchingSwaps(-1);
                }
                if (pendingSwaps != null)
                {
                    if (pendingSwaps.size > 0)
                    {
                        // The list may have shrunk since the step was set, so a step past its end
                        // starts again at 0.
                        if (pendingStep >= pendingSwaps.size)
                        {
                            pendingStep = 0;
                        }
                        pair = pendingSwaps.get(pendingStep);
                        // The modulo wraps the step, so the next call shows the next swap and
                        // returns to 0 after the last one.
                        pendingStep = (pendingStep + 1) % pendingSwaps.size;
                        if (pendingStep >= pendingSwaps.size)
                        {
                            pendingStep = 0;
                        }
                    }
                    if (pair != null)
                    {
                        showHint(pair);
                    }
                }
            }
        }
    }

    /**
     * Dims everything outside the board in state 10 with four strips of region 87. It then dims
     * each cell the hammer cannot hit: unplayable cells, cells with neither a gem nor anything
     * clearable, and locked cells.
     */
    private void drawSpellMask(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, Board board, float alpha)
    {
        if (currentState == 10 && game != null)
        {
            int cell = (int) getCellSize(game);
            int startX = (int) getBoardLeft(game);
            int startY = (int) getBoardTop(game);
            int screenW = (int) game.getViewWidth();
            int screenH = (int) game.getViewHeight();
            int W = cell * board.getWidth();
            int H = cell * board.getHeight();
            if (startY > 0)
            {
                batch.draw(getAtlasRegion(87), 0.0F, 0.0F, screenW, startY);
            }
            if (startY + H < screenH)
            {
                batch.draw(getAtlasRegion(87), 0.0F, startY + H, screenW, screenH - startY - H);
            }
            float midY1 = Math.max(0.0F, startY);
            float midY2 = Math.min(screenH, startY + H);
            if (startX > 0 && midY2 > midY1)
            {
                batch.draw(getAtlasRegion(87), 0.0F, midY1, startX, midY2 - midY1);
            }
            if (startX + W < screenW && midY2 > midY1)
            {
                batch.draw(getAtlasRegion(87), startX + W, midY1, screenW - startX - W, midY2 - midY1);
            }
            for (int px = 0; px < board.getWidth(); px++)
            {
                for (int py = 0; py < board.getHeight(); py++)
                {
                    if (!board.isPlayable(px, py) || !board.hasGem(px, py) && !board.isClearable(px, py) || currentState != 10
                            || board.tileAt(px, py).isLocked())
                    {
                        float x = px * cell + startX;
                        float y = py * cell + startY;
                        batch.draw(getAtlasRegion(87), x, y, cell, cell);
                    }
                }
            }
        }
    }

    private void setBoost(boolean canBoost, boolean forceStep)
    {
    }

    private void setHintDelay(double delay)
    {
        timer = delay;
    }

    /**
     * Height left for the board and HUD: a shown banner takes its own height plus 30. Example:
     * 1920 with a 150 banner gives 1740.
     */
    public static float getViewHeight(GameView g)
    {
        float bannerHeight = g.getScaledHeight();
        return bannerHeight > 0.0F ? g.getViewHeight() - bannerHeight - 30.0F : g.getViewHeight();
    }

    /**
     * Menu y is the panel's end along y, less the same 5.5 inset and 8 as computeMenuX.
     */
    private float computeMenuY(GameView g)
    {
        return (g.isLandscape() ? getHeight() : getViewHeight(g)) - (getPanelWidth() - getButtonSize()) / 2.0F - 8.0F;
    }

    /**
     * Left edge of the board: its center minus half its width in cells. Top edge below works the
     * same way along y.
     */
    private float getBoardLeft(GameView g)
    {
        return computeBoardX() - board.getWidth() * getCellSize(g) / 2.0F;
    }

    private float getBoardTop(GameView g)
    {
        return computeBoardY() - board.getHeight() * getCellSize(g) / 2.0F;
    }

    /**
     * Integer math truncates before the result becomes float: 240 × 141 / 126 = 268 in landscape
     * and 196 × 141 / 126 = 219 in portrait.
     */
    private static float computeSideWidth(boolean landscape)
    {
        return (landscape ? 240 : 196) * 141 / 126;
    }

    /**
     * Cell size in whole units, at most 130, fitting 8.5 cells in the usable height (× 2 / 17).
     * Landscape also keeps 8 cells plus the side strip, panel and 40 inside the width. Example in
     * landscape with height 1080 and no banner: 1040 × 2 / 17 → 122, and 8 × 122 + 268 + 155 + 40
     * = 1439 fits 1920. Portrait 1080 × 1920 gives 130; at width 720, 8 × 130 is too wide, so the
     * cell is 90.
     */
    private static float getCellSize(GameView g)
    {
        boolean landscape = g.isLandscape();
        float cell;
        if (landscape)
        {
            cell = Math.min((int) ((getViewHeight(g) - 40.0F) * 2.0F / 17.0F), 130.0F);
            float panelWidth = getPanelWidth();
            float sideWidth = computeSideWidth(landscape);
            if (8.0F * cell + sideWidth + panelWidth + 40.0F > g.getViewWidth())
            {
                cell = (int) ((g.getViewWidth() - panelWidth - sideWidth - 20.0F) / 8.0F);
            }
        }
        else
        {
            cell = Math.min((int) ((getViewHeight(g) - computeSideWidth(landscape) - getPanelWidth() - 20.0F) * 2.0F / 17.0F), 130.0F);
            if (cell * 8.0F > g.getViewWidth())
            {
                cell = (int) (g.getViewWidth() / 8.0F);
            }
        }
        return cell;
    }

    /**
     * refreshGoals also recounts board goals. Without it the cached counts are shown.
     */
    private void refreshHud(boolean refreshGoals)
    {
        if (textBuffer == null)
        {
            textBuffer = new StringBuffer();
        }
        ScoreTracker score = board.getView().getScoreTracker();
        if (refreshGoals)
        {
            board.countCellKinds(goalCountsCache);
        }
        int sc = score.getScore();
        ResourceLoader res = getAssets();
        if (movesLabel != null)
        {
            int movesLeft = board.getView().getMoves();
            movesLabel.setText(Integer.toString(movesLeft));
            boolean fewMoves = movesLeft <= 5;
            // Moves turn green when an undo is possible with moves left, red at 5 or fewer, and
            // default otherwise.
            movesLabel.setTextColor(canUndo() && movesLeft > 0 ? Colors.COLOR_GREEN : fewMoves ? Colors.COLOR_RED : Colors.COLOR_DEFAULT);
        }
        if (actionLabel != null)
        {
            actionLabel.setText(getActionText(false));
        }
        if (movesCounter != null)
        {
            movesCounter.setValue(res, GameProgress.getInstance().getCountFor(0));
        }
        if (hammerCounter != null)
        {
            hammerCounter.setValue(res, GameProgress.getInstance().getCountFor(1));
        }
        if (shuffleCounter != null)
        {
            shuffleCounter.setValue(res, GameProgress.getInstance().getCountFor(3));
        }
        if (progressBar != null)
        {
            progressBar.setProgressSteps(sc, board.getView().getGoalCounts());
        }
        if (scoreLabel != null)
        {
            // The tracker's bonus field keeps the score last shown. A difference plays the spin on
            // the score label, and setBonus then brings the two level.
            boolean scoreChanged = score.getBonus() != score.getScore();
            int total = getLevelScoreBase() + score.getScore();
            // The total is padded with leading zeros to 7 digits: level index 0 with score 250
            // shows 0010250.
            textBuffer.setLength(0);
            textBuffer.append(total);
            while (textBuffer.length() < 7)
            {
                textBuffer.insert(0, 0);
            }
            scoreLabel.setText(textBuffer.toString());
            score.setBonus(score.getScore());
            if (scoreChanged)
            {
                GemEffects.playSpin(game.getTweenManager(), scoreLabel, 1.3F, 1.3F, 0.2F);
            }
        }
        if (colorGoals != null)
        {
            int[] goals = board.getView().getGoalsObject().getGoals();
            int[] collected = board.getView().getGoalsObject().getCollected();
            for (int i = 0; i < goals.length; i++)
            {
                if (goals[i] > 0 && colorGoals[i] != null)
                {
                    boolean completed = collected[i] >= goals[i];
                    colorGoals[i].setActive(res, goals[i] - Math.min(collected[i], goals[i]), completed);
                }
            }
        }
        if (miniGoals != null && goalCountsCache != null)
        {
            for (int i = 0; i < goalCountsCache.length; i++)
            {
                if (miniGoals[i] != null)
                {
                    int value = goalCountsCache[i];
                    // Both crab counters show the sum of vertical and horizontal crabs.
                    if (i == Level.crabVerticalIndex || i == Level.crabHorizontalIndex)
                    {
                        value = goalCountsCache[Level.crabVerticalIndex] + goalCountsCache[Level.crabHorizontalIndex];
                    }
                    // A count of zero marks that goal done.
                    miniGoals[i].setActive(res, value, value == 0);
                }
            }
        }
    }

    /**
     * Goals dialog for a level out of moves. Extra moves and the hammer are always offered, the
     * shuffle only when withShuffle is true. Its give-up button updates board stats and ends the
     * level as lost.
     */
    private void showGoalsWithBoosters(boolean withShuffle)
    {
        float bannerHeight = game.getScaledHeight();
        board.countCellKinds(goalCountsCache);
        ButtonFactory.showLevelResult(getAssets(), this, board, getWidth() / 2.0F, (getHeight() - bannerHeight) / 2.0F, getText(45), null, null, 52,
                boosterListener(0, false), boosterListener(1, false), withShuffle ? boosterListener(3, false) : null, 23, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.closeDialog(widget);
                Display.this.board.updateStats();
                Display.this.finishLevel(false, true, false);
            }
        }, false, true, goalCountsCache);
    }

    /**
     * With goals still open, a confirm dialog asks before leaving, prefixed with text 55 when
     * fullReload is true. With none left, the map opens directly.
     */
    private void confirmExit(boolean fullReload)
    {
        if (board.getView().remainingTotal() > 0)
        {
            StringBuffer buffer = new StringBuffer();
            if (fullReload)
            {
                buffer.append(getText(55)).append(" ");
            }
            buffer.append(getText(54));
            openScreenPanel(createConfirmDialog(board.getView(), buffer.toString(), false), true);
        }
        else
        {
            openMap();
        }
    }

    /**
     * Undo tip text 103 shows only past level 4, with no tutorial or popup, an undo available, and
     * Settings allowing hint 10. Otherwise text 15 is used.
     */
    private String getActionText(boolean animate)
    {
        boolean undoTip = LevelProgressStore.getInstance().isPastLevel4() && tutorialPanel == null && popupPanel == null && canUndo()
                && Settings.getInstance().canShowHint(10);
        return getText(undoTip ? 103 : 15);
    }

    /**
     * A negative id only hides the popup. The id is kept so onOrientationChanged can rebuild the
     * same popup.
     */
    private void showBoardPopup(int textId)
    {
        popupPanel = null;
        popupId = textId;
        if (textId >= 0)
        {
            boolean landscape = game.isLandscape();
            float boxWidth;
            if (landscape)
            {
                boxWidth = Math.min(getBoardLeft(game) - 40.0F, 600.0F);
            }
            else
            {
                boxWidth = 1000.0F;
            }
            popupPanel = buildMessageBox(getAssets(), 0.0F, 0.0F, getText(textId), 1, Colors.COLOR_DEFAULT, boxWidth, 25.0F, 2, null, landscape);
            if (landscape)
            {
                popupPanel.setPosition(getBoardLeft(game) - 20 - popupPanel.getPaddingLeft(), (getHeight() - popupPanel.getPaddingBottom()) / 2.0F);
            }
            else
            {
                popupPanel.setPosition(computeBoardX() - boxWidth / 2.0F, getBoardTop(game) - 20 - popupPanel.getPaddingBottom());
            }
        }
    }

    /**
     * Every state change turns the hint light off and drops any pending request, then calls
     * setState with force, so a request for the current state is ignored.
     */
    private void changeState(int state)
    {
        setHintButtonLit(false, 0);
        hintRequested = false;
        setState(state, true, false);
    }

    @Override
    public boolean isModal()
    {
        return false;
    }

    /**
     * Each level adds 10000 per index to the shown score, so index 4 gives 50000; no current level
     * gives 0.
     */
    public int getLevelScoreBase()
    {
        LevelId levelId = game.getGameState().getCurrent();
        return levelId != null ? (levelId.value + 1) * 10000 : 0;
    }

    /**
     * Reward.paintVariantFor and paintKindFor read the variant and kind out of this value. Zero
     * for both means painting is off.
     */
    public int getPaintMode()
    {
        return rewardBox.getValue();
    }

    public boolean isTurnBusy()
    {
        return turnBusy;
    }

    public String getDebugInfo()
    {
        return new StringBuffer("GameState ").append("state=").append(currentState).toString();
    }

    public boolean isRestored()
    {
        return restored;
    }

    public void prepareRestore()
    {
    }

    /**
     * Picks one active target at random for the hint animation. Locks, then timers, may replace
     * that choice, since later setGridSize calls win. Plain hintable gems are used only when none of
     * the three exist.
     */
    public void pickHintTarget()
    {
        // The hint is cleared first, so it stays off the grid when nothing qualifies.
        hintBoard.setGridSize(-1, -1);
        GemTarget[] targets = board.getEffectSlots();
        int targetCount;
        if (targets != null)
        {
            targetCount = 0;
            for (int i = 0; i < targets.length; i++)
            {
                if (targets[i].isMoving())
                {
                    targetCount++;
                }
            }
            // number is drawn from randomInt(0, count − 1). The second loop stops at the moving
            // target with that index.
            if (targetCount > 0)
            {
                targetCount--;
                int number = hintBoard.randomInt(0, targetCount);
                targetCount = 0;
                for (int i = 0; i < targets.length; i++)
                {
                    if (targets[i].isMoving())
                    {
                        if (number == targetCount)
                        {
                            hintBoard.setGridSize(targets[i].getCurrentX(), targets[i].getCurrentY());
                            hintBoard.setSlotValues(0, 13, 0.0F);
                            // The chosen entry counts too, so a pick at index 0 still leaves the
                            // count above 0 for the checks below.
                            targetCount++;
                            break;
                        }
                        targetCount++;
                    }
                }
            }
        }
        else
        {
            targetCount = 0;
        }
        Level level = board.getLevel();
        int lockCount;
        if (level != null && level.isFrogsActive())
        {
            int w = board.getWidth();
            int h = board.getHeight();
            lockCount = 0;
            for (int px = 0; px < w; px++)
            {
                for (int py = 0; py < h; py++)
                {
                    if (board.getFrogCountAt(px, py) > 0)
                    {
                        lockCount++;
                    }
                }
            }
            // Locks may replace a chosen target when a roll of randomInt(0, 100) is below 50, and
            // always win when no target was chosen. Once locks exist, lockCount stays non-zero on
            // either path, which keeps the last fallback off.
            if (lockCount > 0 && (targetCount == 0 || hintBoard.randomInt(0, 100) < 50))
            {
                lockCount--;
                int number = hintBoard.randomInt(0, lockCount);
                boolean found = false;
                lockCount = 0;
                for (int px = 0; px < w; px++)
                {
                    for (int py = 0; py < h; py++)
                    {
                        if (board.getFrogCountAt(px, py) > 0)
                        {
                            if (lockCount == number)
                            {
                                hintBoard.setGridSize(px, py);
                                hintBoard.setSlotValues(0, 13, 0.0F);
                                lockCount++;
                                found = true;
                                break;
                            }
                            lockCount++;
                        }
                    }
                    if (found)
                    {
                        break;
                    }
                }
            }
        }
        else
        {
            lockCount = 0;
        }
        int timerCount;
        if (level != null && level.isSheepActive())
        {
            int w = board.getWidth();
            int h = board.getHeight();
            timerCount = 0;
            for (int px = 0; px < w; px++)
            {
                for (int py = 0; py < h; py++)
                {
                    if (board.getSheepCountAt(px, py) > 0)
                    {
                        timerCount++;
                    }
                }
            }
            // Timers follow the same rule and may in turn replace a lock or target chosen above.
            // timerCount stays non-zero whenever timers exist.
            if (timerCount > 0 && (targetCount == 0 || hintBoard.randomInt(0, 100) < 50))
            {
                timerCount--;
                int number = hintBoard.randomInt(0, timerCount);
                boolean found = false;
                timerCount = 0;
                for (int px = 0; px < w; px++)
                {
                    for (int py = 0; py < h; py++)
                    {
                        if (board.getSheepCountAt(px, py) > 0)
                        {
                            if (timerCount == number)
                            {
                                hintBoard.setGridSize(px, py);
                                hintBoard.setSlotValues(0, 13, 0.0F);
                                timerCount++;
                                found = true;
                                break;
                            }
                            timerCount++;
                        }
                    }
                    if (found)
                    {
                        break;
                    }
                }
            }
        }
        else
        {
            timerCount = 0;
        }
        if (targetCount == 0 && lockCount == 0 && timerCount == 0 && board != null && level != null && level.hasHintableGems())
        {
            int w = board.getWidth();
            int h = board.getHeight();
            int tiles = 0;
            for (int px = 0; px < w; px++)
            {
                for (int py = 0; py < h; py++)
                {
                    Gem shape = board.tileAt(px, py);
                    if (shape != null && shape.isKindSeven())
                    {
                        tiles++;
                    }
                }
            }
            if (tiles > 0)
            {
                tiles--;
                int number = hintBoard.randomInt(0, tiles);
                boolean found = false;
                int index = 0;
                for (int px = 0; px < w; px++)
                {
                    for (int py = 0; py < h; py++)
                    {
                        Gem shape = board.tileAt(px, py);
                        if (shape != null && shape.isKindSeven())
                        {
                            if (index == number)
                            {
                                hintBoard.setGridSize(px, py);
                                hintBoard.setSlotValues(0, 13, 0.0F);
                                found = true;
                                break;
                            }
                            index++;
                        }
                    }
                    if (found)
                    {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Loads the next file before advancing the game state, then rebuilds the HUD, generates the
     * board, shows the goals and starts the drop. Returns false, doing nothing, when the game
     * state cannot advance.
     */
    public boolean replayNextLevel()
    {
        boolean replay = false;
        if (game.getGameState().canAdvance())
        {
            loadLevel(effectGroup.getBoardRenderer(), true);
            game.getGameState().advance();
            setLevel(game.getGameState().getCurrent());
            buildHud();
            startLevel(false);
            showLevelGoals();
            changeState(1);
            replay = true;
        }
        return replay;
    }

    public int getScoreValue()
    {
        return scoreValue;
    }

    public boolean canUndo()
    {
        return undoBuffer != null && undoBuffer.getCount() > 0;
    }

    public void clearUndo()
    {
        if (undoBuffer != null)
        {
            undoBuffer.reset();
        }
    }

    /**
     * restart true marks the level failed, passing whether it can continue, then
     * regenerates. False means give up and go to the map.
     */
    public Dialog createConfirmDialog(LevelTarget level, String message, final boolean restart)
    {
        // The cancel button uses touchListener, which only closes the dialog.
        Widget.ClickListener okListener = new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.closeDialog(widget);
                if (restart)
                {
                    // continueGame comes from isNearlyOut, and is false when the board has no
                    // level view.
                    boolean continueGame = Display.this.board.getView() != null ? Display.this.board.getView().isNearlyOut() : false;
                    Display.this.getGame().getGameState().saveLevel(Display.this.getGame().getGameState().getCurrent(), continueGame);
                    Display.this.startLevel(false);
                }
                else
                {
                    Display.this.finishLevel(false, true, true);
                }
            }
        };
        return PanelFactory.createFormDialogCompact(getAssets(), this, true, getLevelLabel(game), false, -1, message, null, getText(24), okListener, 158,
                getText(23), touchListener, 157, 2, 0, null, true, null, null, null, null, 0);
    }

    /**
     * Builds the lost-level dialog. When reportAction is set, it first reports the full action to
     * the action listener. The first button restarts the same level and the second runs
     * retryLevel. A coins line is added only for a positive reward, and text 80 is cut at its
     * first colon and given an exclamation mark: "Bonus: x" becomes "Bonus!".
     */
    public Dialog createFailDialog(LevelTarget level, boolean reportAction, int coins)
    {
        LevelId levelId = getGame().getGameState().getCurrent();
        LevelProgressStore.getInstance().getLevel(LevelManager.levelName(levelId));
        game.setPaused(false);
        if (reportAction && game.getApplication().getActionListener() != null)
        {
            game.getApplication().getActionListener().onFullAction(false, false, levelName, board.getBonusCount(), board.getBonus(),
                    board.getView().getScoreTracker().getScore(), board, getScoreValue());
        }
        Widget.ClickListener closeListener = new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.closeDialog(widget);
                Display.this.startLevel(false);
                Display.this.getGame().getSoundManager().loadAll(false);
            }
        };
        Widget.ClickListener retryListener = new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                Display.this.closeDialog(widget);
                Display.this.retryLevel();
            }
        };
        ResourceLoader res = game.getAssets();
        LabeledIcon special = null;
        if (coins > 0)
        {
            String msg = formatText(79, "+" + Integer.toString(coins));
            special = new LabeledIcon(res, msg, 136, 72.0F, -10.0F, 20.0F);
        }
        String bonus = formatText(80, "");
        if (bonus != null)
        {
            int idx = bonus.indexOf(":");
            if (idx > 0)
            {
                bonus = bonus.substring(0, idx) + "!";
            }
        }
        return PanelFactory.createFormDialogCompact(getAssets(), this, false, getLevelLabel(game), false, -1, getText(51), bonus, getText(19), closeListener,
                157, getText(78), retryListener, 158, 2, 0, null, false, null, special, null, null, 0);
    }

    /**
     * Runs update, then draws for every state except 0: the board, the HUD panel, effect layer 2,
     * a paint-mode gem preview, the tutorial box while its step is unused, the tutorial arrow in
     * state 2, the board popup and the base overlay. The frame time goes wherever the draw calls
     * take alpha.
     */
    @Override
    public void updateScreen(float deltaSeconds)
    {
        if (!skipUpdates)
        {
            update(deltaSeconds);
            if (game != null)
            {
                com.badlogic.gdx.graphics.g2d.SpriteBatch batch = game.getSpriteBatch();
                ResourceLoader res = game.getAssets();
                if (currentState != 0)
                {
                    drawBoard(batch, board, deltaSeconds, null);
                    if (panelGroup != null)
                    {
                        panelGroup.draw(game.getCamera(), batch, deltaSeconds, null, 0.0F, 0.0F);
                    }
                    if (effectGroup != null)
                    {
                        effectGroup.drawAll(res, batch, getBoardLeft(game), getBoardTop(game), deltaSeconds, 2);
                    }
                    float cell = getCellSize(game);
                    int paintVariant = Reward.paintVariantFor(getPaintMode());
                    int paintKind = Reward.paintKindFor(getPaintMode());
                    if (paintVariant != 0 || paintKind != 0)
                    {
                        drawTintedSquare(batch, getGemRegion(res, paintKind, paintVariant, true), 10.0F, 790.0F, cell, null);
                    }
                    batch.setColor(Color.WHITE);
                    if (tutorialPanel != null && tutorial != null && !tutorial.isActive())
                    {
                        tutorialPanel.draw(game.getCamera(), batch, deltaSeconds, null, 0.0F, 0.0F);
                    }
                    // The arrow slides from the move's first cell to its second over each 1.2 s
                    // period, and then the tutorial cursor moves to the next move. A cursor past
                    // the end shows the first move. Example: halfway through a period, the arrow
                    // is drawn halfway between the two cells.
                    if (tutorial != null && currentState == 2)
                    {
                        com.badlogic.gdx.utils.Array<Combination> moves = tutorial.getMatches();
                        if (moves != null && moves.size > 0)
                        {
                            int index = tutorial.getCursor();
                            Combination move = moves.get(index >= moves.size ? 0 : index);
                            if (move != null && move.first != null && move.second != null)
                            {
                                float boardLeft = getBoardLeft(game);
                                float boardTop = getBoardTop(game);
                                if (hintArrowTimer == null)
                                {
                                    hintArrowTimer = new PeriodicTimer(1.2F);
                                }
                                if (hintArrowTimer.advance(deltaSeconds))
                                {
                                    tutorial.advanceCursor();
                                }
                                float progress = hintArrowTimer.getElapsed() / 1.2F;
                                float visX = (move.second.row - move.first.row) * progress * cell + move.first.row * cell;
                                float dy = progress * (move.second.col - move.first.col) * cell;
                                float visY = move.first.col * cell + dy;
                                drawTintedSquare(batch, res.getAtlasRegion(69), visX + boardLeft, visY + boardTop + cell / 2.0F, cell, null);
                            }
                        }
                    }
                    if (popupPanel != null)
                    {
                        popupPanel.draw(game.getCamera(), batch, deltaSeconds, null, 0.0F, 0.0F);
                    }
                    super.drawOverlay(batch, deltaSeconds, 0.0F, 0.0F);
                }
            }
        }
    }

    @Override
    public void spawnSpecial(int type, int x, int y)
    {
        // Only flag 536870912 shows floating text, text 15 followed by +5, at the given position.
        if (type == 536870912 && effectGroup != null && effectGroup.getScoreTemplate() != null)
        {
            effectGroup.getScoreTemplate().show(game.getTweenManager(), getText(15) + " +5", x, y, Color.WHITE, getCellSize(game));
        }
    }

    @Override
    public void spawnBlast(int type, int x, int y, int delay)
    {
        // Particles start at the cell center, delayed 0.05 s per delay unit, so a delay of 4 waits
        // 0.2 s.
        if (particleManager != null && game != null)
        {
            float cell = getCellSize(game);
            particleManager.spawnEffect(getBoardLeft(game) + x * cell + 0.5F * cell, cell * 0.5F + (getBoardTop(game) + y * cell), type, 0.05F * delay);
        }
    }

    @Override
    public void setFlag(int id, boolean value)
    {
        super.setFlag(id, value);
    }

    /**
     * Reads the fields in the order writeState writes them: an int that is not used, the state,
     * the board, the hint timer, the busy flag, the level index and savedStep. An invalid index
     * leaves no current level. The resume name is taken from the level just set.
     */
    @Override
    public void readState(DataInputStream in) throws IOException
    {
        prepareRestore();
        in.readInt();
        restoredState = in.readInt();
        Utils.trace("GS restoreState=" + restoredState);
        board.readState(in);
        timer = in.readDouble();
        setTurnBusy(in.readBoolean());
        int id = in.readInt();
        LevelId prevLevel = new LevelId(id);
        LevelId currentLevel = !prevLevel.isValid() ? null : prevLevel;
        game.getGameState().setCurrent(currentLevel);
        levelName = game.getGameState().resumeFileName();
        Utils.trace("StateGame.restore levelName=" + levelName);
        savedStep = in.readInt();
        setRestored(true);
        // A game restored with no moves left sets restoredOutOfMoves, which keeps finishLevel from reporting
        // the failure to the tracker again.
        restoredOutOfMoves = board.getView().getMoves() <= 0;
    }

    @Override
    public void writeState(DataOutputStream out) throws IOException
    {
        // States 3 and 10 are saved as 2, so a resume starts waiting rather than mid-drag or
        // mid-targeting. A null level is written as −1. The order must match readState.
        out.writeInt(0);
        int state = currentState;
        if (state == 3 || state == 10)
        {
            state = 2;
        }
        Utils.trace("GS storeState=" + state);
        out.writeInt(state);
        board.writeState(out);
        out.writeDouble(timer);
        out.writeBoolean(isTurnBusy());
        LevelId level = game.getGameState().getCurrent();
        if (level == null)
        {
            out.writeInt(-1);
        }
        else
        {
            out.writeInt(level.value);
        }
        out.writeInt(savedStep);
    }

    /**
     * true plays effect 21 and refreshes the HUD; false offers the coin shop.
     */
    @Override
    public void onToggle(boolean isSoundOn)
    {
        if (isSoundOn)
        {
            playEffect(21);
            refreshHud(true);
        }
        else
        {
            tryShowCoinShop(getGame(), getListener());
        }
    }

    /**
     * Releases the effects, hint slots and particles and detaches the score listener. The three
     * fields stay null until loadStep builds them again.
     */
    @Override
    public void disposeDialogs()
    {
        super.disposeDialogs();
        Utils.trace("GS.unload");
        if (board != null)
        {
            board.getView().getScoreTracker().setListener(null);
        }
        if (effectGroup != null)
        {
            effectGroup.dispose();
        }
        effectGroup = null;
        if (hintBoard != null)
        {
            hintBoard.dispose();
        }
        hintBoard = null;
        if (particleManager != null)
        {
            particleManager.dispose();
        }
        particleManager = null;
    }

    @Override
    public void onCount(int col, int row, int kind)
    {
    }

    /**
     * Counts a shown undo hint in Settings, which getActionText checks, then asks before restoring
     * the snapshot.
     */
    public void confirmUndo(final Widget source)
    {
        Settings.getInstance().updateHintCount(10);
        openScreenPanel(PanelFactory.createIconMessage(this, 137, 200, 1, 102, 22, new Widget.ClickListener()
        {
            @Override
            public void onClick(Widget widget)
            {
                if (source != null)
                {
                    Display.this.closeDialog(source);
                }
                Display.this.closeDialog(widget);
                Display.this.restoreUndo();
            }
        }, 157, -1, null, -1, true), true);
    }

    /**
     * Rebuilds the HUD, tutorial text and popup for the new layout, and snaps every gem to the new
     * cell size with a zero-length animateBoard.
     */
    @Override
    protected void onOrientationChanged()
    {
        if (isReady())
        {
            buildHud();
            if (tutorialPanel != null)
            {
                showTutorialText();
            }
            showBoardPopup(popupId);
            animateBoard(game.getTweenManager(), currentState, 0.0F, 0);
        }
    }

    public void onSwap()
    {
    }

    /**
     * x and y are cell indexes. The effect starts at the cell center with no delay.
     */
    public void spawnSelectEffect(int x, int y, int type)
    {
        if (particleManager != null && game != null)
        {
            float cell = getCellSize(game);
            particleManager.spawnEffect(getBoardLeft(game) + x * cell + cell / 2.0F, cell / 2.0F + (getBoardTop(game) + y * cell), type, 0.0F);
        }
    }

    /**
     * Back with no panel open asks to leave, with the reload text. A modal panel closes, and a
     * panel that is not modal stays open.
     */
    @Override
    protected void onBack()
    {
        Dialog panel = getOpenPanel();
        if (panel == null)
        {
            confirmExit(true);
        }
        else if (panel.getModal())
        {
            panel.close(getGame(), true);
        }
    }

    /**
     * keepRestored true keeps the board as restored. Otherwise seed, board and level state are reset and a
     * board is generated. A failed generation shows the dialog and returns false. Both paths drop
     * the undo snapshot.
     */
    public boolean startLevel(boolean keepRestored)
    {
        boolean result = false;
        showShuffleIcon = false;
        updateAds();
        if (!keepRestored)
        {
            // Resetting lastRewardedLevel to −1 lets the next finish of this start pay coins.
            LevelProgressStore.getInstance().setLastRewardedLevel(-1, true);
            Board.resetSerial();
            board.clearAll();
            board.getView().restart();
            if (!board.resetAndCheck(keepRestored))
            {
                showCannotGenerate();
                return result;
            }
            refreshHud(true);
            loadBestScore();
        }
        setHintButtonLit(false, 0);
        clearUndo();
        return true;
    }

    public void setTurnBusy(boolean busy)
    {
    }

    public void setRestored(boolean enable)
    {
        restored = enable;
        Utils.trace("setRestored=" + enable);
    }

    @Override
    public void onHide()
    {
        super.onHide();
        Utils.trace("ADS HIDE");
        if (game.getApplication() != null)
        {
            Utils.trace("ADS hideBanner");
        }
    }

    /**
     * Ad handling here only writes traces, and is skipped for ad-free players.
     */
    @Override
    public void onShow()
    {
        super.onShow();
        Utils.trace("ADS SHOW");
        if (game.getApplication() != null && !GameProgress.getInstance().isAdFree())
        {
            updateAds();
            Utils.trace("ADS showBanner 2");
        }
    }

    /**
     * Loads the screen in numbered steps. Step 0 resets popups and the tutorial, requests state 0,
     * builds effectGroup with its renderer and loads the level. Steps 1 to 9 load atlases, a font,
     * nine-patches and region ranges. Step 10, which needs atlas 2 from step 4, creates the
     * particles, starts the level, fills the hint slots and builds the HUD. Steps 3 and 8 only run
     * the base step.
     */
    @Override
    public void loadStep(int step)
    {
        super.loadStep(step);
        switch (step)
        {
            case 0:
                popupId = -1;
                popupPanel = null;
                tutorialPanel = null;
                tutorial = null;
                // changeState(0) is forced, so it does nothing when the screen is already in state
                // 0. update's state-0 branch then shows the goals.
                changeState(0);
                getGame().getApplication().setLevel(2);
                effectGroup = new ActorGroup();
                effectGroup.setScoreTemplate(new ScoreTemplate(getFont(0), 1.6F));
                effectGroup.setTextureTemplate(new TextureTemplate());
                // Board effects are added last. effectGroup.getBoardRenderer() is used by loadLevel on the next
                // line and by the state code.
                effectGroup.setBoardRenderer(new BoardRenderer(game, 8, 8));
                loadLevel(effectGroup.getBoardRenderer(), false);
                break;
            case 1:
                loadAtlas(0);
                loadAtlas(6);
                break;
            case 2:
                loadAtlas(1);
                break;
            case 4:
                loadFont(2);
                loadAtlas(2);
                break;
            case 5:
                loadAtlas(3);
                break;
            case 6:
                loadAtlas(4);
                break;
            case 7:
                loadNinePatches(0, 5);
                break;
            case 9:
                loadAtlasRegions(0, 82, 0);
                loadAtlasRegions(195, 249, 6);
                loadAtlasRegions(82, 90, 1);
                loadAtlasRegions(90, 157, 3);
                loadAtlasRegions(157, 165, 4);
                break;
            case 10:
                {
                    particleManager = new ParticleManager(game.getAssets().getAtlas(2));
                    // isRestored is still true here for a restored game, so startLevel keeps its
                    // board. The flag is cleared only after the HUD is built.
                    startLevel(isRestored());
                    hintBoard = new GemBoard();
                    // Ids here match the getSlotValue calls in drawBoard: 1, 5, 8, 10 and 13 animate
                    // moving targets in state 13, and 0, 2, 4, 6, 7, 9, 11 and 12 animate hints in
                    // state 2.
                    hintBoard.setSlot(1, new WeightedPicker(0.1F, 4, 35));
                    hintBoard.setSlot(0, new WeightedPicker(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
                            new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 30));
                    hintBoard.setSlot(8, new WeightedPicker(0.1F, 4, 215));
                    hintBoard.setSlot(7, new WeightedPicker(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
                            new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 210));
                    hintBoard.setSlot(10, new WeightedPicker(0.1F, 4, 224));
                    hintBoard.setSlot(9, new WeightedPicker(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
                            new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 219));
                    hintBoard.setSlot(13, new WeightedPicker(0.1F, 4, 233));
                    hintBoard.setSlot(12, new WeightedPicker(new int[]{0, 1, 4, 1, 2, 4, 2, 3, 4, 3, 0},
                            new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 228));
                    hintBoard.setSlot(5, new WeightedPicker(0.1F, 4, 42));
                    hintBoard.setSlot(4, new WeightedPicker(new int[]{0, 1, 2, 1, 0, 2, 0},
                            new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F}, 39));
                    hintBoard.setSlot(3, new WeightedPicker(0.1F, 2, 10));
                    hintBoard.setSlot(2, new WeightedPicker(new int[]{0, 1, 3, 1, 2, 3, 2, 0},
                            new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F, 0.1F, 1.0F, 1.0F}, 6));
                    hintBoard.setSlot(6, new WeightedPicker(new int[]{0, 2, 0, 2, 0}, new float[]{1.0F, 1.0F, 0.1F, 1.0F, 1.0F},
                            195));
                    hintBoard.setSlot(11, new WeightedPicker(new int[]{0, 2, 0, 2, 0}, new float[]{1.0F, 1.2F, 1.0F, 1.2F, 1.0F},
                            199));
                    buildHud();
                    setReady(true);
                    setRestored(false);
                    loadBestScore();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Returns a hint animation slot by id, or null after disposeDialogs has run.
     */
    public WeightedPicker getAnimation(int type)
    {
        return hintBoard != null ? hintBoard.getSlot(type) : null;
    }

    /**
     * Reports a status with the level's record; the statuses used here are 1 for a win, 2 for a
     * loss and 6 from retryLevel. Nothing is sent without an action listener or a current level.
     */
    protected void trackLevel(int status)
    {
        if (game.getApplication().getActionListener() != null)
        {
            LevelId level = game.getGameState().getCurrent();
            if (level != null)
            {
                LevelProgress record = LevelProgressStore.getInstance().getLevel(LevelManager.levelName(level));
                game.getApplication().getActionListener().onAction(levelName, status, record);
            }
        }
    }

    public void setScoreValue(int totalScore)
    {
        scoreValue = totalScore;
    }
}
