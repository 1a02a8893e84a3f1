/*
 * Extends Combination into a cursor. first holds the origin cell, step places second on a
 * neighbour in one of four directions, and a private MatchList holds a resolved copy of the
 * matches. row and col are stored apart from first and second and change only through their
 * setters.
 */
package com.melrilin.gems.board;

public class MoveCursor extends Combination
{
	private int row;
	private int col;
	private MatchList matches;

	protected MoveCursor()
	{
		this.matches = new MatchList();
		// Sets row and col to -1 and resets second through step(0). The matches list is left as it
		// is.
		reset();
	}

	public static MoveCursor create()
	{
		return new MoveCursor();
	}

	/**
	 * Direction 1 gives row - 1, 2 gives row + 1, 3 gives col - 1 and 4 gives col + 1; any other
	 * value resets second. There is no bounds check, so first at row 0 with direction 1 gives
	 * second.row -1.
	 */
	public void step(int dir)
	{
		switch (dir)
		{
		case 1:

			this.second.row = (this.first.row - 1);
			this.second.col = this.first.col;
			break;
		case 2:
			this.second.row = (this.first.row + 1);
			this.second.col = this.first.col;
			break;
		case 3:
			this.second.row = this.first.row;
			this.second.col = (this.first.col - 1);
			break;
		case 4:
			this.second.row = this.first.row;
			this.second.col = (this.first.col + 1);
			break;
		default:
			this.second.reset();
		}
	}

	/**
	 * Copies the entries rather than keeping the caller's list, then resolves them. A null or
	 * empty argument leaves the list empty.
	 */
	public void setMatches(MatchList matches)
	{
		this.matches.clear();
		if ((matches != null) && (matches.size > 0))
		{
			this.matches.addAll(matches);
			this.matches.resolveAll();
		}
	}

	@Override
	public void reset()
	{
		super.reset();
		setRow(-1);
		setCol(-1);
		step(0);
	}

	public void setRow(int row)
	{
		this.row = row;
	}
 
	public void setCol(int col)
	{
		this.col = col;
	}

	/**
	 * Only tests that second is not negative; no upper board limit is checked here.
	 */
	public boolean isOnBoard()
	{   
		return (this.second.row >= 0) && (this.second.col >= 0);
	}

	public MatchList getMatches()
	{
		return this.matches;
	}

	public int getRow()
	{
		return this.row;
	}

	public int getCol()
	{
		return this.col;
	}
}
