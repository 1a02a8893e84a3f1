/*
 * Builds an LWJGL3 configuration for a 540 by 960 window titled Gems at 60 frames per second, then
 * starts Lwjgl3Application with a GameMain wrapping a new DesktopContext.
 */
package com.melrilin.gems;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game as a desktop program: a portrait window running GameMain with the desktop
 * platform context.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Gems");
		config.setWindowedMode(540, 960);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new GameMain(new DesktopContext()), config);
	}
}
