package com.melrilin.gems.board;

public class SpiderMoveFinder extends MoveFinder
{
	/**
	 * direction is the value from pickNeighbor. 0 requires a cell holding a gem that canMove
	 * accepts, and any other value a cell that canPlaceAt accepts; neither may be falling.
	 */
	@Override
	public boolean isValidTarget(ReadableBoard board, int row, int col, int direction)
	{
		boolean viable = true;
		if (direction == 0)
		{
			if (!board.hasGem(row, col))
				viable = false;
			else if(board.isFalling(row, col))
				viable = false;
			else if(!board.canMove(row, col, false))
				viable = false;
			else if(board.hasFlag(row, col, 8192))
				viable = false;
			else if(board.hasFlag(row, col, 16777216))
				viable = false;
			else if(board.hasFlag(row, col, 536870912))
				viable = false;
			else if(board.hasFlag(row, col, 128))
				viable = false;
			else if(board.hasFlag(row, col, 8388608))
				viable = false;
			else if(board.hasFlag(row, col, 4194304))
				viable = false;
		}
		else
		{
			if(board.isFalling(row, col))
				viable = false;
			else if(!board.canPlaceAt(row, col))
				viable = false;
			else if(board.hasFlag(row, col, 8192))
				viable = false;
			else if(board.hasFlag(row, col, 16777216))
				viable = false;
			else if(board.hasFlag(row, col, 536870912))
				viable = false;
			else if(board.hasFlag(row, col, 128))
				viable = false;
			else if(board.hasFlag(row, col, 8388608))
				viable = false;
			else if(board.hasFlag(row, col, 4194304))
				viable = false;
		}
		return viable;
	}
}
