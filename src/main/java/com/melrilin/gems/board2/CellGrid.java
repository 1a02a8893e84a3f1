/*
 * Holds the rows-by-cols array of GemActors that BoardRenderer writes cell state into and reads it
 * from. Every accessor checks i against rows and j against cols: out-of-range reads return null
 * and out-of-range writes are ignored. collectStats scans the whole grid.
 */
package com.melrilin.gems.board2;

import com.melrilin.gems.GameView;
import com.melrilin.gems.screen.Display;

public class CellGrid {
	public CellGrid(GameView game, int rows, int cols) {
		this.rows = rows;
		this.cols = cols;

        cells = new GemActor[rows][cols];

		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				// Every cell exists from construction on and is never replaced, so getCell returns
				// null only for positions outside the grid.
				cells[i][j] = new GemActor(game);
			}
		}
	}

	public GemActor getCell(int i, int j) {
		GemActor result = null;

		if (i >= 0 && i < rows && j >= 0 && j < cols) {
			result = cells[i][j];
		}

		return result;
	}


	public void resetAll() {
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				cells[i][j].reset();
			}
		}
	}

	public void refresh() {
	}

	public void setCellState(int i, int j, int value) {
		if (i >= 0 && i < rows && j >= 0 && j < cols) {
			cells[i][j].addLockFlag(value);
		}
	}

	/**
	 * Flags accumulate through addFlags while the delay is replaced, so the last call sets the
	 * delay.
	 */
	public void setCellStates(int i, int j, int value, int delay) {
		if (i >= 0 && i < rows && j >= 0 && j < cols) {
			cells[i][j].addFlags(value);
			cells[i][j].setDelay(delay);
		}
	}

	public void setCellDetails(int i, int j, int kind, int variant, int delay, int targetColumn, int targetRow, boolean spotlight) {
		if (i >= 0 && i < rows && j >= 0 && j < cols) {
			// When kind is 0, texture, link and position are left unchanged, but the delay below is
			// still overwritten.
			if (kind != 0) {
				cells[i][j].setTextureIndex(Display.getGemRegionIndex(kind, variant, spotlight));

				cells[i][j].setLinked(true);

				cells[i][j].setColumnRow(targetColumn, targetRow);
			}

			cells[i][j].setDelay(delay);
		}
	}

	/**
	 * Only raises count and only sets enabled and done to true, never back to false. Cells whose
	 * flag word is 0 or negative are skipped. For example, flagged cells with delays 3, 0 and 7
	 * leave count at 7 when it started at 0.
	 */
	public void collectStats(FlagSet outValue) {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (cells[i][j].getFlags() > 0) {
					int delay = cells[i][j].getDelay();

                    outValue.count = Math.max(outValue.count, delay);

                    if((cells[i][j].getFlags() & 0x2000) != 0){
                        outValue.enabled = true;
                    }

                    if((cells[i][j].getFlags() & 0x8000) != 0){
                        outValue.done = true;
                    }
                }
            }
        }
	}

	private GemActor[][] cells;
	private int rows;
	private int cols;
}
