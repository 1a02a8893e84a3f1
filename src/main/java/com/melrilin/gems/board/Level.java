/*
 * Holds one puzzle board of at most 8 by 8 cells, each an int bit mask indexed [column][row] in
 * which bit 1 marks a cell as part of the board, plus per-cell frog and sheep counters, a move
 * limit, score targets, goals and an optional tutorial. A level is filled from JSON through read,
 * from a binary stream through readState, or from another level through copyFrom, and of these
 * only copyFrom then calls recompute. recompute rebuilds the derived tables (top cells, landing
 * rows, edge masks, flagged-cell bag, fall targets, feature switches, frog and sheep area bits,
 * pair flags) from the raw masks. During play updateFrogs and updateSheep spend the counters and
 * report each affected cell to a listener.
 */
package com.melrilin.gems.board;

import com.melrilin.gems.Persistable;
import com.melrilin.gems.Utils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Level implements com.badlogic.gdx.utils.Json.Serializable, Persistable {
	private static int[] basicFlags = { 2, 4, 32, 64, 67108864 };
	/**
	 * Bits checked in this order by getBasketAt; any of them present on the board turns
	 * basketsActive on in updateStatusFlags.
	 */
	private static int[] basketFlags = { 256, 512, 1024, 2048 };
	/**
	 * These indices point into allCellFlags and into the counts filled by countCellKinds, e.g.
	 * tileIndex 0 selects 2, doubleTileIndex 1 selects 4, stoneIndex 6 selects 16,
	 * doubleStoneIndex 9 selects 1048576 and tripleStoneIndex 10 selects 33554432.
	 */
	public static int tileIndex = 0;
	public static int doubleTileIndex = 1;
	public static int stoneIndex = 6;
	public static int doubleStoneIndex = 9;
	public static int tripleStoneIndex = 10;
	public static int crabVerticalIndex = 12;
	public static int crabHorizontalIndex = 13;
	/**
	 * The cell kinds that countCellKinds, isEmpty and computeBoardFlags look for; index 12
	 * (crabVerticalIndex) is the marker used by the column pass of computePairFlags and index 13
	 * (crabHorizontalIndex) the marker of the row pass.
	 */
	public static int[] allCellFlags = { 2, 4, 32, 64, 67108864, 8, 16, 8192, 16777216, 1048576, 33554432, 268435456, 4194304, 8388608, Integer.MIN_VALUE, 128 };
	/**
	 * Any of these bits on any cell turns colorTilesActive on in updateStatusFlags.
	 */
	public static int[] colorTileFlags = { 32, 64, 67108864 };
	public static int[] extraFlags = { 8, 16, 1048576, 8192, 33554432, 134217728, 1073741824 };
	/**
	 * The three stone levels of allCellFlags; a cell with any of them is not a free cell.
	 */
	public static int[] clearableFlags = { 16, 1048576, 33554432 };
	/**
	 * Bits that updateStatusFlags gathers from every cell into pendingMask.
	 */
	public static int[] cellKindFlags = { 256, 512, 1024, 2048, 2, 4, 32, 64, 67108864, 4194304, 8388608, 8, 16, 8192, 16777216, 1048576, 33554432, 536870912, 128 };
	// the spider web: a gem in a cell with this flag does not fall
	public static final int FALL_STOPPER = 8;
	private static int[] placedSpecialFlags = { 65536, 131072, 262144, 524288 };
	private long randomSeed;
	private TutorialSequence tutorial;
	private CoordBag cellGroups;
	/**
	 * Bit 1 ORed with every cellKindFlags bit found on the board, set by updateStatusFlags.
	 */
	private int pendingMask;
	private boolean finished;
	private boolean basketsActive;
	private boolean frogsActive;
	private boolean sheepActive;
	private boolean colorTilesActive;
	/**
	 * Set by computePairFlags whenever it writes any pair bit, and cleared at its start.
	 */
	public boolean needsRefresh;
	private int boardColumns;
	private int boardRows;
	private int cellTypeCount;
	private int maxMoves;
	/**
	 * Three score targets, 100, 200 and 300 until read, readState or copyFrom replace them.
	 */
	private int[] targets;
	/**
	 * Bit masks per cell, indexed [column][row]; all arrays stay 8 by 8 while the used board size
	 * can be smaller.
	 */
	private int[][] cellFlags = new int[8][8];
	private int[][] frogCounts = new int[8][8];
	/**
	 * Per cell, slot 0 holds the remaining sheep count and slot 1 the sheep kind.
	 */
	private int[][][] sheepCounts = new int[8][8][2];
	/**
	 * The fall target, top-cell and landing-row tables are derived by recompute and stay stale
	 * until it runs again.
	 */
	private Coord[][] fallTargets = new Coord[8][8];
	private boolean[][] topCells = new boolean[8][8];
	private int[][] landingRows = new int[8][8];
	/**
	 * One entry per grid corner, hence 9 by 9 for an 8 by 8 board.
	 */
	private int[][] edgeMasks = new int[9][9];
	/**
	 * Bits 4 and 16 come from the column pass of computePairFlags, bits 2 and 8 from the row pass.
	 */
	public int[][] pairFlags = new int[8][8];
	private CollectGoals stats;

	/**
	 * The 9 by 9 request is clamped by the setters, giving an 8 by 8 board with five cell types.
	 */
	public Level() {
		this(9, 9, 5);
	}

	/**
	 * Rows and columns are set before anything else because each of their setters resets every
	 * cell to filled with no other bits.
	 */
	private Level(int columns, int rows, int types) {
		this.stats = new CollectGoals();
		this.setBoardColumns(columns);
		this.setBoardRows(rows);
		this.setCellTypeCount(types);
		this.initDefaults();
	}

	private void initDefaults() {
		this.setMaxMoves(100);
		this.setSeed(0L);
		this.targets = new int[3];
		this.targets[0] = 100;
		this.targets[1] = 200;
		this.targets[2] = 300;
		this.stats = new CollectGoals();
	}

	// For each cell, remembers the next filled cell further along its column,
	// unless that cell is a top cell.
	private void computeFallTargets() {
		int i;
		int j;
		// The whole 8 by 8 table is cleared so entries outside the current board size read as
		// null.
		for (i = 0; i < 8; ++i) {
			for (j = 0; j < 8; ++j) {
				this.fallTargets[i][j] = null;
			}
		}
		for (int col = 0; col < this.boardColumns; ++col) {
			// The last row is never scanned, so it never gets a target.
			for (int row = 0; row < this.boardRows - 1; ++row) {
				int below = row + 1;
				while (below < this.boardRows && !this.isFilled(col, below)) {
					++below;
				}
				// Reaching a top cell cancels the target by setting below to 0, which the next
				// test rejects; e.g. with row 0 filled, row 1 unfilled and row 2 filled, row 0
				// targets row 2 unless row 2 is a top cell.
				if (below < this.boardRows && this.isTopCell(col, below)) {
					below = 0;
				}
				if (below > 0 && below < this.boardRows) {
					this.fallTargets[col][row] = new Coord(col, below);
				}
			}
		}
	}

	/**
	 * Builds the bag from every filled cell carrying bit 4096, added column by column across the
	 * full 8 by 8 range.
	 */
	private void buildCellGroups() {
		com.badlogic.gdx.utils.Array<Coord> arr = new com.badlogic.gdx.utils.Array<Coord>();
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				if (!this.isFilled(i, j) || !this.hasFlag(i, j, 4096)) {
					continue;
				}
				arr.add(new Coord(i, j));
			}
		}
		// With no flagged cell the level has no bag.
		if (arr.size > 0) {
			this.cellGroups = new CoordBag(arr);
		} else {
			this.cellGroups = null;
		}
	}

	/**
	 * In each column the first filled cell is a top cell unless it has bit 32768, and each later
	 * filled cell is a top cell only if it has bit 16384.
	 */
	private void computeTopCells() {
		int k;
		int top = 0;
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				this.topCells[i][j] = false;
				this.landingRows[i][j] = 0;
			}
		}
		for (int i = 0; i < 8; ++i) {
			top = 0;
			for (int j = 0; j < 8; ++j) {
				if (!this.isFilled(i, j))
					continue;
				if (top == 0) {
					if (!this.hasFlag(i, j, 32768))
						this.topCells[i][j] = true;
				} else if (this.hasFlag(i, j, 16384))
					this.topCells[i][j] = true;
				top = 1;
			}
		}
		// landingRows gets the nearest top cell at or above each row; e.g. top cells at rows 2 and
		// 5 give 0 for rows 0 and 1, 2 for rows 2 to 4 and 5 for rows 5 to 7, so 0 also stands for
		// no top cell found.
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				for (k = j; k >= 0; --k) {
					if (!this.isTopCell(i, k))
						continue;
					this.landingRows[i][j] = k;
					break;
				}
			}
		}
	}

	/**
	 * In each line, a 2097152 cell is paired with a marker cell: the last 2097152 cell before a
	 * marker gets one bit, the first after it another. E.g. a column with 2097152 at row 1, the
	 * marker at row 3 and 2097152 at row 5 gives row 1 bit 4 and row 5 bit 16.
	 */
	private void computePairFlags() {
		int lastIdx;
		int i;
		boolean afterMarker = false;
		this.needsRefresh = false;
		// Only this first pass zeroes pairFlags, so the row pass below must come after it, as it
		// only ORs bits in.
		for (int j = 0; j < 8; ++j) {
			afterMarker = false;
			lastIdx = -1;
			for (i = 0; i < 8; ++i) {
				this.pairFlags[j][i] = 0;
				if (this.hasFlag(j, i, 4194304)) {
					if (lastIdx >= 0) {
						this.pairFlags[j][lastIdx] |= 4;
						this.needsRefresh = true;
						afterMarker = true;
						lastIdx = -1;
						continue;
					}
					afterMarker = true;
					continue;
				}
				if (!this.hasFlag(j, i, 2097152))
					continue;
				if (afterMarker) {
					this.pairFlags[j][i] |= 16;
					this.needsRefresh = true;
					afterMarker = false;
					lastIdx = i;
					continue;
				}
				lastIdx = i;
			}
		}
		// Same walk along each row with marker 8388608, giving bit 2 to the cell before it and bit
		// 8 to the cell after it.
		for (i = 0; i < 8; ++i) {
			afterMarker = false;
			lastIdx = -1;
			for (int j = 0; j < 8; ++j) {
				if (this.hasFlag(j, i, 8388608)) {
					if (lastIdx >= 0) {
						this.pairFlags[lastIdx][i] |= 2;
						this.needsRefresh = true;
						afterMarker = true;
						lastIdx = -1;
						continue;
					}
					afterMarker = true;
					continue;
				}
				if (!this.hasFlag(j, i, 2097152))
					continue;
				if (afterMarker) {
					this.pairFlags[j][i] |= 8;
					this.needsRefresh = true;
					afterMarker = false;
					lastIdx = j;
					continue;
				}
				lastIdx = j;
			}
		}
	}

	/**
	 * Unlike clearAll, this leaves every cell filled (value 1), so a freshly sized board is fully
	 * playable until cell data is loaded.
	 */
	private void resetCells() {
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				this.cellFlags[j][i] = 1;
				this.frogCounts[j][i] = 0;
				this.sheepCounts[j][i][0] = 0;
				this.sheepCounts[j][i][1] = 0;
			}
		}
	}

	/**
	 * Returns null both when the file is missing and when parsing fails, logging each case.
	 */
	private static Level loadFromFile(com.badlogic.gdx.files.FileHandle fh) {
		com.badlogic.gdx.utils.Json json = new com.badlogic.gdx.utils.Json();
		Level level = null;

		if (fh.exists()) {
			try {
				level = json.fromJson(Level.class, fh.readString());
			} catch (Exception e) {
				com.badlogic.gdx.Gdx.app.error("Level", "Unable to parse existing profile data file", e);
			}
		} else {
			com.badlogic.gdx.Gdx.app.error("Level", "Not Exist");
		}

		return level;
	}

	public static Level loadFromResource(String puzzleId) {
		com.badlogic.gdx.files.FileHandle fh = com.badlogic.gdx.Gdx.files.internal(puzzleId);
		return loadFromFile(fh);
	}

	public static Level loadByName(String name) {
		com.badlogic.gdx.files.FileHandle fh = com.badlogic.gdx.Gdx.files.external("hexlevels/levelname_" + name);
		return loadFromFile(fh);
	}

	public CollectGoals getStats() {
		return this.stats;
	}

	/**
	 * True when the level asks for ladybugs (gem kind 7, goal slot 6), which hints may point at.
	 */
	public boolean hasHintableGems() {
		return getStats().getGoals()[6] > 0;
	}

	/**
	 * Has no effect when no cell carries the group bit.
	 */
	public void triggerGroups(int count) {
		if (this.cellGroups != null) {
			this.cellGroups.shuffleRemove(count);
		}
	}

	public void addCellFlag(int column, int row, int flag) {
		if (this.inBounds(column, row)) {
			this.cellFlags[column][row] = this.cellFlags[column][row] | flag;
		}
	}

	/**
	 * The break is logged whenever the cell is in bounds, whether or not the bit was set.
	 */
	public void removeCellFlag(int column, int row, int flag, BreakLog breakLog) {
		if (this.inBounds(column, row)) {
			if (breakLog != null) {
				breakLog.addBreak(column, row, flag);
			}
			this.cellFlags[column][row] = this.cellFlags[column][row] & ~flag;
		}
	}

	public void setSeed(long seed) {
		this.randomSeed = seed;
	}

	@Override
	public void write(com.badlogic.gdx.utils.Json json) {
	}

	@Override
	public void read(com.badlogic.gdx.utils.Json json, com.badlogic.gdx.utils.JsonValue jsonData) {
		// Fields are assigned directly, so unlike the setters this neither clamps the sizes nor
		// resets the cells.
		int version = json.readValue("version", Integer.class, jsonData).intValue();
		if (version >= 1) {
			this.boardColumns = json.readValue("boardColumn", Integer.class, jsonData).intValue();
			this.boardRows = json.readValue("boardRow", Integer.class, jsonData).intValue();
			this.cellTypeCount = json.readValue("numCellTypes", Integer.class, jsonData).intValue();
			this.maxMoves = json.readValue("maxMoves", Integer.class, jsonData).intValue();
			for (int j = 0; j < 8; ++j) {
				for (int i = 0; i < 8; ++i) {
					this.cellFlags[i][j] = json.readValue("board[" + i + "][" + j + "]", Integer.class, jsonData).intValue();
				}
			}
			// Missing target keys leave the existing values, i.e. the constructor defaults on a
			// new instance.
			for (int i = 0; i < 3; ++i) {
				Integer t = json.readValue("target[" + i + "]", Integer.class, jsonData);
				if (t == null)
					continue;
				this.targets[i] = t;
			}
			this.stats.setMapVersion(version);
			this.stats.read(json, jsonData);
			Long seed = json.readValue("rand", Long.class, jsonData);
			this.setSeed(seed == null ? 0L : seed);
			com.badlogic.gdx.utils.Array<Integer> tmp = null;
			// Reads tut[0], tut[1], ... until a key is missing or not positive; e.g. values 3 and
			// 5 followed by no tut[2] give the turns {3, 5}.
			for (int i = 0;; ++i) {
				Integer val = json.readValue("tut[" + i + "]", Integer.class, jsonData);
				if (val == null || val.intValue() <= 0) {
					break;
				}
				if (tmp == null) {
					tmp = new com.badlogic.gdx.utils.Array<Integer>();
				}
				tmp.add(val);
			}
			if (tmp != null) {
				int[] turns = new int[tmp.size];
				for (int i = 0; i < turns.length; ++i) {
					turns[i] = tmp.get(i);
				}
				this.setTutorial(new TutorialSequence(turns));
			} else {
				this.setTutorial(null);
			}
			if (version >= 2) {
				for (int j = 0; j < 8; ++j) {
					for (int i = 0; i < 8; ++i) {
						this.frogCounts[i][j] = 0;
						Integer val = json.readValue("frog[" + i + "][" + j + "]", Integer.class, jsonData);
						if (val == null)
							continue;
						this.frogCounts[i][j] = val.intValue();
					}
				}
			}
			if (version >= 3) {
				for (int j = 0; j < 8; ++j) {
					for (int i = 0; i < 8; ++i) {
						this.sheepCounts[i][j][0] = 0;
						this.sheepCounts[i][j][1] = 0;
						Integer val = json.readValue("sheep[" + i + "][" + j + "]", Integer.class, jsonData);
						if (val == null)
							continue;
						// tens hold the count, units hold the kind
						int v = val.intValue();
						// E.g. 42 gives count 4 of kind 2, and 123 gives count 12 of kind 3.
						this.sheepCounts[i][j][0] = v / 10;
						this.sheepCounts[i][j][1] = v % 10;
					}
				}
			}
		}
		// A move limit below 1 is replaced by 30; the derived tables are not rebuilt here.
		this.checkMoves();
	}

	public void setTutorial(TutorialSequence tutorial) {
		this.tutorial = tutorial;
	}

	/**
	 * The tutorial object is shared with the source rather than duplicated.
	 */
	public void copyFrom(Level that) {
		int i;
		if (that == null) {
			return;
		}
		// Sizes must be set before the arrays are copied, because each size setter resets every
		// cell to filled.
		this.setBoardColumns(that.getBoardColumns());
		this.setBoardRows(that.getBoardRows());
		this.setCellTypeCount(that.getCellTypeCount());
		this.setMaxMoves(that.getMaxMoves());
		this.setSeed(that.getRandomSeed());
		this.setTutorial(that.getTutorial());
		int targets[] = that.getTargets();
		for (i = 0; i < targets.length; ++i) {
			this.setTarget(targets[i], i);
		}
		this.stats.copyFrom(that.getStats());
		// Whole 8-entry columns are copied, including cells outside the current board size.
		for (i = 0; i < 8; ++i) {
			System.arraycopy(that.cellFlags[i], 0, this.cellFlags[i], 0, that.cellFlags[i].length);
		}
		for (i = 0; i < 8; ++i) {
			System.arraycopy(that.frogCounts[i], 0, this.frogCounts[i], 0, that.frogCounts[i].length);
		}
		for (int j = 0; j < 8; ++j) {
			for (i = 0; i < 8; ++i) {
				System.arraycopy(that.sheepCounts[j][i], 0, this.sheepCounts[j][i], 0, that.sheepCounts[j][i].length);
			}
		}
		// Rebuilds every derived table from the copied masks and counts.
		this.recompute();
	}

	/**
	 * Each frog sits on the top-left cell of a 2 by 2 block and loses one point per block cell
	 * lacking the area bit 134217728; the bit is then restored for the next round.
	 */
	public void updateFrogs(MoveListener listener, int delay) {
		if (!this.isFrogsActive()) {
			return;
		}
		for (int col = 0; col < this.boardColumns; ++col) {
			for (int row = 0; row < this.boardRows; ++row) {
				int totals;
				if (!this.isFilled(col, row) || this.frogCounts[col][row] <= 0)
					continue;
				// hasFlag is false outside the board, so a block cell past the edge always counts
				// as lacking the bit.
				totals = 0;
				if (!this.hasFlag(col, row, 134217728)) {
					++totals;
				}
				if (!this.hasFlag(col + 1, row, 134217728)) {
					++totals;
				}
				if (!this.hasFlag(col, row + 1, 134217728)) {
					++totals;
				}
				if (!this.hasFlag(col + 1, row + 1, 134217728)) {
					++totals;
				}
				if (totals <= 0)
					continue;
				// E.g. a frog with 5 and three cells lacking the bit drops to 2; a later round
				// with two or more such cells removes it and reports true.
				if (totals >= this.frogCounts[col][row]) {
					this.frogCounts[col][row] = 0;
					this.removeCellFlag(col, row, 268435456, null);
					this.removeCellFlag(col, row, 134217728, null);
					this.removeCellFlag(col + 1, row, 134217728, null);
					this.removeCellFlag(col, row + 1, 134217728, null);
					this.removeCellFlag(col + 1, row + 1, 134217728, null);
					if (listener == null)
						continue;
					listener.onMove(col, row, true, delay);
					continue;
				}
				this.frogCounts[col][row] = this.frogCounts[col][row] - totals;
				this.addCellFlag(col, row, 134217728);
				this.addCellFlag(col + 1, row, 134217728);
				this.addCellFlag(col, row + 1, 134217728);
				this.addCellFlag(col + 1, row + 1, 134217728);
				if (listener == null)
					continue;
				listener.onMove(col, row, false, delay);
			}
		}
	}

	/**
	 * For each kind with a positive amount in sheepKinds, the amount is spent on that kind's sheep
	 * in column-major order until it runs out.
	 */
	public void updateSheep(SwapListener listener, int delay, int[] sheepKinds) {
		if (this.isSheepActive()) {
			for (int kindIndex = 0; kindIndex < sheepKinds.length; ++kindIndex) {
				int kindCount = sheepKinds[kindIndex];
				if (kindCount <= 0)
					continue;
				cells: for (int col = 0; col < this.boardColumns; ++col) {
					for (int row = 0; row < this.boardRows; ++row) {
						if (!this.isFilled(col, row) || this.sheepCounts[col][row][1] != kindIndex || this.sheepCounts[col][row][0] <= 0)
							continue;
						// E.g. amount 5 against sheep of 3 then 4 clears the first (reported true)
						// and leaves the second at 2 (reported false).
						if (this.sheepCounts[col][row][0] <= kindCount) {
							kindCount -= this.sheepCounts[col][row][0];
							this.sheepCounts[col][row][0] = 0;
							if (listener != null) {
								listener.onSwap(col, row, true, delay);
							}
						} else {
							this.sheepCounts[col][row][0] = this.sheepCounts[col][row][0] - kindCount;
							if (listener != null) {
								listener.onSwap(col, row, false, delay);
							}
							kindCount = 0;
						}
						if (kindCount == 0) {
							break cells;
						}
					}
				}
			}
		}
	}

	/**
	 * Reads in the exact order writeState writes; clearAll and the size setters first wipe all
	 * cells and counters.
	 */
	@Override
	public void readState(DataInputStream ds) throws IOException {
		this.clearAll();
		int version = ds.readInt();
		this.setBoardColumns(ds.readInt());
		this.setBoardRows(ds.readInt());
		this.setCellTypeCount(ds.readInt());
		this.setMaxMoves(ds.readInt());
		// Cells are stored row by row, the inner loop walking columns.
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				this.cellFlags[j][i] = ds.readInt();
			}
		}
		Utils.readIntArray(this.targets, ds);
		this.stats.readState(ds);
		this.setSeed(ds.readLong());
		boolean hasTut = ds.readBoolean();
		if (hasTut) {
			if (this.tutorial == null) {
				this.tutorial = new TutorialSequence(null);
			}
			this.tutorial.readState(ds);
		} else {
			this.tutorial = null;
		}
		// The count read here only marks whether the 64 frog values follow; when it is 0 the
		// counters stay cleared.
		if (version >= 2) {
			int cnt = ds.readInt();
			if (cnt > 0) {
				for (int i = 0; i < 8; ++i) {
					for (int j = 0; j < 8; ++j) {
						this.frogCounts[j][i] = ds.readInt();
					}
				}
			}
		}
		if (version >= 3) {
			int cnt = ds.readInt();
			if (cnt > 0) {
				for (int i = 0; i < 8; ++i) {
					for (int j = 0; j < 8; ++j) {
						int c = ds.readInt();
						this.sheepCounts[j][i][0] = c / 10;
						this.sheepCounts[j][i][1] = c % 10;
					}
				}
			}
		}
	}

	/**
	 * Always writes version 4, so the frog and sheep blocks are always present for readState.
	 */
	@Override
	public void writeState(DataOutputStream ds) throws IOException {
		ds.writeInt(4);
		ds.writeInt(this.getBoardColumns());
		ds.writeInt(this.getBoardRows());
		ds.writeInt(this.getCellTypeCount());
		ds.writeInt(this.getMaxMoves());
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				ds.writeInt(this.cellFlags[j][i]);
			}
		}
		Utils.writeIntArray(this.targets, ds);
		this.stats.writeState(ds);
		ds.writeLong(this.getRandomSeed());
		boolean hasTut = this.getTutorial() != null;
		ds.writeBoolean(hasTut);
		if (hasTut) {
			this.getTutorial().writeState(ds);
		}
		// cnt and sheepCnt count cells with a positive counter; a zero means the matching 64
		// values are left out.
		int cnt = 0;
		int sheepCnt = 0;
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				if (this.frogCounts[j][i] > 0) {
					++cnt;
				}
				if (this.sheepCounts[j][i][0] <= 0)
					continue;
				++sheepCnt;
			}
		}
		ds.writeInt(cnt);
		if (cnt > 0) {
			for (int i = 0; i < 8; ++i) {
				for (int j = 0; j < 8; ++j) {
					ds.writeInt(this.frogCounts[j][i]);
				}
			}
		}
		ds.writeInt(sheepCnt);
		if (sheepCnt > 0) {
			for (int i = 0; i < 8; ++i) {
				for (int j = 0; j < 8; ++j) {
					// Packs count and kind as count*10 + kind%10, e.g. count 12 of kind 3 gives
					// 123, undone by the /10 and %10 in readState.
					ds.writeInt(this.sheepCounts[j][i][0] * 10 + this.sheepCounts[j][i][1] % 10);
				}
			}
		}
	}

	public void setBasketsActive(boolean basketsActive) {
		this.basketsActive = basketsActive;
	}

	public boolean isTopCell(int column, int row) {
		if (this.inBounds(column, row)) {
			return this.topCells[column][row];
		}
		return false;
	}

	/**
	 * True when the cell has every bit of at least one entry; false for a null array or out of
	 * bounds.
	 */
	public boolean hasAnyFlag(int column, int row, int[] flags) {
		if (flags == null || !this.inBounds(column, row)) {
			return false;
		}
		for (int j = 0; j < flags.length; ++j) {
			if ((this.cellFlags[column][row] & flags[j]) != flags[j])
				continue;
			return true;
		}
		return false;
	}

	/**
	 * Zeroes counts, then per filled cell adds one at each allCellFlags index whose bit is set;
	 * counts must hold at least allCellFlags.length entries. Returns true only when no filled cell
	 * has any such bit.
	 */
	public boolean countCellKinds(int[] counts) {
		for (int k = 0; k < counts.length; ++k) {
			counts[k] = 0;
		}
		boolean valid = true;
		for (int col = 0; col < this.boardColumns; ++col) {
			for (int row = 0; row < this.boardRows; ++row) {
				if (!this.isFilled(col, row))
					continue;
				boolean tileSeen = false;
				boolean stoneSeen = false;
				boolean doubleStoneSeen = false;
				for (int k = 0; k < allCellFlags.length; ++k) {
					if (!this.hasFlag(col, row, allCellFlags[k]))
						continue;
					++counts[k];
					// Indices are visited in ascending order, so the plain kinds are seen before
					// their double and triple forms. E.g. a cell with 16 and 33554432 adds one at
					// index 6, one at 10, and one at 9 for the double level the triple implies.
					if (k == tileIndex) {
						tileSeen = true;
						valid = false;
						continue;
					}
					if (k == stoneIndex) {
						stoneSeen = true;
						valid = false;
						continue;
					}
					// some kinds also count towards the kinds they build on
					if (k == doubleTileIndex) {
						if (!tileSeen) {
							++counts[tileIndex];
						}
					} else if (k == doubleStoneIndex) {
						if (!stoneSeen) {
							++counts[stoneIndex];
							stoneSeen = true;
						}
					} else if (k == tripleStoneIndex) {
						if (!stoneSeen) {
							++counts[stoneIndex];
							stoneSeen = true;
						}
						if (!doubleStoneSeen) {
							++counts[doubleStoneIndex];
							doubleStoneSeen = true;
						}
					}
					valid = false;
				}
			}
		}
		return valid;
	}

	public Coord getFallTarget(int column, int row) {
		if (this.inBounds(column, row)) {
			return this.fallTargets[column][row];
		}
		return null;
	}

	/**
	 * computeTopCells must run before computeFallTargets, which reads the top-cell table.
	 * updateStatusFlags rewrites the frog and sheep bits in the cell flags.
	 */
	public void recompute() {
		this.computeTopCells();
		this.computeEdgeMasks();
		this.buildCellGroups();
		this.computeFallTargets();
		this.updateStatusFlags();
		this.computePairFlags();
	}

	/**
	 * Clamps to 4..8 (e.g. 9 becomes 8, 2 becomes 4) and resets every cell, so cell data must be
	 * set afterwards.
	 */
	public void setBoardColumns(int columns) {
		this.boardColumns = columns;
		if (this.boardColumns < 4) {
			this.boardColumns = 4;
		} else if (this.boardColumns > 8) {
			this.boardColumns = 8;
		}
		this.resetCells();
	}

	public void setFrogsActive(boolean frogsActive) {
		this.frogsActive = frogsActive;
	}

	/**
	 * Requires all bits of flag, so a flag of 0 is true for any in-bounds cell.
	 */
	public boolean hasFlag(int column, int row, int flag) {
		return this.inBounds(column, row) && (this.cellFlags[column][row] & flag) == flag;
	}

	public void checkMoves() {
		if (this.getMaxMoves() < 1) {
			Utils.trace("moves invalid");
			this.setMaxMoves(30);
		}
	}

	public void setBoardRows(int rows) {
		this.boardRows = rows;
		if (this.boardRows < 4) {
			this.boardRows = 4;
		} else if (this.boardRows > 8) {
			this.boardRows = 8;
		}
		this.resetCells();
	}

	public void setSheepActive(boolean sheepActive) {
		this.sheepActive = sheepActive;
	}

	public boolean isInGroup(int column, int row) {
		return this.cellGroups != null ? this.cellGroups.containsAt(column, row) : false;
	}

	/**
	 * No bounds check: indices must be in 0..7 or the array access throws.
	 */
	public boolean hasFlagUnchecked(int column, int row, int flag) {
		return (this.cellFlags[column][row] & flag) == flag;
	}

	public int getBoardColumns() {
		return this.boardColumns;
	}

	/**
	 * Clamps to 4..6.
	 */
	public void setCellTypeCount(int cellTypes) {
		this.cellTypeCount = cellTypes;
		if (this.cellTypeCount < 4) {
			this.cellTypeCount = 4;
		} else if (this.cellTypeCount > 6) {
			this.cellTypeCount = 6;
		}
	}

	public void setColorTilesActive(boolean colorTilesActive) {
		this.colorTilesActive = colorTilesActive;
	}

	public boolean isGroupBorder(int column, int row) {
		return this.cellGroups != null ? this.cellGroups.containsAny(column, row) : false;
	}

	public int getBoardRows() {
		return this.boardRows;
	}

	public void setMaxMoves(int maxMoves) {
		this.maxMoves = maxMoves;
	}

	/**
	 * Checks the current board size, not the 8 by 8 array size.
	 */
	public boolean inBounds(int column, int row) {
		return column >= 0 && row >= 0 && column < this.getBoardColumns() && row < this.getBoardRows();
	}

	public int getCellTypeCount() {
		return this.cellTypeCount;
	}

	public void setPendingMask(int pendingMask) {
		this.pendingMask = pendingMask;
	}

	public boolean isFilled(int column, int row) {
		return this.inBounds(column, row) && (this.cellFlags[column][row] & 1) != 0;
	}

	public int getMaxMoves() {
		return this.maxMoves;
	}

	/**
	 * Filled, not webbed, and without a stone level.
	 */
	public boolean isFreeCell(int column, int row) {
		return this.isFilled(column, row) && !this.hasFlag(column, row, FALL_STOPPER) && !this.isClearable(column, row);
	}

	/**
	 * True when no filled cell carries any allCellFlags bit.
	 */
	public boolean isEmpty() {
		for (int col = 0; col < this.boardColumns; ++col) {
			for (int row = 0; row < this.boardRows; ++row) {
				if (!this.isFilled(col, row))
					continue;
				for (int k = 0; k < allCellFlags.length; ++k) {
					if (!this.hasFlag(col, row, allCellFlags[k]))
						continue;
					return false;
				}
			}
		}
		return true;
	}

	public boolean isPlayable(int column, int row) {
		return this.isFilled(column, row);
	}

	/**
	 * ORs every allCellFlags bit found on filled cells into 1, then adds the bits that a double or
	 * triple form implies.
	 */
	public int computeBoardFlags() {
		int flags = 1;
		for (int col = 0; col < this.boardColumns; ++col) {
			for (int row = 0; row < this.boardRows; ++row) {
				if (!this.isFilled(col, row))
					continue;
				for (int k = 0; k < allCellFlags.length; ++k) {
					if (this.hasFlag(col, row, allCellFlags[k])) {
						flags |= allCellFlags[k];
					}
				}
			}
		}
		// E.g. a board whose only kind is a triple stone yields 1 | 33554432 | 16 | 1048576.
		if ((flags & 4) != 0) {
			flags |= 2;
		}
		if ((33554432 & flags) != 0) {
			flags |= 16;
			flags |= 1048576;
		} else if ((flags & 1048576) != 0) {
			flags |= 16;
		} else if ((flags & 268435456) != 0) {
			flags |= 268435456;
		}
		return flags;
	}

	public boolean isClearable(int column, int row) {
		return this.hasAnyFlag(column, row, clearableFlags);
	}

	/**
	 * The first match in basketFlags order wins; 0 for unfilled cells or no match.
	 */
	public int getBasketAt(int column, int row) {
		if (this.isFilled(column, row)) {
			for (int i = 0; i < basketFlags.length; ++i) {
				if (!this.hasFlag(column, row, basketFlags[i]))
					continue;
				return basketFlags[i];
			}
		}
		return 0;
	}

	public int[] getTargets() {
		return this.targets;
	}

	public void setTarget(int target, int index) {
		if (index >= 0 && index < this.targets.length) {
			this.targets[index] = target;
		}
	}

	public boolean hasGoals() {
		return this.stats.hasGoals();
	}

	/**
	 * 4 when there are goals, 2 when some cell has a kind bit, both ORed together, and 1 when
	 * neither applies.
	 */
	public int computeStatus() {
		int status = 0;
		if (this.hasGoals())
			status |= 4;
		if (!this.isEmpty())
			status |= 2;
		return status == 0 ? 1 : status;
	}

	/**
	 * No bounds check; column and row must be in 0..8.
	 */
	public int getEdgeMask(int column, int row) {
		return this.edgeMasks[column][row];
	}

	/**
	 * Checked in placedSpecialFlags order, and the first set bit wins.
	 */
	public int getPlacedVariant(int column, int row) {
		if (this.inBounds(column, row)) {
			if ((this.cellFlags[column][row] & 65536) != 0) {
				return 2;
			}
			if ((this.cellFlags[column][row] & 131072) != 0) {
				return 1;
			}
			if ((this.cellFlags[column][row] & 262144) != 0) {
				return 6;
			}
			if ((this.cellFlags[column][row] & 524288) != 0) {
				return 5;
			}
		}
		return 0;
	}

	public long getRandomSeed() {
		return this.randomSeed;
	}

	public int getPresetKind(int column, int row) {
		if (this.inBounds(column, row)) {
		}
		return 0;
	}

	// Marks which of the four cells around each grid corner are filled.
	public void computeEdgeMasks() {
		// Bit 8 is cell (col-1,row-1), 4 is (col,row-1), 2 is (col,row), 1 is (col-1,row); cells
		// off the board count as unfilled, so corner (0,0) of a full board gets 2.
		for (int col = 0; col < 9; ++col) {
			for (int row = 0; row < 9; ++row) {
				int mask = 0;
				if (this.isFilled(col - 1, row - 1)) {
					mask = 8;
				}
				if (this.isFilled(col, row - 1)) {
					mask |= 4;
				}
				if (this.isFilled(col, row)) {
					mask |= 2;
				}
				if (this.isFilled(col - 1, row)) {
					mask |= 1;
				}
				this.edgeMasks[col][row] = mask;
			}
		}
	}

	public int getFrogCount(int column, int row) {
		if (this.inBounds(column, row)) {
			return this.frogCounts[column][row];
		}
		return 0;
	}

	public TutorialSequence getTutorial() {
		return this.tutorial;
	}

	public int getSheepCount(int column, int row) {
		if (this.inBounds(column, row)) {
			return this.sheepCounts[column][row][0];
		}
		return 0;
	}

	/**
	 * Leaves every cell unfilled; sizes, targets, goals and the tutorial are not touched.
	 */
	public void clearAll() {
		this.setSeed(0L);
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				this.cellFlags[j][i] = 0;
			}
		}
		for (int i = 0; i < 8; ++i) {
			for (int j = 0; j < 8; ++j) {
				this.frogCounts[j][i] = 0;
				this.sheepCounts[j][i][0] = 0;
				this.sheepCounts[j][i][1] = 0;
			}
		}
	}

	public int getSheepId(int column, int row) {
		if (this.inBounds(column, row)) {
			return this.sheepCounts[column][row][1];
		}
		return 0;
	}

	/**
	 * Returns the backing array, so caller writes change this level directly.
	 */
	public int[][] getCellFlags() {
		return this.cellFlags;
	}

	public boolean isFrogArea(int column, int row) {
		return this.hasFlag(column, row, 134217728);
	}

	public int[][] getLandingRows() {
		return this.landingRows;
	}

	/**
	 * Scans the full 8 by 8 arrays, not only the current board size.
	 */
	public void updateStatusFlags() {
		int mask = 1;
		for (int j = 0; j < this.cellFlags.length; ++j) {
			for (int i = 0; i < this.cellFlags[j].length; ++i) {
				if (this.cellFlags[j][i] <= 0)
					continue;
				for (int k = 0; k < cellKindFlags.length; ++k) {
					if ((cellKindFlags[k] & mask) != 0 || (this.cellFlags[j][i] & cellKindFlags[k]) == 0)
						continue;
					mask |= cellKindFlags[k];
				}
			}
		}
		this.setPendingMask(mask);
		this.setBasketsActive(false);
		int basketIndex = 0;
		while (basketIndex < basketFlags.length) {
			if ((basketFlags[basketIndex] & mask) != 0) {
				this.setBasketsActive(true);
				break;
			}
			++basketIndex;
		}
		this.setColorTilesActive(false);
		int m = 0;
		while (m < colorTileFlags.length) {
			if ((colorTileFlags[m] & mask) != 0) {
				this.setColorTilesActive(true);
				break;
			}
			++m;
		}
		// The feature switches must be set before markFrogs and markSheep, which return early when
		// their feature is off.
		this.setFrogsActive(false);
		int frogRow = 0;
		frogSearch: while (frogRow < 8) {
			for (int k = 0; k < 8; ++k) {
				if (!this.isFilled(k, frogRow) || this.frogCounts[k][frogRow] <= 0)
					continue;
				this.setFrogsActive(true);
				break frogSearch;
			}
			++frogRow;
		}
		this.markFrogs();
		this.setSheepActive(false);
		int n = 0;
		sheepSearch: while (n < 8) {
			for (int k = 0; k < 8; ++k) {
				if (!this.isFilled(k, n) || this.sheepCounts[k][n][0] <= 0)
					continue;
				this.setSheepActive(true);
				break sheepSearch;
			}
			++n;
		}
		this.markSheep();
	}

	public boolean isSheepArea(int column, int row) {
		return this.hasFlag(column, row, 1073741824);
	}

	public boolean isFinished() {
		return this.finished;
	}

	public boolean isBasketsActive() {
		return this.basketsActive;
	}

	/**
	 * Old frog bits are first cleared from every filled cell so that frogs already gone leave no
	 * marks.
	 */
	public void markFrogs() {
		if (this.isFrogsActive()) {
			for (int col = 0; col < this.boardColumns; ++col) {
				for (int row = 0; row < this.boardRows; ++row) {
					if (!this.isFilled(col, row))
						continue;
					// The two masks clear the area bit 134217728 and the anchor bit 268435456.
					this.cellFlags[col][row] = this.cellFlags[col][row] & 0xF7FFFFFF;
					this.cellFlags[col][row] = this.cellFlags[col][row] & 0xEFFFFFFF;
				}
			}
			// E.g. a frog at (2,3) marks (2,3) as anchor and area, and (3,3), (2,4) and (3,4) as
			// area where filled.
			for (int col = 0; col < this.boardColumns; ++col) {
				for (int row = 0; row < this.boardRows; ++row) {
					if (!this.isFilled(col, row) || this.frogCounts[col][row] <= 0)
						continue;
					this.cellFlags[col][row] = this.cellFlags[col][row] | 134217728;
					this.cellFlags[col][row] = this.cellFlags[col][row] | 268435456;
					if (this.isFilled(col + 1, row)) {
						this.cellFlags[col + 1][row] = this.cellFlags[col + 1][row] | 134217728;
					}
					if (this.isFilled(col, row + 1)) {
						this.cellFlags[col][row + 1] = this.cellFlags[col][row + 1] | 134217728;
					}
					if (!this.isFilled(col + 1, row + 1))
						continue;
					this.cellFlags[col + 1][row + 1] = this.cellFlags[col + 1][row + 1] | 134217728;
				}
			}
		}
	}

	public boolean isFrogsActive() {
		return this.frogsActive;
	}

	public boolean isSheepActive() {
		return this.sheepActive;
	}

	/**
	 * Same scheme as markFrogs, with area bit 0x40000000 and the sign bit as anchor.
	 */
	public void markSheep() {
		if (this.isSheepActive()) {
			for (int col = 0; col < this.boardColumns; ++col) {
				for (int row = 0; row < this.boardRows; ++row) {
					if (!this.isFilled(col, row))
						continue;
					// The two masks clear the area bit 0x40000000 and the sign bit.
					this.cellFlags[col][row] = this.cellFlags[col][row] & 0xBFFFFFFF;
					this.cellFlags[col][row] = this.cellFlags[col][row] & 0x7FFFFFFF;
				}
			}
			for (int col = 0; col < this.boardColumns; ++col) {
				for (int row = 0; row < this.boardRows; ++row) {
					if (!this.isFilled(col, row) || this.sheepCounts[col][row][0] <= 0)
						continue;
					this.cellFlags[col][row] = this.cellFlags[col][row] | 0x40000000;
					this.cellFlags[col][row] = this.cellFlags[col][row] | Integer.MIN_VALUE;
					if (this.isFilled(col + 1, row)) {
						this.cellFlags[col + 1][row] = this.cellFlags[col + 1][row] | 0x40000000;
					}
					if (this.isFilled(col, row + 1)) {
						this.cellFlags[col][row + 1] = this.cellFlags[col][row + 1] | 0x40000000;
					}
					if (!this.isFilled(col + 1, row + 1))
						continue;
					this.cellFlags[col + 1][row + 1] = this.cellFlags[col + 1][row + 1] | 0x40000000;
				}
			}
		}
	}

	public boolean isColorTilesActive() {
		return this.colorTilesActive;
	}
}
