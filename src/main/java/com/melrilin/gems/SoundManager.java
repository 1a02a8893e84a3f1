/*
 * Keeps a fixed table of sound-effect and music file names by id and loads them into the asset
 * store reached through GameView. Effects are requested per id with queueSound, or one at a time
 * with setPendingSound, and playQueued plays them together. Ids 8 and 9 take priority there:
 * either one stops the music and drops all other requests. Switching between music tracks 0 and 1
 * goes through applyMusic and updateMusic, which are gated by Settings.
 */
package com.melrilin.gems;

import com.badlogic.gdx.audio.Sound;
import com.melrilin.gems.data.Settings;

public class SoundManager {
	/**
	 * Sizes both soundFiles and queuedCounts, so adding an id needs this count raised and a file
	 * name set in the constructor.
	 */
	private static final int NUM_SOUNDS = 27;
	private static final int NUM_MUSICS = 2;
	
	private GameView game;
	/**
	 * Request counter per sound id. Only resetQueued zeroes it, and playQueued calls that only
	 * when id 8 or 9 is queued.
	 */
	private int[] queuedCounts;
	private String[] soundFiles;
	private String[] musicFiles;
	/**
	 * A value of -1 means nothing is pending. playQueued adds the pending id to queuedCounts once
	 * and sets this back to -1.
	 */
	private int pendingSound = -1;

	public SoundManager(GameView game) {
		super();
		this.game = game;
		
		// SOUND
		soundFiles = new String[NUM_SOUNDS];
		queuedCounts = new int[NUM_SOUNDS];
		soundFiles[0] = "button.ogg";
		soundFiles[1] = "swap_gems.ogg";
		soundFiles[2] = "wrong_swap.ogg";
		soundFiles[3] = "new_gems.ogg";
		soundFiles[4] = "spider_move.ogg";
		soundFiles[5] = "spider_destroyed.ogg";
		soundFiles[6] = "ladybug.ogg";
		soundFiles[7] = "disappearance.ogg";
		soundFiles[8] = "win.ogg";
		soundFiles[9] = "lose.ogg";
		soundFiles[10] = "spider_web_destroyed.ogg";
		soundFiles[11] = "stone_brake.ogg";
		soundFiles[12] = "wood_brake.ogg";
		soundFiles[13] = "hammer_hit.ogg";
		soundFiles[14] = "booster_extra_turn.ogg";
		soundFiles[15] = "line_all_colors.ogg";
		soundFiles[16] = "bonus_ready.ogg";
		soundFiles[17] = "line_1.ogg";
		soundFiles[18] = "line_3.ogg";
		soundFiles[19] = "spider_web.ogg";
		soundFiles[20] = "coins.ogg";
		soundFiles[21] = "pay.ogg";
		soundFiles[22] = "water_hit.ogg";
		soundFiles[23] = "rope.ogg";
		soundFiles[24] = "frog.ogg";
		soundFiles[25] = "frog2.ogg";
		soundFiles[26] = "sheep.ogg";

		//MUSIC
		musicFiles = new String[NUM_MUSICS];
		musicFiles[0] = "background.ogg";
		musicFiles[1] = "menu.ogg";
	}

