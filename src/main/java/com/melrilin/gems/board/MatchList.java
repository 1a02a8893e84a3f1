/*
 * Holds the coordinate chains found by a match and merges any two chains that share a cell into
 * one combined chain. combineChains() repeats a scan-and-merge pass until no overlap remains, then
 * moves the longest chain to index 0. resolveAll() calls showMatch() on each chain in list order.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.utils.Array;

public class MatchList extends Array<CoordList>
{
    private Coord scratch;

    public MatchList()
    {
        scratch = new Coord();
    }

    // combine matched chains into combos
    public void combineChains()
    {
        // With zero or one chain there is nothing to merge or reorder.
        if (size > 1)
        {
            Coord coord = null;
            boolean combineTwo = false;
            Combination combo = null;
            int p1 = 0;
            int p2 = 0;
            do
            {
                // add the combo to the list, if found
                if (coord != null)
                {
                    // A non-null coord means the previous scan found chains p1 < p2 sharing this
                    // cell.
                    combineTwo = true;
                }
                // This loop runs at most once per pass, because it clears combineTwo straight
                // away.
                while (combineTwo)
                {
                    combineTwo = false;
                    // add this combo
                    CoordList combined = new CoordList();
                    // The shared cell goes first, followed by the cells of each chain that are not
                    // already present.
                    combined.add(coord);
                    combined.addAllMissing(get(p1));
                    combined.addAllMissing(get(p2));
                    // p2 is removed before p1 because p2 > p1. Removing p1 first would shift p2
                    // down by one and drop the wrong chain.
                    removeIndex(p2);
                    removeIndex(p1);
                    // The merged chain is appended, and the next scan starts again from index 0.
                    // For example, with chains A, B and C where A and C overlap, the list becomes
                    // B, AC.
                    add(combined);
                    coord = null;
                }
                // find an overlapping combo
                for (int i = 0; i < size - 1; i++)
                {
                    for (int j = i + 1; j < size; j++)
                    {
                        coord = get(i).findFirstIn(get(j));
                        if (coord != null)
                        {
                            // chains flagged by isPair() are not merged
                            if ((get(i).isPair()) || (get(j).isPair()))
                            {
                                // The remaining j values for this i are still tried.
                                coord = null;
                            }
                            else
                            {
                                p1 = i;
                                p2 = j;
                                break;
                            }
                        }
                    }
                    if (coord != null)
                    {
                        break;
                    }
                }
            } while (coord != null);

            // move the longest chain to the front
            int largestIndex = 0;
            int largestSize = 0;
            for (int i = 0; i < size; i++)
            {
                // This local variable shadows the Array size field only inside the loop body.
                int size = get(i).size;
                // The strict > keeps the earliest chain when lengths tie.
                if (size > largestSize)
                {
                    largestIndex = i;
                    largestSize = size;
                }
            }
            if (largestIndex > 0)
            {
                swap(0, largestIndex);
            }
        }
    }

    public void resolveAll()
    {
        for (int i = 0; i < size; i++)
        {
            get(i).showMatch();
        }
    }
}
