/*
 * Panel with a page counter label, a clickable title and a LevelPattern container. Clicking the
 * title calls nextPage, which cycles page through 0 to 5 and calls refresh. refresh rewrites the
 * counter text and places the container below the counter. Then it rebuilds the container with the
 * one of six layouts that matches the page.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.Colors;
import com.melrilin.gems.asset.ResourceLoader;

public class PagerPanel extends  GroupActor {
  private float rowHeight;
  private TextLabel labelPager;
  private TextLabel labelTitle;
  private LevelPattern container;
  private int page;
  private ResourceLoader assets;
  private float panelWidth;

  public PagerPanel(ResourceLoader assets, float w, float panelHeight, String title) {
    this.assets = assets;
    // Fixed vertical spacing unit of 40, used above and below the counter label.
    rowHeight = 40;
    page = 0;
    panelWidth = w;
    labelPager = TextLabel.createWithEffect(assets, "", 1, Colors.COLOR_DEFAULT, w / 2, rowHeight, 10, 1f, 1f, 0f, null);
    addChild(labelPager);
    // A click on the title steps to the next page.
    labelTitle = TextLabel.createLabel(assets, title, w / 2, panelHeight - rowHeight, 34, 1f, 157, new ClickListener() {
      @Override
      public void onClick(Widget source) {
        nextPage();
      }
    });
    addChild(labelTitle);
    container = new LevelPattern();
    container.setOffset(w / 2, rowHeight);
    container.setAlignX(10);
    addChild(container);
    // Builds page 0 before the panel is first shown.
    refresh();
  }

  private String formatPage(int i) {
    // Page 2 shows "3/6"; the total of six is fixed.
    return Integer.toString(i + 1) + "/" +  Integer.toString(6);
  }

  public void nextPage() {
    page++;
    // Wraps back to the first page after the sixth.
    if (page >= 6) page = 0;
    refresh();
  }

  public void refresh() {
    float y = rowHeight;
    if (labelPager != null) {
      labelPager.setText(formatPage(page));
      // The container sits rowHeight below the counter, at y = 40 + label height + 40.
      y += labelPager.getScaledHeight() + rowHeight;
    }
    if (container != null) {
      container.setOffset(panelWidth/2, y);
      container.updatePosition();
      // The container is both the target and the argument of each build call. Only pages 0 to 5
      // occur, because nextPage wraps.
      switch (page) {
        case 0:
          container.buildLayoutA(assets, container);
          break;
        case 1:
          container.buildLayoutB(assets, container);
          break;
        case 2:
          container.buildLayoutC(assets, container);
          break;
        case 3:
          container.buildLayoutD(assets, container);
          break;
        case 4:
          container.buildLayoutE(assets, container);
          break;
        case 5:
          container.buildLayoutF(assets, container);
          break;
      }
    }
  }

}
