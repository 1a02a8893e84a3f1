package com.melrilin.gems;

import com.badlogic.gdx.Gdx;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ScreenshotHelper {
	/** Reads the given screen area into a pixmap, optionally flipping its rows.
	* @param x the x-axis position of the area to read
	* @param y the y-axis position of the area to read
	* @param width the width of the area to read
	* @param height the height of the area to read
	* @param flip whether to reverse the order of the rows **/
	private static com.badlogic.gdx.graphics.Pixmap readPixelsFlipped(int x, int y, int width, int height, boolean flip){
		com.badlogic.gdx.graphics.Pixmap pixmap = com.badlogic.gdx.utils.ScreenUtils.getFrameBufferPixmap(x, y, width, height);

		if (flip){
			ByteBuffer pixels = pixmap.getPixels();
			
			byte[] dump = new byte[width*height*4];
			int len = width*4;
			for (int yl = 0; yl < height; yl++){
				int pos = height-yl-1;
				//copy in reverse
				((Buffer) pixels).position(len*pos);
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
				com.badlogic.gdx.files.FileHandle file = Gdx.files.external("t4agscreenshot.png");

				// No flip, so rows stay in the order read.
				com.badlogic.gdx.graphics.Pixmap px = readPixelsFlipped(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
				try{
					app.saveScreenshot(file, px);
				}finally{
					// Freed right after saving, or after a failed save, so saveScreenshot must not keep it.
					px.dispose();
				}
				res = file.file().getAbsolutePath();
			}catch(Exception e){
				Utils.trace("saveScreenshot error=" + e.getMessage());
			}
		}
		return res;
	}
}
