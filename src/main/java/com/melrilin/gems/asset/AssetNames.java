/*
 * Lists the names behind asset slots, with each array position being a slot number: AssetCache
 * reads fontNames, atlasNames, ninePatchNames and regionNames by the same index it uses for its
 * own arrays. Because of that, inserting or removing an entry shifts every later slot and the code
 * that asks for it by number. Entries are bare stems or atlas entry names; AssetCache adds folders
 * and extensions itself. The array lengths line up with the AssetCache arrays they feed, such as
 * seven atlases and three fonts.
 */
package com.melrilin.gems.asset;

/**
 * Holds only static name tables and has no state that changes at run time.
 */
public class AssetNames {
	/**
	 * Background image file names; AssetCache does not read this array itself and gets background
	 * paths through BaseGameScreen.backgroundPath instead.
	 */
	public static final String[] backgroundFiles = {
		"bg01.jpg",
		"bg02.jpg",
		"bg03.jpg",
		"bg04.jpg",
		"bg05.jpg",
		"bg06.jpg",
		"bg07.jpg",
	};
	
	/**
	 * Each stem becomes a pair of files under data/fonts/: for example base gives base.png and
	 * base.fnt.
	 */
	public static final String[] fontNames = {
		"base",
		"awards",
		"numbers64",
	};

	/**
	 * Atlas stems read as data/ plus the stem plus .txt; indices 3, 4 and 5 are the atlases that
	 * AssetCache cuts nine-patches from.
	 */
	public static final String[] atlasNames = {
		"objects",
		"blocks",
		"particle",
		"buttons",
		"buttons2",
		"buttons3",
		"objects2",
	};
	
	/**
	 * Slot 3 is looked up in atlas 4 and slot 4 in atlas 5. All other slots use atlas 3. Five
	 * entries, matching AssetCache.ninePatches.
	 */
	public static final String[] ninePatchNames = {
		"9bar_line.9",
		"9bar_place9",
		"9place_goals.9",
		"9place_bg.9",
		"9page_back.9",
	};
	
