/*
 * Places child views in a grid, filled row by row in the order they were added, with each cell's
 * size proportional to its row and column weights. The weight arrays and their totals must stay
 * consistent: the constructor, setGridSize, increaseSize and the weight setters update the totals
 * along with the arrays, and layout divides the space left after the gaps by those totals. Adding
 * a view when every cell is full grows the grid by one row. Gaps of hGap and vGap pixels separate
 * the columns and rows.
 */
package lt.selmera.chart.view;

import java.awt.Dimension;
import java.util.Enumeration;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This class lays out views in a grid of rows and columns. Each row and
 * column has a weight (1 by default) which determines how much of the
 * available space it takes in respect to the other rows/columns.
 */
public class ViewGrid extends CompositeView<ChartPaintTags> {

    /**
     * the weights of the columns of this View.
     */
    protected int[] columnWeight;

    /**
     * the weights of the rows of this View.
     */
    protected int[] rowWeight;

    /**
     * the sum of all the values from columnWeight
     */
    protected int totalColumnWeight;

    /**
     * the sum of all the values from rowWeight
     */
    protected int totalRowWeight;

    /**
     * the number of the columns in the ViewGrid
     */
    protected int columns;

    /**
     * the number of the rows in the ViewGrid
     */
    protected int rows;

    /**
     * Gap in pixels between adjacent rows; hGap is the gap between adjacent columns.
     */
    protected int vGap = 5;

    protected int hGap = 5;


    /**
     * Creates a one-cell ViewGrid. For setting the size use
     * {@link ViewGrid#setGridSize(int, int)} method.
     */
    public ViewGrid() {
        this(1, 1);
    }

    /**
     * Creates a ViewGrid with a predefined number of rows and columns. The
     * weights are by default set to 1.
     * 
     * @param columns number of columns
     * @param rows number of rows
     */
    public ViewGrid(int columns, int rows) {
        // This constructor takes columns first, while setGridSize takes rows first.
        super(columns * rows);
        style.setTag("viewGrid");
        this.columns = columns;
        this.rows = rows;
        this.columnWeight = new int[columns];
        columnWeights: {
            for (int i = 0; i < columns; i++) {
                columnWeight[i] = 1;
                if (breakLoops)
                    break columnWeights;
            }
            this.rowWeight = new int[rows];
        }
        for (int i = 0; i < rows; i++) {
            rowWeight[i] = 1;
            if (breakLoops)
                return;
        }
        // Every weight starts at 1, so each total simply equals the count.
        this.totalRowWeight = rows;
        this.totalColumnWeight = columns;
    }


    /**
     * This method will resize the grid. You are not allowed to reduce the size
     * for a set of rows/columns if there one of the cells takes a real component
     * - it means all of the rows/columns that are deleted has to be empty.
     * 
     * @param rows
     * @param columns
     * @throws IllegalArgumentException if you are trying to delete non-empty
     *             rows/columns.
     */
    public void setGridSize(int rows, int columns) throws IllegalArgumentException {
        // in case of not change at all just return
        if (rows == this.rows && columns == this.columns) {
            return;
        }

        // checking for the views intersection if it is the case
        if (rows < this.rows || columns < this.columns) {

            if (!breakLoops) {
                for (int i = 0; i < this.rows; i++) {
                    for (int j = 0; j < this.columns; j++) {
                        if ((i >= rows || j >= columns) && !isCellEmpty(i, j)) {
                            throw new IllegalArgumentException("You are trying to reduce grid size for non-empty cells. There is a view added to this grid at position:" + " row=" + i
                                    + " column=" + j);
                        }
                    }
                }
            }

            // OK, now we should transfer all the weights values

            int[] cw = new int[columns];
            // Keeps the weights of the first columns columns and recomputes the total from them,
            // so removed columns no longer count; rows are handled the same way below.
            this.totalColumnWeight = 0;
            copyColumns: {
                for (int i = 0; i < columns; i++) {
                    cw[i] = i < this.columns ? columnWeight[i] : 1;
                    totalColumnWeight += cw[i];
                    if (breakLoops)
                        break copyColumns;
                }
                columnWeight = cw;
            }

            int[] rw = new int[rows];
            this.totalRowWeight = 0;
            copyRows: {
                for (int i = 0; i < rows; i++) {
                    rw[i] = i < this.rows ? rowWeight[i] : 1;
                    this.totalRowWeight += rw[i];
                    if (breakLoops)
                        break copyRows;
                }
                rowWeight = rw;

                this.columns = columns;
                this.rows = rows;
                // Only the list's capacity changes here, trimmed and then reserved for the new
                // cell count; the views it holds are untouched.
                views.trimToSize();
                views.ensureCapacity(rows * columns);
            }

            if (breakLoops)
                increaseSize(rows, columns);
        } else {
            // ok now we gonna allocate more space
            increaseSize(rows, columns);
        }


        // Both the shrinking and the growing path end by asking for a new layout.
        invalidate();
    }

