/*
 * Runs the game as a libGDX ApplicationListener: create builds shared services and three named
 * screens, and each render call draws the background and the current screen. Screen changes are
 * deferred: setPendingScreen records a target, and switchScreen applies it after the sprite batch
 * has ended. pause writes the current screen's title and state to a local save file, and loadGame
 * reads it back at start and on resume, then deletes it. render also tracks touches to switch
 * analytics on and off, and a static countdown sends a debug report when it runs out.
 */
package com.melrilin.gems;

import com.badlogic.gdx.Gdx;
import com.melrilin.gems.asset.AssetCache;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.board.ActorPropertyAccessor;
import com.melrilin.gems.board.LevelManager;
import com.melrilin.gems.ui.widget.TextLabel;
import com.melrilin.gems.ui.widget.Widget;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.events.GameListener;
import com.melrilin.gems.screen.BaseGameScreen;
import com.melrilin.gems.screen.Display;
import com.melrilin.gems.screen.LevelMenuScreen;
import com.melrilin.gems.screen.MainMenuScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

public class GameMain implements com.badlogic.gdx.ApplicationListener, GameView {
	/**
	 * Set by resize so that the shorter side is 1080 units. These are static, so every instance
	 * shares them.
	 */
	private static float viewHeight = 0;
	private static float viewWidth = 0;
	private com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch;
	private com.badlogic.gdx.graphics.OrthographicCamera camera;
	private aurelienribon.tweenengine.TweenManager tweenManager;
	
	private AssetCache assetCache;
	private SoundManager soundMgr;
	private LevelManager gameState;
	private LocalizedText texts;
	/**
	 * Time of the last touch, or of the last idle switch-off of analytics, in milliseconds.
	 */
	private long lastInputTime;
	private int[] _selected;
	private int _selSize;
	private int _selIndex;
	/**
	 * switchScreen swaps pendingScreen in. previousScreen keeps the replaced screen until its
	 * dialogs are disposed on a later switchScreen call.
	 */
	private BaseGameScreen currentScreen;
	private BaseGameScreen previousScreen;
	private BaseGameScreen pendingScreen;
	private HashMap<String, BaseGameScreen> screens;
	private boolean paused;
	
	private int comboCount;
	private TextLabel loadingLabel;
	/**
	 * Seconds left before a debug report. Zero or less means idle. It is public and static, so
	 * other code arms it.
	 */
	public static float debugCountdown = 0;
	/**
	 * Runs on the frame where the countdown drops below zero, which happens only once per arming.
	 * If a subtraction lands exactly on zero, no report goes out. When isDebug is true, only a
	 * support report is sent. Otherwise progress is saved, and the screenshot path goes with the
	 * screen's debug info.
	 */
	private void updateDebugCountdown(float delta){
		if (debugCountdown > 0){
			debugCountdown -= delta;
			if (debugCountdown<0){
				if (DebugFlags.isDebug()){
					if (currentScreen instanceof Display){
						this.getApplication().sendDebugReport(null, "Support", null, null);
					}
				} else {
					saveProgress();
					String info = ScreenshotHelper.takeScreenshot(getApplication());
					Utils.trace("sendDebugInfo=" + info);
					if (currentScreen instanceof Display){
						this.getApplication().sendDebugReport(null, null, ((Display)currentScreen).getDebugInfo(), info);
					}
				}
			}
		}
	}
	
	public static void exit(){
        Gdx.app.exit();
    }
	private GameContext application;

