package com.melrilin.gems;

import com.badlogic.gdx.f;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ScreenshotHelper {
	/** Reads the given screen area into a pixmap, optionally flipping its rows.
	* @param x the x-axis position of the area to read
	* @param y the y-axis position of the area to read
	* @param width the width of the area to read
	* @param height the height of the area to read
	* @param flip whether to reverse the order of the rows **/
	private static com.badlogic.gdx.graphics.k readPixelsFlipped(int x, int y, int width, int height, boolean flip){
		com.badlogic.gdx.graphics.k pixmap = com.badlogic.gdx.utils.w.a(x, y, width, height);

		if (flip){
			ByteBuffer pixels = pixmap.h();
			
			byte[] dump = new byte[width*height*4];
			int len = width*4;
			for (int yl = 0; yl < height; yl++){
				int pos = height-yl-1;
				//copy in reverse
				int ps = len*pos;
				((Buffer) pixels).position(ps);
				pixels.get(dump,len*yl, len);
			}
			((Buffer) pixels).clear();
			pixels.put(dump);
		}
		
		return pixmap;
	}
	/**
	 * Runs only while isDebug is false. Returns the saved file's absolute path, or null if debug
	 * is on or any step fails.
	 */
	public static String takeScreenshot(GameContext app){
		String res = null;
		if (!DebugFlags.isDebug()){
			try{
				com.badlogic.gdx.c.a_2 file = f.e.c("t4agscreenshot.png");

				// No flip, so rows stay in the order read.
				com.badlogic.gdx.graphics.k px = readPixelsFlipped(0, 0, f.b.a(), f.b.b(), false);
				app.saveScreenshot(file, px);
				// Freed right after saving, so saveScreenshot must not keep the pixmap.
				px.c();
				res = file.f().getAbsolutePath();
			}catch(Exception e){
				Utils.trace("saveScreenshot error=" + e.getMessage());
			}
		}
		return res;
	}
}