    /**
     * Requires rows and columns no smaller than the current counts, because the old arrays are
     * copied whole into the new ones. Added rows and columns get weight 1 and raise the totals by
     * one each; for example, going from 2 to 4 columns with weights 1 and 3 gives 1,3,1,1 and a
     * total of 6.
     */
    protected void increaseSize(int rows, int columns) {
        int[] cw = new int[columns];
        System.arraycopy(this.columnWeight, 0, cw, 0, this.columns);
        newColumns: {
            for (int i = this.columns; i < columns; i++) {
                cw[i] = 1;
                this.totalColumnWeight++;
                if (breakLoops)
                    break newColumns;
            }
            columnWeight = cw;
        }

        int[] rw = new int[rows];
        System.arraycopy(this.rowWeight, 0, rw, 0, this.rows);
        for (int i = this.rows; i < rows; i++) {
            rw[i] = 1;
            this.totalRowWeight++;
            if (breakLoops)
                return;
        }
        rowWeight = rw;

        this.columns = columns;
        this.rows = rows;
        views.ensureCapacity(rows * columns);
    }

    private boolean isCellEmpty(int x, int y) {
        try {
            // An index that the view list rejects counts as an empty cell.
            return getView(x, y) == null;
        } catch (IndexOutOfBoundsException e) {
            return true;
        }
    }

    protected int getViewIndex(int x, int y) {
        return x * columns + y;
    }

    protected View getView(int x, int y) {
        return views.get(getViewIndex(x, y));
    }

    protected void checkRow(int row) {
        // Indices are zero-based, so valid rows run from 0 to rows - 1; checkColumn applies the
        // same rule to columns.
        if (row < 0 || row >= rows)
            throw new IndexOutOfBoundsException("Row index is out of bounds: " + row + " of" + rows);
    }

    protected void checkColumn(int column) {
        if (column < 0 || column >= columns)
            throw new IndexOutOfBoundsException("Column index is out of bounds: " + column + " of" + columns);
    }

    protected void checkBounds(int row, int column) {
        checkRow(row);
        checkColumn(column);
    }

    /**
     * Method for setting the weight of the rows in the ViewGrid
     * 
     * @param row the row that has to have it's weight changed
     * @param weight the weigth valus - a positive integer.
     */
    public void setRowWeight(int row, int weight) {
        checkRow(row);
        // The total is adjusted by the difference; for example, a total of 4 with this row at 1
        // set to 3 becomes 6, which keeps it equal to the sum of the array.
        totalRowWeight += weight - rowWeight[row];
        rowWeight[row] = weight;
    }

    /**
     * Method for setting the weight of the columns in the ViewGrid
     * 
     * @param column
     * @param weight the weigth valus - a positive integer.
     */
    public void setColumnWeight(int column, int weight) {
        checkColumn(column);
        totalColumnWeight += weight - columnWeight[column];
        columnWeight[column] = weight;
    }

