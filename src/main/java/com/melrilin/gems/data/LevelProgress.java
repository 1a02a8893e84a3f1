/*
 * Tracks one level's best score, best star count, win and loss totals and a signed streak, and
 * converts them to and from a comma-separated string. serialize and loadFromString share one field
 * order, so a string written by one reads back through the other. The record methods only ever
 * raise the bests.
 */
package com.melrilin.gems.data;

import com.melrilin.gems.Utils;

/**
 * Per-level record; bestStars -1 means no star count yet. It is serialized as
 * "score,stars,wins,losses,streak". For example, score 1200, 3 stars, 2 wins, 1 loss and streak 2
 * give "1200,3,2,1,2".
 */
public class LevelProgress {
    private int bestScore;
    private int bestStars;
    private int wins;
    private int losses;
    private int streak;

    public LevelProgress() {
        setBestScore(0);
        setBestStars(-1);
        setLosses(0);
        setWins(0);
        setStreak(0);
    }

    public int getBestScore() {
        return bestScore;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    /**
     * Each field is parsed on its own. A null argument changes nothing, and missing trailing
     * fields keep their current values. A field that fails to parse is traced and left as it was,
     * and fields past the fifth are ignored. For example, "500,x,4" sets score 500, logs once,
     * keeps stars and sets wins to 4.
     */
    public void loadFromString(String data) {
        if (data != null) {
            String[] items = data.split(",");
            for (int i = 0; i < items.length; ++i) {
                try {
                    if (i == 0) {
                        setBestScore(Integer.parseInt(items[i]));
                    } else if (i == 1) {
                        setBestStars(Integer.parseInt(items[i]));
                    } else if (i == 2) {
                        setWins(Integer.parseInt(items[i]));
                    } else if (i == 3) {
                        setLosses(Integer.parseInt(items[i]));
                    } else if (i == 4) {
                        setStreak(Integer.parseInt(items[i]));
                    }
                } catch (Exception ex) {
                    Utils.trace("LevelProgressData.Error loadFromString "+data);
                }
            }
        }
    }

    /**
     * Positive values count consecutive wins and negative ones consecutive losses, and a result
     * against the run's sign restarts from zero. A streak of -3 followed by a win gives 1, and a
     * streak of 2 followed by a loss gives -1.
     */
    public void updateStreak(boolean add) {
        if (add) {
            setStreak(Math.max(0, getStreak()) + 1);
        } else {
            setStreak(Math.min(0, getStreak()) - 1);
        }
    }

    public int getBestStars() {
        return bestStars;
    }

    public void setBestStars(int bestStars) {
        this.bestStars = bestStars;
    }

    public String serialize() {
        StringBuffer buff = new StringBuffer();
        buff.append(getBestScore())
                .append(",")
                .append(getBestStars())
                .append(",")
                .append(getWins())
                .append(",")
                .append(getLosses())
                .append(",")
                .append(getStreak());
        return buff.toString();
    }

    /**
     * With the default of -1, the first recorded count of zero or more replaces it.
     */
    public void recordBestStars(int bestStars) {
        if (bestStars > this.bestStars) {
            setBestStars(bestStars);
        }
    }

    public int getWins() {
        return wins;
    }

    public void recordBestScore(int score) {
        if (score > bestScore) {
            setBestScore(score);
        }
    }

    public void incrementWins() {
        ++wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getLosses() {
        return losses;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public void incrementLosses() {
        ++losses;
    }

    public void setStreak(int streak) {
        this.streak = streak;
    }

    public int getWinPercent() {
        // Integer division truncates, so 2 wins and 1 loss give 66. The wins check also keeps the
        // divisor from being zero when no games are recorded.
        return wins <= 0 ? 0 : wins * 100 / (losses + wins);
    }

    public int getStreak() {
        return streak;
    }
}
