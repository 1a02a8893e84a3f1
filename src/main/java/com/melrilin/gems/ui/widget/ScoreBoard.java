package com.melrilin.gems.ui.widget;

import com.melrilin.gems.Colors;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.data.LevelProgressStore;
import com.melrilin.gems.data.LevelProgress;
import com.melrilin.gems.board.LevelId;
import com.melrilin.gems.board.LevelManager;

/**
 * Builds a score table from stored level progress. Each level with a stored record gets a row.
 * Empty rows then pad the table until there are 25 rows in total. Each row has a score, a
 * three-digit level number, a win percentage and three star icons. addRow returns the row's
 * height, which is added to rh and gives each row's y and the board's final height.
 */
public class ScoreBoard  extends GroupActor {

  public ScoreBoard(ResourceLoader assets, float w) {
    float rh = 0;
    // One LevelId object is reused; its value is set to each level index in turn.
    LevelId levelId = new LevelId(0);

    // Fill the board with existing level entries
    int count = 0; // Counts entries found
    for (int i = 0; i < LevelManager.levelCount(levelId); i++) {
      levelId.value = i;
      LevelProgress progress = LevelProgressStore.getInstance().
              getLevel(LevelManager.levelName(levelId));

      // Levels without a stored record get no row.
      if (progress != null) {
        rh += addRow(assets, i + 1, progress.getWinPercent(), progress.getBestStars(), progress.getBestScore(), w, rh);
        count++;
      }
    }
    // Fill the board with empty entries
    for (int i = count; i < 25; i++) {
      rh += addRow(assets, i + 1, 0, 0, 0, w, rh);
    }
    setSize(w, rh);
  }

  private float addRow(ResourceLoader assets, int level, int win, int stars, int score, float w, float rh) {
    // Local and set to -1, so at the next line the offset term is always 0. The height is then
    // computed once for each row.
    float labelHeight = -1f;
    float extra = 5;
    StringBuffer sb = new StringBuffer();
    TextLabel scoreLabel = TextLabel.createWithEffect(assets, Integer.toString(score), 0, Colors.COLOR_DEFAULT, w, rh + (labelHeight > 0 ? -labelHeight / 2 : 0), 20, 1f, 1f, 0f, null);
    if (labelHeight < 0) {
      // Row height is the score label's bottom padding plus 10; padding 30 gives 40. The label
      // then moves up half of that.
      labelHeight = scoreLabel.getPaddingBottom() + 2 * extra;
      scoreLabel.setOffset(scoreLabel.getOffsetX(), scoreLabel.getOffsetY() + labelHeight / 2);
    }
    addChild(scoreLabel);
    sb.setLength(0);
    // Zero-pads to three digits: 7 becomes "007" and 42 becomes "042".
    if (level < 100) sb.append("0");
    if (level < 10) sb.append("0");
    sb.append(level);
    addChild(TextLabel.createWithEffect(assets, sb.toString(), 0, Colors.COLOR_DEFAULT, 0, rh + labelHeight / 2, 17, 1f, 1f, 0f, null));
    sb.setLength(0);
    sb.append(win).append("%");
    addChild(TextLabel.createWithEffect(assets, sb.toString(), 0, Colors.COLOR_DEFAULT, w / 3, rh + labelHeight / 2, 20, 1f, 1f, 0f, null));
    // Three square icons with 4 gaps, centred on w / 2. With labelHeight 40 the group is 128 wide
    // and starts at w / 2 - 64.
    float iconsWidth = 3 * (labelHeight + 4) - 4;

    for (int i = 0; i < 3; i++) {
      // Icon i uses region 170 when stars > i, otherwise 169. Any stars above 3 uses 170 for all
      // three icons.
      IconActor a = IconActor.createRegion(assets.getAtlasRegion(stars > i ? 170 : 169), w / 2 + i * (labelHeight + 4) - iconsWidth / 2, labelHeight / 2 + rh, 17, 0f);
      a.setSize(labelHeight, labelHeight);
      addChild(a);
    }

    return labelHeight;

  }
}