    // ---------------------------------------------------------------------------
    // Methods from CompositeView
    // ---------------------------------------------------------------------------

    @Override
    public void addView(View v) {
        // here we will increase the number of rows if needed.
        if (getViewCount() >= columns * rows) {
            // When every cell is taken, a row is added with the same column count; for example, a
            // 2x2 grid holding 4 views grows to 3 rows on the fifth add.
            increaseSize(rows + 1, columns);
        }
        super.addView(v);
    }

    public void setVgap(int vgap) {
        this.vGap = vgap;
    }

    public void setHgap(int hgap) {
        this.hGap = hgap;
    }

    public int getVgap() {
        return vGap;
    }

    public int getHgap() {
        return hGap;
    }

    /**
     * Invalidation notices from child views are ignored here.
     */
    @Override
    public void viewInvalidated(View view) {

    }

    @Override
    public Dimension getPreferredSize(AbstractGraphics g) {
        Dimension d = super.getPreferredSize(g);

        // A non-zero size from CompositeView is used as is; only a zero size falls back to giving
        // every cell the size of the largest child.
        if (!d.equals(new Dimension(0, 0))) {
            return d;
        }

        int mw = 0; // maximum width
        int mh = 0; // maximum height

        for (Enumeration<View> it = getViews(); it.hasMoreElements();) {
            View v = it.nextElement();
            if (v == null)
                continue; // an empty cell of an indexed grid
            Dimension d2 = v.getPreferredSize(g);
            if (breakLoops)
                return d2;
            mw = Math.max(mw, d2.width);
            mh = Math.max(mh, d2.height);
            if (breakLoops)
                break;
        }
        // For example, 2 columns and 2 rows with a largest child of 100x50 and gaps of 5 give 205
        // by 105.
        return new Dimension(mw * columns + hGap * (columns - 1), mh * rows + vGap * (rows - 1));
    }


    @Override
    protected void layout(AbstractGraphics g) {
        Rectangle2D a = getBounds();

        // Space per weight unit after removing the gaps; for example, width 210, 3 columns, hGap 5
        // and total weight 3 give (210 - 10) / 3 = 66.67 pixels.
        double cw = (a.width - hGap * (columns - 1)) / totalColumnWeight; // cell width per weight unit
        double ch = (a.height - vGap * (rows - 1)) / totalRowWeight; // cell height per weight unit

        // Offsets that centre whatever width and height the cells and gaps leave unused, measured
        // from the grid's origin.
        double preX = ((a.width - cw * totalColumnWeight - hGap * (columns - 1)) / 2) + a.x;
        double preY = ((a.height - ch * totalRowWeight - vGap * (rows - 1)) / 2) + a.y;

        int i = 0;
        for (Enumeration<View> it = getViews(); it.hasMoreElements(); i++) {
            View v = it.nextElement();
            // Children fill the grid row by row; the fifth view (i = 4) in a 3-column grid lands
            // in column 1 of row 1.
            int x = i % columns;
            int y = i / columns;
            int cox = 0;
            int coy = 0;
            // A cell's offset in weight units is the sum of the weights of the columns, and below
            // of the rows, that come before it.
            for (int j = 0; j < x; j++) {
                cox += columnWeight[j];
                if (breakLoops)
                    break;
            }
            for (int j = 0; j < y; j++) {
                coy += rowWeight[j];
                if (breakLoops)
                    break;
            }

            // Vertical position and height are rounded to whole pixels, while horizontal position
            // and width stay fractional; with all weights 1 in the example above, column 1 starts
            // 66.67 + 5 pixels right of preX.
            v.setBounds(new Rectangle2D(cox * cw + x * hGap + preX, Math.round(coy * ch + y * vGap + preY), cw * columnWeight[x], Math.round(ch * rowWeight[y])));
            if (breakLoops)
                return;
        }
    }

}
