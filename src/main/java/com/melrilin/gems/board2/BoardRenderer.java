/*
 * Keeps per-cell gem state in a CellGrid and turns it into GemActor animations. Callers write
 * flags, lock flags, delays and gem details through the setCell* methods, then call drawCell for
 * each cell. drawCell reads the flags, takes an actor from obtain(), fills it from the cell
 * through cloneCell, starts a GemEffects tween on that copy and passes it to add(). collectStats
 * summarizes the whole grid, and the find* methods each test one flag bit at a position. reset()
 * resets the grid state and calls clear() and refreshGrid() in one step.
 */
package com.melrilin.gems.board2;

import aurelienribon.tweenengine.TweenManager;
import com.melrilin.gems.GameView;
import com.melrilin.gems.Renderable;
import com.melrilin.gems.Utils;
import com.melrilin.gems.board.Board;
import com.melrilin.gems.board.GemEffects;
import com.melrilin.gems.screen.Display;

public class BoardRenderer extends ActorTemplate {
	/**
	 * One GemActor per cell that holds state; in this class only copies made by cloneCell are
	 * passed to add(), never these cells.
	 */
	private CellGrid grid;
	private GameView game;

	public BoardRenderer(GameView game, int rows, int cols) {
		this.game = game;

		grid = new CellGrid(game, rows, cols);
	}

    /**
     * Starts two slides from screenX/screenY, both with the same delay. One goes toward (x, left)
     * and the other toward (x, right), where left and right come from the board's gap lookups for
     * (x, y).
     */
    private void drawVerticalArms(GemActor cell, TweenManager tweenManager, Board board, int x, int y, float screenX, float screenY, float gemSize, float duration, float delay) {
        // play two slides
        GemActor cell1 = cloneCell(cell);

        cell1.setTextureIndex(47);

        GemActor cell2 = cloneCell(cell);

        cell2.setTextureIndex(47);

        int left = board.findLeftGap(x, y);
        int right = board.findRightGap(x, y);

        // The longer of the two distances sets the scale: that arm gets the full duration and the
        // shorter arm gets a share of it. For example, y = 4, left = 1 and right = 5 give gap = 3,
        // so the arms get duration * 3/3 and duration * 1/3.
        int gap = Math.max((y - left), (right - y));

        // Both arms start together; only their durations differ, which makes the longer arm travel
        // over the full duration.
        GemEffects.playSlide(tweenManager, cell1, screenX, screenY, gemSize, gemSize, duration * (y - left) / gap, x, left, delay);
        GemEffects.playSlide(tweenManager, cell2, screenX, screenY, gemSize, gemSize, duration * (right - y) / gap, x, right, delay);

        add(cell1);
        add(cell2);
    }

    /**
     * Takes an actor from obtain() and fills it from cell through copyFrom, so each effect
     * animates this copy rather than the grid cell itself.
     */
    private GemActor cloneCell(GemActor cell) {
        GemActor result = (GemActor) obtain();

        result.copyFrom(cell, null);

        return result;
    }

    /**
     * Mirrors drawVerticalArms along the other axis: the slides go toward (top, y) and (bottom,
     * y), using the board's top and bottom gap lookups for (x, y).
     */
    private void drawHorizontalArms(GemActor cell, TweenManager tweenManager, Board board, int x, int y, float screenX, float screenY, float gemSize, float duration, float delay) {
        // play two slides
        GemActor cell1 = cloneCell(cell);

        cell1.setTextureIndex(46);

        GemActor cell2 = cloneCell(cell);

        cell2.setTextureIndex(46);

        int top = board.findTopGap(x, y);
        int bottom = board.findBottomGap(x, y);

        // The same scaling applies: x = 2, top = 0 and bottom = 3 give gap = 2, so the arms get
        // duration and duration / 2.
        int gap = Math.max((x - top), (bottom - x));

        GemEffects.playSlide(tweenManager, cell1, screenX, screenY, gemSize, gemSize, duration * (x - top) / gap, top, y, delay);
        GemEffects.playSlide(tweenManager, cell2, screenX, screenY, gemSize, gemSize, duration * (bottom - x) / gap, bottom, y, delay);

        add(cell1);
        add(cell2);
    }

