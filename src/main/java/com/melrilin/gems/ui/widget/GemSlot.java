/*
 * Builds one fixed row: a nine-patch background, a gem region, an optional badge and two empty
 * text labels. After that, update() only changes the label texts and whether the badge shows.
 * Children are added as background, left label, gem, badge, right label. GroupActor draws them in
 * that order, so later ones are drawn on top.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.Colors;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.effect.FallbackDrawable;

/**
 * Row made of a background, a gem icon, an optional badge and two text labels.
 */
public class GemSlot extends GroupActor {
  /**
   * Set once in the constructor; when false, badge stays null and is never added.
   */
  private boolean showBadge;

  private IconActor badge;
  private TextLabel rightLabel;
  private TextLabel leftLabel;

  public GemSlot(ResourceLoader assets, int gemFrame, float inset, float spacing, boolean showBadge)  {

    this.showBadge = showBadge;
    this.badge = null;

    // spacing() is 150 and differs from the spacing parameter. With inset 100 and spacing 10, w =
    // 200 - 20 + 150 = 330 and h = 80.
    float w = 2 * inset - 2 * spacing + spacing(), h = inset - 2 * spacing;
    IconActor bg = IconActor.createDrawable(new FallbackDrawable(assets.getNinePatch(2)), inset / 3, inset / 2, 17, 0f);
    bg.setSize(w - inset / 2, h);
    IconActor gem = IconActor.createRegion(assets.getAtlasRegion(gemFrame), 0, inset / 2, 17, 0f);
    gem.setSize(inset, inset);

    if (showBadge) {
      badge = IconActor.createRegion(assets.getAtlasRegion(148), w, inset / 2, 20, 0f);
      badge.setSize(inset - 2 * spacing, inset - 2 * spacing);
    }


    leftLabel = TextLabel.createWithEffect(assets, "", 0, Colors.COLOR_DEFAULT, inset + spacing()/2, inset / 2, 18, 1f, 1f, 0f, null);
    leftLabel.setTextOffsetY(-7f);

    rightLabel = TextLabel.createWithEffect(assets, "", 0, Colors.COLOR_DEFAULT, inset / 2, inset / 2, 18, 1f, 1f, 0f, null);
    rightLabel.setTextOffsetY(-7f);

    // Add order is draw order; GroupActor passes touches in reverse, so later children are reached
    // first.
    addChild(bg);
    addChild(leftLabel);
    addChild(gem);
    if (showBadge) addChild(badge);
    addChild(rightLabel);

    setSize(w, inset);
  }

  private float spacing() {
    return 150;
  }

  public void update(String left, String right, boolean showWithBadge) {
    // The badge is shown or hidden only when the slot was built with one.
    if (showBadge && badge != null)
      badge.hidden = !showWithBadge;
    if (leftLabel != null) {
      leftLabel.setText(left);
    }
    if (rightLabel != null) {
      rightLabel.setText(right);
    }
  }

}
