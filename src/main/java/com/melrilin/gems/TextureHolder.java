package com.melrilin.gems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;

public class TextureHolder implements Disposable{
	private com.badlogic.gdx.graphics.Texture texture;
	private BitmapFont font;
	private com.badlogic.gdx.graphics.glutils.FrameBuffer frameBuffer;
	/**
	 * Takes ownership of fbuffer, which dispose releases. With a null textureFile, the font is built
	 * from the fontFile alone, without a separate texture.
	 */
	public TextureHolder(String textureFile, String fontFile, com.badlogic.gdx.graphics.glutils.FrameBuffer fbuffer){
		this.frameBuffer = fbuffer;
		if (textureFile != null){
			texture = new com.badlogic.gdx.graphics.Texture(Gdx.files.internal(textureFile), true);
			texture.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.MipMapLinearNearest, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
		}
		if (texture != null){
			this.font = new BitmapFont(Gdx.files.internal(fontFile), new com.badlogic.gdx.graphics.g2d.TextureRegion(texture), true);
		}else{
			this.font = new BitmapFont(Gdx.files.internal(fontFile), true);
		}
	}
	public BitmapFont getFont(){
		return font;
	}
	/**
	 * Releases texture, frame buffer and font, then nulls each, so a second call does nothing.
	 */
	@Override
	public void dispose(){
		if (texture != null){
			texture.dispose();
		}
		texture = null;
		if (frameBuffer != null){
			frameBuffer.dispose();
		}
		frameBuffer = null;
		if (font != null){
			font.dispose();
		}
		font = null;
	}
}
