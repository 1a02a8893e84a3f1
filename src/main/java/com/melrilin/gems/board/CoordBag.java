/*
 * Holds a fixed array of coordinates copied from a source list and picks a random subset of them
 * by index. shuffleRemove refills order with 0..n-1 and drops random entries until at most max
 * remain. containsAt then searches only the kept entries, while containsAny searches all of them,
 * whatever was picked.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class CoordBag {
    private Coord[] coords;
    private int[] order;
    private int count;

    public CoordBag(Array<Coord> source) {
        int length = source.size;
        coords = new Coord[length];
        order = new int[length];
        // Copies references, not Coord objects, so later changes to those Coords show through
        // here.
        System.arraycopy(source.items, 0, coords, 0, length);
    }

    /**
     * Each pass removes the entry at the index MathUtils.random returns and shifts the tail left, so kept
     * indexes stay ascending. For example, 10 coords with max 3 means 7 removals.
     */
    public void shuffleRemove(int max) {
        for (int i = order.length - 1; i >= 0; --i) {
            order[i] = i;
        }
        count = order.length;
        while (max < count) {
            int rnd = MathUtils.random(0, count - 1);
            if (rnd < (count - 1)) {
                for (; rnd < (count - 1); ++rnd) {
                    order[rnd] = order[rnd + 1];
                }
            }
            --count;
        }
    }

    public boolean containsAt(int r, int c) {
        boolean here = false;
        // count stays 0 until shuffleRemove runs, so before that containsAt always returns false.
        for (int i = 0; i < count; ++i) {
            int indx = order[i];
            if (indx >= 0 && indx < coords.length) {
                Coord coord = coords[indx];
                if (coord != null && coord.row == r && coord.col == c) {
                    here = true;
                    break;
                }
            }
        }
        return here;
    }

    public boolean containsAny(int r, int c) {
        boolean here = false;
        for (int i = 0; i < coords.length; ++i) {
            Coord coord = coords[i];
            if (coord != null && coord.row == r && coord.col == c) {
                here = true;
                break;
            }
        }
        return here;
    }

}
