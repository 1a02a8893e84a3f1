/*
 * Opens the game's packaged assets with libGDX's readers and asserts they parse: atlases and their
 * page images, nine-patch splits, particle effects, per-language text tables, fonts, backgrounds,
 * Ogg audio and JSON levels. setUp loads the natives and installs HeadlessFiles, so internal paths
 * resolve without any application. The helpers assert as they go, so a failure message names the
 * missing path, region or key. The tests share only the constant tables at the top and do not
 * depend on one another.
 */
package com.melrilin.gems;

import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.TextureAtlasData;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.melrilin.gems.asset.AssetNames;
import com.melrilin.gems.board.CollectGoals;
import com.melrilin.gems.fx.ParticleManager;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.HashSet;
import java.util.Set;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reads every resource file the code names, with libGDX's own readers, the way the game resolves
 * internal files (working directory first, then the classpath).
 */
public class ResourcesTest {
	// atlas index, first and end region slot, as BaseGameScreen.loadStep loads them
	private static final int[][] REGION_RANGES = {{0, 0, 82}, {6, 195, 249}, {1, 82, 90}, {3, 90, 157}, {4, 157, 165}, {5, 165, 195}};
	// atlas of each nine-patch slot, as AssetCache.loadNinePatch looks them up
	private static final int[] PATCH_ATLAS = {3, 3, 3, 4, 5};
	/**
	 * Each code maps to the table data/texts/lang_<code>.dat.
	 */
	private static final String[] LANGUAGES = {"en", "ru", "de", "pt", "it", "fr", "es"};
	/**
	 * Base names of the Ogg files at the root of the internal files, split on single spaces; a
	 * doubled space would yield an empty name and fail the lookup of ".ogg".
	 */
	private static final String AUDIO = "button swap_gems wrong_swap new_gems spider_move spider_destroyed ladybug disappearance win "
		+ "lose spider_web_destroyed stone_brake wood_brake hammer_hit booster_extra_turn line_all_colors bonus_ready line_1 line_3 "
		+ "spider_web coins pay water_hit rope frog frog2 sheep background menu";

	@BeforeClass
	public static void setUp() {
		// Pixmap decodes through native code, so the natives must load before any test runs.
		GdxNativesLoader.load();
		// Only Gdx.files is set here; this class starts no application.
		Gdx.files = new HeadlessFiles();
	}

	/**
	 * Fails the test, using the path as its message, when nothing exists at the internal path.
	 */
	private static FileHandle file(String path) {
		FileHandle handle = Gdx.files.internal(path);
		assertTrue(path, handle.exists());
		return handle;
	}

	/**
	 * Decodes the whole image to prove it is readable, then frees the native pixmap at once so
	 * repeated decodes do not accumulate.
	 */
	private static void decode(FileHandle image) {
		Pixmap pixmap = new Pixmap(image);
		assertTrue(image.path(), pixmap.getWidth() > 0);
		pixmap.dispose();
	}

	/**
	 * Parses the atlas text for this index of atlasNames, with page images resolved in the same
	 * folder and not flipped, and decodes every page image.
	 */
	private static TextureAtlasData atlas(int index) {
		FileHandle txt = file("data/" + AssetNames.atlasNames[index] + ".txt");
		TextureAtlasData data = new TextureAtlasData(txt, txt.parent(), false);
		for (TextureAtlasData.Page page : data.getPages()) decode(page.textureFile);
		return data;
	}

	/**
	 * Linear search that returns the first region with exactly this name, or null so each caller
	 * writes its own failure message.
	 */
	private static TextureAtlasData.Region region(TextureAtlasData data, String name) {
		for (TextureAtlasData.Region region : data.getRegions()) {
			if (region.name.equals(name)) {
				// A hit must lie inside its page: a region at left 500 with width 30 on a 512-wide
				// page fails, since 530 > 512.
				assertTrue(name, region.left + region.width <= region.page.width && region.top + region.height <= region.page.height);
				return region;
			}
		}
		return null;
	}

