/*
 * Builds widget pieces: a backdrop group holding a normal and a checked drawable, a gem backdrop
 * made from nine-patches picked by index, and a text label set up with colour, alignment, scale,
 * offset, margins, that backdrop and a click listener.
 */
package com.melrilin.gems.ui.widget;

import com.badlogic.gdx.graphics.Color;
import com.melrilin.gems.TextureHolder;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.effect.Drawable;
import com.melrilin.gems.effect.FallbackDrawable;
import com.melrilin.gems.effect.SwappableEffect;

public class ItemFactory {
    /**
     * The first drawable fills the first slot and the second the second; either may be null, as
     * createGemGroup and LevelPattern.addCell pass null for the checked one.
     */
    public static SwappableEffect createNodeGroup(Drawable backdrop, Drawable checkedBackdrop) {
        SwappableEffect backdropNodeGroup = new SwappableEffect();
        backdropNodeGroup.setFirst(backdrop);
        backdropNodeGroup.setSecond(checkedBackdrop);
        return backdropNodeGroup;
    }

    /**
     * A negative specialGemIndex leaves the checked slot null, so -1 gives a group holding only
     * the normal nine-patch.
     */
    public static SwappableEffect createGemGroup(ResourceLoader textures, int gemNormal, int specialGemIndex) {
        return createNodeGroup(
                new FallbackDrawable(textures.getNinePatch(gemNormal)),
                specialGemIndex < 0 ? null : new FallbackDrawable(textures.getNinePatch(specialGemIndex)));
    }

    public static TextLabel createLabel(String str, TextureHolder textureHolder, Color textColor,
                                        float x, float y, int hAlign, float margin, float scaleText,
                                        Drawable backdrop, Drawable checkedBackdrop, Widget.ClickListener listener) {
        TextLabel label = new TextLabel(textureHolder);
        label.setAlignX(hAlign);
        label.setTextColor(textColor);
        label.setText(str);
        label.setScaleAndOrigin(scaleText, scaleText);
        label.setOffset(x, y);
        label.setBackdrop(createNodeGroup(backdrop, checkedBackdrop));
        // All four margins are set to margin.
        label.setUniformMargin(margin);
        label.setClickListener(listener);
        return label;
    }
}
