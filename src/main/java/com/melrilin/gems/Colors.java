/*
 * Shared libGDX colour constants, mostly parsed from RRGGBBAA hex strings. The faint, dim and
 * translucent variants keep a base colour's RGB and change only the alpha byte. COLOR_BROWN_GOLD
 * and COLOR_BEIGE parse the same string. libGDX Color objects are mutable, so changing a field on
 * any of these constants changes it for every user.
 */
package com.melrilin.gems;

import com.badlogic.gdx.graphics.Color;

public class Colors {
    /**
     * Packed float-bits form of white, taken once when the class loads.
     */
    public static final int COLOR_BITS_WHITE = Color.WHITE.toIntBits();
	public static final Color COLOR_BLUE = Color.valueOf("4EBFFAFF");
	public static final Color COLOR_GREEN = Color.valueOf("22FF22FF");
	public static final Color COLOR_YELLOW_GREEN = Color.valueOf("a2e14aFF");
	public static final Color COLOR_GREEN_TRANSLUCENT = Color.valueOf("22FF22aa");
	public static final Color COLOR_GREEN_DIM = Color.valueOf("22FF2288");
	public static final Color COLOR_GREEN_FAINT = Color.valueOf("22FF2244");
	public static final Color COLOR_RED = Color.valueOf("FF2222FF");
	public static final Color COLOR_ORANGE_RED = Color.valueOf("dd403dff");
	public static final Color COLOR_BROWN_GOLD = Color.valueOf("BFAB73FF");
	public static final Color COLOR_GREY = Color.valueOf("888888FF");
	
	/**
	 * Holds the Color.WHITE instance itself, not a copy.
	 */
	public static final Color COLOR_DEFAULT = Color.WHITE;
	
	public static final Color COLOR_WHITE_FAINT = Color.valueOf("FFFFFFaa");
	public static final Color COLOR_WHITE_TRANSLUCENT = Color.valueOf("FFFFFFee");
	public static final Color COLOR_WHITE_DIM = Color.valueOf("FFFFFF88");
	
	public static final Color COLOR_GOLD = Color.valueOf("F4D227FF");
	public static final Color COLOR_BEIGE = Color.valueOf("BFAB73FF");

}
