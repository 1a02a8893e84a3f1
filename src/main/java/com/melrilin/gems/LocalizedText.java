/*
 * Lazily created singleton that picks a language from the prefix of the platform name and loads
 * 105 UTF strings from data/texts/lang_<code>.dat. getText indexes that array directly, and
 * formatText replaces "%1" in the result. If loading fails, the language code becomes null and
 * getText may return null for any key.
 */
package com.melrilin.gems;

import com.badlogic.gdx.Gdx;

import java.io.DataInputStream;

/**
 * Singleton class
 *
 */
public class LocalizedText implements TextTable{
	/**
	 * Null, so the language is always detected from the platform name.
	 */
	private static final String languageOverride = null;
	private static LocalizedText instance = null;
	private String[] texts = null;
	private String language;
	
	private LocalizedText(GameView game){
		GameContext app = game.getApplication();
		String textsFile = detectLanguage(app!=null?app.getPlatformName():null, LocalizedText.languageOverride);
		loadTexts(textsFile);
	}
	/**
	 * The game is used only on the first call. Later calls return the existing instance unchanged.
	 */
	public synchronized static LocalizedText getInstance(GameView game){
		if (instance == null){
			instance = new LocalizedText(game);
		}
		return instance;
	}

	/**
	 * Example: a platform name of "de_DE" gives "de" and data/texts/lang_de.dat. A null or
	 * unrecognised name gives "en". The language is set before loading, and a failed load then
	 * nulls it.
	 */
	private String detectLanguage(String platformName, String override){
		if (override == null){
			if (platformName != null){
				if (platformName.startsWith("ru")){
					override = "ru";
				} else if (platformName.startsWith("de")){
					override = "de";
				} else if (platformName.startsWith("pt")){
					override = "pt";
				} else if (platformName.startsWith("it")){
					override = "it";
				} else if (platformName.startsWith("fr")){
					override = "fr";
				} else if (platformName.startsWith("es")){
					override = "es";
				} else{
					override = "en";
				}
			} else {
				override = "en";
			}
		}
		setLanguage(override);
		return "data/texts/lang_"+override+".dat";
	}
	@Override
	public String getLanguageCode() {
		return language;
	}

	@Override
	public String formatText(int key, String arg) {
		String val = getText(key);
		if (val != null) val = val.replace("%1", arg);
		return val;
	}

	@Override
	public String getText(int key) {
		// Keys of 105 or more give null. A negative key throws.
		if (this.texts != null){
			if (key < 105)
			return texts[key];
		}
		return null;
	}
	public boolean loadTexts(String fileName){
		boolean loaded = false;
		try{
			com.badlogic.gdx.files.FileHandle txtFile = Gdx.files.internal(fileName);
			DataInputStream dis = new DataInputStream(txtFile.read());
			
			// The array is assigned before reading, so a read that fails midway keeps the earlier
			// strings and leaves the rest null.
			texts = new String[105];
			for (int i = 0; i < 105; i++){
				texts[i] = dis.readUTF();
			}
			dis.close();
			
			loaded = true;
		}catch (Exception e) {
			setLanguage(null);
		}
		return loaded;
	}

	public void setLanguage(String lang) {
		this.language = lang;
	}

}
