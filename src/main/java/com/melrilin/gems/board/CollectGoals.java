/*
 * Tracks a level's collection goals in 27 slots, held as two parallel arrays: target counts and
 * collected counts, plus a color count and a special percent. Targets arrive from JSON through
 * read, from another instance through copyFrom (which zeroes the collected counts), or from a
 * binary save through readState (which resets everything before reading). During play, collectTile
 * maps each gem's kind and variant to slots and increments them. isGoalMet, remainingGoal and
 * allGoalsMet then compare the two arrays. writeState and readState must keep the same field
 * order.
 */
package com.melrilin.gems.board;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.melrilin.gems.Persistable;
import com.melrilin.gems.Utils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CollectGoals implements Persistable, Json.Serializable {
  /**
   * The slot layout follows goalName: 0-5 are colors, 6 is no-color, 7-16 are bonus and 17-26 are
   * baskets; collected uses the same indexes.
   */
  private int goals[] = new int[27];
  private int collected[] = new int[27];
  private int noColors;
  private int specialPercent;
  private int mapVersion;

  public CollectGoals() {
    setNoColors(1);
    setSpecialPercent(15);
    setMapVersion(-1);
  }

  public int getMapVersion() {
    return this.mapVersion;
  }

  public void setMapVersion(int v) {
    mapVersion = v;
  }

  /**
   * Indexes outside 0..26 are ignored without notice; a goal of 0 or less means the slot has no
   * target, which isGoalMet treats as met.
   */
  public void setGoal(int goal, int index) {
    if (index >= 0 && index < goals.length) {
      if (goal > 0)
        Utils.trace("setTarget " + index + " " + goal);
      goals[index] = goal;
    }
  }

  // goal slots: colors, no-color, bonus, baskets
  public static String goalName(int i) {
    // Builds the JSON key suffix for a slot: index 8 gives "bonus1" and index 20 gives "basket3",
    // while 27 or more leaves the buffer empty and returns null.
    StringBuffer b = new StringBuffer();
    if (i < 6) {
      b.append("color").append(i + 0);
    } else if (i < 7) {
      b.append("nocolor").append(i - 6);
    } else if (i < 17) {
      b.append("bonus").append(i - 7);
    } else if (i < 27) {
      b.append("basket").append(i - 17);
    }
    return b.length() > 0 ? b.toString() : null;
  }

  private void setCollected(int count, int index) {
    if (index >= 0 && index < collected.length)
      collected[index] = count;
  }

  @Override
  public void write(Json json) {
  }

  @Override
  public void read(Json json, JsonValue map) {
    // A negative map version here is only traced; reading goes on regardless.
    if (getMapVersion() < 0)
      Utils.trace("Colecction Error Map Version");
    for (int i = 0; i < goals.length; ++i) {
      String s = goalName(i);
      if (s != null) {
        // Keys look like "collect[color0]"; a null result leaves that slot's goal as it was, so
        // read merges over earlier targets.
        Integer coll = json.readValue("collect[" + s + "]", Integer.class, map);
        if (coll != null)
          goals[i] = coll;
      }
    }
    Integer numNoColors = json.readValue("numNoColors", Integer.class, map);
    if (numNoColors != null) {
      setNoColors(numNoColors);
    }
    Integer specialP = json.readValue("specialPercent", Integer.class, map);
    if (specialP != null)
      setSpecialPercent(specialP);
  }

  public void onTilesChanged(Gem a, Gem b) {

  }

  public void copyFrom(CollectGoals src) {

    // Copies targets and settings but not progress: every collected count goes to 0 and the map
    // version returns to -1; both arrays hold 27 entries.
    int[] goalSource = src.getGoals();
    for (int i = 0; i < goalSource.length; ++i) {
      setGoal(goalSource[i], i);
      setCollected(0, i);
    }
    setNoColors(src.getNoColors());
    setSpecialPercent(src.getSpecialPercent());
    setMapVersion(-1);
  }

  private void increment(int index) {
    ++collected[index];
  }

  /**
   * Only a non-null gem counts. Kinds 1-6 add to color slot kind-1 when the variant is 0, 1 or 2,
   * and with noBonus kinds 1-3 also add to basket slot 16+kind. Kind 7 adds to slot 6 and kind 10
   * to slot 12. For example, kind 2 with variant 1 and noBonus true increments slots 1 and 18.
   */
  public void collectTile(Effects sounds, Gem gem, boolean noBonus) {
    if (gem != null) {
      int type = gem.getKind();
      int variant = gem.getVariant();
      if (type >= 1 && type <= 6) {
        if (variant == 0 || variant == 1 || variant == 2) {
          increment(type - 1);
        }
        if (noBonus && type < 4) {
          int basket = 17 + type;
          increment(basket - 1);
          if (sounds != null)
            sounds.playEffect(6);
        }
      } else if (type == 7) {
        if (sounds != null)
          sounds.playEffect(6);
        increment(6);
      } else if (type == 10) {
        if (sounds != null)
          sounds.playEffect(6);
        increment(12);
      }

    }

    // Runs on every call, even for a null gem, which applyBonus ignores.
    applyBonus(gem);
  }

  @Override
  public void readState(DataInputStream d) throws IOException {
    // reset first restores the defaults; the leading version int is read and thrown away, and the
    // layout read does not depend on it.
    reset();
    d.readInt(); // version
    setNoColors(d.readInt());
    Utils.readIntArray(goals, d);
    Utils.readIntArray(collected, d);
    setSpecialPercent(d.readInt());
  }

  @Override
  public void writeState(DataOutputStream d) throws IOException {
    // Layout: version 1, color count, goals, collected, special percent; readState reads in this
    // same order.
    d.writeInt(1);
    d.writeInt(this.getNoColors());
    Utils.writeIntArray(goals, d);
    Utils.writeIntArray(collected, d);
    d.writeInt(this.getSpecialPercent());
  }

  public int[] getGoals() {
    return goals;
  }

  public boolean isGoalMet(int goalIndex) {
    return goals[goalIndex] <= 0 || collected[goalIndex] >= goals[goalIndex];
  }

  /**
   * Maps a variant to the weight applyBonus switches on: 1 and 2 give 2, 6 gives 1, and any other
   * value gives 0.
   */
  private int tileWeight(int type) {
    int weight = 0;
    switch (type) {
      case 1:
      case 2:
        weight = 2;
        break;
      case 6:
        weight = 1;
        break;

      default:
        break;
    }
    return weight;
  }

  /**
   * Only gems with a variant set count, and each one increments exactly one slot: weight 0 goes to
   * slot 7, 1 to slot 8 and 2 to slot 9.
   */
  private void applyBonus(Gem gem) {
    if (gem != null && gem.isVariantSet()) {
      switch (tileWeight(gem.getVariant())) {
        case 0:
          increment(7);
          break;
        case 1:
          increment(8);
          break;
        case 2:
          increment(9);
          break;
      }
    }
  }

  public boolean hasBonusGoal() {
    return goals != null && 12 < goals.length
        && goals[12] > 0;
  }

  public int[] getCollected() {
    return collected;
  }

  public int remainingGoal(int index) {
    // Returns -1 both for a slot without a target and once collected passes the target: with goal
    // 5, collected 3 gives 2, 5 gives 0 and 6 gives -1.
    return goals[index] > 0 && collected[index] <= goals[index] ? (goals[index] - collected[index]) : -1;
  }

  public boolean hasGoals() {
    boolean exists = false;
    for (int i = 0; i < goals.length; ++i) {
      if (goals[i] > 0) {
        exists = true;
        break;
      }
    }
    return exists;
  }

  public void setNoColors(int noColors) {
    this.noColors = noColors;
  }

  /**
   * Stops at the first unmet slot; slots without targets never block, so an instance with no
   * targets reports true.
   */
  public boolean allGoalsMet() {
    boolean met = false;

    for (int i = 0; i < goals.length; ++i) {
      if (!isGoalMet(i))
        return met;
    }
    met = true;
    return met;
  }

  public int getNoColors() {
    return noColors;
  }

  public void setSpecialPercent(int percent) {
    specialPercent = percent;
  }

  public void reset() {
    // Clears every target and count and restores the defaults of one color and 15 percent; the map
    // version is left as it is.
    for (int i = 0; i < goals.length; ++i) {
      setGoal(0, i);
      setCollected(0, i);
      setNoColors(1);
      setSpecialPercent(15);
    }
  }

  public int getSpecialPercent() {
    return specialPercent;
  }
}
