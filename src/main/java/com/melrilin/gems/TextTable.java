package com.melrilin.gems;

/*Table of localizable texts
 */
public interface TextTable {

	String getLanguageCode();
	/**
	 * In LocalizedText every "%1" becomes arg. An unknown key gives null.
	 */
	String formatText(int key, String arg);
	String getText(int key);

}
