/*
 * A grid of fixed size in which each cell, addressed by column x and row y, holds one view or is
 * empty. The constructor reserves one null slot per cell in the inherited view list. Views are put
 * in or cleared only by replacing a slot, so the list length stays columns times rows; for that
 * reason resizing and the one-argument addView are refused. layout gives each occupied cell a
 * rectangle sized by the column and row weights and separated by the gaps.
 */
package lt.selmera.chart.view;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.math.geom.Rectangle2D;

public class ViewGridIndexed extends ViewGrid {
    /**
     * A one-cell grid.
     */
    public ViewGridIndexed() {
        this(1, 1);
    }

    public ViewGridIndexed(int columns, int rows) {
        super(columns, rows);
        // every cell has a place in the view list, empty until a view is put there
        for (int i = 0; i < columns * rows; i++) {
            views.add(null);
        }
    }

    @Override
    public void setGridSize(int columns, int rows) {
        // The slot count is fixed when the grid is built, so the grid size cannot change
        // afterwards.
        throw new UnsupportedOperationException("Resizing of this type of grid is not supported.");
    }

    @Override
    public void addView(View view) {
        // A view needs a cell, so only the positioned overload can add one.
        throw new UnsupportedOperationException("Use addView(View,int,int) instead.");
    }

    @Override
    public void removeView(View view) {
        // Compares views by identity, column by column and row by row, and clears the first
        // matching cell. A view not in the grid leaves the grid unchanged. When breakLoops is set,
        // only cell (0, 0) is checked.
        boolean breakLoops = CompositeView.breakLoops;

        int x = 0;

        for (; x < this.columns; x++) {
            int y = 0;

            for (; y < this.rows; y++) {
                if (this.getView(y, x) == view) {
                    this.removeView(x, y);
                    return;
                }

                if (breakLoops) {
                    break;
                }
            }

            if (breakLoops) {
                break;
            }
        }

    }

    /**
     * x is the column and y the row; the inherited helpers take them in (y, x) order. A view
     * already in that cell is replaced.
     */
    public void addView(View view, int x, int y) {
        this.checkBounds(y, x);
        this.placeView(view, y, x);
    }

    /**
     * Clearing a cell that is already empty does nothing.
     */
    public void removeView(int x, int y) {
        this.checkBounds(y, x);
        if (this.getView(y, x) != null) {
            this.placeView(null, y, x);
        }

    }

    private void placeView(View view, int y, int x) {
        super.setView(this.getViewIndex(y, x), view);
    }

    @Override
    protected void layout(AbstractGraphics g) {
        boolean breakLoops = CompositeView.breakLoops;
        Rectangle2D bounds = this.getBounds();
        // cw and ch are the size of one unit of weight. For example, width 310, hGap 10, 3 columns
        // with weights {1, 2, 1} (total 4) give cw = (310 - 20) / 4 = 72.5.
        double cw = (bounds.width - this.hGap * (this.columns - 1)) / this.totalColumnWeight;
        double ch = (bounds.height - this.vGap * (this.rows - 1)) / this.totalRowWeight;
        // This centres whatever width is left after the weighted cells and the gaps. With cw
        // computed as above, that remainder is zero apart from rounding, so preX is bounds.x.
        double preX = (bounds.width - this.totalColumnWeight * cw - this.hGap * (this.columns - 1)) / 2.0D + bounds.x;
        double preY = (bounds.height - this.totalRowWeight * ch - this.vGap * (this.rows - 1)) / 2.0D + bounds.y;

        int x = 0;

        while (x < this.columns) {
            int y = 0;

            while (y < this.rows) {
                View view = this.getView(y, x);
                if (breakLoops) {
                    break;
                }

                if (view != null) {
                    int columnOffset = 0;

                    int j;
                    for (j = 0; j < x; ++j) {
                        columnOffset += this.columnWeight[j];
                        if (breakLoops) {
                            break;
                        }
                    }

                    int rowOffset = 0;
                    for (j = 0; j < y; ++j) {
                        rowOffset += this.rowWeight[j];
                        if (breakLoops) {
                            break;
                        }

                        if (breakLoops) {
                            break;
                        }
                    }

                    // The left edge is the summed weight of the earlier columns times cw, plus one
                    // gap per earlier column. In the example, column 2 starts at 3 * 72.5 + 2 * 10
                    // = 237.5 and is 72.5 wide. Empty cells get no bounds.
                    view.setBounds(new Rectangle2D(columnOffset * cw + x * this.hGap + preX, rowOffset * ch + y * this.vGap + preY, cw * this.columnWeight[x], ch * this.rowWeight[y]));
                }

                ++y;
                if (breakLoops || breakLoops) {
                    break;
                }
            }

            ++x;
            if (breakLoops || breakLoops) {
                break;
            }
        }

    }
}
