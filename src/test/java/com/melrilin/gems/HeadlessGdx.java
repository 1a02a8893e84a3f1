/*
 * Starts one headless libGDX application with an empty listener, so tests get Gdx.app, Gdx.files
 * and preferences without a display, and those preferences are written to a new temporary
 * directory.
 */
package com.melrilin.gems;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;

import java.io.File;
import java.nio.file.Files;

/** Starts one headless libGDX application per test JVM, with its preferences in a fresh temp folder. */
public final class HeadlessGdx {
  private HeadlessGdx() {
  }

  public static synchronized void start() {
    // Every call after the first returns here, because Gdx.app is already set; synchronized stops
    // two concurrent callers from both passing this check.
    if (Gdx.app != null)
      return;
    try {
      HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
      File prefs = Files.createTempDirectory("gems-prefs").toFile();
      prefs.deleteOnExit();
      config.preferencesDirectory = prefs.getAbsolutePath() + "/";
      new HeadlessApplication(new ApplicationAdapter() {
      }, config);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
