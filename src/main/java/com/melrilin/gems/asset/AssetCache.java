/*
 * Keeps game assets in fixed-size arrays indexed by slot number and loads them lazily: apart from
 * reloadBackground, a load call fills a slot only while it is still null, so repeated calls do
 * nothing. Names and file stems come from AssetNames at the same index. Order matters: an atlas
 * must be loaded before regions or nine-patches are cut from it, and a texture before a sprite
 * wraps it. dispose drops the derived references first, then disposes the owned resources and
 * nulls every slot.
 */
package com.melrilin.gems.asset;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Disposable;
import com.melrilin.gems.TextureHolder;
import com.melrilin.gems.Utils;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.screen.BaseGameScreen;

public class AssetCache implements Disposable, ResourceLoader {
	/**
	 * Slot i is read from data/ plus atlasNames[i] plus .txt, so the length matches the seven
	 * atlasNames entries.
	 */
	private TextureAtlas[] atlases = new TextureAtlas[7]; //7
	/**
	 * Indexed like AssetNames.regionNames; regions belong to their atlas and are only dereferenced
	 * on dispose, never disposed themselves.
	 */
	private TextureAtlas.AtlasRegion[] atlasRegions = new TextureAtlas.AtlasRegion[249]; //249
	private NinePatch[] ninePatches = new NinePatch[5]; //5
	
	private TextureRegion[] sprites = new TextureRegion[1]; //1
	private Texture[] textures = new Texture[1]; //1
	/**
	 * One slot per AssetNames.fontNames entry.
	 */
	private TextureHolder[] fonts = new TextureHolder[3];
	private com.badlogic.gdx.audio.Sound[] sounds = new com.badlogic.gdx.audio.Sound[27]; //27
	private com.badlogic.gdx.audio.Music[] music = new com.badlogic.gdx.audio.Music[2]; //2
	
	/**
	 * Exceptions from dispose are swallowed so one failing resource does not stop the rest, and
	 * every slot is nulled so a later load call would create it again.
	 */
	private void disposeAll(Disposable[] disposables) {
		if (disposables != null) {
			for (int i = 0; i < disposables.length; i++) {
				if (disposables[i] != null) {
					try {
						disposables[i].dispose();
					} catch (Exception e) {
					}
				}
				disposables[i] = null;
			}
		}
	}
	
