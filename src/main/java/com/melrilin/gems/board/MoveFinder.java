/*
 * Picks a random neighbouring cell to move to, and subclasses decide which cells qualify through
 * isValidTarget. pickNeighbor collects the qualifying neighbours in a reused array and drops the
 * previous cell when another choice exists. It returns one of the rest at random, or null.
 */
package com.melrilin.gems.board;

import java.util.Random;

public abstract class MoveFinder
{
	/**
	 * DX is added to the row and DY to the column. Indexes 0 and 2 change the row, and indexes 1
	 * and 3 change the column.
	 */
	private static int[] DX = {-1, 0, 1, 0};
	private static int[] DY = {0, -1, 0, 1};
	private Random random = new Random();
	/**
	 * The Coord returned by pickNeighbor is one of these shared objects, and its fields change on
	 * the next call.
	 */
	private Coord[] neighbors = new Coord[4];
	
	public MoveFinder()
	{
		for (int i = 0; i < neighbors.length; i++)
		{
			this.neighbors[i] = new Coord();
		}
	}
	
	public abstract boolean isValidTarget(ReadableBoard board, int row, int col, int direction);
	
	// Picks a random valid neighbour, skipping the previous cell when another choice exists.
	// Direction 1 allows only column steps, direction 2 only row steps.
	public Coord pickNeighbor(ReadableBoard board, int row, int col, int previousRow, int previousCol,
							  int dissallowedDirection)
	{
		int count = 0;
		for (int i = 0; i < DX.length; i++)
		{
			// Any direction other than 1 or 2 allows all four steps. The same value is passed on
			// to isValidTarget.
			if (dissallowedDirection != 2 || i != 1 && i != 3)
				if (dissallowedDirection != 1 || i != 0 && i != 2)
				{
					int worktarget_row = row + DX[i];
					int worktarget_col = col + DY[i];
					if (isValidTarget(board, worktarget_row, worktarget_col, dissallowedDirection))
					{
						this.neighbors[count].row = worktarget_row;
						this.neighbors[count].col = worktarget_col;
						count++;
					}
				}
		}
		// This runs only when count > 1, so a lone valid neighbour is returned even if it is the
		// previous cell. Negative previous coordinates turn it off. For example, [A, prev, C] is
		// shifted to [A, C] with count 2.
		if (previousRow >= 0 && previousCol >= 0 && count > 1)
		{
			for (int i = 0; i < count; i++)
			{
				if (this.neighbors[i].row == previousRow && this.neighbors[i].col == previousCol)
				{
					for (int j = i; j < count - 1; j++)
					{
						this.neighbors[j].row = this.neighbors[(j + 1)].row;
						this.neighbors[j].col = this.neighbors[(j + 1)].col;
					}
					count--;
					break;
				}
			}
		}
		Coord target = null;
		if (count > 0)
		{
			// Uniform over the remaining entries; no qualifying neighbour gives null.
			int choice = this.random.nextInt(count);
			target = this.neighbors[choice];
		}
		return target;
	}
}