    /**
     * Returns the cell if it carries one of the blocking flags, otherwise null.
     *
     * @param i Row index
     * @param j Col index
     * @return GemActor
     */
    public GemActor getActiveCell(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        if (cell != null) {
            int flags = cell.getFlags();

            // These six bits are the ones findLocked, findStriped, findBomb, findWrapped,
            // findBurning and findSealed test one at a time, so this returns a cell exactly when
            // one of those methods would.
            if ((flags & 4) != 0 ||
                    (flags & 0x40000) != 0 ||
                    (flags & 0x100000) != 0 ||
                    (flags & 0x800000) != 0 ||
                    (flags & 0x1000000) != 0 ||
                    (flags & 0x2000000) != 0) {
                return cell;
            }
        }

        return null;
    }

    @Override
	public Renderable newItem() {
		return newCell();
	}

    /**
     * Adds value to the cell's lock flags, not to its flags. drawCell reads lock flags only
     * through hasLockFlag(32), when it picks how to draw the gem. Out-of-range positions are
     * ignored.
     */
    public void setCellValue(int i, int j, int value) {
        grid.setCellState(i, j, value);
    }
    /**
     * Adds flags and stores the delay. drawCell scales that delay for the effects it plays, and
     * collectStats takes its maximum.
     */
    public void setCellValues(int i, int j, int value, int delay) {
        grid.setCellStates(i, j, value, delay);
    }

    public void setCellDetails(int i, int j, int kind, int variant, int delay, int targetColumn, int targetRow, boolean spotlight) {
        grid.setCellDetails(i, j, kind, variant, delay, targetColumn, targetRow, spotlight);
    }

