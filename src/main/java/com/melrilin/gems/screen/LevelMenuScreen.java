/*
 * Builds and runs the level selection screen: a horizontally dragged slider of level-grid pages, a
 * header with a difficulty title, a completion percentage and a clickable wheel, a coin shop
 * button and a pair of gift buttons. Loading goes through loadStep, where step 0 loads the atlas
 * and step 6 builds the menu and marks it ready; after that, orientation changes rebuild it. Each
 * frame, updateScreen refreshes the HUD from GameProgress and the slider's current step, offers
 * the touch to forwardTouch first and to the stage only if that returns false, then draws.
 * buildLevelMenu calls buildWorldPages, which calls buildLevelGrid once per 20 levels; the
 * selectedIndex found there decides which page the slider is moved to. Clicking an unlocked tile
 * stores that level and requests the "game" screen.
 */
package com.melrilin.gems.screen;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.melrilin.gems.DebugFlags;
import com.melrilin.gems.GameView;
import com.melrilin.gems.Colors;
import com.melrilin.gems.Preferences;
import com.melrilin.gems.Utils;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.board.LevelId;
import com.melrilin.gems.board.LevelManager;
import com.melrilin.gems.ui.widget.Dialog;
import com.melrilin.gems.ui.widget.DragSlider;
import com.melrilin.gems.ui.widget.GemSlot;
import com.melrilin.gems.ui.widget.GroupActor;
import com.melrilin.gems.ui.widget.IconActor;
import com.melrilin.gems.ui.widget.ItemFactory;
import com.melrilin.gems.ui.widget.NumberLabel;
import com.melrilin.gems.ui.widget.PanelFactory;
import com.melrilin.gems.ui.widget.SelectableGroup;
import com.melrilin.gems.ui.widget.TextLabel;
import com.melrilin.gems.ui.widget.Widget;
import com.melrilin.gems.effect.ComposedEffect;
import com.melrilin.gems.effect.FallbackDrawable;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.HelpData;
import com.melrilin.gems.data.LevelProgress;
import com.melrilin.gems.data.Settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class LevelMenuScreen extends BaseGameScreen
{
	/**
	 * Its selection follows the slider step in updateHud, and clicking it counts toward opening
	 * the key dialog.
	 */
	private SelectableGroup wheel;
	private TextLabel titleLabel;
	private TextLabel valueLabel;
	private TextLabel giftLabel;
	/**
	 * Its current step drives the title, the wheel selection and the percentage text in updateHud.
	 */
	private DragSlider pageView;
	private GroupActor stage;
	private GemSlot shopButton;
	/**
	 * This button and giftWaitingIcon share one position, and updateHud shows exactly one of them
	 * depending on whether bonus time remains.
	 */
	private IconActor giftReadyButton;
	private IconActor giftWaitingIcon;
	
	/**
	 * Set to the page index of the tile matching the last played level while grids are built, then
	 * used to move the slider to that page; it is never reset, so a build with no match keeps the
	 * previous value.
	 */
	private int selectedIndex;

	public LevelMenuScreen(GameView game, String name) 
	{
		super(game, name);
	}
	
	@Override
	protected void onOrientationChanged() 
	{
		// rebuild if the menu was built
		if (isReady())
			buildLevelMenu();
	}

	public void onLoaded()
	{
	}
	
	/**
	 * With no open panel this returns to the "menu" screen, a modal panel is closed, and a
	 * non-modal panel leaves the back press with no effect.
	 */
	@Override
	protected void onBack()
	{
		Dialog dialog = getOpenPanel();
		if (dialog == null)
		{
			game.requestScreen("menu");
		}
		else if (dialog.getModal())
		{
			dialog.close(getGame(), true);
		}
	}
	
	@Override
	public void loadStep(int step) 
	{
		super.loadStep(step);

		// Steps other than 0 and 6 add nothing here beyond the base class work.
		switch (step)
		{
		case 0:
		{
			loadAtlas(0);
			loadAtlasRegions(0, 82, 0);
			break;
		}

		case 6:
			buildLevelMenu();
			// The menu is built here and marked ready, so onOrientationChanged builds it again when
			// the orientation changes.
			setReady(true);
			break;

		default:
			break;
		}
	}

	/**
	 * The limit is inclusive, so exactly 1000 coins still counts as few; the shop opens only in
	 * that case, and the HUD passes the same flag to the shop button.
	 */
	private boolean hasFewCoins()
	{
		return GameProgress.getInstance().getCoins() <= 1000;
	}
	
	private void onShopClicked()
	{
		if (hasFewCoins())
		{
			tryShowCoinShop(getGame(), this.getListener());
		}
	}

	private void onGiftClicked()
	{
		// The gift dialog opens only once the bonus timer has run out; its confirm handler closes
		// the dialog, restarts the bonus timer and adds 100 coins.
		if (GameProgress.getInstance().getBonusSeconds() <= 0)
		{
			Widget.ClickListener listener = new Widget.ClickListener() 
			{
				@Override
				public void onClick(Widget widget)
				{
					closeDialog(widget);
					// force new  bonus
					GameProgress.getInstance().resetBonus();
					// add bonus to current stash
					GameProgress.getInstance().addCoins(100);
					playEffect(20);
				}
			};

			Dialog d = PanelFactory.createLabelledPanel(this, formatText(79, "+100"), 
					"100", listener, 157, false);
			openScreenPanel(d, true);
		}
	}

	private void onKeyRequested()
	{
		// the key dialog opens on the third click
		HelpData.getInstance().incrementClickKey();
		if (HelpData.getInstance().getClickKey() > 2)
		{
			HelpData.getInstance().resetClickKey();

			if (getGame().getApplication() != null)
			{
				Preferences prefs = getGame().getApplication().getPreferences();
				// Preferences are written only while they are not already dirty.
				if (prefs != null && prefs.isDirty() == false)
				{
					prefs.setValue("ids.json");
				}
			}

			Widget.ClickListener listener = new Widget.ClickListener() 
			{
				@Override
				public void onClick(Widget widget)
				{
					playEffect(0);

					// Each grid button's id is appended as one digit, and the accumulated key is
					// then checked in order: the two fixed suffixes, then the overflow case, then
					// the level code.
					int digit = widget.getId();
					HelpData.getInstance().appendKey(digit);
					String key = HelpData.getInstance().getCurrentKey();
					if (endsWithValue("5577", key))
					{
						// Sets the login setting to the inverse of the current logged-in state.
						Settings.getInstance().setFbLoginEnabled(!Settings.getInstance().isFbLoggedIn());
						closeDialog(widget);
					}
					else if (endsWithValue("5599", key))
					{
						Settings.getInstance().toggleFlag(2);
						closeDialog(widget);
					}
					else if (key == null || key.length() >  12)
					{
						HelpData.getInstance().setInitKey("", true);
						HelpData.getInstance().setCurrentKey("", true);
						closeDialog(widget);
					}
					else if (applyLevelCode(HelpData.getInstance().getInitKey(), key))
					{
						HelpData.getInstance().setCurrentKey("", true);
						HelpData.getInstance().setInitKey("", true);
						closeDialog(widget);
						playEffect(20);

						buildLevelMenu();
					}
				}
			};

			String initKey = HelpData.getInstance().getInitKey();

			// A stored initial key is reused only if it has exactly 4 characters; otherwise a new
			// random 4-character key is generated and saved.
			if (initKey == null || initKey.length() != 4)
			{
				initKey = Utils.randomString(4);
				HelpData.getInstance().setInitKey(initKey, true);
			}

			Dialog dialog = PanelFactory.createGridPanel(this, "KEY: " + initKey, listener, 157);
			openScreenPanel(dialog, true);
		}
	}

	/**
	 * Builds one page holding up to step tiles for the levels from fromIndex onward, laid out on a
	 * 5x4 grid; offset numbers the levels and, divided by 20, picks the page's icon set.
	 */
	private Dialog buildLevelGrid(ResourceLoader resourceLoader, boolean[] unlocks,
			String captionText, final float setX, final float setY, final float width, final float height, 
			int offset, float tileSize, final float spacing, String currentKey, int fromIndex, int step, float startY)
	{
		Widget.ClickListener listener = new Widget.ClickListener() 
		{
			@Override
			public void onClick(Widget widget)
			{
				int touchValue = widget.getId();
				onItemSelected(LevelId.of(touchValue));
				
				unlockFever();
			}
		};
		
		Dialog dialog = new Dialog();

		final int columns = 5;
		final int rows = 4;

		final int maxLevels = unlocks.length;
		
		// The panel is sized to hold the whole grid plus one trailing gap: with tileSize 150 and
		// spacing 20 this is 170 * 5 + 20 = 870 wide and 170 * 4 + 20 = 700 high.
		dialog.setPaddingLeft((tileSize + spacing) * columns + spacing);
		dialog.setPaddingBottom((tileSize + spacing) * rows + spacing);
		dialog.setOffset(setX + width / 2, setY + startY);
		dialog.setAlignX(10);
		dialog.updatePosition();

		// One LevelId instance is reassigned on each pass instead of creating one per tile.
		LevelId levelId = new LevelId(0);
		// With offset 60 the page index is 3, and (3 / 2) % 4 = 1 selects the second icon pair, so
		// each icon pair covers two consecutive pages.
		int resId = getLockedIconId(offset / 20);
		int openResId = getOpenIconId(offset / 20);
		
		TextureAtlas.AtlasRegion openRegion = resourceLoader.getAtlasRegion(openResId);
		TextureAtlas.AtlasRegion closedRegion = resourceLoader.getAtlasRegion(resId);

		// Stops after step cells or at the end of the unlocks array, whichever comes first.
		for (int index = 0; index < step && index < maxLevels - fromIndex; index++)
		{
			// Cells fill a 5x4 grid row by row: with spacing 20 and tileSize 150, index 7 lands in
			// column 2, row 1, at x = 20 + 170 * 2 = 360 and y = 20 + 170 = 190.
			final float finalX = spacing + (spacing + tileSize) * (index % columns);
			final float finalY = spacing + (spacing + tileSize) * (index / columns);
			
			// In debug builds every tile is clickable, whatever its unlock entry says.
			boolean unlocked = DebugFlags.DEBUG ? DebugFlags.DEBUG : unlocks[fromIndex + index];
			
			levelId.value = offset + index;

			// find best moves for this level
			String levelName = LevelManager.levelName(levelId);
			LevelProgress level = LevelProgressStore.getInstance().getLevel(levelName);
			// A missing progress record counts as -1 stars, so that level is treated as never
			// played.
			boolean played = (level != null ? level.getBestStars() : -1) >= 0;

			// The tile whose level name equals currentKey, the last level played, gets the open
			// icon and becomes the selected page.
			boolean current = levelName != null && levelName.equals(currentKey);

			TextureAtlas.AtlasRegion buttonAnim = resourceLoader.getAtlasRegion(current ? openResId : resId);
			IconActor icon = IconActor.createRegion(buttonAnim, finalX + tileSize / 2, finalY + tileSize / 2, 
					18, 0);
			
			if (current)
			{
				// scale the current level's icon by the open/closed region ratio
				final float iconWidth = openRegion.getRegionWidth() * tileSize / closedRegion.getRegionWidth();
				icon.setSize(iconWidth, openRegion.getRegionHeight() * iconWidth / openRegion.getRegionWidth());
				selectedIndex = (fromIndex / 20);
			}
			else
			{
				icon.setSize(tileSize, tileSize);
			}
			
			icon.setId(levelId.getValue());

			// Locked tiles get no listener, so clicks on them do nothing.
			if (unlocked)
				icon.setClickListener(listener);

			dialog.addChild(icon);
			
			// buildWorldPages passes the same value for offset and fromIndex, so this reads the
			// same unlock entry as the check above.
			if (unlocks[levelId.value])
			{
				NumberLabel label = new NumberLabel();
				label.setOffset(finalX + tileSize / 2, finalY + tileSize / 3);
				label.setAlignX(18);
				// Unlocked levels that have never been played get a gold number; the label shows
				// value + 1, so level 0 reads as 1.
				if (unlocks[levelId.value] && !played) 
					label.tint = Colors.COLOR_GOLD;
				
				label.setValueWithSize(resourceLoader, levelId.value + 1, 64f, 173);
				dialog.addChild(label);
			}
			
			if (unlocks[levelId.value] == false)
			{
				TextureAtlas.AtlasRegion darkenRegion = getAssets().getAtlasRegion(171);
				IconActor darkenIcon = IconActor.createRegion(darkenRegion, finalX + tileSize / 2, finalY + tileSize / 2, 
						18, 0);
				dialog.addChild(darkenIcon);
			}
			
			// The star row sits 72 units below the tile's top edge, using 32-unit icons with a
			// 2-unit gap.
			addStarIcons(level, resourceLoader, dialog, finalX + tileSize / 2, finalY + tileSize - 40 - 32, 32, 2);			
		}

		return dialog;
	}
	
	/**
	 * Draws one icon per best star, at most 3, as a row centered on padX; nothing is drawn for a
	 * null record or zero stars.
	 */
	private void addStarIcons(LevelProgress level, ResourceLoader resourceLoader, Dialog dialog, 
			float padX, float padY, float starSize, float spacing)
	{
		if (level != null)
		{
			int star = level.getBestStars();
			if (star > 0)
			{
				// For 2 stars of size 32 with spacing 2, rowWidth = 2 * 34 - 2 = 66, so the icons
				// start at padX - 33 and padX + 1.
				float rowWidth = Math.min(star, 3) * (starSize + spacing) - spacing;
				
				for (int iter = 0; iter < 3; iter++)
				{
					if (iter < star)
					{
						int starId = star > iter ? 170 : 169;
						
						TextureAtlas.AtlasRegion starRegion = resourceLoader.getAtlasRegion(starId);
						IconActor starIcon = IconActor.createRegion(starRegion, iter * (starSize + spacing) + padX - rowWidth / 2, padY, 
								9, 0);
						starIcon.setSize(starSize, starSize);
						
						dialog.addChild(starIcon);
					}
				}
			}
		}
	}
		
	private void openLevel(LevelId levelId)
	{
		setLevel(levelId);
		game.requestScreen("game");
	}
	
	private void onItemSelected(LevelId levelId)
	{	
		openLevel(levelId);
	}

	/**
	 * Maps a slider step to a difficulty name: (sel / 2) % 4 picks the text, and sel / 8 adds a
	 * round number from 2 upward, so sel 10 gives text 36 followed by " 2".
	 */
	private String getDifficultyName(int sel)
	{
		String s = "";
		switch ((sel / 2) % 4)
		{
		case 1: s = getText(36); break;
		case 2: s = getText(37); break;
		case 3: s = getText(38); break;
		default: s = getText(35); break;
		}
		
		int round = (sel / 8);
		if (round > 0) s += " " + (round + 1);
		
		return s;
	}

	/**
	 * Uses the stars for sel / 2 out of 120 with integer division, so 90 stars shows "75%"; a null
	 * store shows "0%".
	 */
	private CharSequence getPercentText(int sel)
	{
		LevelProgressStore progress = LevelProgressStore.getInstance();
		int stars = progress != null ? progress.getStars(sel / 2) : 0;
		int percent = stars * 100 / 120;
		return Integer.toString(percent) + "%";
	}
	
	private void updateHud()
	{
		if (shopButton != null)
		{
			String coins = Integer.toString(GameProgress.getInstance().getCoins());
			shopButton.update(coins, null, hasFewCoins());
		}

		if (giftLabel != null)
		{
			String label = GameProgress.getInstance().getBonusTimeText();
			// No bonus-time text means the gift is ready, so the label shows text 79 cut before
			// its first colon; a colon at index 0 or no colon keeps the whole text, and missing
			// text falls back to "+100".
			if (label == null)
			{
				label = getText(79);
				
				if (label != null)
				{
					int sep = label.indexOf(":");
					if (sep > 0)
					{
						label = label.substring(0, sep);
					}
				}
				else
				{
					label = "+100";
				}
				giftLabel.setText(label);
			}
			else
			{
				giftLabel.setText(label);
			}
		}

		if (pageView != null)
		{
			int sel = pageView.getStep();
			
			// update selected difficulty
			if (titleLabel != null)
			{
				titleLabel.setText(getDifficultyName(sel));
			}
			
			// update selected wheel
			if (wheel != null)
			{
				wheel.setSelected((sel / 2) % 4);
			}
			
			// update percentage completed
			if (valueLabel != null)
			{
				valueLabel.setText(getPercentText(sel));
			}
		}
		
		// toggle the gift buttons by the remaining bonus time
		boolean hasTime = GameProgress.getInstance().getBonusSeconds() > 0; 
		if (giftWaitingIcon != null)
		{
			giftWaitingIcon.hidden = !hasTime;
		}
		if (giftReadyButton != null)
		{
			giftReadyButton.hidden = hasTime;
		}
	}
	
	/**
	 * Nothing is updated or drawn while the sprite batch is null.
	 */
	@Override
	public void updateScreen(float delta) 
	{
		SpriteBatch batch = game.getSpriteBatch();
		if (batch != null)
		{
			updateHud();
			
			// Pointer 0 being held means pressed, and justTouched marks the first frame of a
			// press.
			boolean released = !com.badlogic.gdx.Gdx.input.isTouched(0);
			boolean touchDown = com.badlogic.gdx.Gdx.input.justTouched();

			if (!forwardTouch((int)touchPoint.x, (int)touchPoint.y, touchDown, !released))
			{
				if (stage != null)
					stage.handleTouch(touchPoint.x, touchPoint.y, touchDown, !released);
			}

			if (stage != null)
			{
				stage.draw(game.getCamera(), batch, delta, null, 0, 0);
			}
			
			drawOverlay(batch, delta, 0, 0);
		}
	}
	
	/**
	 * Lays out 90 pages of 20 levels (1800 / 20) side by side, each width wide and shifted by one
	 * page width, inside a group sized to pageCount pages.
	 */
	public GroupActor buildWorldPages(ResourceLoader resourceLoader, 
			float tileWidth, float tileHeight, float tileSize, float padding, float startY)
	{
		float width = (int)tileWidth;
		float fullWidth = LevelManager.pageCount() * width;
		
		GroupActor stage = new GroupActor();
		stage.setWidth(fullWidth);
		stage.setHeight(tileHeight);
		// The same size as its hit box, which takes the drags that turn the pages.
		stage.setSize(fullWidth, tileHeight);

		final int levelCount = 1800;
		float offset = 0;
		for (int i = 0; i < levelCount; i += 20)
		{
			GroupActor page = buildLevelGrid(resourceLoader, LevelManager.unlocked, null, 
					offset, 0, width, tileHeight, i, tileSize, padding, LevelProgressStore.getInstance().getLastLevel(), i, 20, startY);
			
			// Every page gets the same nine-patch backdrop.
			page.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(getNinePatch(4)), null));

			stage.addChild(page);
			
			offset += width;
		}
		
		return stage;
	}

	@Override
	public void readState(DataInputStream in) 
	{
		// No state is read from the stream, and writeState writes none either.
		onLoaded();
	}

	@Override
	public void writeState(DataOutputStream out) 
	{
	}

	@Override
	public void disposeDialogs() 
	{
		super.disposeDialogs();
	}

	/**
	 * Vertical gap between the header panel and the level grids.
	 */
	private static final int GAP = 5;

	/**
	 * Recreates the stage and every widget field, so it is safe to call again on rotation or after
	 * a level code is accepted; totals are recalculated first so the percentages are current.
	 */
	private void buildLevelMenu()
	{
		LevelProgressStore.getInstance().recalculateTotalStars();

		stage = new GroupActor();
		
		float width = this.getWidth();
		float height = this.getHeight();
		int buttonSize = (int) Display.getButtonSize();

		IconActor exitButton = IconActor.createSwappable(
				new ComposedEffect(getAssets(), 
						137), 
						10, height - 10, 
						33, 
						0, 
						new Widget.ClickListener() 
				{
					@Override
					public void onClick(Widget widget) 
					{
						game.requestScreen("menu");
						playEffect(0);
					}
				});
		
		exitButton.setSize(buttonSize, buttonSize);

		final int banner = bannerType();
		
		IconActor storeButton = null;
		// A negative banner type, or progress not yet past level 10, means no store button or
		// banner label is added.
		if (banner >= 0 && LevelProgressStore.getInstance().isPastLevel10()) 
		{	
			final float size = buttonSize * 1.2f;
			storeButton = IconActor.createSwappable(
					new ComposedEffect(getAssets(), 
							banner), 
							width - 10 - size / 2, height - 10 - size / 2, 
							18, 
							0, 
							new Widget.ClickListener() 
					{
						@Override
						public void onClick(Widget widget)
						{
							openCrossPromotion(banner == 165 ? 0 : 1);
							playEffect(0);
						}
					});
			
			storeButton.setSize(size, size);
		}
		
        // Header background regions; the wheel shows the one at index (sel / 2) % 4, and the third
        // one alone sets the header's size.
        final int[] bkg = new int[] { 183, 186, 189, 192 };

		GroupActor bkgDialog = new GroupActor();
		
		TextureAtlas.AtlasRegion bkgIcon = this.getAtlasRegion(bkg[2]);
		final float bkgWidth = 800;
		final float bkgHeight = bkgIcon.getRegionHeight() * bkgWidth / bkgIcon.getRegionWidth();
		// The header is 800 wide with height from the region's aspect ratio; with a height of 1280
		// and a header 200 high, bkgY = (1280 - 720 - 5 - 200) / 2 = 177.5.
		final float bkgY = (height - 720 - GAP - bkgHeight) / 2;
		
		wheel = new SelectableGroup(getAssets(), bkg, bkgWidth / 2, bkgHeight, 34, bkgWidth);
		bkgDialog.addChild(wheel);
		wheel.setClickListener(new Widget.ClickListener() 
		{
			@Override
			public void onClick(Widget widget)
			{
				onKeyRequested();
			}
		});

		titleLabel = TextLabel.createWithEffect(getAssets(), "", 0, com.badlogic.gdx.graphics.Color.WHITE, bkgWidth / 2 + 40, bkgHeight - 100, 12, 
				1, 1, 0, null);

		bkgDialog.setOffset(width / 2, bkgY + bkgHeight);
		bkgDialog.setAlignX(34);
		bkgDialog.setSize(bkgWidth, bkgHeight);
		bkgDialog.addChild(titleLabel);

		IconActor starIcon = IconActor.createRegion(getAtlasRegion(170), 
				bkgWidth / 2 + 20 + 40, bkgHeight - 85, 9, 0);
		starIcon.setSize(48, 48);
		bkgDialog.addChild(starIcon);

		valueLabel = TextLabel.createWithEffect(getAssets(), "", 1, com.badlogic.gdx.graphics.Color.WHITE, 48 + (20 + bkgWidth / 2) + 40, bkgHeight - 85, 9, 
				1, 1, 0, null);
		bkgDialog.addChild(valueLabel);

		pageView = new DragSlider(game);
		
		// This always evaluates to 0.
		float originY = height / 2 - height / 2;
		pageView.setOffset(0, originY);
		pageView.setMinWidth(width);
		pageView.setMinHeight(height);
		// DragSlider pages and clamps by its own width.
		pageView.setWidth(width);
		pageView.setVertical(false);

		// Tiles are 150 with 20 spacing, and the grids start one GAP past the header's top edge.
		pageView.addChild(buildWorldPages(getAssets(), width, height, 150, 20, bkgY + bkgHeight + GAP));

		stage.addChild(pageView);
		stage.addChild(exitButton);

		if (storeButton != null) 
		{
			stage.addChild(storeButton);

			TextLabel bannerLabel = TextLabel.createWithEffect(getAssets(),
					getText(104),
					0, com.badlogic.gdx.graphics.Color.WHITE, storeButton.getOffsetX() + storeButton.getPaddingLeft() / 2, 
					storeButton.getOffsetY() - 12 - storeButton.getPaddingBottom() / 2, 
					36, 1, 1, 0, null);
			stage.addChild(bannerLabel);
		}

		{
			shopButton = new GemSlot(getAssets(), 136, 128, 14, true);
			shopButton.setOffset(10, 10);
			shopButton.setAlignX(9);

			shopButton.setClickListener(new Widget.ClickListener() 
			{
				@Override
				public void onClick(Widget widget)
				{	
					onShopClicked();
				}
			});

			stage.addChild(shopButton);
		}
		
		{
			final boolean landscape = getGame().isLandscape();
			
			// In landscape the gift buttons sit on the left edge at mid-height; otherwise they
			// are centered horizontally near the bottom.
			float buttonX = landscape ? 10 + 100 : width / 2;
			float buttonY = landscape ? height / 2 : 10 + 170;
			
			int giftReadyRegion = 167;
			int giftWaitingRegion = 168;
			
			giftReadyButton = IconActor.createRegion(getAssets().getAtlasRegion(giftReadyRegion), buttonX, buttonY, 34, 0);
			giftReadyButton.setClickListener(new Widget.ClickListener() 
			{
				@Override
				public void onClick(Widget widget)
				{	
					onGiftClicked();
				}
			});
			stage.addChild(giftReadyButton);
			
			giftWaitingIcon = IconActor.createRegion(getAssets().getAtlasRegion(giftWaitingRegion), buttonX, buttonY, 34, 0);
			stage.addChild(giftWaitingIcon);
			
			giftLabel = TextLabel.createWithEffect(getAssets(), "", 0, com.badlogic.gdx.graphics.Color.WHITE, buttonX - (landscape ? 100 : 0), buttonY, 
					(landscape ? 1 : 2) | 8, 1, 1, 0, null);

			stage.addChild(giftLabel);
		}

		stage.addChild(bkgDialog);
		
		// With selectedIndex 2 and a width of 720, the slider is moved by 1440 to show the page
		// holding the last level.
		pageView.nudge(selectedIndex * width, 0.0f);
		
		// show the retry dialog for a pending result, else reopen a pending level
		if (getGame().getGameState().getLast() != null)
		{
			if (LevelProgressStore.getInstance().isProgressCountBelowLimit() == false)
			{
				showRetryDialog(false);
			}
			else
			{
				showRetryDialog(true);
			}
			getGame().getGameState().setLast(null);
		}
		else if (getGame().getGameState().isDirty())
		{
			getGame().getGameState().setDirty(false);
			onItemSelected(getGame().getGameState().getCurrent());
		}
		else
		{
			showOfferIfNeeded();
		}
		
		offerBonus(); 
	}

	/**
	 * Pages map to icon ids in pairs on a cycle of 8: tiles 0, 1, 8 and 9 give 184, and tile 3
	 * gives (3 / 2) % 4 = 1, so 187.
	 */
	public int getLockedIconId(int tile)
	{
		switch ((tile / 2) % 4)
		{
		case 1: return 187;
		case 2: return 190;
		case 3: return 193;
		}
		
		return 184;
	}

	/**
	 * Uses the same page-to-pair mapping as getLockedIconId, returning the open-icon id of each
	 * pair.
	 */
	public int getOpenIconId(int tile)
	{
		switch ((tile / 2) % 4)
		{
		case 1: return 188;
		case 2: return 191;
		case 3: return 194;
		}
		
		return 185;
	}
}
