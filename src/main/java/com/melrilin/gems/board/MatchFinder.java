/*
 * Picks the hint swaps for the current tutorial step. findMatches asks the Board for candidate
 * swaps and keeps those that pass the step's rule in matchesRule, up to maxMatches. It then
 * test-swaps each kept pair and collects the cells of its first resulting match into positions.
 * containsPosition and containsPair answer queries against that result, and advanceCursor steps
 * through the kept matches. The step comes from the stored TutorialSequence, so hasRemainingSteps
 * changes what getStep returns here and for any other holder of that sequence.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.utils.Array;

public class MatchFinder
{
   /**
    * Set to false by the constructor and by findMatches; only setActive turns it on.
    */
   private boolean active;
   /**
    * Index into the kept matches, wrapped below maxMatches by advanceCursor.
    */
   private int cursor;
   private Array<Combination> matches;
   private CoordList positions;
   private TutorialSequence sequence;
   /**
    * Rewritten by every matchesRule call: 4 for rule types 6 and 7, otherwise 1.
    */
   private int maxMatches;

   public MatchFinder(TutorialSequence sequence)
   {
      this.sequence = sequence;
      positions = new CoordList();
      setActive(false);
      maxMatches = 1;
      cursor = 0;
   }

   /**
    * Returns true when any cell of the candidate meets the step's condition; types without a case,
    * such as 9 to 12 or 14, always give false. For type 2, a chain of length 4 counts only with a
    * chain value of 1 or 2.
    */
   private boolean matchesRule(int type, MatchState[] cells)
   {
      boolean value = false;

      // Reset here so a type 6 or 7 limit from an earlier call does not carry over to another
      // step.
      maxMatches = 1;

      switch (type)
      {
         case 1:
         for (int i = 0; i < cells.length; i++)
         {
            if (cells[i].getChainLength() == 3)
            {
               value = true;
               break;
            }
         }
         break;
         case 2:
         for (int i = 0; i < cells.length; i++)
         {
            if (cells[i].getChainLength() == 4 && (cells[i].getChainValue() == 2 || cells[i].getChainValue() == 1))
            {
               value = true;
               break;
            }
         }
         break;
         case 3:
         for (int i = 0; i < cells.length; i++)
         {
            if (cells[i].getChainLength() == 3 && cells[i].hasStripe())
            {
               value = true;
               break;
            }
         }
         break;
         case 4:
         for (int i = 0; i < cells.length; i++)
         {
            if (cells[i].getChainLength() >= 5 && cells[i].getChainValue() == 6)
            {
               value = true;
               break;
            }
         }
         break;
         case 5:
         for (int i = 0; i < cells.length; i++)
         {
            if (cells[i].getChainLength() >= 5 && cells[i].getChainValue() == 5)
            {
               value = true;
               break;
            }
         }
         break;
         case 6:
         maxMatches = 4;
         for (int i = 0; i < cells.length; i++)
         {
            if (cells[i].getChainLength() == 2 && cells[i].hasLineBomb())
            {
               value = true;
               break;
            }
         }
         break;
         case 7:
         maxMatches = 4;
         for (int i = 0; i < cells.length; i++)
         {
            if (cells[i].getChainLength() == 2 && cells[i].hasColorBomb())
            {
               value = true;
               break;
            }
         }
         break;
         case 8:
         for (int i = 0; i < cells.length; i++)
         {
            // Case 8 needs a two-long chain whose cell passes both bonus checks at once.
            if (cells[i].getChainLength() == 2 && cells[i].isBonusTwo() && cells[i].isBonusOne())
            {
               value = true;
               break;
            }
         }
         break;
         case 13:
         for (int i = 0; i < cells.length; i++)
         {
            // Case 13 accepts any chain longer than one once the basket check passes.
            if (cells[i].getChainLength() > 1 && cells[i].isBasketFound())
            {
               value = true;
               break;
            }
         }
         break;
         case 15:
         for (int i = 0; i < cells.length; i++)
         {
            // Case 15 ignores the chain length entirely.
            if (cells[i].isSpecial())
            {
               value = true;
               break;
            }
         }
         break;
         case 16:
         for (int i = 0; i < cells.length; i++)
         {
            if (cells[i].getChainLength() == 2 && cells[i].hasColorBomb() && cells[i].hasColorBomb())
            {
               value = true;
               break;
            }
         }
         break;
         
         
         default:
      }
      return value;
   }

   /**
    * Step 15 is passed through to findMatchingSwaps; every other step passes -1.
    */
   private int checkSpecial()
   {
      if (getStep() == 15)
      {
         return 15;
      }
      return -1;
   }

   public int getTypeIndex()
   {
      // Not a straight offset: steps 3 and 4 map to 3 and 2, 6 and 7 to 6 and 5, and 10 to 13.
      // Steps 13, 15 and any step outside the cases give -1.
      int index = -1;
      switch (getStep())
      {
         case 1:
         index = 0;
         break;
         case 2:
         index = 1;
         break;
         case 3:
         index = 3;
         break;
         case 4:
         index = 2;
         break;
         case 5:
         index = 4;
         break;
         case 6:
         index = 6;
         break;
         case 7:
         index = 5;
         break;
         case 8:
         index = 7;
         break;
         case 9:
         index = 10;
         break;
         case 10:
         index = 13;
         break;
         case 11:
         index = 9;
         break;
         case 12:
         index = 12;
         break;
         case 14:
         index = 11;
      }
      return index;
   }

   public void findMatches(Board board)
   {
      setActive(false);
      this.positions.clear();
      Array<Combination> combos = board.findMatchingSwaps(checkSpecial());
      // matches is replaced with a fresh array on every call, so nothing from an earlier step
      // survives; before the first call it is null.
      this.matches = new Array<>();

      if ((combos != null) && (combos.size > 0))
      {
         for (int i = 0; i < combos.size; i++)
         {
            Combination candidate = combos.get(i);
            
            MatchState[] cells = candidate.cells;
            // matchesRule also sets maxMatches, so the size check below uses the limit for this
            // step.
            if (matchesRule(getStep(), cells))
            {
               // Once the limit is reached, the next candidate that passes the rule ends the scan;
               // later candidates are not examined.
               if (matches.size < maxMatches)
               {
                  if (candidate.first != null && candidate.second != null)
                  {
                     Gem begTile = board.tileAt(candidate.first.row, candidate.first.col);
                     Gem endTile = board.tileAt(candidate.second.row, candidate.second.col);
                     if (begTile != null && endTile != null)
                     {
                        // swapEnds runs only when the second end holds a gem with a variant set
                        // and the first end's gem does not.
                        if (!begTile.isVariantSet() && endTile.isVariantSet())
                        {
                           candidate.swapEnds();
                        }
                     }
                  }
                  
                  this.matches.add(candidate);
               }
               else break;
            }
         }
      }

      if (matches.size > 0)
      {
         for (int i = 0; i < matches.size; i++)
         {
            Combination candidate = this.matches.get(i);
            // swap the pair to collect the resulting matches, then swap it back
            board.swapEdge(candidate);
            MatchList list = board.trySwap(candidate);
            board.swapEdge(candidate);

            if (list != null && list.size > 0)
            {
               positions.add(new Coord(candidate.first.row, candidate.first.col));
               positions.add(new Coord(candidate.second.row, candidate.second.col));

               // Only the first match list is used; cells from any further lists are not recorded.
               CoordList matching = list.get(0);

               for (int j = 0; j < matching.size; j++)
               {
                  Coord element = matching.get(j);
                  int row = element.row;
                  int col = element.col;

                  // Skips cells already in positions, including those from earlier candidates.
                  if (!positions.containsPosition(row, col))
                  {
                     positions.add(new Coord(row, col));
                  }
               }
            }
         }
      }
   }

   public void setActive(boolean value)
   {
      this.active = value;
   }

   public boolean containsPosition(int row, int col)
   {
      return positions.containsPosition(row, col);
   }

   public boolean containsPair(int row1,int col1, int row2, int col2)
   {
      if (matches != null)
      {
         for (int i=0; i < matches.size; i++)
         {
            Combination match = matches.get(i);
            if (match != null)
            {
               // A second position of (-1, -1) means: true if (row1, col1) is either end of a kept
               // pair. For example containsPair(3, 4, -1, -1) is true for a pair (3, 4)-(3, 5).
               if (row2 == -1 && col2 == -1)
               {
                  if ((match.first.row == row1 && match.first.col == col1) || (match.second.row == row1 && match.second.col == col1))
                  {
                     return true;
                  }
               }
               else if (match.first.row == row1 && match.first.col == col1 &&
                        match.second.row == row2 && match.second.col == col2)
               {
                  return true;
               }
               else if (match.first.row == row2 && match.first.col == col2 &&
                        match.second.row == row1 && match.second.col == col1)
               {
                  return true;
               }
            }
         }
      }

      return false;
   }

	public boolean hasRemainingSteps()
	{
		// Advances the sequence as a side effect; current() returns 0 once the position passes the
		// end, so this turns false after the last step, and also on a step value of 0 or less.
		return sequence.advance() > 0;
	}

	public int getStep()
	{
		return sequence.current();
	}

	public Array<Combination> getMatches()
	{
		return matches;
	}

	public boolean isSpecialMatch()
	{
		boolean special = false;

		switch (getStep())
		{
			// Steps 9 to 12 and 14 count as special, which also makes isBonusAvailable true for
			// them.
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
				special = true;
		}
		return special;
	}

	public boolean isBonusAvailable()
	{
		// && binds tighter than ||, so special steps are always true. Other steps need non-empty
		// matches and a positive positions.size.
		return this.isSpecialMatch() || matches != null && matches.size > 0 && positions.size > 0;
	}

	public boolean isActive()
	{
		return active;
	}

	public void advanceCursor()
	{
		cursor++;

		// With maxMatches 1 the cursor stays at 0; with 4 it cycles 0, 1, 2, 3, 0.
		if (cursor >= maxMatches)
		{
			cursor = 0;
		}
	}

	public int getCursor()
	{
		return cursor;
	}
}
