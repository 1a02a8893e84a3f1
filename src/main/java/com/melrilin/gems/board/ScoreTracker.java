/*
 * Tracks a level's score, combo count and bonus, turns board events into points and saves these
 * values as four ints. Each event handler does nothing unless newScoringEnabled is true. Otherwise
 * it maps the event to a type and passes it to addScore. addScore works out the amount from that
 * type and the combo, adds it to the score and notifies the listener with a label.
 */
package com.melrilin.gems.board;

import com.melrilin.gems.Persistable;
import com.melrilin.gems.Utils;
import com.melrilin.gems.board2.LabelListener;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreTracker implements Persistable
{
	private int combo;
	private int score;
	private int bonus;
	private LabelListener listener;

	public ScoreTracker()
	{
		init();
	}
	
	/**
	 * The points are capped by the combo, multiplied by count when count > 2, and never below 1.
	 * With combo 3, points 10 and count 4 this gives 3 * 4 = 12; combo 0 gives 0, which is raised
	 * to 1.
	 */
	private int scoreFor(int points, int count)
	{
		int amount = points;
		if (count > 2)
		{
			int cap = Math.min(getCombo(), amount);
			amount = cap * count;
		}
		else
		{
			amount = Math.min(getCombo(), amount);
		}
		amount = Math.max(1, amount);
		return amount;
	}
 
	private void addScore(int type, int x, int y, int count, int code, int color)
	{
		// Types 4 and 6 set no amount and keep this default of 5. A negative type adds nothing,
		// and an unlisted type sets 0, so nothing is added.
		int amount = 5;
		if (type < 0)
		{
			Utils.trace("addScoreForEvent No Event");
		}
		else 
		{
			String message = null;
			switch (type)
			{
			case 0:
				// Code 2 gives 3 * scoreFor(15, 0), which is 15 with combo 5. Code 1 gives 2 *
				// scoreFor(14, 0).
				if (code == 2)
				{
					amount = 3 * scoreFor(15, 0);
					message = "base color";
				}
				else if (code == 1)
				{
					message = "base line";
					amount = 2 * scoreFor(14, 0);
				}
				else
				{
					// With combo 2 and count 3 this gives min(2, 10) * 3 = 6.
					amount = 1 * scoreFor(10, count);
					message = "base match " + count;
				}
				break;
			case 1:
				message = "4 bomb";
				amount = 5 * scoreFor(20, 0);
				break;
			case 2:
				message = "linr bomb";
				amount = 5 * scoreFor(20, 0);
				break;
			case 3:
				message = "color bomb";
				amount = 10 * scoreFor(20, 0);
				break;
			case 4:
				message = "clear fill";
				break;
			case 5:
				message = "clear lock";
				amount = 7;
				break;
			case 6:
				message = "clear break";
				break;
			case 7:
				message = "clear color break";
				amount = 10;
				break;
			case 12:
				message = "special object";
				amount = 30;
				break;
			case 9:
				message = "collect object";
				amount = 10;
				break;
			case 8:
				message = "move";
				amount = 20;
				break;
			case 10:
				message = "basket";
				amount = 10;
				break;
			case 11:
				message = "kill spider";
				amount = 10;
				break;
			default:
				amount = 0;
				break;
			}
			// Points are added only when the amount is positive, and a label is sent only when a
			// listener is set.
			if (amount > 0)
			{
				addPoints(amount);
				if (getListener() != null) {
					getListener().onLabel(amount, x, y, Gem.colorOf(color), message);
				}
			}
		}
	}

	/**
	 * Coordinates pass through unchanged.
	 */
	private int mapX(int x)
	{
		return x;
	}
	private int mapY(int y)
	{
		return y;
	}

	private LabelListener getListener()
	{
		return this.listener;
	}

	public int getCombo()
	{
		return this.combo;
	}
	public void setCombo(int combo)
	{
		this.combo = combo;
	}

	/**
	 * Only exact layer values match a case, so a combined value such as 6 matches none. An
	 * unmatched layer gives type -1, and addScore then adds nothing.
	 */
	public void onClearMask(int x, int y, int layer, boolean newScoringEnabled)
	{
		if (newScoringEnabled)
		{
			int type = -1;
			switch (layer)
			{
			case 2:
			case 4:
				type = 6;
				break;
			case 8:
				type = 5;
				break;
			case 16:
			case 1048576:
			case 33554432:
				type = 4;
				break;
			case 32:
			case 64:
			case 67108864:
				type = 7;
				break;
			case 128:
			case 8192:
			case 4194304:
			case 8388608:
			case 16777216:
			case 536870912:
				type = 11;
				break;
			}
			addScore(type, mapX(x), mapY(y), 0, 0, 0);
		}
	}

	public void setListener(LabelListener listener)
	{
		this.listener = listener;
	}

	/**
	 * makesSpecial scores type 12, a fixed 30. Otherwise type 0 is scored with matchType as its
	 * code and the gem kind as its colour.
	 */
	public void onGemMatched(Gem gem, int x, int y, int matchType, boolean newScoringEnabled, boolean makesSpecial)
	{
		if (newScoringEnabled)
		{
			if (makesSpecial)
			{
				addScore(12, mapX(x), mapY(y), 0, 0, 0);
			}
			else
			{
				addScore(0, mapX(x), mapY(y), 0, matchType, gem.getKind());
			}
		}
	}

	/**
	 * Variants 1 and 2 map to type 1 with the gem kind as colour, 5 to type 3 and 6 to type 2. Any
	 * other variant stays -1 and scores nothing.
	 */
	public void onSpecialGem(Gem gem, int x, int y, boolean newScoringEnabled)
	{
		if (newScoringEnabled)
		{
			int score = -1;
			int color = 0;
			switch (gem.getVariant())
			{
			case 1:
			case 2:
				score = 1;
				color = gem.getKind();
				break;
			case 5:
				score = 3;
				break;
			case 6:
				score = 2;
			}
			addScore(score, mapX(x), mapY(y), 0, 0, color);
		}
	}

	/**
	 * Kind 7 scores type 9, and kinds 1 to 6 score type 10 with the kind as colour. Any other kind
	 * is ignored.
	 */
	public void onCollected(int x, int y, int kind, boolean newScoringEnabled)
	{
		if (newScoringEnabled)
		{
			if (kind == 7)
			{
				addScore(9, mapX(x), mapY(y), 0, 0, 0);
			}
			else if (kind >= 1 && kind <= 6)
			{
				addScore(10, mapX(x), mapY(y), 0, 0, kind);
			}
		}
	}
	
	public void onMatchFound(Board board, CoordList coordinates, boolean newScoringEnabled)
	{
		if (newScoringEnabled && coordinates.size > 0)
		{
			// The label is placed at the middle coordinate, index 2 for five cells, with the row
			// used as x and the column as y.
			Coord coordinate = coordinates.get(coordinates.size / 2);
			int x = coordinate.row;
			int y = coordinate.col;
 
			int kind = 0;
			// Uses the first tile whose kind is 1 to 6. If none is, the last tile's kind is kept.
			// tileAt must give a non-null tile for every coordinate.
			for (int i = 0; i < coordinates.size; i++)
			{
				coordinate = coordinates.get(i);
				kind = board.tileAt(coordinate.row, coordinate.col).getKind();
 
				if (kind >= 1 && kind <= 6)
				{
					break;
				}
			}
			int eventType = 0;
			// Type 0 with code 0 takes the base-match branch with count set to the number of
			// coordinates.
			addScore(eventType, x, y, coordinates.size, 0, kind); 
		}
	}

	/**
	 * Reads in the same order writeState writes: a leading int (written as 0 and ignored here),
	 * then score, combo and bonus.
	 */
	@Override
	public void readState(DataInputStream input) throws IOException
	{
		reset2();
		input.readInt();
		
		int value = input.readInt();
		setScore(value);
		
		value = input.readInt();
		setCombo(value);
		
		value = input.readInt();
		setBonus(value);
	}

	@Override
	public void writeState(DataOutputStream output) throws IOException
	{
		output.writeInt(0);
		output.writeInt(getScore());
		output.writeInt(getCombo());
		output.writeInt(getBonus());
	}

	/**
	 * Clears only the combo; score and bonus are kept, and init clears all three.
	 */
	public void reset()
	{
		this.combo = 0;
	}
	
	public void setScore(int value)
	{
		this.score = value;
	}

	public void incrementCombo() {
		this.combo++;
	}

	public void addPoints(int amount) {
		this.score+=amount;
	}

	public int getScore() {
		return this.score;
	}

	public void setBonus(int value) {
		this.bonus = value;
	}

	/**
	 * Adds a fixed 100 to score, not to bonus, without notifying the listener.
	 */
	public void addBigBonus() {
		this.score += 100;
	}

	public int getBonus() {
		return bonus;
	}

	public void init() {
		reset();
		setScore(0);
		setBonus(0);
	}
 
	public void reset2() {
		init();
	}
}
