/*
 * Vertical-only drag container whose single child is a text label, wired for dragging by the
 * parent's addChild. The text wraps to the container's width at the moment setText is called, so
 * the widget must be sized first.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.GameView;
import com.melrilin.gems.TextureHolder;

/**
 * Vertically scrollable text label.
 */
public class LabeledDragWidget extends DragWidget
{
	public LabeledDragWidget(GameView view, TextureHolder skin)
	{
		super(view);
		TextLabel label = new TextLabel(skin);
		setHorizontal(false);
		addChild(label);
	}
	
	private TextLabel getLabel()
	{
		return (TextLabel) children.get(0);
	}
	
	public void setText(String text, boolean periods)
	{
		TextLabel label = getLabel();
		label.setWrappedText(text, getWidth(), periods);
	}
}
