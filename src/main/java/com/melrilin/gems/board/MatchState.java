/*
 * Scans one matched chain against the board and caches what it finds: length, shape value, the
 * bonus variants present, whether a basket can be activated, and a tutorial-only special flag.
 * Only chainLength, chainValue, basketFound and special are reassigned at the start of analyze().
 * The variant flags are only ever set to true there, so they keep earlier results until reset()
 * runs. Basket detection first checks the cell to the left of each chain cell, and then, if
 * nothing is found, the two swap positions taken from the combo.
 */
package com.melrilin.gems.board;

import com.melrilin.gems.Utils;

// Cached info about a match result
public class MatchState
{
    private boolean bonusTwo;
    private boolean bonusOne;
    private boolean lineBomb;
    private boolean colorBomb;
    private boolean bonusNine;
    private int chainLength;
    private int chainValue;
    private boolean basketFound;
    private boolean special;

    protected MatchState()
    {
        reset();
    }

    public void analyze(CoordList chain, ReadableBoard board, Combination combo, int tutorialStep)
    {
        // A null or empty chain clears every cached value.
        if ((chain == null) || (chain.size <= 0))
        {
            reset();
            return;
        }
        basketFound = false;
        chainLength = chain.size;
        chainValue = chain.matchShape();
        Gem[][] tiles = board.getTiles();
        Level level = board.getLevel();
        int p1row = -1;
        int p1col = -1;
        int p2row = -1;
        int p2col = -1;
        // The swap positions are copied so they can be blanked with -1 as the chain covers them.
        // The later basket search then only looks at swap cells outside the chain.
        if (combo != null)
        {
            p1row = combo.first.row;
            p1col = combo.first.col;
            p2row = (combo.second.row);
            p2col = (combo.second.col);
        }
        special = false;
        boolean allSelected = true;
        for (int i = 0; i < chain.size; i++)
        {
            Coord pos = chain.get(i);
            // Special is set only for tutorial step 15 when a chain cell lies in column 5 at rows 2
            // to 5.
            if ((tutorialStep > 0) && (!special) && (tutorialStep == 15))
            {
                if (pos.col == 5)
                {
                    if ((pos.row > 1) && (pos.row < 6))
                    {
                        special = true;
                    }
                }
            }
            if ((p1row == pos.row) && (p1col == pos.col))
            {
                p1row = -1;
                p1col = -1;
            }
            else if ((p2row == pos.row) && (p2col == pos.col))
            {
                p2row = -1;
                p2col = -1;
            }
            // Selection is checked only until the first unselected cell is found.
            if (allSelected)
            {
                if (tiles[pos.row][pos.col].isSelected())
                {
                    switch (tiles[pos.row][pos.col].getKind())
                    {
                        // A selected gem of kind 9 sets bonusNine. The flag is withdrawn later if
                        // any chain cell turns out unselected.
                        case 9:
                            bonusNine = true;
                            break;
                    }
                }
                else
                {
                    allSelected = false;
                }
            }
            // try to find a basket next to these coordinates (col - 1), if we haven't found one yet
            if ((!basketFound) && (level != null))
            {
                // A basket index of 0 means there is no basket at that cell.
                int basketIndex = level.getBasketAt(pos.row, pos.col);
                if (basketIndex != 0)
                {
                    int checkRow = pos.row;
                    // The cell to the left is tested. For example, a basket at (4,3) checks (4,2),
                    // which must be outside the chain, playable, and hold a gem activatable by
                    // that index.
                    int checkCol = pos.col - 1;
                    if (!chain.containsPosition(checkRow, checkCol))
                    {
                        if (board.isPlayable(checkRow, checkCol))
                        {
                            Gem gem = tiles[checkRow][checkCol];
                            if ((gem != null) && (gem.isActivatable(basketIndex)))
                            {
                                basketFound = true;
                                Utils.trace("find basket " + checkRow + " " + checkCol);
                            }
                        }
                    }
                }
            }
            // Variants are read for every chain cell, whether or not it is selected.
            switch (tiles[pos.row][pos.col].getVariant())
            {
                case 1:
                    bonusOne = true;
                    break;
                case 2:
                    bonusTwo = true;
                    break;
                case 5:
                    colorBomb = true;
                    break;
                case 6:
                    lineBomb = true;
                    break;
            }
        }
        if (!allSelected)
        {
            // bonusNine can be set before an unselected cell is reached. For example, if cell 0 is
            // selected with kind 9 and cell 2 is unselected, the flag ends false.
            bonusNine = false;
        }
        // find a basket on the swap positions, if none was found on the match
        if (!basketFound)
        {
            // i = 0 checks the first swap cell and i = 1 checks the second, skipping any blanked
            // to -1. Here the swap cell itself is tested, not its left neighbour.
            for (int i = 0; i < 2; i++)
            {
                int coordRow = ((i == 0) ? p1row : p2row);
                int coordCol = ((i == 0) ? p1col : p2col);
                if ((coordRow >= 0) && (coordCol >= 0) && (level != null))
                {
                    int basketIndex = level.getBasketAt(coordRow, coordCol);
                    if (basketIndex != 0)
                    {
                        if (board.isPlayable(coordRow, coordCol))
                        {
                            Gem gem = tiles[coordRow][coordCol];
                            if ((gem != null) && (gem.isActivatable(basketIndex)))
                            {
                                basketFound = true;
                                Utils.trace("find basket " + coordRow + " " + coordCol);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isSpecial()
    {
        return special;
    }

    public int getChainLength()
    {
        return chainLength;
    }

    public int getChainValue()
    {
        return chainValue;
    }

    public boolean isBonusTwo()
    {
        return bonusTwo;
    }

    public boolean isBonusOne()
    {
        return bonusOne;
    }

    public boolean hasStripe()
    {
        return (isBonusTwo() || isBonusOne());
    }

    public boolean hasLineBomb()
    {
        return lineBomb;
    }

    public boolean hasColorBomb()
    {
        return colorBomb;
    }

    /**
     * This is the only place the bonus, bomb and nine flags are set back to false.
     */
    public void reset()
    {
        chainLength = 0;
        chainValue = 0;
        bonusTwo = false;
        bonusOne = false;
        lineBomb = false;
        colorBomb = false;
        bonusNine = false;
        basketFound = false;
        special = false;
    }

    public boolean isBasketFound()
    {
        return basketFound;
    }
}
