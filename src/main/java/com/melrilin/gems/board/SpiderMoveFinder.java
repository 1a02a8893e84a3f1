package com.melrilin.gems.board;

public class SpiderMoveFinder extends MoveFinder
{
	/**
	 * direction is the value from pickNeighbor. 0 requires a cell holding a gem that canMove
	 * accepts, and any other value a cell that canPlaceAt accepts; neither may be falling.
	 */
	@Override
	public boolean isValidTarget(ReadableBoard board, int row, int cel, int direction)
	{
		boolean viable = true;
		if (direction == 0)
		{
			if (!board.hasGem(row, cel))
				viable = false;
			else if(board.isFalling(row, cel))
				viable = false;
			else if(!board.canMove(row, cel, false))
				viable = false;
			else if(board.hasFlag(row, cel, 8192))
				viable = false;
			else if(board.hasFlag(row, cel, 16777216))
				viable = false;
			else if(board.hasFlag(row, cel, 536870912))
				viable = false;
			else if(board.hasFlag(row, cel, 128))
				viable = false;
			else if(board.hasFlag(row, cel, 8388608))
				viable = false;
			else if(board.hasFlag(row, cel, 4194304))
				viable = false;
		}
		else
		{
			if(board.isFalling(row, cel))
				viable = false;
			else if(!board.canPlaceAt(row, cel))
				viable = false;
			else if(board.hasFlag(row, cel, 8192))
				viable = false;
			else if(board.hasFlag(row, cel, 16777216))
				viable = false;
			else if(board.hasFlag(row, cel, 536870912))
				viable = false;
			else if(board.hasFlag(row, cel, 128))
				viable = false;
			else if(board.hasFlag(row, cel, 8388608))
				viable = false;
			else if(board.hasFlag(row, cel, 4194304))
				viable = false;
		}
		return viable;
	}
}
