package com.melrilin.gems.asset;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.melrilin.gems.TextureHolder;

/**
 * Loads and returns assets by numeric slot. In AssetCache each load fills an empty slot only, and
 * getters return null until loaded. Range loaders treat end as an exclusive end index.
 */
public interface ResourceLoader {
	public void loadSound(int index, String name);
	
	public void loadMusic(int index, String name, boolean loop);

	public void reloadBackground(int index);
	
	public void loadSprite(int dstIndex, int textureIndex);
	
	public void loadTexture(int index, String fileName);

	public void loadAtlas(int index);
	
	public void loadAtlasRegions(int start, int end, int atlasIndex);
	
	public void loadNinePatches(int start, int end);
	
	public TextureAtlas getAtlas(int index);
	
	public TextureAtlas.AtlasRegion getAtlasRegion(int index);
	
	public NinePatch getNinePatch(int index);

	public com.badlogic.gdx.audio.Sound getSound(int index);

	public com.badlogic.gdx.audio.Music getMusic(int index);
	
	public void loadFont(int index);

	public TextureHolder getFont(int index);
}
