package com.melrilin.gems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Disposable;

public class TextureHolder implements Disposable{
	private com.badlogic.gdx.graphics.Texture texture;
	private BitmapFont region;
	private com.badlogic.gdx.graphics.glutils.FrameBuffer frameBuffer;
	/**
	 * Takes ownership of fbuffer, which c() releases. With a null name, the region is built from
	 * the region file alone, without a separate texture.
	 */
	public TextureHolder(String name, String region, com.badlogic.gdx.graphics.glutils.FrameBuffer fbuffer){
		this.frameBuffer = fbuffer;
		if (name != null){
			texture = new com.badlogic.gdx.graphics.Texture(Gdx.files.internal(name), true);
			texture.setFilter(com.badlogic.gdx.graphics.Texture.TextureFilter.MipMapLinearNearest, com.badlogic.gdx.graphics.Texture.TextureFilter.Linear);
		}
		if (texture != null){
			this.region = new BitmapFont(Gdx.files.internal(region), new com.badlogic.gdx.graphics.g2d.TextureRegion(texture), true);
		}else{
			this.region = new BitmapFont(Gdx.files.internal(region), true);
		}
	}
	public BitmapFont getRegion(){
		return region;
	}
	/**
	 * Releases texture, frame buffer and region, then nulls each, so a second call does nothing.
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
		if (region != null){
			region.dispose();
		}
		region = null;
	}
}
