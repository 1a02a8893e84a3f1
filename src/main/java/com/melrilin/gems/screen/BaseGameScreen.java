package com.melrilin.gems.screen;

import com.badlogic.gdx.InputProcessor;
import com.melrilin.gems.Colors;
import com.melrilin.gems.GameContext;
import com.melrilin.gems.TextureHolder;
import com.melrilin.gems.GameView;
import com.melrilin.gems.KeyInputListener;
import com.melrilin.gems.Listener;
import com.melrilin.gems.Persistable;
import com.melrilin.gems.Preferences;
import com.melrilin.gems.TextTable;
import com.melrilin.gems.Utils;
import com.melrilin.gems.asset.AssetNames;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.GameStats;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.events.GameEvent;
import com.melrilin.gems.board.LevelId;
import com.melrilin.gems.board.LevelManager;
import com.melrilin.gems.ui.widget.Dialog;
import com.melrilin.gems.ui.widget.GroupActor;
import com.melrilin.gems.ui.widget.PanelFactory;
import com.melrilin.gems.ui.widget.ToggleListener;
import com.melrilin.gems.ui.widget.Widget;
import com.melrilin.gems.ui.widget.Widget.ClickListener;


import java.util.ArrayList;

/**
 * BaseGameScreen defines common functions for GUI screens, like menu and pause.
 */