	/**
	 * Only drops references, for objects whose pixels belong to an atlas or texture that
	 * disposeAll releases.
	 */
	private void clearArray(Object[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] != null) {
					array[i] = null;
				}
				array[i] = null;
			}
		}
	}

	/**
	 * The atlas picked for the index must already be loaded through loadAtlas, since createPatch
	 * is called on it directly.
	 */
	public void loadNinePatch(int index) {
		if (ninePatches[index] == null) {
			String name = AssetNames.ninePatchNames[index];//ninePatchNames
			if(index == 3) {
				ninePatches[index] = atlases[4].createPatch(name);
			} else if(index == 4) {
				ninePatches[index] = atlases[5].createPatch(name);
			} else {
				ninePatches[index] = atlases[3].createPatch(name);
			}					
		}		
	}
	
	public void loadRegion(int index, int atlasIndex) {
		// For atlas indices 0, 1, 3, 4, 5 and 6 the name is regionNames at the same index; for any
		// other atlas index null is passed as the name.
		String name = (atlasIndex == 0 || atlasIndex == 6 || atlasIndex == 4 || atlasIndex == 5 || atlasIndex == 1 || atlasIndex == 3) ? AssetNames.regionNames[index] : null;  
		loadAtlasRegion(index,name, atlasIndex);
	}
	
	/**
	 * The vertical flip runs once, when the region is first cached; later calls return early, so a
	 * cached region is never flipped twice.
	 */
	public void loadAtlasRegion(int index, String name, int atlasIndex) {
		if (atlasRegions[index] == null) {
			atlasRegions[index] = atlases[atlasIndex].findRegion(name);
			if(atlasRegions[index] == null) Utils.trace("loadAtlasRegion Error for " + name);
			atlasRegions[index].flip(false, true);
		}		
	}
	
	@Override
	public void loadMusic(int index, String name, boolean isLooping) {
		if (music[index] == null) {
			try {
				music[index] = Gdx.audio.newMusic(Gdx.files.internal(name));
				music[index].setLooping(isLooping);
				music[index].setVolume(0.5f);
			} catch(Exception e) {}
		}		
	}
	
	/**
	 * Drops only the region; the texture behind it stays in textures.
	 */
	public void releaseSprite(int index) {
		sprites[index] = null;		
	}
	
	@Override
	public void loadNinePatches(int start, int end) {
		// end is the end index, not a length. For example (1, 3) loads slots 1 and 2.
		for(;start<end;start++) loadNinePatch(start);		
	}

	@Override
	public void loadTexture(int index, String fileName) {
		if (textures[index] == null) {
			textures[index] = new Texture(fileName);
		}
	}
	
	public TextureRegion getSprite(int index) {
		return sprites[index];
	}
	
	@Override
	public void loadSound(int index, String fileName) {
		if(sounds[index] == null) {
			try {
				sounds[index] = Gdx.audio.newSound(Gdx.files.internal(fileName));
			} catch(Exception e) {}
			Utils.trace("loadSound " + index + " name=" + fileName);
		}
	}
	
	@Override
	public void reloadBackground(int index) {		
		if (index == 0) {
			if (textures[index] == null) {
				textures[index] = new Texture(BaseGameScreen.backgroundPath(BaseGameScreen.currentBackground()));
			} else {
				int background = BaseGameScreen.nextBackground();
				Texture texture = new Texture(BaseGameScreen.backgroundPath(background));
				if(texture != null) {
					Texture oldTexture = textures[index];
					textures[index] = texture;
					oldTexture.dispose();
					releaseSprite(0);
					loadSprite(0, 0);
					Settings.getInstance().setBackground(background);
				}				
			}
		}		
	}

	@Override
	public void loadAtlas(int index) {
		if (atlases[index] == null) {
			// Example: index 3 gives data/buttons.txt.
			StringBuffer sb = new StringBuffer("data/").append(AssetNames.atlasNames[index]).append(".txt");
			atlases[index] = new TextureAtlas(sb.toString());
		}
	}
	
	@Override
	public TextureAtlas getAtlas(int index) {
		return atlases[index];
	}
	
	@Override
	public TextureAtlas.AtlasRegion getAtlasRegion(int index) {
		return atlasRegions[index];
	}
	
	@Override
	public NinePatch getNinePatch(int index) {
		return ninePatches[index];
	}
	
	@Override
	public void loadFont(int index) {
		// Example: index 2 reads data/fonts/numbers64.png and data/fonts/numbers64.fnt.
		if (fonts[index] == null) {
			String textureFile = "data/fonts/" + AssetNames.fontNames[index] + ".png";
			String fontFile = "data/fonts/" + AssetNames.fontNames[index] + ".fnt";
			fonts[index] =  new TextureHolder(textureFile, fontFile, null);
		}
	}	

	@Override
	public TextureHolder getFont(int index) {
		return fonts[index];		
	}
	
	@Override
	public com.badlogic.gdx.audio.Sound getSound(int index) {
		return sounds[index];
	}

	@Override
	public com.badlogic.gdx.audio.Music getMusic(int index) {
		return music[index];
	}
	
	@Override
	public void dispose() {

		// References into atlases are dropped before the atlases are disposed.
		clearArray(atlasRegions);
		clearArray(ninePatches);
		
		// Sprites wrap entries of textures, so they are also dropped before disposeAll(textures)
		// runs.
		clearArray(sprites);
		
		disposeAll(atlases);
		disposeAll(textures);
		disposeAll(fonts);		
		disposeAll(sounds);
		disposeAll(music);
	}

	@Override
	public void loadSprite(int dstIndex, int textureIndex) {
		if(sprites[dstIndex] == null) {
			sprites[dstIndex] = new TextureRegion(textures[textureIndex]);
			sprites[dstIndex].flip(false, true);
		}
	}
	
	@Override
	public void loadAtlasRegions(int start, int end, int atlasIndex) {
		for (;start<end;start++) {
			loadRegion(start, atlasIndex);
		}
	}

}