	/**
	 * The platform context is kept as given, and the getters hand it on to screens and services.
	 */
	public GameMain(GameContext appGame){
		application = appGame;
	}
	/**
	 * The registry is told about each screen before the screen is stored, and only when
	 * getScreenRegistry returns one.
	 */
	private void addScreen(String name, BaseGameScreen screen){
		GameListener registry = getApplication().getScreenRegistry();
		if (registry != null) registry.onEvent(screen);
		screens.put(name, screen);
	}
	/**
	 * loadGame looks screens up by the title that saveGame wrote from getTitle. The map keys must
	 * therefore equal what each screen's getTitle returns.
	 */
	private void createScreens(){
		screens = new HashMap<String, BaseGameScreen>();
		
		addScreen("game", new Display(this, "game"));
		addScreen("menu", new MainMenuScreen(this, "menu"));
		addScreen("map", new LevelMenuScreen(this, "map"));
		
		//restore the saved screen, otherwise open the menu
		currentScreen = null;
		if (!loadGame()){
			setPendingScreen("menu");
		}
	}
	/**
	 * Called at the end of every full frame. A switch happens only when a screen is pending. The
	 * old screen's dialogs are disposed on a later call, once that screen is no longer current.
	 */
	private void switchScreen(){
		BaseGameScreen deferred = previousScreen;
		//dispose the previous screen
		if (deferred != null && deferred != currentScreen){
			deferred.disposeDialogs();
			previousScreen = null;
		}
		//if a screen was requested
		if (pendingScreen != null){
			if (currentScreen != null){
				//clear current input
				currentScreen.clearInput();
			}
			// The input processor is cleared before the new screen registers its own, so the
			// outgoing screen gets no more input during the handover.
			Gdx.input.setInputProcessor(null);
			previousScreen = currentScreen;
			currentScreen = pendingScreen;
			pendingScreen.resetState();
			// The cast holds because createScreens stores a Display under "game". Hiding it
			// whenever another screen comes up deactivates the game screen.
			Display game = (Display)screens.get("game");
			if (pendingScreen != game){
				//deactivate the game screen when another screen is shown
				game.onHide();
				soundMgr.applyMusic(true);
			}else{
				soundMgr.applyMusic(false);
			}
			
			// Cleared so that the next frame does not switch again.
			pendingScreen = null;
			//and activate the new one
			currentScreen.registerInput();
		}
	}
	/**
	 * Save format: a UTF string with the screen title, followed by that screen's writeState data.
	 * The file is overwritten, not appended. Exceptions are printed and swallowed, so a failed
	 * save leaves whatever file was there before.
	 */
	private void saveGame(){
		if (currentScreen != null){
			try{
				com.badlogic.gdx.files.FileHandle asset = Gdx.files.local("hexgamesave.dat");
				ByteArrayOutputStream dst = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(dst);
				dos.writeUTF(currentScreen.getTitle());
				Utils.trace("save game=" + currentScreen.getTitle());
				currentScreen.writeState(dos);
				asset.writeBytes(dst.toByteArray(), false);
			    dos.close();
			}catch(Exception e){e.printStackTrace();}
		}
	}
	/**
	 * Uses the same format as saveGame, but writes to external storage under another name. It runs
	 * only when DebugFlags.isDebug() is false.
	 */
	private void saveProgress(){
		if (!DebugFlags.isDebug()){//do not save debug progress
			if (currentScreen != null){
				try{
					com.badlogic.gdx.files.FileHandle asset = Gdx.files.external("hexgemssave.dat");
			
					ByteArrayOutputStream dst = new ByteArrayOutputStream();
					DataOutputStream dos = new DataOutputStream(dst);
					dos.writeUTF(currentScreen.getTitle());
					Utils.trace("save game=" + currentScreen.getTitle());
					currentScreen.writeState(dos);
					asset.writeBytes(dst.toByteArray(), false);
				    dos.close();
				}catch(Exception e){e.printStackTrace();}
			}
		}
	}
	/**
	 * Returns true when a save file existed and was read. The title is always requested as the
	 * next screen. If reading throws, the result stays false and the file is not deleted.
	 */
	private boolean loadGame(){
		boolean restored = false;
		try{
			com.badlogic.gdx.files.FileHandle asset = Gdx.files.local("hexgamesave.dat");
			if (asset.exists()){
				ByteArrayInputStream src = new ByteArrayInputStream(asset.readBytes());
				DataInputStream dis = new DataInputStream(src);
				String screenTitle = dis.readUTF();
				BaseGameScreen screen = screens.get(screenTitle);
				// This skips readState for the screen already showing, so on resume the live state
				// of the visible screen wins over the saved one.
				if (screen != null && screen != currentScreen){
					screen.readState(dis);
				}
			    dis.close();
			    setPendingScreen(screenTitle);
			    restored = true;
			    deleteSaveFile();
			}else{
				restored = false;
			}
		}catch(Exception e){e.printStackTrace();}
		return restored;
		
	}
    private void deleteSaveFile(){
        try{
        	com.badlogic.gdx.files.FileHandle asset = Gdx.files.local("hexgamesave.dat");
			if (asset.exists()){
				asset.delete();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    }
	/**
	 * Converts device pixels to view units. Example: viewHeight 1920 on a screen 960 pixels high
	 * turns 10 pixels into 20 units. With a zero screen height the value is returned unchanged.
	 */
	public float scaleToViewport(int pixels){
		int screenHeight = Gdx.graphics.getHeight();
		if (screenHeight > 0){
			return pixels * getViewHeight() / screenHeight;
		}
		return pixels;
	}
	/**
	 * Fonts load before loadingLabel is built from them. Screens are created last, after the services
	 * reachable through this view exist.
	 */
	@Override
	public void create() {
		_selected = new int[128];
		_selSize = 0;
		_selIndex = 0;
		camera = new com.badlogic.gdx.graphics.OrthographicCamera();
		
		spriteBatch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();
		
		// The store, settings and progress singletons are initialised before LocalizedText and the
		// screens, which may read them.
		LevelProgressStore.init();
		Settings.init();
		GameProgress.initInstance();
		gameState = new LevelManager();
		texts = LocalizedText.getInstance(this);
		
        assetCache = new AssetCache();
        
        // Registers the accessor so the tween manager can animate Entity instances.
        aurelienribon.tweenengine.Tween.registerAccessor(com.melrilin.gems.board.Entity.class, new ActorPropertyAccessor());
        
        soundMgr = new SoundManager(this);
		tweenManager = new aurelienribon.tweenengine.TweenManager();
		assetCache.loadFont(0);
		assetCache.loadFont(1);
		
		loadingLabel = new TextLabel(assetCache.getFont(0));
		loadingLabel.setText(texts.getText(14));

		assetCache.loadTexture(0, BaseGameScreen.backgroundPath(BaseGameScreen.currentBackground()));
		assetCache.loadSprite(0, 0);
		
		loadingLabel.setScaleAndOrigin(1.6f, 1.6f);
		loadingLabel.setAlignX(18);
		
		loadingLabel.setTextColor(Colors.COLOR_DEFAULT);
		
		createScreens();
		
		// Starts the idle clock used by render to switch analytics off.
		lastInputTime = System.currentTimeMillis();
	}
	
	@Override
	public void resize(int width, int height) {
		// The shorter side is fixed at 1080 units and the longer side follows the aspect ratio.
		// Example: 1920x1080 gives 1920x1080 units, and 720x1280 gives 1080x1920. The camera is
		// set up with y pointing down.
		if (width > height){
			viewHeight = 1080;
			viewWidth = viewHeight * width / height;
		}else{
			viewWidth = 1080;
			viewHeight = viewWidth * height / width;
		}
		camera.setToOrtho(true, viewWidth, viewHeight);
	}
	@Override
	public void render(com.badlogic.gdx.graphics.Camera transform, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float delta){
		// Draws only the loading label, centred in the view, and only once a sprite batch exists.
		if (loadingLabel != null){

			loadingLabel.setPosition(this.getViewWidth()/2, this.getViewHeight()/2);
			if (this.getSpriteBatch() != null){
				loadingLabel.draw(transform, sb, delta, null, 0, 0);
			}
		}
	}
	/**
	 * An unknown key, or the key of the current screen, clears any earlier request instead of
	 * keeping it.
	 */
	public void setPendingScreen(String key){
		if (screens != null && screens.containsKey(key)){
			pendingScreen = screens.get(key);
			if (currentScreen == pendingScreen) pendingScreen = null;
		} else {
			pendingScreen = null;
		}
		
	}
	@Override
	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	@Override
	public void render() {
		// A touch switches analytics on. After 60 seconds without one, analytics is switched off
		// and the clock restarts, so the switch-off repeats every minute of idleness.
		boolean inputFrame = false;
		if (Gdx.input.justTouched()){
			inputFrame = true;
			this.getApplication().setAnalyticsEnabled(true);
			lastInputTime = System.currentTimeMillis();
		}
		if (Math.abs(System.currentTimeMillis() - lastInputTime) > 60000){
			this.getApplication().setAnalyticsEnabled(false);
			lastInputTime = System.currentTimeMillis();
		}
		float delta = Gdx.graphics.getDeltaTime();
		// Tweens advance even on frames that are not drawn.
		tweenManager.update(delta);
		// On a modal screen, frames without a new touch also skip switchScreen and the debug
		// countdown.
		if (!inputFrame && currentScreen != null && currentScreen.isModal()){
			return;
		}
		Gdx.gl.glClearColor(1,1,1,1);
		Gdx.gl.glClear(com.badlogic.gdx.graphics.GL20.GL_COLOR_BUFFER_BIT);
		spriteBatch.setProjectionMatrix(camera.combined);
		spriteBatch.begin();		
		comboCount = 0;

		Widget.drawCount = 0;
		
		int bgIndex = Settings.getInstance().getBg() == 1 ? 20 : 18;
		
		// The background overlay is drawn only while the game screen reports ready.
		boolean drawOverlay = currentScreen instanceof Display?currentScreen.isReady():false;
		Display.drawBackground(spriteBatch, assetCache.getSprite(0), getViewWidth(), getViewHeight(), bgIndex, drawOverlay);
		
		if (currentScreen != null){
			// Sounds are queued while the screen updates and then played together afterwards.
			soundMgr.resetQueued(); 
			currentScreen.updateFrame(delta);
			soundMgr.playQueued(); 
		}
		spriteBatch.end();
		//activate pending screen
		switchScreen();
		updateDebugCountdown(delta);

	}
	@Override
	public void requestScreen(String key){
		setPendingScreen(key);
	}
	/**
	 * Pausing writes the save that loadGame reads back and then deletes.
	 */
	@Override
	public void pause() {
		Utils.trace(".pause");
		saveGame();
	}
	@Override
	public void resume() {
		Utils.trace(".resume");
		// loadGame skips readState for a screen that is already current, and the requested screen
		// is then dropped as a no-op switch.
		loadGame();
	}
	@Override
	public void dispose() {
		spriteBatch.dispose();
		assetCache.dispose();
	}
	@Override
	public float getViewWidth(){
		return viewWidth;
	}
	@Override
	public float getViewHeight(){
		return viewHeight;
	}

	@Override
	public com.badlogic.gdx.graphics.g2d.SpriteBatch getSpriteBatch() {
		return spriteBatch;
	}
	@Override
	public com.badlogic.gdx.graphics.OrthographicCamera getCamera() {
		return camera;
	}
	@Override
	public GameContext getApplication() {
		return application;
	}
	@Override
	public TextTable getTexts() {
		return texts;
	}
	@Override
	public aurelienribon.tweenengine.TweenManager getTweenManager() {
		return tweenManager;
	}
	@Override
	public ResourceLoader getAssets() {
		return assetCache;
	}
	@Override
	public LevelManager getGameState() {
		return gameState;
	}
	@Override
	public SoundManager getSoundManager() {
		return soundMgr;
	}
	@Override
	public boolean isLandscape() {
		// A square view counts as landscape.
		return this.getViewWidth() >= this.getViewHeight();
	}
	@Override
	public boolean isPaused() {
		return this.paused;
	}
	@Override
	public float getScaledHeight() {
		// The density is cut to an int before scaling, so 2.75 counts as 2.
		return scaleToViewport((int) application.getDensity());
	}

}
