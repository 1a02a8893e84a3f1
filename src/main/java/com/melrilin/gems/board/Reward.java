/*
 * Maps paint modes to a gem variant and kind through two static lookups, and exposes a value and a
 * cursor coordinate through getters.
 */
package com.melrilin.gems.board;

public class Reward {

	private int value;
	private Coord cursor = new Coord();

	public Reward() {
	}

	/**
	 * Modes other than 1 to 4 give 0.
	 */
	public static int paintVariantFor(int paintMode) {
		// Mode 1 gives 1, mode 2 gives 2, mode 3 gives 6 and mode 4 gives 5.
		int value = 0;
		switch (paintMode) {
		case 3:
			value = 6;
			break;
		case 1:
			value = 1;
			break;
		case 2:
			value = 2;
			break;
		case 4:
			value = 5;
			break;
		}
		return value;
	}

	/**
	 * Modes 1 to 4 give 2, mode 5 gives 1, and any other mode gives 0.
	 */
	public static int paintKindFor(int paintMode) {
		int value = 0;
		switch (paintMode) {
		case 3:
			value = 2;
			break;
		case 1:
			value = 2;
			break;
		case 2:
			value = 2;
			break;
		case 4:
			value = 2;
			break;
		case 5:
			value = 1;
			break;
		}
		return value;
	}

	public int getValue() {
		return value;
	}

	public Coord getCursor() {
		return cursor;
	}
}
