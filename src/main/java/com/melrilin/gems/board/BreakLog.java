/*
 * Keeps an ordered list of board actions; each addBreak call appends one entry typed "break" with
 * the cell, the remaining amount as its amount and an extra of 0.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.utils.Array;

public class BreakLog 
{
	private static class Action
	{
		public Action(Gem src, String action, int atRow, int atCol, int byAmount, int score)
		{
			this.source.copyFrom(src);
			type = action;
			row = atRow;
			col = atCol;
			amount = byAmount;
			extra = score;
		}
		public Gem source = new Gem();
		public String type;
		public int row, col, amount, extra;
	}
	private Array<Action> actions = new Array<Action>();

	public void addBreak(int atRow, int atCol, int remaining)
	{
		actions.add(new Action(null, "break", atRow, atCol, remaining, 0));
	}
}