    /**
     * Picks effects by flag priority. Bit 4 comes first; then 0x40000 or 0x100000; then 0x800000,
     * 0x1000000 or 0x2000000; then one of 8192, 2097152, 4194304, 67108864, 134217728 and 32768,
     * in that order. Each of these starts a single effect. Only when none of them is set do the
     * later checks run, and those checks can combine, so a cell may start wobble, drop, ghost
     * line, arms and a gem all in the same call.
     */
    public void drawCell(TweenManager tweenManager, Board board, Display display, int i, int j, float screenX, float screenY, float gemSize, float duration, int tick) {
        GemActor cell = grid.getCell(i, j);

        // Cells with no flags, or a negative flag word, draw nothing.
        if (cell != null && cell.getFlags() > 0) {
            grid.refresh();

            // The stored delay is scaled by 0.05; for example, a delay of 20 gives 1.0.
            float delay = cell.getDelay() * .05f;

            if (cell.hasFlag(4)) {
                // play locked
                GemActor animation = cloneCell(cell);

                animation.setTextureIndex(24);
                animation.setState(1);
                animation.setColumnRow(i, j);
                animation.setDone(false);
                animation.setLinked(true);

                // Uses a fixed duration of 1.0 and a delay of 0, ignoring both the duration
                // argument and the stored delay.
                GemEffects.playExplode(tweenManager, animation, screenX, screenY, gemSize, 1.0f, 0.0f);

                add(animation);
            } else if (cell.hasFlag(262144) || cell.hasFlag(1048576)) {
                // play spotlight
                GemActor animation = cloneCell(cell);

                // When both bits are set, 0x100000 chooses the texture over 0x40000.
                animation.setTextureIndex(cell.hasFlag(1048576) ? 73 : 72);
                animation.setState(0);
                animation.setColumnRow(i, j);
                animation.setDone(false);
                animation.setLinked(true);

                // Unlike the locked case, this uses the caller's duration and the scaled stored
                // delay.
                GemEffects.playExplode(tweenManager, animation, screenX, screenY, gemSize, duration, delay);

                add(animation);
            } else {
                // play animation
                int textureId = -1;

                // The three bits are tested from 0x800000 upward, so the lowest bit that is set
                // picks the texture.
                if (cell.hasFlag(8388608)) {
                    textureId = 25;
                } else if (cell.hasFlag(16777216)) {
                    textureId = 26;
                } else if (cell.hasFlag(33554432)) {
                    textureId = 27;
                }

                // textureId stays -1 when none of the three bits is set, which sends control on to
                // the chain below.
                if (textureId > 0) {
                    GemActor animation = cloneCell(cell);

                    animation.setTextureIndex(textureId);
                    animation.setState(0);
                    animation.setColumnRow(i, j);
                    animation.setDone(false);
                    animation.setLinked(true);

                    // Passes duration / 2 twice, so a duration of 0.8 gives 0.4 for each.
                    GemEffects.playFlash(tweenManager, animation, screenX, screenY, gemSize, duration / 2, delay, duration / 2);

                    add(animation);
                } else if (cell.hasFlag(8192)) {
                    // play move
                    GemActor animation = cloneCell(cell);

                    // This branch takes its look from the display's animation rather than from a
                    // texture index.
                    animation.setAnimation(display.getAnimation(3));

                    // Uses a fixed duration of 1.6; the duration argument is only passed to the
                    // trace below.
                    GemEffects.playBlink(tweenManager, animation, screenX, screenY, gemSize, 1.6f, delay);

                    add(animation);

                    Utils.trace("ANIMATION_LADYBUG_REMOVE = " + duration);
                } else if (cell.hasFlag(2097152)) {
                    // play horizontal line
                    GemActor animation = cloneCell(cell);

                    animation.setState(3);
                    animation.setTextureIndex(198);

                    // Uses a fixed duration of 1.2 with the scaled stored delay.
                    GemEffects.playPulse(tweenManager, animation, screenX, screenY, gemSize, 1.2f, delay);

                    add(animation);
                } else if (cell.hasFlag(4194304)) {
                    // play wrapped animation
                    GemActor animation = cloneCell(cell);

                    animation.setState(3);
                    animation.setTextureIndex(-1);

                    GemEffects.playGlow(tweenManager, animation, screenX, screenY, gemSize, 1.2f, delay);

                    add(animation);
                } else if (cell.hasFlag(67108864)) {
                    // Glows like the 4194304 branch above, with the same texture -1, but for a
                    // fixed 1.5 instead of 1.2.
                    GemActor animation = cloneCell(cell);

                    animation.setState(3);
                    animation.setTextureIndex(-1);

                    GemEffects.playGlow(tweenManager, animation, screenX, screenY, gemSize, 1.5f, delay);

                    add(animation);
                } else if (cell.hasFlag(134217728)) {
                    // play swell animation
                    GemActor animation = cloneCell(cell);

                    animation.setState(3);
                    animation.setTextureIndex(200);

                    // Uses a fixed duration of 1.5 with the scaled stored delay.
                    GemEffects.playSwell(tweenManager, animation, screenX, screenY, gemSize, 1.5f, delay);

                    add(animation);
                } else if (cell.hasFlag(32768)) {
                    // play sparkle animation
                    GemActor animation = cloneCell(cell);

                    animation.setState(1);

                    // Keeps the copied texture and uses a fixed duration of 0.7.
                    GemEffects.playSparkle(tweenManager, animation, screenX, screenY, gemSize, .7f, delay);

                    add(animation);

                    Utils.trace("ANIMATION_BASKET = " + duration);
                } else {
                    // Reached only when none of the single-effect bits above is set; from here on
                    // each check is independent of the others.
                    if (cell.hasFlag(16384)) {
                        // play wobble
                        GemActor animation = cloneCell(cell);

                        animation.setTextureIndex(111);

                        // Wobble and drop both use a fixed duration of 0.5.
                        GemEffects.playWobble(tweenManager, animation, screenX, screenY, gemSize,  .5f, delay);

                        add(animation);
                    }

                    if (cell.hasFlag(131072)) {
                        // play drop
                        GemActor animation = cloneCell(cell);

                        animation.setTextureIndex(112);

                        GemEffects.playDrop(tweenManager, animation, screenX, screenY, gemSize,  .5f, delay);

                        add(animation);

                        // The copy is taken before reset(), so it keeps the cell's look. The
                        // checks below for bits 2, 128, 64, 16, 8 and 1 then read the cell as
                        // reset() leaves it.
                        cell.reset();
                    }

                    if (cell.hasFlag(2)) {
                        // play ghost line
                        GemActor animation = cloneCell(cell);

                        animation.setTextureIndex(24);

                        // Unlike wobble and drop, the ghost line uses the caller's duration.
                        GemEffects.playDrop(tweenManager, animation, screenX, screenY, gemSize, duration, delay);

                        add(animation);
                    }

                    // Arms are drawn for row i and for the rows on each side, always with delay
                    // 0.
                    if (cell.hasFlag(128)) {
                        drawVerticalArms(cell, tweenManager, board, i, j, screenX, screenY, gemSize, duration, 0.0f);

                        drawVerticalArms(cell, tweenManager, board, i - 1, j, screenX, screenY, gemSize, duration, 0.0f);
                        drawVerticalArms(cell, tweenManager, board, i + 1, j, screenX, screenY, gemSize, duration, 0.0f);
                    }

                    // Bit 64 does the same across columns j - 1, j and j + 1, using
                    // drawHorizontalArms.
                    if (cell.hasFlag(64)) {
                        drawHorizontalArms(cell, tweenManager, board, i, j, screenX, screenY, gemSize, duration, 0.0f);

                        drawHorizontalArms(cell, tweenManager, board, i, j - 1, screenX, screenY, gemSize, duration, 0.0f);
                        drawHorizontalArms(cell, tweenManager, board, i, j + 1, screenX, screenY, gemSize, duration, 0.0f);
                    }

                    // Unlike the 128 and 64 arms, these use the stored delay. Bit 16 wins over bit
                    // 8, so a cell with both draws only horizontal arms.
                    if (cell.hasFlag(16)) {
                        drawHorizontalArms(cell, tweenManager, board, i, j, screenX, screenY, gemSize, duration, delay);
                    } else if (cell.hasFlag(8)) {
                        drawVerticalArms(cell, tweenManager, board, i, j, screenX, screenY, gemSize, duration, delay);
                    }

                    // Chooses one motion for the gem copy. Flag 32 drops it with a fixed delay of
                    // 1.0. Otherwise, lock flag 32 (set through setCellValue) shatters it, with
                    // 360 * 2 as an argument. Otherwise, bit 65536 plays a ring, and with none of
                    // these the gem drops with the stored delay.
                    if (cell.hasFlag(1)) {
                        // draw gem
                        GemActor animation = cloneCell(cell);

                        if (cell.hasFlag(32)) {
                            GemEffects.playDrop(tweenManager, animation, screenX, screenY, gemSize, duration, 1.0f);
                        } else if (cell.hasLockFlag(32)) {
                            GemEffects.playShatter(tweenManager, animation, screenX, screenY, gemSize, duration, 360 * 2, 1.0f, 0.0f);
                        } else if (cell.hasFlag(65536)) {
                            GemEffects.playRing(tweenManager, animation, screenX, screenY, gemSize, duration, delay);
                        } else {
                            GemEffects.playDrop(tweenManager, animation, screenX, screenY, gemSize, duration, delay);
                        }

                        add(animation);
                    }
                }
            }
        }
    }

