package com.melrilin.gems;

import com.badlogic.gdx.graphics.b;

public class Colors {
    /**
     * Hex values end in the alpha pair: FF for opaque, and aa, 88, 44 for the translucent, dim and
     * faint variants.
     */
    public static final int COLOR_BITS_WHITE = b.c.c();
	public static final b COLOR_BLUE = b.a("4EBFFAFF");
	public static final b COLOR_GREEN = b.a("22FF22FF");
	public static final b COLOR_YELLOW_GREEN = b.a("a2e14aFF");
	public static final b COLOR_GREEN_TRANSLUCENT = b.a("22FF22aa");
	public static final b COLOR_GREEN_DIM = b.a("22FF2288");
	public static final b COLOR_GREEN_FAINT = b.a("22FF2244");
	public static final b COLOR_RED = b.a("FF2222FF");
	public static final b COLOR_ORANGE_RED = b.a("dd403dff");
	public static final b COLOR_BROWN_GOLD = b.a("BFAB73FF");
	public static final b COLOR_GREY = b.a("888888FF");
	
	/**
	 * Holds the b.c instance itself, not a copy.
	 */
	public static final b COLOR_DEFAULT = b.c;
	
	public static final b COLOR_WHITE_FAINT = b.a("FFFFFFaa");
	public static final b COLOR_WHITE_TRANSLUCENT = b.a("FFFFFFee");
	public static final b COLOR_WHITE_DIM = b.a("FFFFFF88");
	
	public static final b COLOR_GOLD = b.a("F4D227FF");
	/**
	 * Same value as COLOR_BROWN_GOLD but a separate object.
	 */
	public static final b COLOR_BEIGE = b.a("BFAB73FF");

}
