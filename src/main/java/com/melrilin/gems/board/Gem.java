/*
 * Holds one board piece's state: a kind, a variant, flags for selection, hint, lock and bonus, a
 * point value, and the list of cells it covers with a phase number. Callers fill it through
 * assign, setSingleCell or the addCell methods, clear it with reset, and duplicate it with
 * copyFrom. The static helpers test whether a cell list shares one row and map a kind to a color.
 * readState and writeState keep one field order, so a stream written by one is read back by the
 * other. A kind of 0 marks an empty gem.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.melrilin.gems.Persistable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Gem extends Entity implements Persistable
{
	private int kind;
   private int variant;
   private boolean selected;
   private boolean hinted;
   private boolean locked;
	private boolean bonus;
   private int points;
   /**
    * Starts with room for 16 cells and grows if more are added.
    */
   private Array<Coord> cells = new Array<>(16);
   /**
    * Set only when a second cell is added or by copyFrom; clearCells puts it back to 0.
    */
   private int phase;

	/**
	 * reset leaves bonus untouched, so it is cleared here; points keep Java's default of 0.
	 */
	public Gem()
	{
		reset(null);
		setVariant(0);
		setHinted(false);
		setLocked(false);
		setBonus(false);
	}

	/**
	 * Returns true when every neighbouring pair of cells has the same row, so all cells lie in one
	 * row; an empty or one-cell array also gives true. For rows 2, 2, 3 the loop passes the first
	 * pair, fails the second and returns false.
	 */
	public static boolean isUniform(Array<Coord> cells)
	{
		boolean uniform = false;

		int length = cells.size;

		for (int i = 0; i < length - 1; i++)
		{
			int row = cells.get(i).row;
			int next = cells.get(i + 1).row;
			if (row != next)
			{
				uniform = false;
				return uniform;
			}
		}
		uniform = true;

		return uniform;
	}

	/**
	 * Kinds 1 to 6 each have their own color. Any other kind falls back to Color.WHITE.
	 */
	public static Color colorOf(int kind)
	{
		Color color = Color.WHITE;

		switch (kind)
		{
			case 1:
				color = Color.RED;
				break;
			case 2:
				color = Color.GREEN;
				break;
			case 3:
				color = Color.BLUE;
				break;
			case 4:
				color = Color.YELLOW;
				break;
			case 5:
				color = Color.MAGENTA;
				break;
			case 6:
				color = Color.ORANGE;
		}

		return color;
	}

	private void setPhase(int value)
	{
		phase = value;
	}

   public void setKind(int value)
   {
      this.kind = value;
   }

   /**
    * A kind of 0 or less becomes kind 1, so an assigned gem is never empty.
    */
   public void assign(int variant, int kind)
   {
		// reset runs first so old cells and flags don't survive; it sets variant to 0 before the
		// given one is applied.
		reset(null);
		setVariant(variant);
      setKind(kind <= 0 ? 1: kind);
   }

  	/**
  	 * The phase argument is kept only when the array holds exactly one cell before this add, that
  	 * is, when the second cell goes in; for the first, third or later cells it is ignored.
  	 */
  	public void addCellAt(int row, int col, int phase)
  	{
  		if (cells.size == 1)
  		{
  			setPhase(phase);
  		}
  		cells.add(new Coord(row, col));
  	}

  	/**
  	 * Same phase rule as addCellAt, but the given Coord object itself is stored rather than a new
  	 * one.
  	 */
  	public void addCellWithPhase(Coord location, int phase)
  	{
  		if (cells.size == 1)
  		{
  			setPhase(phase);
  		}
  
      cells.add(location);
  	}

   /**
    * A null source leaves this gem unchanged.
    */
   public void copyFrom(Gem source)
   {
		if (source != null)
		{
			setKind(source.getKind());
			setSelected(source.isSelected());
			setVariant(source.getVariant());
			setPoints(source.getPoints());
			setHinted(source.isHinted());
			// Cells are cleared first so the copy replaces the list rather than extending it;
			// clearCells zeroes phase, which setPhase then restores from the source.
			clearCells();
			getCells().addAll(source.getCells());
			setPhase(source.getPhase());
			// The cast makes Java pick the copyFrom(Entity) overload instead of calling this
			// method again.
			copyFrom((Entity)source);
			setLocked(source.isLocked());
			setBonus(source.isBonus());
		}
   }

   @Override
   public void readState(DataInputStream input) throws IOException
   {
      // Clears kind, variant, cells and flags before reading, so cells from an earlier state are
      // not kept.
      this.reset0();
		// Skips the leading int that writeState always writes as 0.
		input.readInt();
      setKind(input.readInt());
      setVariant(input.readInt());
      setSelected(input.readBoolean());
      setHinted(input.readBoolean());
		setLocked(input.readBoolean());
		setBonus(input.readBoolean());
		// Phase only reaches the gem through addCellWithPhase, so it is kept only when at least
		// two cells follow; with zero or one cell the gem reads back phase 0.
		int phase = input.readInt();

      int size = input.readInt();
      if (size > 0)
      {
         for (int i = 0; i < size; i++)
         {
	      	Coord coord = new Coord();
   	   	coord.readState(input);
      		addCellWithPhase(coord, phase);
         }
      }
   }

   @Override
   public void writeState(DataOutputStream output) throws IOException
   {
      // Field order here must match readState exactly; points are not written.
      output.writeInt(0);
      output.writeInt(this.getKind());
      output.writeInt(this.getVariant());
      output.writeBoolean(this.isSelected());
      output.writeBoolean(this.isHinted());
		output.writeBoolean(this.isLocked());
		output.writeBoolean(this.isBonus());
		output.writeInt(this.getPhase());

		int size = this.cells.size;
		output.writeInt(size);
		if (size > 0)
		{
			for (int i = 0; i < size; i++)
			{
				this.cells.get(i).writeState(output);
			}
		}
   }

	/**
	 * Leaves bonus and points as they are; phase goes to 0 through clearCells.
	 */
	public void reset(String se)
   {
		setKind(0);
		setVariant(0);
      clearCells();
      setSelected(false);
      setHinted(false);
		setLocked(false);
   }

   public void setSelected(boolean value)
   {
      this.selected = value;
   }

   public void setLockedAndVariant(boolean locked, int variant)
   {
   	setLocked(locked);
      setVariant(variant);
   }

   public void clearCells()
   {
      cells.clear();
		setPhase(0);
   }

 	public void setVariant(int value)
   {
		this.variant = value;
   }

   /**
    * Leaves exactly one cell; the phase of 0 has no effect because addCellAt keeps a phase only
    * for the second cell.
    */
   public void setSingleCell(int row, int col)
   {
   	clearCells();
   	addCellAt(row, col, 0);
   }

   /**
    * Needs the same kind, and the other gem must pass isMatchable: kind 1 to 6 with variant 0 to 2,
    * or kind 9.
    */
   public boolean matchesGem(Gem other)
   {
      return other != null && this.getKind() == other.getKind() && other.isMatchable();
   }

   public void setHinted(boolean value)
   {
   	hinted = value;
   }

   public int getKind()
   {
      return kind;
   }

   public void setLocked(boolean value)
   {
   	this.locked = value; 
   }


	public void setPoints(int points)
	{
		this.points = points;
	}

 	public boolean isKindSeven()
   {
  		return kind == 7;
   }

	public void setBonus(boolean value)
	{
		this.bonus = value;
	}

   /**
    * Variants 5 and 6 are never activatable. 256, 512, 1024 and 2048 require kinds 1, 2, 3 and 7.
    * Any other basket flag gives false.
    */
   public boolean isActivatable(int basketFlag)
   {
   	boolean activate = true;

      if (this.isSpecialType())
      	 return false;

      switch (basketFlag)
      {
      case 256:
      	if (this.getKind() != 1)
				return false;
      	break;
      case 512:
      	if (this.getKind() != 2)
				return false;
      	break;
      case 1024:
      	if (this.getKind() != 3)
				return false;
      	break;
      case 2048:
      	if (this.getKind() != 7)
				return false;
      	break;
      default:
      	return false;
      }

      return activate;
   }

   
   
	public boolean isEmpty()
   {
   	return getKind() == 0;
   }

   public boolean isSelected()
   {
   	return selected;
   }

	public int getVariant()
	{
		return variant;
	}

   public boolean isVariantSet()
    {
		return this.variant > 0;
   }

   public boolean isPairType()
   {
		return this.variant == 2 || this.variant == 1;
   }

   public boolean isColorBomb()
   {
      return this.variant == 5;
   }

   public boolean isLineBomb()
   {
		return this.variant == 6;
   }

   public boolean isValid()
   {
   	// Plain colored gems: kinds 1 to 6 with variant 0, 1 or 2. Variant 3, or kind 7, fails.
   	return (kind >= 1 && kind <= 6 && variant >= 0 && variant <= 2);
   }

   public boolean isMatchable()
   {
		return this.isValid() || this.kind == 9;
   }

   public boolean isBonusGem()
    {
   	// True for kinds 9 and 10 only.
   	return this.kind >= 9 && this.kind <= 10;
   }

   public boolean isSeven()
    {
   	return this.kind == 7;
   }

   public boolean isSpecialType()
    {
   	return this.isColorBomb() || this.isLineBomb();
   }

   public int getPoints()
	{
		return points;
	}

	public boolean isHinted()
	{
		return hinted;
	}

	public Array<Coord> getCells()
	{
		return cells;
	}

	public int getCellCount()
	{
		// A null array counts as zero cells.
		return cells == null ? 0: cells.size;
	}

	public int getPhase()
	{
		return phase;
	}

	public boolean isSevenKind()
	{
		return getKind() == 7;
	}

	public boolean isLocked()
	{
		return locked;
	}

	public boolean isBonus()
	{
		return bonus;
	}

	public void reset0()
	{
		reset(null);
	}

	public boolean isFiveOrSix()
	{
		return variant == 6 || variant == 5;
	}

}