	/**
	 * Values only accumulate into outValue, so the caller must initialize it first.
	 */
	public void collectStats(FlagSet outValue) {
        grid.collectStats(outValue);
	}

	public void resetCell(GemActor cell) {
		cell.reset();
	}

	@Override
	public void initItem(Renderable newRenderable) {
		// The cast relies on every item being a GemActor, which is what newItem creates.
		resetCell((GemActor)newRenderable);
	}

    /**
     * Returns the cell that is locking the gem, or null.
     *
     * @param i row
     * @param j column
     * @return GemActor
     */

    public GemActor findLocked(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        return cell != null && (cell.getFlags() & 4) != 0 ? cell : null;
    }

    /**
     * Bit 0x400000 equals 4194304, the bit that drawCell draws as a glow with a fixed duration of
     * 1.2.
     */
    public GemActor findHinted(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        return cell != null && (cell.getFlags() & 0x400000) != 0 ? cell : null;
    }

    /**
     * Bit 0x4000000 equals 67108864, the bit that drawCell draws as a glow with a fixed duration
     * of 1.5.
     */
    public GemActor findFrozen(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        return cell != null && (cell.getFlags() & 0x4000000) != 0 ? cell : null;
    }

    public GemActor findStriped(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        // Bit 0x40000 equals 262144, one of the two bits behind drawCell's spotlight branch.
        return cell != null && (cell.getFlags() & 0x40000) != 0 ? cell : null;
    }

    public GemActor findBomb(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        return cell != null && (cell.getFlags() & 0x100000) != 0 ? cell : null;
    }

    public GemActor findWrapped(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        return cell != null && (cell.getFlags() & 0x800000) != 0 ? cell : null;
    }

    public GemActor newCell() {
        return new GemActor(game);
    }

    public GemActor findBurning(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        return cell != null && (cell.getFlags() & 0x1000000) != 0 ? cell : null;
    }

    public GemActor findSealed(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        return cell != null && (cell.getFlags() & 0x2000000) != 0 ? cell : null;
    }

    public void reset() {
        grid.resetAll();
        clear();
        refreshGrid();
    }

    public GemActor findMarked(int i, int j) {
        GemActor cell = grid.getCell(i, j);

        // Bit 0x20000 equals 131072, the bit that makes drawCell play a drop and then reset the
        // cell.
        return cell != null && (cell.getFlags() & 0x20000) != 0 ? cell : null;
    }

    public void refreshGrid() {
        grid.refresh();
    }
}