	@Test
	public void atlasesHoldEveryRegionLookedUpInThem() {
		// Each range is the atlas index, the first slot and the exclusive end slot of regionNames;
		// {0, 0, 82} checks names 0 to 81 in atlas 0.
		for (int[] range : REGION_RANGES) {
			TextureAtlasData data = atlas(range[0]);
			for (int i = range[1]; i < range[2]; i++) {
				assertNotNull(AssetNames.atlasNames[range[0]] + ": " + AssetNames.regionNames[i], region(data, AssetNames.regionNames[i]));
			}
		}
		// Nine-patch i is looked up in atlas PATCH_ATLAS[i] and must carry a split value.
		for (int i = 0; i < PATCH_ATLAS.length; i++) {
			TextureAtlasData.Region patch = region(atlas(PATCH_ATLAS[i]), AssetNames.ninePatchNames[i]);
			assertNotNull(AssetNames.ninePatchNames[i], patch.findValue("split"));
		}
	}

	@Test
	public void particleEffectsUseRegionsOfTheParticleAtlas() throws Exception {
		// Atlas 2 is the atlas these particle images are checked against.
		TextureAtlasData particles = atlas(2);
		// The effect list is a private static field read by reflection, so the test follows
		// whatever ParticleManager lists; pinning the count at 13 makes any change to the list
		// visible.
		java.lang.reflect.Field files = ParticleManager.class.getDeclaredField("effectFiles");
		files.setAccessible(true);
		String[] names = (String[]) files.get(null);
		assertEquals(13, names.length);
		for (String name : names) {
			ParticleEffect effect = new ParticleEffect();
			// loadEmitters reads only the emitter definitions, not their images, so the image
			// names are matched against the atlas instead.
			effect.loadEmitters(file("data/particles/" + name));
			assertTrue(name, effect.getEmitters().size > 0);
			for (ParticleEmitter emitter : effect.getEmitters()) {
				for (String path : emitter.getImagePaths()) {
					// Folders and extensions are stripped from each path, so a path such as
					// particles/star.png is matched as star.
					String image = new FileHandle(path).nameWithoutExtension();
					assertNotNull(name + ": " + image, region(particles, image));
				}
			}
		}
	}

	@Test
	public void textsFontsAndBackgroundsLoad() throws Exception {
		Set<Character> used = new HashSet<Character>();
		// The set starts with printable ASCII 32 to 126, then gains every character of every text
		// in every language.
		for (char c = 32; c < 127; c++) used.add(c);
		for (String language : LANGUAGES) {
			// A table is exactly 105 strings written in writeUTF form, and the stream must end
			// right after the last one.
			DataInputStream in = new DataInputStream(file("data/texts/lang_" + language + ".dat").read());
			String[] texts = new String[105];
			for (int i = 0; i < texts.length; i++) texts[i] = in.readUTF();
			// A 106th read must hit end of stream; fail throws AssertionError, which is not caught
			// here, so extra data fails the test.
			try {
				in.readUTF();
				fail(language + " holds more than 105 texts");
			} catch (EOFException expected) {
			}
			in.close();
			// These texts must keep their %1 placeholder in every language.
			for (int key : new int[] {17, 42, 79, 80, 82, 85}) assertTrue(language + " " + key, texts[key].contains("%1"));
			// Texts 79 and 80 need a colon somewhere after their first character.
			assertTrue(language, texts[79].indexOf(':') > 0 && texts[80].indexOf(':') > 0);
			for (String text : texts) for (char c : text.toCharArray()) used.add(c);
		}
		for (String name : AssetNames.fontNames) {
			// The first page image must sit beside the .fnt under the same base name.
			BitmapFont.BitmapFontData font = new BitmapFont.BitmapFontData(file("data/fonts/" + name + ".fnt"), true);
			assertEquals("data/fonts/" + name + ".png", font.imagePaths[0]);
			decode(file(font.imagePaths[0]));
			// A character used by any language that is missing from any font fails, naming both
			// the font and the character.
			for (char c : used) assertNotNull(name + " lacks '" + c + "'", font.getGlyph(c));
		}
		for (String name : AssetNames.backgroundFiles) decode(file("data/backgrounds/" + name));
	}