	/**
	 * Index i names the entry loaded into AssetCache.atlasRegions[i]. The same name can appear at
	 * several indices, as with red1 or a0 to a9, because each slot is looked up in whatever atlas
	 * its loadAtlasRegions range passes, and within an animation group a frame name can repeat, as
	 * with hedgehog00a. Removing a duplicate to tidy the list would shift every later slot.
	 */
	public static final String[] regionNames = {
		"red1",
		"green1",
		"blue1",
		"yellow1",
		"purple1",
		"orange1",	
		
		"ledybug_128a",
		"ledybug_128b",
		"ledybug_128c",
		"ledybug_128d",
		
		"ledybug_01_fly",
		"ledybug_02_fly",
		
		"red_ver1",
		"green_ver1",
		"blue_ver1",
		"yellow_ver1",
		"purple_ver1",
		"orange_ver1",
		
		"red_hor1",
		"green_hor1",
		"blue_hor1",
		"yellow_hor1",
		"purple_hor1",
		"orange_hor1",
		
		"block_lock",
		"block_fill",
		"block2_fill",
		"block3_fill",
		"color_bomb1",
		"line_bomb1",
		
		"spider00a",
		"spider00b",
		"spider00c",
		"spider00d",
		"spider00e",
		"spider01_walk",
		"spider02_walk",
		"spider03_walk",
		"spider04_walk",
		
		"ant_00a",
		"ant_00b",
		"ant_00c",
		"ant_01_walk",
		"ant_02_walk",
		"ant_03_walk",
		"ant_04_walk",
		
		"fireball_hor",
		"fireball_ver",
		"light",
		
		"red2",
		"green2",
		"blue2",
		"yellow2",
		"purple2",
		"orange2",	
		"red_ver2",
		"green_ver2",
		"blue_ver2",
		"yellow_ver2",
		"purple_ver2",
		"orange_ver2",
		"red_hor2",
		"green_hor2",
		"blue_hor2",
		"yellow_hor2",
		"purple_hor2",
		"orange_hor2",
		"color_bomb2",
		"line_bomb2",
		
		"hand",
		
		"crab_border_hor", 
		"crab_border_ver",
		
		"block1",
		"block2",
		"block_color1",
		"block_color3",
		"block_color2",
		"basket_color1",
		"basket_color2",
		"basket_color3",
		"basket_nocolor",
		
		"backtop",
		"back1",
		"back2",
		"back3",
		"back4",
		"back5",
		"back6",
		"back7",
		"back8",
		"bar_line",
		
		"basket_color1_small",
		"basket_color2_small",
		"basket_color3_small",
		"ledybug_small",
		"crab_small",
		"spider_small",
		"ant_small",
		"turtle_small",
		"frog_small",
		"sheep_small", 
		"block_lock_small",
		"block_fill_small",
		"block2_fill_small",
		"block3_fill_small",
		
		"block1_small",
		"block2_small",
		"block_color1_small",
		"block_color3_small",
		"block_color2_small",
		
		"extra_moves",  
		"hammer",
		"color_hammer",
		"hint",
		"hint_good",
		
		"a0",
		"a1",
		"a2",
		"a3",
		"a4",
		"a5",
		"a6",
		"a7",
		"a8",
		"a9",

		"star02_outline",
		"star02_place_outline",
		"icon_exit",
		"icon_settings",
		"icon_help",
		
		"icon_sound_on",
		"icon_sound_off",
		"icon_music_on",
		"icon_music_off",
		"green1_small",
		
		"green2_small",
		"coin",
		
		"icon_back", 
		"icon_info", 
		"icon_mail",
		 
		"icon_giveme5",
		"icon_gamepad", 
		"icon_escape",
		"check_on1",
		"check_on2",
		
		"check_off1",
		"check_off2",
		"equals", 
		"icon_plus",
		"btn_sqare",
		
		"btn_sqare2", 
	
		"place_move",
		"place_bg",
		"place_bg90",
		"title_bg",
		"dot",
		"plus",
		"button_green",  
		"button_red",
		"icon_red_cross",
		"star01_outline",
		
		"star01_place_outline", 
		"coins1",
		"coins2",
		"coins3", 
		"banner1",
		
		"banner2", 
		"gift_opened",
		"gift_closed",
		"star02_place",
		"star02",
		
		"lock",
		"lock_small",
		"a0",
		"a1",
		"a2",	
		"a3",
		"a4",
		"a5",
		"a6",
		"a7",
		"a8",
		"a9",
		
		"spring_title",
		"spring_back",
		"spring_sel",
		"summer_title",
		"summer_back",
		"summer_sel",
		"autumn_title",
		"autumn_back",
		"autumn_sel",
		"winter_title",
		"winter_back",
		"winter_sel",
		
		"frog_idle",
		"frog_hit",
		"frog_anim",
		"frog_remove",
		
		"sheep01",
		"sheep02",
		"sheep03",

		"red1",
		"red2",
		"green1",
		"green2",
		"blue1",
		"blue2",
		"yellow1",
		"yellow2",
		
		"crab00a",
		"crab00b",
		"crab00c",
		"crab00d",
		"crab00e",
		"crab01_walk",
		"crab02_walk",
 		"crab03_walk",
		"crab04_walk",
		
		"hedgehog00a",
		"hedgehog00b",
		"hedgehog00c",
		"hedgehog00d",
		"hedgehog00e",
		"hedgehog01_walk",
		"hedgehog00a",
		"hedgehog02_walk",
		"hedgehog00a",
		
		"turtle00a",
		"turtle00b",
		"turtle00c",
		"turtle00d",
		"turtle00e",
		"turtle01_walk",
		"turtle00a",
		"turtle02_walk",
		"turtle00a",
		
		"arrowv",
		"arrowh",
		
		"a0",
		"a1",
		"a2",
		"a3",
		"a4",
		"a5",
		"a6",
		"a7",
		"a8",
		"a9",
	};
}
