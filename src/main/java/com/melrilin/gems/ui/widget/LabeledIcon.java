/*
 * Lays out a text label followed by an icon on one row. The label sits at x 0 and the icon starts
 * spacing units after the label's scaled width. Both are placed at half the taller of the two
 * heights, and the group is sized to cover both.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.Colors;
import com.melrilin.gems.asset.ResourceLoader;

public class LabeledIcon extends GroupActor {
    private IconActor icon;
    private TextLabel label;

    public LabeledIcon(ResourceLoader resLoader, String str, int spriteIndex, float iconSize, float spacing, float padding) {
        this.icon = IconActor.createRegion(resLoader.getAtlasRegion(spriteIndex), 0f, 0f, 17, 0f);
        if (iconSize > 0f) {
            this.icon.setSize(iconSize, iconSize);
        }

        this.label = TextLabel.createWithEffect(resLoader, str, 0, Colors.COLOR_DEFAULT, 0f, 0f, 17, 1f, 1f, padding, null);
        this.label.setTextOffsetY(0f);

        float height = Math.max(this.icon.getScaledHeight(), this.label.getScaledHeight());
        float tw = this.label.getScaledWidth();
        float iconWidth = this.icon.getScaledWidth();

        this.label.setOffset(0f, height / 2f);
        this.icon.setOffset(tw + spacing, height / 2f);

        this.addChild(this.label);
        this.addChild(this.icon);
        // Example: label width 80, spacing 10 and icon width 40 put the icon at x 90 and give a
        // total width of 130.
        this.setSize(tw + spacing + iconWidth, height);
    }
}
