package com.melrilin.gems.ui.widget;

import com.melrilin.gems.asset.ResourceLoader;

/**
 * Group of icons of which only the selected one is visible. Stores references to icons for disposal.
 */
public class SelectableGroup extends GroupActor
{
	private int selectedIndex;
	private IconActor[] items;
	
	public SelectableGroup(ResourceLoader assets, int[] ids, float x, float y, int align, float width)
	{
		items = new IconActor[ids.length];
		float h = 0f;
		for (int i = 0; i < ids.length; i++)
		{
			com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion frame = assets.getAtlasRegion(ids[i]);
			items[i] = IconActor.createRegion(frame, x, y, align, 0f);

			// Height keeps the frame's height/width ratio at the given width; width 100 with region
			// height 50 and region width 200 gives 25. The group takes the tallest icon's height.
			float height = width * frame.getRegionHeight() / frame.getRegionWidth();
			items[i].setSize(width, height);
			h = Math.max(h, height);

			addChild(items[i]);
		}
		setSize(width, h);
	}
	
	/**
	 * Shows only the icon at the given index.
	 */
	public void setSelected(int option)
	{
		// An index outside the range hides every icon; after disposal the index is still stored.
		selectedIndex = option;
		if (items == null) return;
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null) items[i].hidden = i != option;
		}
	}
	
	@Override
	public void disposeChildren()
	{
		super.disposeChildren();
		if (items != null)
		{
			for (int i = 0; i < items.length; i++)
			{
				if (items[i] != null) items[i].dispose();
				items[i] = null;
			}
		}
		// With items null, later calls to setSelected or disposeChildren do nothing.
		items = null;
	}
}
