package lt.selmera.chart.view;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.math.geom.Rectangle2D;

public class ViewGridIndexed extends ViewGrid {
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
        throw new UnsupportedOperationException("Resizing of this type of grid is not supported.");
    }

    @Override
    public void addView(View view) {
        throw new UnsupportedOperationException("Use addView(View,int,int) instead.");
    }

    @Override
    public void removeView(View view) {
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

    public void addView(View view, int x, int y) {
        this.checkBounds(y, x);
        this.placeView(view, y, x);
    }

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
        double upd = (bounds.width - (double) (this.hGap * (this.columns - 1))) / (double) this.totalColumnWeight;
        double vpd = (bounds.height - (double) (this.vGap * (this.rows - 1))) / (double) this.totalRowWeight;
        double upx = (bounds.width - (double) this.totalColumnWeight * upd - (double) (this.hGap * (this.columns - 1))) / 2.0D + bounds.x;
        double vpy = (bounds.height - (double) this.totalRowWeight * vpd - (double) (this.vGap * (this.rows - 1))) / 2.0D + bounds.y;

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

                    int total;
                    for (total = 0; total < x; ++total) {
                        columnOffset += this.columnWeight[total];
                        if (breakLoops) {
                            break;
                        }
                    }

                    int rowOffset = 0;
                    for (total = 0; total < y; ++total) {
                        rowOffset += this.rowWeight[total];
                        if (breakLoops) {
                            break;
                        }

                        if (breakLoops) {
                            break;
                        }
                    }

                    view.setBounds(new Rectangle2D((double) columnOffset * upd + (double) (x * this.hGap) + upx, (double) rowOffset * vpd + (double) (y * this.vGap) + vpy, upd * (double) this.columnWeight[x], vpd * (double) this.rowWeight[y]));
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
