/*
 * Holds the list of tutorial step numbers and a position into it; current() reads the step at the
 * position and advance() moves forward, yielding 0 once past the end. readState and writeState
 * share one layout: a placeholder 0, the position, the count, then each value.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.utils.Array;
import com.melrilin.gems.Persistable;
import com.melrilin.gems.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TutorialSequence implements Persistable
{
   private int position;
   private Array<Integer> values;

   public TutorialSequence(int[] sequence)
   {
      values = new Array<>();
      position = 0;
      if (sequence != null)
      {
         for (int i = 0; i < sequence.length; i++)
         {
            add(sequence[i]);
         }
      }
   }

   public int getStepCount()
   {
      return values.size;
   }

   public int current()
   {
      // Any position at or past the end reads as step 0.
      return position < values.size ? values.get(position).intValue() : 0;
   }

   public void add(int value)
   {
      values.add(Integer.valueOf(value));
   }

   @Override
   public void readState(DataInputStream input) throws IOException
   {
      // Clearing first makes the read replace the list instead of appending to it.
      reset();
      input.readInt();
      position = input.readInt();
      int size = input.readInt();
      Utils.trace("TutorialSequence.restore " + size);
      if (size > 0)
      {
         for (int i = 0; i < size; i++)
         {
            values.add(Integer.valueOf(input.readInt()));
         }
      }
   }

   @Override
   public void writeState(DataOutputStream output) throws IOException
   {
      output.writeInt(0);
      output.writeInt(position);
      int size = this.values.size;
      Utils.trace("TutorialSequence.store " + size);
      output.writeInt(size);
      for (int i = 0; i < size; i++)
      {
         output.writeInt(this.values.get(i).intValue());
      }
   }

   public int advance()
   {
      position += 1;
      return current();
   }

   public void reset()
   {
      values.clear();
      position = 0;
   }
}
