/*
 * Toggle that shows either a background image (active) or a number label with an optional frame
 * (inactive), all centered in one box. The constructor sizes and layers the pieces, setActive
 * switches which ones are hidden, and disposeChildren releases the references it holds.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.asset.ResourceLoader;

public class IconToggleButton extends GroupActor
{
	private IconActor background, frame;
	private NumberLabel icon;

	public IconToggleButton(ResourceLoader assets, int max, int backDrawable, float side, int frameIcon, int firstGlyph)
	{
		background = IconActor.createRegion(assets.getAtlasRegion(backDrawable), 0f, 0f, 18, 0f);
		frame = null;
		// A negative frameIcon means no frame, so every later use of the frame checks for null.
		if (frameIcon >= 0)
		{
			frame = IconActor.createRegion(assets.getAtlasRegion(frameIcon), 0f, 0f, 18, 0f);
		}
			
		if (side > 0f) 
		{
			background.setSize(side, side);
		}
		// On each axis the box takes the larger of side and the background's scaled size.
		float h = Math.max(background.getScaledHeight(), side);
		float w = Math.max(side, background.getScaledWidth());
		
		if (frame != null)
		{
			// The frame is 1.5 times side: a side of 40 gives a 60x60 frame centered in the box.
			float s = side * 3f / 2f;
			frame.setSize(s, s);
			frame.setOffset(w / 2f, h / 2f);
		}

		icon = new NumberLabel();
		icon.setOffset(w / 2f, h / 2f);
		icon.setAlignX(18);
		icon.setValueWithSize(assets, max, side, firstGlyph);
		
		background.setOffset(w / 2f, h / 2f);
		
		if (frame != null) addChild(frame);
		addChild(icon);
		addChild(background);

		setSize(w, h);
	}
	
	public void setActive(ResourceLoader assets, int num, boolean active)
	{
		// Inactive shows the number num together with its frame; active shows only the background.
		if (!active)
		{
			icon.setValue(assets, num);
			icon.hidden = false;
			if (frame != null) frame.hidden = false;
			background.hidden = true;
		}
		else
		{
			icon.hidden = true;
			if (frame != null) frame.hidden = true;
			background.hidden = false;
		}
	}
	
	@Override
	public void disposeChildren()
	{
		super.disposeChildren();
		// Each reference is set to null after disposal, so a repeated call skips it.
		if (background != null)
		{
			background.dispose();
			background = null;
		}
		if (frame != null)
		{
			frame.dispose();
			frame = null;
		}
		if (icon != null)
		{
			icon.dispose();
			icon = null;
		}
	}
}
