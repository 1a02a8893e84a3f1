/*
 * Builds a vertical list panel: a title label followed by one fixed-height row for each non-null
 * product. The products come from the player's purchases or, when those are null, from the full
 * product list. Each row shows an icon, the product tier and a clickable title. A click forwards
 * the product's level count to the application listener together with the listener given at
 * construction. A running y offset decides both where each row goes and the panel's final height.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.Colors;
import com.melrilin.gems.GameView;
import com.melrilin.gems.Identified;
import com.melrilin.gems.KeyInputListener;
import com.melrilin.gems.Product;
import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.data.GameProgress;
import com.melrilin.gems.effect.RegionDrawable;

import java.util.ArrayList;

/**
 * Panel listing product rows below a title label.
 */
public class ItemListPanel extends GroupActor
{
	private KeyInputListener listener;

	public ItemListPanel(final GameView game, String title, float width, KeyInputListener parentListener)
	{
		listener = parentListener;
		ArrayList<Product> products = GameProgress.getInstance().getPurchases();
		if (products == null) products = GameProgress.getInstance().getProducts();
		
		TextLabel label = TextLabel.createWithEffect(game.getAssets(), title, 0, Colors.COLOR_DEFAULT, width / 2f, 20f, 10, 
			1f, 1f, 0f, null);
		
		// Heights add up from the top: a 20 margin, the title height, a 20 gap, then 200 + 20 for
		// each row and 20 at the end; a 50-tall title with three rows gives 90, 310, 530, 750 and
		// a total of 770.
		float y = 20f + label.getScaledHeight();
		
		label.setTextOffsetY(-20f);
		
		y += 20f;
		addChild(label);

		// index counts only non-null products, so skipped entries don't change which rows get the
		// first two icons.
		int index = 0;
		for (Product product : products)
		{
			if (product != null)
			{
				float height = addRow(game, product, width, y, index);
				y += height + 20f;
				index++;
			}
		}
		
		y += 20f;

		setSize(width, y);
	}
	
	private float addRow(final GameView game, Identified product, float width, float y, int index)
	{
		float h = 200f;
		ResourceLoader assets = game.getAssets();
		GroupActor group = new GroupActor();
		group.setOffset(0f, y);
		group.setSize(width, h);
		group.setBackdrop(ItemFactory.createNodeGroup(new RegionDrawable(assets.getAtlasRegion(154)), null));
		addChild(group);
		
		int iconRegion = 164;
		// The first two rows each use their own icon region, and every later row shares region
		// 164.
		if (index == 0) iconRegion = 162;
		else if (index == 1) iconRegion = 163;
		
		// The icon sits at x 125 (25 plus half the row height) and at y + 180, 20 inside the row's
		// far edge.
		IconActor icon = IconActor.createRegion(assets.getAtlasRegion(iconRegion), 25f + h / 2f, y + h - 20f, 34, 0f);
		addChild(icon);

		TextLabel tier = TextLabel.createWithEffect(assets, Integer.toString(product.getTier()), 0, Colors.COLOR_DEFAULT, 25f + h + 50f, h / 2f + y,
			17, 1.3f, 1.3f, 0f, null);
		tier.setTextOffsetY(-10f);
		
		addChild(tier);
		// The level count is read now and captured, so a click sends this value and not a later
		// one.
		final int levelCount = product.getLevelCount();
		TextLabel label = TextLabel.createIconLabel(assets, product.getTitle(), width - 25f, h / 2f + y, 20, 
			1f, 157, new Widget.ClickListener()
				{
					@Override
					public void onClick(Widget source)
					{
						notifyItemSelected(game, levelCount);
					}
				}, 20f, 150f);
		addChild(label);
		
		return h;
	}
	
	private void notifyItemSelected(final GameView game, int gameIndex)
	{  
		// If any link in this chain is missing, the click does nothing.
		if (game == null || game.getApplication() == null || game.getApplication().getListener() == null) return;
		game.getApplication().getListener().onEvent(gameIndex, listener);
	}
}