	@Test
	public void soundsAndMusicDecode() {
		for (String name : AUDIO.split(" ")) {
			// The header must report channels and a sample rate; the loop then decodes the stream
			// to its end, not just its header.
			OggInputStream ogg = new OggInputStream(file(name + ".ogg").read());
			assertTrue(name, ogg.getChannels() > 0 && ogg.getSampleRate() > 0);
			byte[] buffer = new byte[4096];
			while (!ogg.atEnd()) ogg.read(buffer);
			ogg.close();
		}
	}

	@Test
	public void levelsFollowTheLevelFormat() {
		Set<String> goals = new HashSet<String>();
		// Goal keys are collect[name] for each name goalName returns, counting up from index 0
		// until the first null.
		for (int i = 0; CollectGoals.goalName(i) != null; i++) goals.add("collect[" + CollectGoals.goalName(i) + "]");
		int count = 0;
		// Levels are numbered from 1 in three digits, levelname_i001 and so on; the loop stops at
		// the first gap, so count is the length of the unbroken run.
		for (; Gdx.files.internal(String.format("data/levels/levelname_i%03d", count + 1)).exists(); count++) {
			JsonValue level = new JsonReader().parse(file(String.format("data/levels/levelname_i%03d", count + 1)));
			int version = level.getInt("version"), columns = level.getInt("boardColumn"), rows = level.getInt("boardRow");
			assertTrue(version >= 1 && columns >= 4 && columns <= 8 && rows >= 4 && rows <= 8);
			assertTrue(level.getInt("numCellTypes") >= 4 && level.getInt("maxMoves") >= 1);
			// All 64 cells are read whatever the level's size, and getInt throws on a missing key,
			// so every level must store a full 8x8 board.
			int[][] board = new int[8][8];
			for (int c = 0; c < 8; c++) for (int r = 0; r < 8; r++) board[c][r] = level.getInt("board[" + c + "][" + r + "]");
			for (JsonValue entry : level) {
				String key = entry.name;
				if (key.matches("(frog|sheep)\\[\\d\\]\\[\\d\\]")) {
					// a frog or sheep covers the 2x2 cells from its anchor, all playable
					assertTrue(key, version >= (key.startsWith("frog") ? 2 : 3));
					// Each index is one digit, read after the first and the last '['; frog[3][2]
					// gives c 3 and r 2.
					int c = key.charAt(key.indexOf('[') + 1) - '0', r = key.charAt(key.lastIndexOf('[') + 1) - '0';
					// The 2x2 area must fit: an anchor at column 5 needs at least 7 columns.
					assertTrue(key, c + 1 < columns && r + 1 < rows);
					// Flags 1, 3, 1 and 0 AND to 0 and fail; one cell without bit 1 is enough.
					assertTrue(key, (board[c][r] & board[c + 1][r] & board[c][r + 1] & board[c + 1][r + 1] & 1) != 0);
				} else {
					// Every other key must be a known goal or a fixed field; target takes indices
					// 0 to 2 and board takes indices 0 to 7.
					assertTrue(key, goals.contains(key) || key.matches("version|boardColumn|boardRow|numCellTypes|maxMoves|rand|"
						+ "numNoColors|specialPercent|target\\[[0-2]\\]|tut\\[\\d+\\]|board\\[[0-7]\\]\\[[0-7]\\]"));
				}
			}
		}
		// At least ten consecutive levels must exist.
		assertTrue(count >= 10);
	}
}
