/*
 * Holds a level's win conditions and move budget. type is a bit mask: 1 asks for a score of at
 * least the first goal count, 2 for the finished flag and 4 for every collect goal. reset loads a
 * new level, restart and restore rewind the same one, and collect and onSwap pass board events to
 * the CollectGoals this object owns. Moves count down through useMove, and each bonus raises both
 * moves and a separate tally. State is saved in a versioned binary layout that readState reads
 * back in the same order.
 */
package com.melrilin.gems.board;

import com.melrilin.gems.Persistable;
import com.melrilin.gems.Utils;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LevelTarget implements Persistable {

  private int extraMoves;
  private CollectGoals collected;
  private ScoreTracker scoreTracker = new ScoreTracker();
  private int type;
  /**
   * Score thresholds: the first is the score goal for flag 1, and countGoalsMet checks them in
   * order, stopping at the first one not reached.
   */
  private int[] goalCounts = new int[3];
  private boolean finished;
  private int moves;
  private int startMoves;
  private int bonusCount;
  private int levelScale;
  private int extraTurns;

  public LevelTarget() {
    collected = new CollectGoals();
  }

  private boolean hasFlag(int flag) {
    return (getType() & flag) != 0;
  }

  public int getExtraTurns() {
    return extraTurns;
  }

  public int getStartMoves() {
    return startMoves;
  }

  public void onSwap(Gem a, Gem b) {
    collected.onTilesChanged(a, b);
  }

  public void setFinished(boolean done) {
    finished = done;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void reset(int moves, int[] targets, CollectGoals goals, int type) {
    // goalCounts holds 3 entries, so targets must not be longer. A shorter array leaves the later
    // counts unchanged.
    for (int i = 0; i < targets.length; ++i) {
      if (i < targets.length)
        goalCounts[i] = targets[i];
    }
    // copyFrom zeroes the collected counts, so goal progress starts over with each reset.
    collected.copyFrom(goals);
    startMoves = moves;
    setExtraMoves(0);
    setBonusCount(0);
    this.setMoves(moves);
    getScoreTracker().init();
    setType(type);
    setFinished(false);
    setExtraTurns(0);
  }

  public void collect(Effects effects, Gem gem, boolean noBonus) {
    collected.collectTile(effects, gem, noBonus);
  }

  /**
   * Unlike reset, keeps the type, thresholds and collect progress; only the moves, the score
   * tracker and the bonus tallies go back.
   */
  public void restart() {
    setMoves(startMoves);
    getScoreTracker().init();
    setFinished(false);
    setExtraMoves(0);
    setBonusCount(0);
    setExtraTurns(0);
  }

  public void setMoves(int moves) {
    this.moves = moves;
  }

  public int goalRemaining(int index) {
    return this.collected != null ? collected.remainingGoal(index) : -1;
  }

  public int remainingTotal() {
    // With startMoves 20, 5 extra turns, no bonus moves and 12 moves left, this gives 20 + 0 + 5 -
    // 12 = 13.
    return startMoves + getBonusMoves() + getExtraTurns() - getMoves();
  }

  public int totalMoves() {
    return startMoves + getBonusMoves() + getExtraTurns();
  }

  public void setExtraMoves(int extraMoves) {
    this.extraMoves = extraMoves;
  }

  public boolean isNearlyOut() {
    // Compares half of startMoves, rounded down, with remainingTotal: with startMoves 20, it is
    // true once remainingTotal is above 10.
    return startMoves / 2 < remainingTotal();
  }

  public void setBonusCount(int bonusCount) {
    this.bonusCount = bonusCount;
  }

  public int getMoves() {
    return moves;
  }

  public void setExtraTurns(int turns) {
    extraTurns = turns;

  }

  public void useMove() {
    moves--;
  }

  public void addBonusMoves() {
    // Adds 5 to both moves and extraTurns, so totalMoves rises by 5 along with the moves left.
    moves += 5;
    setExtraTurns(getExtraTurns() + 5);
  }

  public void addBonusMovesDouble() {
    // Adds 5 to moves and sets extraMoves to its current value plus 5, since getBonusMoves reads
    // that same field.
    moves += 5;
    setExtraMoves(getBonusMoves() + 5);
  }

  public int getType() {
    return type;
  }

  public int[] getGoalCounts() {
    return goalCounts;
  }

  public boolean isComplete() {
    // Each set flag must hold; with no flags set, the level counts as complete at once.
    boolean complete = true;
    if (hasFlag(1))
      complete = getScoreTracker().getScore() >= getGoalCounts()[0];
    if (complete && hasFlag(2))
      complete = isFinished();
    if (complete && hasFlag(4))
      complete = collected.allGoalsMet();
    return complete;
  }

  public boolean isOutOfMoves() {
    return getMoves() <= 0;
  }

  public boolean isScoreOnly() {
    return type == 1;
  }

  public boolean hasCollectGoal() {
    return this.hasFlag(4);
  }

  public boolean hasObstacleGoal() {
    return this.hasFlag(2);
  }

  public boolean isFinished() {
    return finished;
  }

  public CollectGoals getGoalsObject() {
    return collected;
  }

  public ScoreTracker getScoreTracker() {
    return scoreTracker;
  }

  public int countGoalsMet() {
    int score = getScoreTracker().getScore();
    int gotStars = 0;
    // With thresholds 100, 200 and 300, a score of 250 gives 2, and a score below the first
    // threshold gives 0.
    for (int i = 0; i < goalCounts.length; ++i) {
      if (score >= goalCounts[i]) {
        ++gotStars;
      } else
        break;
    }
    return gotStars;
  }

  public int getBonusMoves() {
    return extraMoves;
  }

  public void restore() {
    restart();
  }

  @Override
  public void readState(DataInputStream d) throws IOException {
    // Fields are read in writeState's order; a version 0 save holds no extraTurns, which restore
    // leaves at 0.
    restore();
    int version = d.readInt();
    setType(d.readInt());
    setMoves(d.readInt());
    Utils.readIntArray(goalCounts, d);
    this.setFinished(d.readBoolean());
    // The nested objects read their own version and fields, so their data sits between finished
    // and startMoves.
    collected.readState(d);
    scoreTracker.readState(d);
    startMoves = d.readInt();
    extraMoves = d.readInt();
    bonusCount = d.readInt();
    if (version >= 1)
      extraTurns = d.readInt();
    Utils.trace("GameTarget restoreType=" + getType());
  }

  @Override
  public void writeState(DataOutputStream d) throws IOException {
    // readState reads extraTurns only for version 1 or later, so this number must change whenever
    // the layout does.
    int version = 1;
    d.writeInt(version);
    d.writeInt(this.getType());
    d.writeInt(this.getMoves());
    Utils.writeIntArray(goalCounts, d);
    d.writeBoolean(this.isFinished());
    collected.writeState(d);
    scoreTracker.writeState(d);
    d.writeInt(this.getStartMoves());
    d.writeInt(this.getBonusMoves());
    d.writeInt(this.getBonusCount());
    d.writeInt(this.getExtraTurns());
    Utils.trace("GameTarget storeType=" + getType());
  }

  public int getBonusCount() {
    return bonusCount;
  }

  public void incrementBonus() {
    ++bonusCount;
  }

  public int getLevelScale() {
    return levelScale;
  }

  public void computeScale() {
    // One scale step per 5 moves left: 5 or fewer gives 1, 12 gives 3 and 20 gives 5.
    levelScale = 1;
    if (moves > 5)
      levelScale = 1 + moves / 5;
  }

}
