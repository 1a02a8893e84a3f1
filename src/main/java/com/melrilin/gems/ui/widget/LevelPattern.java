/*
 * Builds small preview boards: a group sized to a grid of square cells, holding framed panel
 * widgets and gem icons centred in cells. Each buildLayout method first calls initLayout to set
 * the cell size and grid, then adds panels, then gems. The atlas index of the plain gems switches
 * on the Settings hasNewGems flag. Panels and gems read the cellSize field, so initLayout must run
 * before either is added.
 */
package com.melrilin.gems.ui.widget;

import com.melrilin.gems.asset.ResourceLoader;
import com.melrilin.gems.data.Settings;
import com.melrilin.gems.effect.FallbackDrawable;

public class LevelPattern extends GroupActor {
    /**
     * Side length of one square grid cell, set by initLayout.
     */
    private float cellSize;

    // Sizes the pattern to a grid of colCount x rowCount cells
    public void initLayout(float cellSize, float colCount, float rowCount) {
        this.dispose();
        this.cellSize = cellSize;
        // A 5 by 4.5 grid of 100-unit cells gives 500 x 450; the width lands in paddingLeft, which
        // the builders pass as panel width so a panel spans the whole pattern.
        setSize(cellSize * colCount, cellSize * rowCount);
    }

    public void addGem(ResourceLoader resLoader, int gemIndex, float column, float row) {
        // Gems are centred in their cell and sized to one cell: cellSize 100, column 2, row 0 puts
        // the icon at (250, 50), and a row of 1.5 places it between rows.
        IconActor gemIcon = IconActor.createRegion(
                resLoader.getAtlasRegion(gemIndex), this.cellSize * column + this.cellSize / 2f, this.cellSize * row + this.cellSize / 2f, 18, 0f);
        gemIcon.setSize(this.cellSize, this.cellSize);
        this.addChild(gemIcon);
    }

    /**
     * Panels below read this object's cellSize while initLayout and addGem act on self, so the two
     * agree only when self is this object.
     */
    public void buildLayoutA(ResourceLoader resLoader, LevelPattern self) {
        self.initLayout(100f, 5f, 4.5f);

        addCell(resLoader, self, 0f, 0f, self.getPaddingLeft(), cellSize);
        // The second panel is three rows tall starting 1.5 cells down (150 to 450), leaving a
        // half-cell gap after the one-row panel.
        addCell(resLoader, self, 0f, 1.5f * cellSize, self.getPaddingLeft(), 3f * cellSize);

        final boolean isNewGems = Settings.getInstance().hasNewGems();

        for (int i = 0; i < 3; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 0f);
        }
        // Column 5 - 1 = 4 is the last column, so column 3 stays empty between the row of three
        // and this gem.
        self.addGem(resLoader, 144, 5f - 1f, 0f);