public abstract class BaseGameScreen implements InputProcessor, ResourceLoader,
		GameEvent, TextTable, Persistable {
	
	/** game reference */
	protected GameView game;
	private String title;
	/**
	 * Refreshed from input 0 at the start of every updateFrame.
	 */
	protected com.badlogic.gdx.math.Vector3 touchPoint = null;

	// dialogs being shown
	private GroupActor dialogs;
	
	// UI laid out for landscape
	private boolean landscape;
	// UI is loaded and ready
	private boolean ready;
	// was screen fully started
	private boolean started;
	/** number of frames rendered */
	private int frameCount;
	/** phase of the animation */
	private int phase;
		
	/**
	 * Created in the constructor with this screen as its owner.
	 */
	private KeyInputListener listener;
	
	/**
	 * Simple click listener to change to another screen
	 *
	 */
	public class ScreenChangeListener implements ClickListener {
		private String screenName;
		
		/**
		 * Constructor
		 * @param name screen name
		 */
		public ScreenChangeListener(String name) {
			this.screenName = name;
		}
				
		@Override
		public void onClick(Widget w) {
			// Without a game reference the click is ignored. The click sound plays before the
			// screen is requested.
			if (game != null) {
				playClick();
				game.requestScreen(screenName);
			}
		}
	}
	
	/**
	 * Constructor
	 * @param game game reference
	 * @param title title
	 */
	public BaseGameScreen(GameView game, String title) {
		this.game = game;
		this.title = title;
		this.touchPoint = new com.badlogic.gdx.math.Vector3();
		this.setListener(new KeyInputListener(this, true));
	}
	
	/**
	 * Draw sprite with color and transform
	 * @param batch sprite batch
	 * @param sprite sprite
	 * @param worldX world x coordinate
	 * @param worldY world y coordinate
	 * @param width width
	 * @param height height
	 * @param scaleX x scale factor
	 * @param scaleY y scale factor
	 * @param tint tint color
	 * @param rotation rotation angle 
	 */
	public static void drawTintedRotated(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion sprite, 
			float worldX, float worldY, float width, float height, float scaleX, float scaleY,
			com.badlogic.gdx.graphics.Color tint, float rotation) {
		// A null tint and a tint whose bits equal white share the plain draw. Any other tint takes
		// the second branch, which reads the batch color before the draw and passes it back after it. The
		// rotation origin is half of the sprite's originalWidth and originalHeight.
		if ((tint == null) || (tint.toIntBits() == Colors.COLOR_BITS_WHITE)) {
			batch.draw(sprite, worldX, worldY,		/* x,y */ 
					sprite.originalWidth / 2, sprite.originalHeight / 2,	 /* rotation origin X, Y */
					width, height, 				/* width, height */
					scaleX, scaleY, 				/* scale X, Y */
					rotation);						/* rotation */
		} else {
			/* draw with tint */
			com.badlogic.gdx.graphics.Color previousColor = batch.getColor();
			batch.setColor(tint);
			batch.draw(sprite, worldX, worldY,		/* x,y */ 
					sprite.originalWidth / 2, sprite.originalHeight / 2,	 /* rotation origin X, Y */
					width, height, 				/* width, height */
					scaleX, scaleY, 				/* scale X, Y */
					rotation);						/* rotation */
			batch.setColor(previousColor);
		}
	}
	
	/**
	 * Draw sprite with color
	 * @param batch sprite batch
	 * @param sprite sprite
	 * @param worldX world x coordinate
	 * @param worldY world y coordinate
	 * @param width width
	 * @param height height
	 * @param tint tint color
	 */
	public static void drawTinted(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion sprite, 
			float worldX, float worldY, float width, float height, com.badlogic.gdx.graphics.Color tint) {
		drawTintedRotated(batch, sprite, worldX, worldY, width, height, 
				1.0f, 1.0f, tint, 0);
	}

	/**
	 * Draw sprite with color in square
	 * @param batch sprite batch
	 * @param sprite sprite
	 * @param worldX world x coordinate
	 * @param worldY world y coordinate
	 * @param size width
	 * @param tint tint color
	 */
	public static void drawTintedSquare(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion sprite, 
			float worldX, float worldY, float size, com.badlogic.gdx.graphics.Color tint) {
		// The single size is used as both width and height, at unit scale with no rotation.
		drawTintedRotated(batch, sprite, worldX, worldY, size, size, 
				1.0f, 1.0f, tint, 0);
	}
	
	/**
	 * Queue loading overlay
	 * 
	 * @param game game reference
	 * @param listener listener
	 */
	public static void queueOverlay(GameView game, Listener listener) {
		// With no dispatcher the listener is not registered, so it never runs.
		if (game.getApplication().getEventDispatcher() != null) {
			game.getApplication().getEventDispatcher().addGlobalListener(listener);
		}
	}
	
	/**
	 * Show coin shop panel
	 * @param game game reference
	 * @param listener key input listener
	 */
	private void showCoinShop(GameView game, KeyInputListener listener) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		Dialog panel = PanelFactory.createTitledPanelWithListener(game.getAssets(), this, viewWidth / 2.0f, viewHeight / 2.0f,
				850, 810, true, getText(77),
				3, true, listener);
		openScreenPanel(panel, true);
	}
	
	/**
	 * Get current background
	 * @return background index
	 */
	public static int currentBackground() {
		int backgroundId = Settings.getInstance().getBg();
		// An out-of-range stored background is reset to 0 and saved, so the index is always valid
		// for backgroundFiles.
		if ((backgroundId < 0) || (backgroundId >= AssetNames.backgroundFiles.length)) {
			backgroundId = 0;
			Settings.getInstance().setBackground(backgroundId);
		}
		return backgroundId;
	}

	/**
	 * Get next background
	 * @return background index
	 */
	public static int nextBackground() {
		// Wraps around to the first background. For example, with 10 background files, background 9
		// gives 0.
		return (currentBackground() + 1) % AssetNames.backgroundFiles.length;
	}
	
	/**
	 * Get full background path
	 * @param backgroundId background index
	 * @return full path
	 */
	public static String backgroundPath(int backgroundId) {
		// backgroundId must be within backgroundFiles. currentBackground and nextBackground always
		// return such a value.
		return "data/backgrounds/" + AssetNames.backgroundFiles[backgroundId]; 
	}
	
	abstract protected void updateScreen(float dt);

	/**
	 * On system back button
	 */
	abstract protected void onBack();
	
	/**
	 * On orientation change
	 */
	abstract protected void onOrientationChanged();
	
	/**
	 * On first frame 
	 */
	protected void onFirstFrame() {
		
	}
	

	/**
	 * Check if screen is modal
	 * @return true/false
	 */
	public boolean isModal() {
		return false;
	}

	/**
	 * True lets play resume at once after a reshuffle; false replays the drop with the shuffle
	 * icon shown.
	 */
	protected boolean canShuffle() {
		return false;
	}

	/**
	 * Called when the screen is shown again.
	 */
	public void onShow() {
	}

	/**
	 * Called when another screen is shown instead.
	 */
	public void onHide() {
	}
	
	/**
	 * Unlock stage or extended fever
	 */
	protected void unlockFever() {
		// Checked only until the state reaches FEVER_UNLOCKED. After that the application is not
		// asked again.
		if ((this.game.getApplication()!= null) && (GameStats.getInstance().getGfState() != GameStats.FEVER_UNLOCKED)) {
			if (this.game.getApplication().isUnlocked(0)) {
				GameStats.getInstance().setGfState(GameStats.FEVER_UNLOCKED, true);
			}
		}
	}
	
	
	/**
	 * Check if banner should be shown
	 */
	public int bannerType() {
		// The fever banner is checked first, so it wins when both flags match.
		if (hasFlagForCurrentSet("banner_gems_fever"))
			return 165;
		if (hasFlagForCurrentSet("banner_match_candy"))
			return 166;
		return -1;
	}
	
	/**
	 * Give a bonus of 2018 coins to players with more than 9 unlocked levels
	 */
	protected void offerBonus() {

		/* don't offer if other bonus dialog is active */
		if ((dialogs != null) && dialogs.hasChildren()) {
			// Level 1 is the level this method gives its own dialog below, so repeated calls do
			// not stack a second coin dialog on top of the first.
			Widget lastChild = dialogs.getLastChild();
			if ((lastChild != null) && (lastChild instanceof Dialog)) {
				Dialog panel = (Dialog)lastChild;
				if (panel.getLevel() == 1)
					return;
			}
		}
		
		// Requires at least 10 unlocked levels.
		boolean enoughLevels = LevelProgressStore.getInstance().getMaxUnlocked() > 9;
		
		if ((Settings.getInstance().isBonus2018On() == false) &&
				enoughLevels) {
			
			ClickListener listener = new ClickListener() {
				@Override
				public void onClick(Widget widget) {
					BaseGameScreen.this.closeDialog(widget);
					GameProgress.getInstance().addCoins(2018);
					Settings.getInstance().setBonus2018(true, true);
					BaseGameScreen.this.playEffect(20);	
				}
			};
			String amount = "+" + Integer.toString(2018);
			Dialog dialog;
			
			dialog = PanelFactory.createLabelledPanel(this, formatText(79, amount), amount, listener, 157, false);	
			dialog.setLevel(1);
			openScreenPanel(dialog, true);
		}
	}

	/**
	 * Parse date in day/month/year form
	 * @param s date
	 * @return readable date or null
	 */
	public String parseBuildDate(String s) {
		String result = null;
		String[] parts;
		if (s != null)
			parts = s.split("/");
		else
			parts = null;
		
		if ((parts != null) && (parts.length == 3)) {
			// Each of the three parts must be an integer string; otherwise the result is null.
			int day, month, year;
			try {
				day = Integer.parseInt(parts[0]);
				month = Integer.parseInt(parts[1]);
				year = Integer.parseInt(parts[2]);
			} catch (NumberFormatException ex) {
				return null;
			}
			if ((day > 0) && (day < 32) && (month > 0) && (month < 13) && (year > 2016) && (year < 2020)) {
				StringBuffer buffer = new StringBuffer();
				/* month names follow text 86 */
				month += 87;
				// After adding 87, month - 1 is month + 86. For example, "5/3/2018" reads text 89
				// and gives "<text 89> 5 2018". Years outside 2017..2019 give null.
				buffer.append(getText(month - 1)).append(" ").append(day).append(" ").append(year);
				result = buffer.toString();
			}
		}
		return result;
	}
		
	/**
	 * Get available levels date
	 * @return date, "update" or null
	 */
	public String getLevelsDate() {
		String ut = null;
		boolean fail = true;
		
		if ((getGame() != null) && (getGame().getApplication() != null)) {
			String utVer = getGame().getApplication().translateKey("levelsVer");
			String utData = getGame().getApplication().translateKey("levelsData");
			fail = ((utData == null) || (utVer == null)); 
			boolean update = false;
			
			/* don't output version if it's too old or too new */
			if (!fail) {
				try {
					// Only version 1800 yields a date. A lower version or a non-numeric one gives
					// null, and a higher one gives the "update" marker that showRetryDialog tests
					// for. For example, "1799" gives null and "1801" gives "update".
					int version = Integer.parseInt(utVer);
					if (version < 1800)
						fail = true;
					else if (version > 1800)
						update = true;
				} catch (Exception ex) {
					fail = true;
				}
			}
			
			if (!fail) {
				if (update)
					ut = "update";
				else {
					ut = parseBuildDate(utData);
					// A date that does not parse as day/month/year is shown as stored.
					if (ut == null)
						ut = utData;
				}
			}
		}
			
		return ut;
	}
	
	/**
	 * Check if user has saved games
	 * @return true/false
	 */
	public boolean hasSavedGame() {
		return com.badlogic.gdx.Gdx.files.local("hexgamesave.dat").exists();
	}

	@Override
	public String getLanguageCode() {
		return game != null ? game.getTexts().getLanguageCode() : null; 
	}
	
	@Override
	public String formatText(int id, String arg) {
		return game != null ?  game.getTexts().formatText(id, arg) : null;
	}
	
	/**
	 * Get level label
	 * @param game game reference
	 * @return level value
	 */
	public String getLevelLabel(GameView game) {
		return getLevelLabel(game, 42);
	}
	
	/**
	 * Get level label
	 * @param game game reference
	 * @param textId text id for level
	 * @return level value
	 */
	public String getLevelLabel(GameView game, int textId) {
		LevelId id = game.getGameState().getCurrent();
		// id.value is zero-based and the label is one-based: value 0 is shown as "1". Null when no
		// level is current.
		return id == null ? null : this.formatText(textId, Integer.toString(id.value + 1));
	}
	
	@Override
	public void loadMusic(int id, String path, boolean loop) {
		this.game.getAssets().loadMusic(id, path, loop);
	}
	
	/**
	 * Set flag (not always called on game events)
	 * 
	 * @param id flag id
	 * @param value value
	 */
	public void setFlag(int id, boolean value) {
		// Only true adds 20 points. False does nothing.
		if (value) {
			if ((this.getGame() != null) && (this.getGame().getSoundManager() != null)) {
				this.getGame().getSoundManager().setPendingSound(20);
			}
		}
	}
	
	/**
	 * Draw overlay
	 * 
	 * @param batch sprite batch
	 * @param dt time delta
	 */
	protected void drawOverlay(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float dt, float fade, float worldOffsetX) {	
		
		if (this.dialogs != null) {
			// The backdrop is drawn only under open dialogs whose touchable flag is off, and it extends 100
			// units past the view width and height.
			if (this.dialogs.hasChildren() && !this.dialogs.isTouchable()) {
				batch.draw(this.getAtlasRegion(87), 0, 0, this.getWidth()+ 100, this.getHeight() + 100);
			}
			this.dialogs.draw(this.game.getCamera(), batch, dt, null, fade, worldOffsetX);
		}
	}

	/**
	 * Close certain dialog
	 * @param child active dialog
	 */
	protected void closeDialog(Widget child) {
		closeDialog(child, true);
	}
	
	/**
	 * Close certain dialog or all of them
	 * @param child active dialog
	 * @param slide slide on screen
	 */
	protected void closeDialog(Widget child, boolean slide) {		
		if (this.dialogs != null) {
			GroupActor parent =	dialogs.findParentOf(child);
			if (parent != null)
				parent.onDialogClosed();
					
			// A child not found in the open dialogs gives a null parent, and nothing changes.
			if (parent instanceof Dialog) {
				((Dialog)parent).close(this.game, slide);
			}
		}
	}	
	
	/**
	 * Open screen dialog
	 * @param panel panel
	 * @param slide slide on screen
	 */
	protected void openScreenPanel(Dialog panel, boolean slide) {
		if (this.dialogs == null)
			this.dialogs = new GroupActor();
		this.dialogs.addChild(panel);
		
		/* take over the touchable flag of the panel */
		if (panel != null)
			this.dialogs.setTouchable(panel.isTouchable());
		
		panel.open(this.game, slide);
	}

	/**
	 * Change level
	 * @param id level id
	 */
	protected void setLevel(LevelId id) {
		game.getGameState().setCurrent(id);
		
		// A null id is still handed to the game state, but no progress is stored.
		if (id != null) {
			/* store progress for the level */
			LevelProgressStore.getInstance().setLastLevel(LevelManager.levelName(id));
		}
	}
	
	
	/**
	 * Show dialog
	 * @param game game reference
	 * @param ok ok button listener
	 */
	protected void showDialog(GameView game, ClickListener ok) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		// 850 wide. The height is 405 with an OK listener and 810 without one.
		Dialog panel = PanelFactory.createClickablePanel(game.getAssets(), game, viewWidth / 2.0f, viewHeight / 2.0f,
				850, ok == null ? 810 : 405, true,
				getText(20), 3, 
					true, ok);
		openScreenPanel(panel, true);
	}

	/**
	 * Dialog with toggle listener
	 * 
	 * @param game game reference
	 * @param listener toggle listener
	 */
	protected void showDialog(GameView game, ToggleListener listener) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		Dialog panel = PanelFactory.createTitledPanel(game.getAssets(), this, viewWidth / 2.0f, viewHeight / 2.0f,
				850, 810, true, getText(76),
				3, true, listener);
		openScreenPanel(panel, true);
	}

	/**
	 * Try showing the coin shop
	 * @param game game reference
	 * @param listener key input listener
	 */
	protected void tryShowCoinShop(GameView game, KeyInputListener listener) {
		// Passes only when cycleStep returns 0, which means the dispatcher is missing or disabled.
		// The call also advances the phase when the dispatcher is enabled.
		if (this.cycleStep() <= 0) {
			
			// With no purchase list yet, the panel waits for the dispatcher event, and any
			// ArrayList it carries is stored first.
			if (GameProgress.getInstance().getPurchases() == null) {
				BaseGameScreen.queueOverlay(game, new Listener() {
					@Override
					public void onEvent(int eventType, Object context) {
						if (context instanceof ArrayList<?>) {
							ArrayList purchases = (ArrayList)context;
							GameProgress.getInstance().setPurchases(purchases);
						}

						showCoinShop(game, listener);
					}
				});				
			} else {
				this.showCoinShop(game, listener);
			}
		}		
	}
	
	/**
	 * Dialog with message text
	 * 
	 * @param game game reference
	 * @param title title text
	 * @param body body text
	 * @param ok ok button listener
	 */
	protected void showMessageDialog(GameView game, String title, String body, ClickListener ok) {
		float viewWidth = this.getWidth();
		float viewHeight = this.getHeight();

		openScreenPanel(PanelFactory.createTwoTextPanel(game.getAssets(), game, viewWidth / 2.0f, viewHeight / 2.0f,
				850, ok == null ? 810 : 405, true,
				title, body, 3, 
				true, ok), true);

	}
	
	/**
	 * Show simple information dialog
	 * @param game game reference
	 */
	protected void showInfoDialog(GameView game) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		Dialog panel = PanelFactory.createTextPanel(game.getAssets(), game, viewWidth / 2.0f, viewHeight / 2.0f,
				850, 810, true, getText(73), 3, true);
		openScreenPanel(panel, true);
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		/* back key */
		if (keycode == com.badlogic.gdx.Input.Keys.BACK || keycode == com.badlogic.gdx.Input.Keys.ESCAPE) {
			onBack();
		}

		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	/**
	 * Forward touch to the active dialogs
	 * @param screenX touch x
	 * @param screenY touch y
	 * @param touchDown pointer touched down this frame
	 * @param pointerDown pointer is held down
	 * @return if touch found something interesting to consume
	 */
	protected boolean forwardTouch(int screenX, int screenY, boolean touchDown, boolean pointerDown) {
		boolean result = false; 
		
		// Only the topmost dialog receives the touch. True is returned whenever a dialog is
		// active, even if nothing was hit, so touches never reach the screen beneath an open
		// dialog.
		if ((dialogs != null) && dialogs.hasChildren()) {
			
			/* forward to last child only */
			Widget w = this.dialogs.getLastChild();
			if (w != null)
				w.handleTouch(screenX, screenY, touchDown, pointerDown);
			else
				dialogs.handleTouch(screenX, screenY, touchDown, pointerDown);
			
			// Finished dialogs are dropped after every forwarded touch, so getLastChild then
			// points at the next one down.
			dialogs.removeFinished();
			result = true;
		}
		
		return result;
	}	
	
	/**
	 * Check if flag is matching current locale
	 * @return true/false
	 */
	public boolean hasFlagForCurrentSet(String name) {
		
		if ((getGame() != null) && (getGame().getApplication() != null)) {
			String flag = getGame().getApplication().translateKey(name);
			
			if (flag != null) {
				String languageCode = this.getLanguageCode();
				// The flag is an underscore-separated list. "all" matches every language;
				// otherwise a token must equal the language code exactly. For example, "en_fr"
				// matches "fr" but not "de".
				String[] flags = flag.split("_");
				
				if ((flags!= null) && (flags.length > 0))
					for (String f: flags) {
						if ("all".equals(f))
							return true;
						if ((languageCode != null) && languageCode.equals(f))
							return true;
					}
			}
		}
		
		return false;
	}
	
	/**
	 * Check private code
	 * @param name name
	 * @param privateId private id
	 * @return true if the code was applied
	 */
	protected boolean applyLevelCode(String name, String privateId) {

		if ((getGame() == null) || (getGame().getApplication() == null) ||
				(name == null) || (privateId == null) ||
				(name.length() != 4) || (privateId.length() <= 3))
			return false;
		
		Preferences preferences = getGame().getApplication().getPreferences();
		
		if (preferences != null) {
			// Key is the 4-character name plus the last 4 characters of privateId. For example,
			// "ABCD" with "123456" looks up "ABCD3456".
			String code = name +  privateId.substring(privateId.length() - 4);
			
			String val = preferences.getValue(code);
			if (val != null) {
				String[] args = val.split("_");
				// The stored value has the form "[s]level_coins". With an "s" prefix only that
				// level is unlocked; without it, every level up to it is unlocked.
				if ((args != null) && (args.length > 1)) {
					
					int level; 
					int coins;
					boolean current = false;
					if ((args[0] != null) && args[0].startsWith("s")) {
						args[0] = args[0].substring(1);
						current = true;
					}
						
					level = Utils.parseIntSafely(args[0]);
					coins = Utils.parseIntSafely(args[1]);
		
					/* valid number of coins and stage */
					if ((level >= 0) && (level <= 1800) && (coins > 0) && (coins < 900000)) {
						
						int progressCoins = GameProgress.getInstance().getCoins();
						// Level 0 adds the coins outright. Any other level only tops the balance
						// up to the stored amount: with a balance of 300 and a value of 1000, 700
						// is added; with a balance of 1500, nothing is added. True is still
						// returned in that case.
						if (level == 0) {
							GameProgress.getInstance().addCoins(coins);
						} else if (progressCoins < coins) {
							GameProgress.getInstance().addCoins(coins - progressCoins);								
						}
						
						/* unlock up to specific level */
						if (level > 0) {
							if (current)
								LevelManager.unlock(level);
							else
								LevelManager.unlockUpTo(level);	
						}
						return true;
					}
				}
			}
		}				
		
		return false;
	}
	
	/**
	 * Apply visual effects
	 */
	public void playEffect(int type) {
		getGame().getSoundManager().queueSound(type);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	/**
	 * Notify resized
	 * @param width width
	 */
	public void onResize(int width) {
	}

	/**
	 * Get game
	 * @return game reference
	 */
	public GameView getGame() {
		return game;
	}
	
	/**
	 * Get alternative level label
	 * @param game game reference
	 * @return level value
	 */
	public String getLevelLabelAlt(GameView game) {
		return getLevelLabel(game, 43);
	}	
	
	/**
	 * Open a cross-promotion page
	 * @param page page id
	 */
	protected void openCrossPromotion(int page) {
		this.playClick();
		if (getGame().getApplication() != null) {
			// When offline a popup is shown instead. When there is no application nothing happens,
			// but the click sound still plays.
			if (getGame().getApplication().isOnline())		
				getGame().getApplication().openPromotion(page);
			else
				showPopup(63);
		}
	}
	
	/**
	 * Get title
	 * @return title
	 */
	public String getTitle() {
		return this.title;
	}
	
	/**
	 * Change to the next background
	 */
	protected void changeBackground() {
		this.reloadBackground(0);
	}

	/**
	 * Show offer to rate 
	 * @return if offer was shown
	 */
	protected boolean showOfferIfNeeded() {
		
		/* during pause show option panel */
		if (game.isPaused()) {
			// The paused flag is cleared on every call made while paused, even when no rate dialog
			// is due.
			game.setPaused(false);
			if (Settings.getInstance().shouldShowRateDialog()) {
				ClickListener neutralListener = new ClickListener() {
					@Override
					public void onClick(Widget widget) {
						closeDialog(widget);
						// The neutral choice stores rate state 2 and opens the rate page only while
						// online. The OK choice below only records the time it was shown.
						Settings.getInstance().setRateGame(2, true);		
						GameContext context = getGame().getApplication();
						if ((context != null) && context.isOnline())
							context.openRatePage();
					}
				};
				
				ClickListener okListener = new ClickListener() {
					@Override
					public void onClick(Widget widget) {
						closeDialog(widget);
						Settings.getInstance().setRateDialogTime(System.currentTimeMillis(), true);
					}
				};
				
				Dialog panel = PanelFactory.createIconMessageSimple(this, 65, 29,
									neutralListener, 157,
									28, okListener, 158,
									false);
				
				openScreenPanel(panel, true);
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Play the button click sound
	 */
	public void playClick() {
		playEffect(0);
	}
	
	/**
	 * Get phase for non-UI animations
	 * @return phase, 0 if dispatcher is not enabled
	 */
	protected int cycleStep() {
		if ((game.getApplication().getEventDispatcher() != null) &&
				(game.getApplication().getEventDispatcher().isEnabled())) {
			// Phase cycles 0, 1, 2, so an enabled dispatcher always yields 1..3 and never 0. Each
			// call advances the phase.
			this.phase = (phase + 1) % 3;
			return phase + 1;
		}
		return 0;
	}
	
	/** return key input listener */
	public KeyInputListener getListener() {
		return listener;
	}

	public void setListener(KeyInputListener listener) {
		this.listener = listener;
	}

	/**
	 * Get opened dialog
	 * @return dialog or null
	 */
	public Dialog getOpenPanel() {
		if (this.dialogs != null) {
			// Only the topmost child is considered. Null when it is not a Dialog or when no dialog
			// is open.
			Widget w = this.dialogs.getLastChild();
			if ((w != null) && (w instanceof Dialog))
				return (Dialog)w;
		}
			
		return null;
	}

	/**
	 * Mark ready
	 * @param ready is loaded and ready
	 */
	public void setReady(boolean ready) {
		this.ready = ready;		
	}

	/**
	 * Check if the screen is laid out for landscape
	 * @return screen is laid out for landscape
	 */
	public boolean isLandscape() {
		return landscape;
	}

	/**
	 * Check if screen is ready
	 * @return true/false
	 */
	public boolean isReady() {
		return ready;
	}

	/**
	 * Dispose any UI specific resources
	 */
	public void disposeDialogs() {
		if (this.dialogs != null) {
			this.dialogs.disposeChildren();
			// Set to null so that openScreenPanel or resetState builds a fresh group.
			this.dialogs = null;
		}
	}

	/**
	 * Check if the key ends with the suffix
	 * @param suffix suffix
	 * @param key key
	 * @return if key ends with suffix
	 */
	boolean endsWithValue(String suffix, String key) {
		return (suffix != null) && (key != null) && key.endsWith(suffix); 
	}

	/**
	 * Get level number
	 * @param game game reference
	 * @return number
	 */
	public String getLevelNumber(GameView game) {
		LevelId id = game.getGameState().getCurrent();
		return id == null ? null : Integer.toString(id.value + 1);
	}

	/**
	 * Get screen width
	 * @return width
	 */
	public float getWidth() {
		return game.getViewWidth();
	}

	/**
	 * Get screen height
	 * @return height
	 */
	public float getHeight() {
		return game.getViewHeight();
	}

	/**
	 * Update frame
	 * @param dt time delta
	 */
	public void updateFrame(float dt) {
		/* update touch coordinates for UI based purposes */
		this.touchPoint.x = com.badlogic.gdx.Gdx.input.getX(0);
		this.touchPoint.y = com.badlogic.gdx.Gdx.input.getY(0);
		this.game.getCamera().unproject(this.touchPoint);
		
		GameProgress.getInstance().tickBonus();
	 	
		// Three modes. When the view's landscape flag differs from the screen's, the screen's flag
		// follows it and onOrientationChanged runs. Otherwise, while not ready, the frame is
		// rendered and one loading step runs. Once ready is set, updateScreen runs every frame instead.
		if (this.game.isLandscape() != isLandscape()) {
			setLandscape(this.game.isLandscape());
			onOrientationChanged();
			
			if (isReady()) {
				if (dialogs != null)
					dialogs.applyTheme(game);
			}
	 	} else if (!isReady()) {

	 		game.render(game.getCamera(), game.getSpriteBatch(), dt);
	 		
			/* load resources step by step, one step per frame */
	 		loadStep(frameCount);

			frameCount++;
			// Cleared on every loading frame, so onFirstFrame fires again each time the screen
			// moves back to the updateScreen mode.
			started = false;
	 	} else {			
			updateScreen(dt);

			if (!started) {
				
				/* first updated frame */
				started = true;
				onFirstFrame();
			}
	 	}
	}
		
	/**
	 * Set if the screen is laid out for landscape
	 * @param landscape if the screen is laid out for landscape
	 */
	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}


	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public String getText(int id) {
		return game != null ? game.getTexts().getText(id) : null;
	}

	@Override
	public void loadSound(int id, String path) {
		this.game.getAssets().loadSound(id, path);
	}
	
	@Override
	public void loadSprite(int dstIndex, int textureIndex) {
		this.game.getAssets().loadSprite(dstIndex, textureIndex);
	}

	@Override
	public void loadAtlas(int id) {
		this.game.getAssets().loadAtlas(id);
	}

	@Override
	public com.badlogic.gdx.graphics.g2d.TextureAtlas getAtlas(int id) {
		return this.game.getAssets().getAtlas(id);
	}

	@Override
	public com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion getAtlasRegion(int id) {
		return this.game.getAssets().getAtlasRegion(id);
	}

	@Override
	public com.badlogic.gdx.graphics.g2d.NinePatch getNinePatch(int id) {
		return this.game.getAssets().getNinePatch(id);
	}

	@Override
	public void reloadBackground(int id) {
		this.game.getAssets().reloadBackground(id);		
	}
	
	@Override
	public TextureHolder getFont(int id) {
		return this.game.getAssets().getFont(id);
	}

	@Override
	public com.badlogic.gdx.audio.Music getMusic(int id) {
		return this.game.getAssets().getMusic(id);
	}

	@Override
	public com.badlogic.gdx.audio.Sound getSound(int id) {
		return this.game.getAssets().getSound(id);
	}

	/**
	 * Get assets
	 * @return resource loader
	 */
	public ResourceLoader getAssets() {
		return this.game.getAssets();
	}
	
	/**
	 * Get game manager
	 * @return game manager
	 */
	public LevelManager getGameManager() {
		return this.game.getGameState();
	}
	
	/**
	 * Show popup message
	 */
	public void showPopup(int msg) {
		Dialog panel = PanelFactory.createEmptyPanel(this, msg, true, false);
		openScreenPanel(panel, true);
	}
	
	/**
	 * Reset screen state
	 */
	public void resetState() {
		setReady(false);
		// Restarts the per-frame loading sequence in loadStep at step 0.
		frameCount = 0;
		
		if (dialogs == null)
			dialogs = new GroupActor();
	}
	
	/**
	 * Get minimum screen dimension
	 * @return minimum of width and height
	 */
	public float getMinSize() {
		return Math.min(game.getViewWidth(), game.getViewHeight());
	}
	
	protected void loadStep(int step) {
		// Called with the frame counter, so each case runs on its own frame in order: background
		// first, atlases over frames 1 to 3, regions and sprites on frame 4 (after every atlas
		// call has run), sounds and music on frame 5. Counters above 5 fall to the default and do
		// nothing until resetState sets the counter back to 0.
		switch(step) {
		case 0:
			resetLevel();
			break;
		case 1:
			loadAtlas(0);
			loadAtlas(6);
			break;
		case 2:
			loadAtlas(3);
			loadAtlas(1);
			break;		
		case 3:
			loadAtlas(4);
			loadAtlas(5);					
			break;
		case 4:
			loadAtlasRegions(0, 82, 0);
			loadAtlasRegions(195, 249, 6);
			
			loadNinePatches(0, 5);
			loadAtlasRegions(90, 157, 3);
			loadAtlasRegions(157, 165, 4);
			loadAtlasRegions(165, 195, 5);
			loadAtlasRegions(82, 90, 1);
			break;
		case 5:
			getGame().getSoundManager().loadAll(!(this instanceof Display));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reset level screen background
	 */
	public void resetLevel() {
		loadTexture(0, BaseGameScreen.backgroundPath(BaseGameScreen.currentBackground()));
		loadSprite(0, 0);
	}
	
	@Override
	public void loadTexture(int id, String name) {
		this.game.getAssets().loadTexture(id, name);
	}

	@Override
	public void loadAtlasRegions(int start, int end, int atlasIndex) {
		this.game.getAssets().loadAtlasRegions(start, end, atlasIndex);
	}

	@Override
	public void loadFont(int id) {
		this.game.getAssets().loadFont(id);
	}

	@Override
	public void loadNinePatches(int start, int end) {
		this.game.getAssets().loadNinePatches(start, end);
	}

	/**
	 * Register input for UI
	 */
	public void registerInput() {
		com.badlogic.gdx.Gdx.input.setInputProcessor(this);
		com.badlogic.gdx.Gdx.input.setCatchBackKey(true);
	}

	/**
	 * Remove input listener
	 */
	public void clearInput() {
		com.badlogic.gdx.Gdx.input.setInputProcessor(null);
	}

	/**
	 * Show retry dialog for levels
	 * @param retryPlay retry while playing
	 */
	public void showRetryDialog(boolean retryPlay) {
		String clickableTitle = null;
		StringBuffer text = new StringBuffer();
		String date = getLevelsDate();
		
		text.append(getText(retryPlay ? 100 : 74)).append(" ");
		// "update" is the marker returned by getLevelsDate. Only in that case does the panel get a
		// clickable button.
		boolean update = "update".equals(date);
		
		if (update) {
			text.append(getText(83));
		} else if (date != null) {
			text.append(formatText(82, date)).append(".");
		} else {
			text.append(getText(101));
		} 
		
		if (retryPlay)
			text.append(" ").append(getText(99));
		
		String info = text.toString();
		ClickListener listener = null;
		
		if (update) {
			clickableTitle = getText(84);

			listener = new ClickListener() {
				@Override
				public void onClick(Widget widget) {
					GameContext context = getGame().getApplication();
					// The rate page is opened only while online. Otherwise popup 63 is shown.
					if ((context != null) && context.isOnline())
						context.openRatePage();
					else
						showPopup(63);
				}
			};
		}
		
		openScreenPanel(PanelFactory.createOptionPanel(this, info, true, clickableTitle, 
				listener, 157, true), true);
		
	}
}
