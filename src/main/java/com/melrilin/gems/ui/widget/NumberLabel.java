/*
 * Draws an integer as a row of atlas glyphs, using region firstGlyph + digit for each digit.
 * setValueWithSize sets glyph height and glyph base and always rebuilds. setValue reuses those
 * settings and rebuilds only when the value changes. Call setValueWithSize first: until then
 * digitHeight and firstGlyph are 0, so every digit has width and height 0. Each glyph keeps its
 * region's aspect ratio, and drawContent lays the glyphs left to right.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.asset.ResourceLoader;

/**
 * Draws an integer with one atlas region per digit.
 */
public class NumberLabel extends Widget {

  private int[] digits;
  /**
   * Starts at -1, so a first setValue with any other value rebuilds; a first setValue(-1) does
   * nothing.
   */
  private int value = -1;
  /**
   * Optional colour for the digits; when null they draw in the batch's current colour.
   */
  public com.badlogic.gdx.graphics.Color tint;
  private float[] digitWidths;
  private int firstGlyph;
  private float digitHeight;
  private ResourceLoader glyphSource;
  
  public void setValue(ResourceLoader assets, int val) {
    if (value != val) {
      value = val;
      // digitCount is the character count of the decimal string.
      int digitCount = Integer.toString(value).length();
      glyphSource = assets;
      // Arrays are kept when the digit count is unchanged and replaced only when it differs.
      if (digits == null || digits.length != digitCount) {
        digits = new int[digitCount];
      }

      if (digitWidths == null || digitWidths.length != digitCount) {
        digitWidths = new float[digitCount];
      }
      float w = 0;
      // Digits are filled right to left, e.g. 305 gives {3, 0, 5}. Each width is digitHeight *
      // r.getRegionWidth() / r.getRegionHeight().
      for (int i = digitCount - 1; i >= 0; i--) {
        digits[i] = val % 10;
        com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion r = assets.getAtlasRegion(firstGlyph + digits[i]);
        // With digitHeight 40 and a 30x60 region, the digit is 20 wide.
        digitWidths[i] = digitHeight * r.getRegionWidth() / r.getRegionHeight();
        w += digitWidths[i];
        val /= 10;
      }
      setSize(w, digitHeight);
    }
  }

  /**
   * Always rebuilds, even for an unchanged value, and always allocates new arrays.
   */
  public void setValueWithSize(ResourceLoader assets, int val, float digitHeight, int firstGlyph) {
    value = val;
    int digitCount = Integer.toString(value).length();
    this.firstGlyph = firstGlyph;
    this.digitHeight = digitHeight;
    glyphSource = assets;

    digits = new int[digitCount];
    digitWidths = new float[digitCount];
    float w = 0;
    for (int i = digitCount - 1; i >= 0; i--) {
      digits[i] = val % 10;
      com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion r = assets.getAtlasRegion(digits[i] + firstGlyph);
      digitWidths[i] = digitHeight * r.getRegionWidth() / r.getRegionHeight();
      w += digitWidths[i];
      val /= 10;
    }
    setSize(w, digitHeight);
  }

  @Override
  protected void drawContent(com.badlogic.gdx.graphics.Camera c, com.badlogic.gdx.graphics.g2d.SpriteBatch sb, float pa, com.badlogic.gdx.math.Rectangle parentCoords, float offsetX, float offsetY) {
    super.drawContent(c, sb, pa, parentCoords, offsetX, offsetY);
      // Nothing is drawn until a value has been set.
      if (digits != null && glyphSource != null) {
        // The prior value from sb.getColor() is put back only when a tint was applied.
        com.badlogic.gdx.graphics.Color previousColor = sb.getColor();
        if (tint != null) {
          sb.setColor(tint);
        }
        // Starts at the margin-adjusted origin; x then advances by each digit's width.
        float x = getMarginLeft() + offsetX;
        float y = getMarginBottom() + offsetY;
        for (int i = 0; i < digits.length; i++) {
          com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion r = glyphSource.getAtlasRegion(firstGlyph + digits[i]);
          sb.draw(r, x, y, digitWidths[i], digitHeight);
          x += digitWidths[i];
        }
        if (tint != null) {
          sb.setColor(previousColor);
        }
      }
    }

}
