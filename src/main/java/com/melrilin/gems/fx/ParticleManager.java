/*
 * Keeps one ParticleGroup for each file in effectFiles, indexed by the file's position in that
 * array, and loads all of them in the constructor. Callers start effects by index with
 * spawnEffect, and advance either a single group with updateEffect or a fixed list of groups with
 * updateLayer. dispose disposes every group and sets the array to null, after which updateEffect
 * returns 0.
 */
package com.melrilin.gems.fx;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

public class ParticleManager implements Disposable {

	private static final String[] effectFiles = {
		"broken_tile.p", // 0
		"broken_tile2.p", // 1
		"broken_tile_color1.p", // 2
		"broken_tile_color2.p", // 3
		"broken_tile_color3.p", // 4
		"firework.p", // 5
		"firework_yellow.p", // 6
		"blick.p", // 7
		"spider.p", // 8
		"radian_ex.p", // 9
		"broken_stone.p", // 10
		"ant.p", // 11
        "crab.p", // 12
	};

    /**
     * updateLayer draws bulkIndexes when background is true and pairIndexes otherwise. Indices 5
     * and 6 are in neither list, so they advance only through updateEffect.
     */
    private static final int[] pairIndexes = {7, 9};
    private static final int[] bulkIndexes = {0, 1, 2, 3, 4, 8, 10, 11, 12};

	private TextureAtlas atlas;

	private ParticleGroup[] effects;

	public ParticleManager(TextureAtlas atlas) {
		this.atlas = atlas;

		// The length 13 matches the number of entries in effectFiles.
		effects = new ParticleGroup[13];

		loadAll();
	}

	private String getEffectPath(int index) {
		return "data/particles/" + effectFiles[index];
	}

	public int updateEffect(SpriteBatch batch, float delta, int type) {
		int result = 0;

		// A type out of range, an empty slot or a disposed manager gives 0 instead of an update.
		if (effects != null && type < effects.length && type >= 0) {
			if (effects[type] != null) {
				effects[type].update(batch, delta);

				result = effects[type].activeCount();
			}
		}

		return result;
	}

	public void loadAll() {
		for (int i = 0; i < effects.length; i++) {
			loadEffect(i);
		}
	}

	public void spawnEffect(float x, float y, int index, float scale) {
        if (effects[index] == null) {
            loadEffect(index);
        }

        if (effects[index] != null) {
            effects[index].spawn(x, y, scale);
        }
    }

	public void loadEffect(int index) {
		if (effects[index] == null) {
			effects[index] = new ParticleGroup();

			String effectFile = getEffectPath(index);

			// Pools start at 25 and hold at most 50 for indices 0 to 4 and 10, 1 and 2 for index
			// 9, and 5 and 10 for every other index.
			int initial = 5;
			int peak = 10;

			switch (index) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
                case 10:
                    initial = 25;
                    peak = 50;
                    break;
                case 9:
                    initial = 1;
                    peak = 2;
                    break;
			}

			effects[index].load(atlas, effectFile, initial, peak);
		}
	}

    public void updateLayer(SpriteBatch batch, float delta, boolean background) {
        int [] indexes = background ? bulkIndexes : pairIndexes;

        int length = indexes.length;

        // Walks the list from the end, so the last listed group is drawn first.
        for (int i = length - 1; i >= 0; i--) {
            int index = indexes[i];

            if (effects[index] != null) {
                effects[index].update(batch, delta);
            }
        }
    }

	@Override
	public void dispose() {
		for (int i = effects.length - 1; i >= 0; i--)
		{
			if (effects[i] != null) {
				effects[i].dispose();
				effects[i] = null;
			}

		}

		effects = null;
	}

}