        for (int i = 0; i < 3; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, 1f, 1.5f + i);
        }
        self.addGem(resLoader, 144, 5f - 1f, 2.5f);
    }

    /**
     * Grows the panel by a 15-unit border on each side and shifts it back by 15, so a 500 x 100
     * area at (0, 0) becomes a 530 x 130 widget at (-15, -15).
     */
    public void addCell(ResourceLoader resLoader, LevelPattern self, float x, float y, float width, float height) {
        Widget cell = new Widget();
        cell.setSize(2f * 15f + width, 2f * 15f + height);
        cell.setOffset(x - 15f, y - 15f);

        cell.setBackdrop(ItemFactory.createNodeGroup(new FallbackDrawable(resLoader.getNinePatch(2)), null));
        self.addChild(cell);
    }

    public void buildLayoutB(ResourceLoader resLoader, LevelPattern self) {
        // Same two-band shape as layout A on a 6 x 5.5 grid of 80-unit cells: the second panel
        // covers rows 1.5 to 5.5.
        self.initLayout(80f, 6f, 5.5f);

        addCell(resLoader, self, 0f, 0f, self.getPaddingLeft(), cellSize);
        addCell(resLoader, self, 0f, 1.5f * cellSize, self.getPaddingLeft(), 4f * cellSize);

        boolean isNewGems = Settings.getInstance().hasNewGems();

        for (int i = 0; i < 4; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 0f);
        }
        self.addGem(resLoader, 147, 6f - 2f, 0f);
        self.addGem(resLoader, isNewGems ? 55 : 12, 6f - 1f, 0f);

        for (int i = 0; i < 4; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, 1f, 1.5f + i);
        }
        self.addGem(resLoader, 147, 6f - 3f, 3.5f);
        self.addGem(resLoader, isNewGems ? 61 : 18, 6f - 1f, 3.5f);
    }

    public void buildLayoutC(ResourceLoader resLoader, LevelPattern self) {
        // Three bands on a 7 x 8 grid: rows 0 to 1, 1.5 to 4.5 and 5 to 8, giving panels at y 0,
        // 90 and 300.
        self.initLayout(60.000004f, 7f, 8f);

        addCell(resLoader, self, 0f, 0f, self.getPaddingLeft(), cellSize);
        addCell(resLoader, self, 0f, 1.5f * cellSize, self.getPaddingLeft(), 3f * cellSize);
        addCell(resLoader, self, 0f, 5f * cellSize, self.getPaddingLeft(), 3f * cellSize);

        final boolean isNewGems = Settings.getInstance().hasNewGems();

        for (int i = 0; i < 5; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 0f);
        }
        self.addGem(resLoader, 147, 5f, 0f);
        self.addGem(resLoader, isNewGems ? 67 : 28, 6f, 0f);

        for (int i = 0; i < 3; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 3.5f);
        }
        for (int i = 0; i < 2; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, 0f, 1.5f + i);
        }
        self.addGem(resLoader, 147, 4f, 2.5f);
        self.addGem(resLoader, isNewGems ? 68 : 29, 6f, 2.5f);

        for (int i = 0; i < 3; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 5f);
        }
        for (int i = 0; i < 2; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, 1f, 6f + i);
        }
        self.addGem(resLoader, 147, 4f, 5f + 1f);
        self.addGem(resLoader, isNewGems ? 68 : 29, 6f, 5f + 1f);
    }

    public void buildLayoutD(ResourceLoader resLoader, LevelPattern self) {
        self.initLayout(70f, 5f, 8f);

        // Panels are two, three and one rows tall starting at rows 0, 2.5 and 6, so gems at rows
        // 0.5 and 1 fall inside the first one.
        addCell(resLoader, self, 0f, 0f, self.getPaddingLeft(), 2 * cellSize);
        addCell(resLoader, self, 0f, 2.5f * cellSize, self.getPaddingLeft(), 3f * cellSize);
        addCell(resLoader, self, 0f, 6f * cellSize, self.getPaddingLeft(), 1f * cellSize);

        final boolean isNewGems = Settings.getInstance().hasNewGems();

        for (int i = 0; i < 3; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 0f);
        }
        self.addGem(resLoader, 26, 1f, 1f);
        self.addGem(resLoader, 144, 4f, 0.5f);

        self.addGem(resLoader, isNewGems ? 49 : 0, 0f, 2.5f);
        self.addGem(resLoader, isNewGems ? 61 : 18, 0f, 3.5f);
        self.addGem(resLoader, isNewGems ? 49 : 0, 0f, 4.5f);

        self.addGem(resLoader, 26, 3f, 3.5f);
        self.addGem(resLoader, 144, 4f, 3.5f);

        self.addGem(resLoader, isNewGems ? 68 : 29, 0f, 6f);
        self.addGem(resLoader, isNewGems ? 49 : 0, 1f, 6f);
        self.addGem(resLoader, 26, 3f, 6f);
        self.addGem(resLoader, 144, 4f, 6f);
    }

    public void buildLayoutE(ResourceLoader resLoader, LevelPattern self) {
        self.initLayout(90f, 7f, 4f);

        // Here the panels are columns: four strips one cell wide and four rows tall at x 0, 180,
        // 360 and 540.
        addCell(resLoader, self, 0f, 0f, 1f * cellSize, 4f * cellSize);
        addCell(resLoader, self, 2f * cellSize, 0f, 1f * cellSize, 4f * cellSize);
        addCell(resLoader, self, 4f * cellSize, 0f, 1f * cellSize, 4f * cellSize);
        addCell(resLoader, self, 6f * cellSize, 0f, 1f * cellSize, 4f * cellSize);

        final boolean isNewGems = Settings.getInstance().hasNewGems();

        self.addGem(resLoader, isNewGems ? 49 : 0, 0f, 0f);
        self.addGem(resLoader, 77, 0f, 1f);
        self.addGem(resLoader, 144, 0f, 3f);

        self.addGem(resLoader, isNewGems ? 50 : 1, 2f, 0f);
        self.addGem(resLoader, 78, 2f, 1f);
        self.addGem(resLoader, 144, 2f, 3f);

        self.addGem(resLoader, isNewGems ? 51 : 2, 4f, 0f);
        self.addGem(resLoader, 79, 4f, 1f);
        self.addGem(resLoader, 144, 4f, 3f);

        self.addGem(resLoader, 6, 6f, 0f);
        self.addGem(resLoader, 80, 6f, 1f);
        self.addGem(resLoader, 144, 6f, 3f);
    }

    public void buildLayoutF(ResourceLoader resLoader, LevelPattern self) {
        self.initLayout(90f, 5f, 5.5f);

        addCell(resLoader, self, 0f, 0f, self.getPaddingLeft(), cellSize);
        addCell(resLoader, self, 0f, 1.5f * cellSize, self.getPaddingLeft(), cellSize);
        addCell(resLoader, self, 0f, 3f * cellSize, self.getPaddingLeft(), cellSize);
        // 1.5 * 3 = 4.5, so the four one-row bands start at rows 0, 1.5, 3 and 4.5 and end at the
        // 5.5-row height.
        addCell(resLoader, self, 0f, 1.5f * 3f * cellSize, self.getPaddingLeft(), cellSize);

        final boolean isNewGems = Settings.getInstance().hasNewGems();

        for (int i = 0; i < 3; ++i) {
            // Each pass adds two gems to the same cell, index 72 first and then the flag-selected
            // one.
            self.addGem(resLoader, 72, i, 0f);
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 0f);
        }
        self.addGem(resLoader, 144, 5f - 1f, 0f);

        for (int i = 0; i < 3; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 1.5f);
        }
        self.addGem(resLoader, 24, 1f, 1.5f);
        self.addGem(resLoader, 144, 5f - 1f, 1.5f);

        for (int i = 0; i < 3; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 3f);
        }
        self.addGem(resLoader, 30, 1f, 3f);
        self.addGem(resLoader, 144, 5f - 1f, 3f);

        for (int i = 0; i < 3; ++i) {
            self.addGem(resLoader, isNewGems ? 49 : 0, i, 1.5f * 3f);
        }
        self.addGem(resLoader, 39, 1f, 1.5f * 3f);
        self.addGem(resLoader, 144, 5f - 1f, 1.5f * 3f);
    }
}
