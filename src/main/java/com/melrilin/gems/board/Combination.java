/*
 * Describes a candidate swap between two cells, first and second, and rates it. evaluate scores
 * each match in the list, keeps the highest as tier and fills up to three MatchState slots.
 * compareTo orders combinations by tier, highest first, and getTier turns tier back into a shape
 * code.
 */
package com.melrilin.gems.board;

public class Combination  implements Comparable
{
	public Coord first = new Coord();
	public Coord second = new Coord();
	public int tier;
	/**
	 * There are exactly three slots. Matches past the third still count toward tier but are not
	 * analysed.
	 */
	public MatchState[] cells = new MatchState[3];

	protected Combination()
	{
		for (int i = 0; i < this.cells.length; i++)
		{
			this.cells[i] = new MatchState();
		}
	}

	public Combination(int row1, int col1, int row2, int col2)
	{
		this();
		this.first.row = row1;
		this.first.col = col1;
		this.second.row = row2;
		this.second.col = col2;
	}

	/**
	 * Returns other minus this, so a higher tier sorts first. With this 30 and other 105 the
	 * result is 75, placing this after. A null argument gives 0.
	 */
	public int compareScore(Combination combo)
	{
		int result = 0;
		if (combo != null)
		{
			result = combo.tier - this.tier;
		}
		return result;
	}

	public void evaluate(MatchList matches, ReadableBoard board, Combination parent, int tutorialStep)
	{
		// Each match scores its cell count plus a shape bonus: 26 for shape 1, 25 for shape 2, 100
		// for shape 5, 50 for shape 6 and nothing otherwise. A four-cell shape 1 scores 30. An
		// empty list leaves tier at 0.
		int count = matches.size;
		this.tier = 0;
		for (int i = 0; i < count; i++)
		{
			CoordList match = matches.get(i);
			int entry = match.size;
			int matchType = match.matchShape();
			if (matchType != 0) {switch (matchType)
			{
			case 1:
				entry += 25 + 1;
				break;
			case 2:
				entry += 24 + 1;
				break;
			case 5:
				entry += 99 + 1;
				break;
			case 6:
				entry += 49 + 1;
			}}
			if (this.tier < entry)
			{
				this.tier = entry;
			}
		}
		// Slots past the match count are reset so no analysis from an earlier evaluate remains.
		for (int i = 0; i < this.cells.length; i++)
		{
			if (i < count)
			{
				this.cells[i].analyze(
						matches.get(i), board, parent, tutorialStep);
			}
			else
			{
				this.cells[i].reset();
			}
		}
	}

	public void reset()
	{
		this.first.reset();
		this.second.reset();
		for (int i = 0; i < this.cells.length; i++)
		{
			this.cells[i].reset();
		}
	}

	@Override
	public int compareTo(Object object)
	{  
		// A non-Combination argument throws ClassCastException from the cast.
		return compareScore((Combination)object);
	}

	/**
	 * Maps tier back to a shape. A 5-cell shape 5 gives 105, so 5; shape 6 gives 55, so 6; shapes 1
	 * and 2 take four cells, so 30 gives 1 and 29 gives 2. A plain match gives 0.
	 */
	public int getTier()
	{
		int result = 0;
		if (this.tier > 100)
		{
			result = 5;
		}
		else if (this.tier > 50)
		{
			result = 6;
		}
		else if (this.tier > 29)
		{
			result = 1;
		}
		else if (this.tier > 28)
		{
			result = 2;
		}
		return result;
	}

	/**
	 * Exchanges the two cells in place.
	 */
	public void swapEnds() {
		if ((this.first != null) && (this.second != null))
		{
			int row = this.first.row;
			int col = this.first.col;
			this.first.row = this.second.row;
			this.first.col = this.second.col;
			this.second.row = row;
			this.second.col = col;
		}
	}
}
