/*
 * Widget that draws a single line or a wrapped block of text through a cached font layout, with an
 * optional backdrop, color and click listener. The static factories chain down to build:
 * createIconLabel goes through createLabelSized, and createSimple through createWithEffect and
 * createStyled, with each step adding margins, a minimum width, alignment or effects. setText and
 * setWrappedText reuse one buffer, skip the work when the text is unchanged, and copy the measured
 * text size into the padding so layout follows the text. drawContent then draws the cached glyphs
 * over the backdrop.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.TextureHolder;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.screen.Display;
import com.melrilin.gems.effect.DimmedEffect;
import com.melrilin.gems.effect.Drawable;
import com.melrilin.gems.effect.SwappableEffect;

public class TextLabel extends Widget
{
	/**
	 * Reused for every text change; matchesText reads its length and chars directly.
	 */
	private final com.badlogic.gdx.utils.StringBuilder textBuffer;
	private com.badlogic.gdx.graphics.g2d.BitmapFontCache font;
	private TextureHolder skin;
	private com.badlogic.gdx.graphics.Color textColor;
	private float textOffsetY;
	private boolean shadowed;

	public TextLabel(TextureHolder skin)
	{
		textBuffer = new com.badlogic.gdx.utils.StringBuilder();
		this.skin = skin;
		textOffsetY = 0f;
		textColor = new com.badlogic.gdx.graphics.Color(com.badlogic.gdx.graphics.Color.WHITE);
		// The cache is built over the skin's font and holds the laid-out glyphs between setText
		// calls.
		font = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(skin.getFont());
		setShadowed(false);
	}
	
	public static TextLabel createLabel(ResourceLoader assets, String text, float x, float y, int align, float size, int iconBackdrop, Widget.ClickListener listener)
	{
		// The size argument is passed as the scale, which this class's setScaleAndOrigin replaces
		// with 1, 1.
		TextLabel label = build(assets, text, 0, x, y, align, 40f, 40f, size, size, listener);

		label.setTextOffsetY(-6f);
		if (iconBackdrop >= 0)
		{
			label.setBackdrop(new DimmedEffect(assets, iconBackdrop));
		}
		// Minimum width 500 and alignment 18 are fixed here, and applyAlignment runs last, after
		// both are in place.
		label.setMinWidth(500f);
		label.setAlign(18);
		label.applyAlignment();
		return label;
	}

	public static TextLabel createLabelSized(ResourceLoader assets, String text, float x, float y, int align, float size, int iconBackdrop, 
		final Widget.ClickListener listener, float margin, float minWidth)
	{
		TextLabel label = build(assets, text, 0, x, y, align, margin, margin, size, size, listener);

		label.setTextOffsetY(-6f);
		if (iconBackdrop >= 0)
		{
			label.setBackdrop(new DimmedEffect(assets, iconBackdrop));
		}
		// A minWidth of 0 or less leaves the minimum width unset.
		if (minWidth > 0f) label.setMinWidth(minWidth);
		label.setAlign(18);
		label.applyAlignment();
		return label;
	}

	private static TextLabel build(ResourceLoader assets, String text, int fontIndex, float x, float y, int align, float marginX, float marginY,
		float scaleX, float scaleY, Widget.ClickListener listener)
	{
		// The text is set first, so the padding already holds its measured size when the offset,
		// scale, margins and listener are applied.
		TextLabel label = new TextLabel(assets.getFont(fontIndex));
		label.setText(text);
		label.setAlignX(align);
		label.setOffset(x, y);
		label.setScaleAndOrigin(scaleX, scaleY);
		label.setMargins(marginX, marginY, marginX, marginY);
		label.setClickListener(listener);
		
		return label;
	}
	
	public static TextLabel createSimple(ResourceLoader assets, String text, int fontIndex, com.badlogic.gdx.graphics.Color color, float x, float y, int align, float margin, 
		Drawable effect)
	{
		// margin ends up as both margin values, and the scales are ignored.
		return createWithEffect(assets, text, fontIndex, color, x, y, align, 1f, 1f, margin, effect);
	}
	
	public static TextLabel createStyled(ResourceLoader assets, String text, int fontIndex, com.badlogic.gdx.graphics.Color color, float x, float y, int align, 
		float margin, float scaleX, float scaleY, SwappableEffect effect, Widget.ClickListener listener)
	{
		TextLabel textlabel = build(assets, text, fontIndex, x, y, align, margin, margin, scaleX, scaleY, listener);
		textlabel.setBackdrop(effect);
		textlabel.setTextColor(color);
		return textlabel;
	}
	
	public static TextLabel createWithEffect(ResourceLoader assets, String text, int fontIndex, com.badlogic.gdx.graphics.Color color, float x, float y, int align, 
		float scaleX, float scaleY, float margin, Drawable effect)
	{
		// A non-null effect is wrapped as the first layer of a SwappableEffect, while null leaves
		// the label with no backdrop; no click listener is set on this path.
		SwappableEffect newEffect = null;
		if (effect != null) {
			newEffect = new SwappableEffect();
			newEffect.setFirst(effect);
		}
		return createStyled(assets, text, fontIndex, color, x, y, align, margin, scaleX, scaleY, newEffect, null);
	}

	public static TextLabel createIconLabel(ResourceLoader assets, String text, float x, float y, int align, float size, int drawableIndex,
		Widget.ClickListener listener, float margin, float minWidth)
	{
		// Passing -1 keeps createLabelSized from adding a backdrop, so the only DimmedEffect is
		// the one from drawableIndex.
		TextLabel label = createLabelSized(assets, text, x, y, align, size, -1, listener, margin, minWidth);
		
		if (drawableIndex >= 0) 
		{
			label.setBackdrop(new DimmedEffect(assets, drawableIndex));
		}
		label.setTextOffsetY(-6f);
		
		return label;
	}
	
	/**
	 * Extends padding space around widget for shadow.
	 */
	@Override
	public float getScaleY()
	{
		return super.getScaleY() + (isShadowed() ? pivotX : 0f);
	}
	
	/**
	 * Takes increased padding from shadow into account.
	 */
	@Override
	public float getOriginX()
	{
		return super.getOriginX() + (isShadowed() ? pivotY : 0f); 
	}
	
	/**
	 * Sets text for rendering, calculates new text dimensions. The text buffer is reused.
	 */
	public void setText(CharSequence text)
	{
		// A libGDX StringBuilder is compared with equals; any other text, with null turned into an
		// empty string, goes through matchesText, and unchanged text returns before any layout.
		if (text instanceof com.badlogic.gdx.utils.StringBuilder)
		{
			if (textBuffer.equals(text)) return;
			textBuffer.setLength(0);
			textBuffer.append((com.badlogic.gdx.utils.StringBuilder) text);	
		}
		else
		{
			if (text == null) text = "";
			if (matchesText(text)) return;
			textBuffer.setLength(0);
			textBuffer.append(text);
		}
		
		// The text is laid out at 0,0, and its width and height go to the left and bottom padding
		// so the widget is as large as its text; updatePosition then applies the new size.
		com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = font.setText(textBuffer, 0f, 0f);
		setPaddingLeft(bounds.width);
		setPaddingBottom(bounds.height);
		updatePosition();
	}
	
	/**
	 * Sets and wraps text for rendering, calculates new text dimensions. The text buffer is reused.
	 */
	public void setWrappedText(CharSequence text, float width, boolean periods)
	{
		if (text instanceof com.badlogic.gdx.utils.StringBuilder)
		{
			if (textBuffer.equals(text)) return;
			textBuffer.setLength(0);
			textBuffer.append((com.badlogic.gdx.utils.StringBuilder) text);
		}
		else
		{
			if (text == null) text = "";
			if (matchesText(text)) return;
			textBuffer.setLength(0);
			textBuffer.append(text);
		}

		// The text wraps at width; periods selects libGDX center alignment (1), otherwise left
		// alignment (8).
		com.badlogic.gdx.graphics.g2d.GlyphLayout bounds = font.setText(textBuffer, 0f, 0f, width, 
			periods ? 1 : 8, true);
		setPaddingLeft(bounds.width);
		setPaddingBottom(bounds.height);
		updatePosition();
	}
	
	@Override
	public void setScaleAndOrigin(float x, float y)
	{
		// Both arguments are ignored and the scale stays 1, 1, so the factories' size and scale
		// arguments have no effect.
		super.setScaleAndOrigin(1f, 1f);
	}
	
	/**
	 * Draws the text in its color over the widget content.
	 */
	@Override
	protected void drawContent(com.badlogic.gdx.graphics.Camera camera, com.badlogic.gdx.graphics.g2d.SpriteBatch batch, float delta,
		com.badlogic.gdx.math.Rectangle cullingArea, float x, float y)
	{
		super.drawContent(camera, batch, delta, cullingArea, x, y);
		// The value from font.getColor() is handed back through font.setColors() after drawing, so
		// the font is left as it was found.
		com.badlogic.gdx.graphics.Color tempColor = font.getColor();
		font.setColors(textColor);
		float dx = getMarginLeft() + x;
		// The value given to setTextOffsetY is added to the vertical text position only.
		float dy = getMarginBottom() + textOffsetY + y;
		font.setPosition(dx, dy);
		font.draw(batch);
		font.setColors(tempColor);
	}

	/**
	 * Sets the color of the text.
	 */
	public void setTextColor(com.badlogic.gdx.graphics.Color color)
	{
		textColor = color;
	}

	public void setShadowed(boolean value)
	{
		shadowed = value;
	}
	
	public boolean isShadowed()
	{
		return shadowed;
	}
	
	/**
	 * Returns whether text equals stored buffer.
	 */
	public boolean matchesText(CharSequence query)
	{
		final int length = textBuffer.length;
		final char[] buffer = textBuffer.chars;
		// A length mismatch returns false before any character is compared; "abc" against "abd"
		// fails at index 2.
		if (length != query.length()) return false;
		for (int i = 0; i < length; i++)
		{
			if (buffer[i] != query.charAt(i)) return false;
		}
		return true;
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		// Only the reference is dropped, and hasFont reports false from then on.
		if (font != null) font = null;
		textBuffer.setLength(0);
	}

	@Override
	protected float getDragThreshold()
	{
		// Dragging a label needs a move of half the button size.
		return Display.getButtonSize() / 2f;
	}

	public boolean hasFont()
	{
		return font != null;
	}

	@Override
	public void setScaleY(float scaleY)
	{
		// The argument is ignored, so the vertical scale stays at 1.
		super.setScaleY(1f);
	}

	@Override
	public void setOriginX(float originX)
	{
		// The argument is ignored, so origin x stays at 1.
		super.setOriginX(1f);
	}

	public void setTextOffsetY(float offsetY)
	{
		textOffsetY = offsetY;
	}
}