	/**
	 * A sound that is not loaded (null) is skipped. An exception from play() is printed and not
	 * thrown, so one failing effect does not end playQueued's loop.
	 */
	private void playSoundEffect(int id) {
		Utils.trace("playSound " + id);
		Sound sound = game.getAssets().getSound(id);
		if (sound != null) {
			Utils.trace("playSoundReal " + id);
			try {
				sound.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Stops music
	public void stopMusic() {
		// Both tracks are paused rather than stopped, and each null track is skipped.
		com.badlogic.gdx.audio.Music music;
		music = game.getAssets().getMusic(0);
		if (music != null)
			music.pause();
		music = game.getAssets().getMusic(1);
		if (music != null)
			music.pause();
	}

	// Load a sound
	public void loadSound(int id) {
		// A null file entry is skipped. An id outside 0 to 26 throws
		// ArrayIndexOutOfBoundsException.
		if (soundFiles[id] != null) {
			game.getAssets().loadSound(id, soundFiles[id]);
		}
	}

	// Loads all sounds and music tracks
	public void loadAll(boolean menuMusic) {
		for (int i = 0; i < NUM_SOUNDS; i++)
			loadSound(i);
		// Records whether track 0 was absent before loading, so applyMusic runs only when loading
		// brings music in for the first time. If music was already loaded, playback is left as it
		// is.
		boolean needCheck = false;
		if (game.getAssets().getMusic(0) == null)
			needCheck = true;
		for (int i = 0; i < NUM_MUSICS; i++) {
			loadMusic(i);
		}
		if (needCheck) {
			applyMusic(menuMusic);
		}
	}

	public void resetQueued() {
		for (int i = 0; i < queuedCounts.length; i++) {
			queuedCounts[i] = 0;
		}
	}

	// Loads a music track
	public void loadMusic(int id) {
		if (musicFiles[id] != null) {
			game.getAssets().loadMusic(id, musicFiles[id], true);
		}
	}

	/**
	 * Does nothing when music is off, so pausing the tracks in that case goes through updateMusic.
	 * Exceptions from pause() or play() are caught and printed.
	 */
	public void applyMusic(boolean menuMusic) {
		if (!Settings.getInstance().isMusicOn())
			return;
		// Setting flag 2 swaps which track the menuMusic argument selects.
		if (Settings.getInstance().hasFlag(2)) {
			menuMusic = !menuMusic;
		}
		try {
			com.badlogic.gdx.audio.Music mcBack = game.getAssets().getMusic(
					0);
			com.badlogic.gdx.audio.Music mcMenu = game.getAssets().getMusic(
					1);
			// When true, pause() runs on track 0 if its isPlaying() holds, then play() on track 1; false does the
			// reverse.
			if (menuMusic) {
				if (mcBack != null && mcBack.isPlaying())
					mcBack.pause();
				if (mcMenu != null)
					mcMenu.play();
			} else {
				if (mcMenu != null && mcMenu.isPlaying())
					mcMenu.pause();
				if (mcBack != null)
					mcBack.play();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Plays the queued sounds; a win or lose sound stops the music and clears the queue
	public void playQueued() {
		if (Settings.getInstance().isSoundOn()) {
			// Id 8 is tested before id 9, so when both are queued only 8 plays. Either one clears
			// all counts and the pending id before playing.
			if (queuedCounts[8] > 0) {
				pendingSound = -1;
				resetQueued();
				stopMusic();
				playSoundEffect(8);
				return;
			}
			if (queuedCounts[9] > 0) {
				pendingSound = -1;
				resetQueued();
				stopMusic();
				playSoundEffect(9);
				return;
			}
			// The pending id counts as one more request; if that id is already queued it still
			// plays only once.
			if (pendingSound >= 0 && pendingSound < queuedCounts.length) {
				queuedCounts[pendingSound]++;
				pendingSound = -1;
			}
			// Ids play in ascending order, each once however high its count: queuedCounts[1] == 3
			// gives one play of id 1.
			for (int i = 0; i < queuedCounts.length; i++) {
				if (queuedCounts[i] > 0) {
					playSoundEffect(i);
				}
			}
		}
	}

	public void queueSound(int id) {
		// Ids outside the table are ignored without any error.
		if (id >= 0 && id < queuedCounts.length) {
			queuedCounts[id]++;
			Utils.trace("addWantToPlay " + id);
		}
	}

	/**
	 * When music is on this defers to applyMusic; when it is off both tracks are paused.
	 */
	public void updateMusic(boolean menuMusic) {
		if (Settings.getInstance().isMusicOn()) {
			applyMusic(menuMusic);
		} else {
			stopMusic();
		}
	}

	public void setPendingSound(int id) {
		// An out-of-range id leaves any earlier pending id in place; a valid id replaces it, so at
		// most one id is pending.
		if (id >= 0 && id < queuedCounts.length) {
			pendingSound = id;
		}
	}

}
