/*
 * Prints a chart view across one or more pages by driving a DirectChartRenderer into each page's
 * Graphics. The constructor registers the view in a static set so that only one undisposed
 * instance exists per view. It also freezes a JChartPanel container and records the view's bounds
 * and its axis mappers' view ranges. Callers pick modes with the setters; each print call then
 * recomputes the page layout from those modes, sets the mapper ranges for the requested page and
 * renders the chart translated and scaled. dispose restores the saved ranges and bounds, unfreezes
 * the panel and releases the view for a new instance.
 */
package lt.selmera.chart.print;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.mapper.AbstractAxisMapper;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.view.CompositeView;
import lt.selmera.chart.view.DirectChartRenderer;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.print.AbstractPrintable;

public class ChartPrintable extends AbstractPrintable {
    /**
     * Views that currently have an undisposed ChartPrintable; the constructor adds to it and
     * dispose removes from it, and a second constructor call for the same view throws while the
     * view is present.
     */
    private static final HashSet<View> activeViews = new HashSet<View>();
    
    /**
     * How a mapper's view range is chosen for printing. ORIGINAL restores the range captured at
     * construction and FULL uses 0..1. SPECIFIED uses the stored start and end, and PAGED steps a
     * window of width step across start..end, one sheet per window.
     */
    public static final int VISIBLE_RANGE_ORIGINAL = 300;
    public static final int VISIBLE_RANGE_FULL = 301;
    public static final int VISIBLE_RANGE_SPECIFIED = 302;
    public static final int VISIBLE_RANGE_PAGED = 303;
    
    /**
     * How the unscaled layout size w×h is chosen in print: the view's bounds at construction,
     * viewSize, or the fill-pages grid times one page's printable area.
     */
    public static final int VIEW_SIZE_ORIGINAL = 400;
    public static final int VIEW_SIZE_SPECIFIED = 401;
    public static final int VIEW_SIZE_FILL_PAGES = 402;
    
    private int xVisibleRangeMode = VISIBLE_RANGE_ORIGINAL;
    private double xVisibleRangeStart = Double.NaN;
    private double xVisibleRangeEnd = Double.NaN;
    /**
     * The paging window defaults to 0..1, the same range FULL sets. The step stays NaN until
     * captureAxisRanges sets it to the width of the captured range, so default paging steps one
     * captured width at a time.
     */
    private double xPagingStart = 0.;
    private double xPagingEnd = 1.;
    private double xPagingStep = Double.NaN;
    
    private int yVisibleRangeMode = VISIBLE_RANGE_ORIGINAL;
    private double yVisibleRangeStart = Double.NaN;
    private double yVisibleRangeEnd = Double.NaN;
    private double yPagingStart = 0.;
    private double yPagingEnd = 1.;
    private double yPagingStep = Double.NaN;
    
    private int viewSizingMode = VIEW_SIZE_ORIGINAL;
    private Dimension viewSize = null;
    private int fillPagesGridRows = 1;
    private int fillPagesGridCols = 1;
    
    private View view;
    private Rectangle2D originalBounds;
    private ViewContainer container;
    private DirectChartRenderer renderer;
    
    private AbstractAxisMapper xAxisMapper = null;
    /**
     * Range of xAxisMapper at construction; ORIGINAL mode and dispose write it back.
     */
    private double xSavedMin = Double.NaN;
    private double xSavedMax = Double.NaN;
    
    /**
     * Null when the chart has no second AbstractAxisMapper axis; the y setters test this before
     * accepting range or paging values.
     */
    private ArrayList<AxisMapper> yAxisMappers = null;
    /**
     * Taken from the first y mapper only, yet ORIGINAL mode and dispose apply it to every y
     * mapper.
     */
    private double ySavedMin = Double.NaN;
    private double ySavedMax = Double.NaN;
    
    public ChartPrintable(View v) {
        super();
        if (v == null) {
            throw new NullPointerException("View passed to constructor of ChartPrintable can not be null.");
        }
        // The lookup goes through the HashSet, so it passes again for this view only after dispose
        // removes it.
        if (activeViews.contains(v)) {
            throw new RuntimeException("There already exists an instance of ChartPrintable that is not disposed and is associated with view passed to this constructor.");
        }
        
        activeViews.add(v);
        this.view = v;
        this.originalBounds = this.view.getBounds();
        // The default for VIEW_SIZE_SPECIFIED is the original size with each side truncated to an
        // int.
        this.viewSize = new Dimension((int) originalBounds.width, (int) originalBounds.height);
        this.container = view.container();
        if (this.container != null) {
            if (this.container instanceof JChartPanel) {
                JChartPanel panel = (JChartPanel)this.container;
                // The panel stays frozen for the lifetime of this object; dispose unfreezes it.
                panel.setFreezed(true);
            }
        }
        this.renderer = new DirectChartRenderer(this.view);
        
        // Must run after view is set; the ranges read here are what ORIGINAL mode and dispose
        // restore.
        captureAxisRanges();
    }
    
    /**
     * Finds the chart to print, either the view itself or the first MultiSeriesChartBase among a
     * CompositeView's children. It then sorts the AbstractAxisMapper instances of its axes: the
     * first one found becomes the x mapper, and each later one that is a different object joins
     * the y list. Example: axes with mappers A, B, A, C give x = A and y = [B, C]; a mapper shared
     * by two later axes is added twice. If no chart is found, both stay null and print changes no
     * mapper ranges.
     */
    private void captureAxisRanges() {
        MultiSeriesChartBase chart = null;
        if (view instanceof CompositeView) {
            Enumeration<?> e = ((CompositeView)view).getViews();
            while (e.hasMoreElements()) {
                Object o = e.nextElement();
                if (o instanceof MultiSeriesChartBase) {
                    chart = ((MultiSeriesChartBase)o);
                    break;
                }
            }
        } else if (view instanceof MultiSeriesChartBase) {
            chart = (MultiSeriesChartBase)view;
        }
        if (chart != null) {
            yAxisMappers = new ArrayList<AxisMapper>(1);
            ChartObject[] obj = chart.getObjects();
            int t = 0, len = obj.length;
            while (t < len) {
                ChartObject o =  obj[t];
                if (xAxisMapper == null) {
                    if (o instanceof Axis) {
                        AxisMapper mapper = ((Axis)o).getMapper();
                        if (mapper instanceof AbstractAxisMapper) {
                            xAxisMapper = (AbstractAxisMapper)mapper;
                        }
                    }
                }
                if (o instanceof Axis) {
                    AxisMapper mapper = ((Axis)o).getMapper();
                    // The identity check keeps the x mapper out of the y list, including on the
                    // same iteration that just chose it.
                    if (mapper instanceof AbstractAxisMapper && mapper != xAxisMapper) {
                        yAxisMappers.add(mapper);
                    }
                }
                t++;
            }
            if (xAxisMapper != null) {
                AxisMapperRange range = xAxisMapper.getViewRange();
                xVisibleRangeStart = range.getMinimum().doubleValue();
                xVisibleRangeEnd = range.getMaximum().doubleValue();
                xSavedMin = xVisibleRangeStart;
                xSavedMax = xVisibleRangeEnd;
                // The default paging step is the captured range width; for example, 0.2..0.5 gives
                // 0.3.
                xPagingStep = xSavedMax - xSavedMin;
            }
            if (!yAxisMappers.isEmpty()) {
                AxisMapperRange range = ((AbstractAxisMapper)yAxisMappers.get(0)).getViewRange();
                yVisibleRangeStart = range.getMinimum().doubleValue();
                yVisibleRangeEnd = range.getMaximum().doubleValue();
                ySavedMin = yVisibleRangeStart;
                ySavedMax = yVisibleRangeEnd;
                yPagingStep = ySavedMax - ySavedMin;
            } else {
                // An empty list becomes null, so later null checks mean there is no y mapper.
                yAxisMappers = null;
            }
        }
    }
    
    /**
     * Accepts only the four VISIBLE_RANGE constants; unlike the range setters it does not require
     * an x mapper.
     */
    public void setXVisibleRangeChangingMode(int mode) {
        if (mode == VISIBLE_RANGE_ORIGINAL  ||
                mode == VISIBLE_RANGE_FULL  ||
                mode == VISIBLE_RANGE_SPECIFIED  ||
                mode == VISIBLE_RANGE_PAGED) {
            
            xVisibleRangeMode = mode;
        } else {
            throw new IllegalArgumentException("Unknown mode.");
        }
    }
    
    /**
     * Values are in the same units as the captured range, and print passes them straight to
     * getViewRange().setRange in SPECIFIED mode.
     */
    public void setXVisibleRangeSpecified(double min, double max) {
        if (xAxisMapper == null) {
            throw new NullPointerException("Visible range can not be specified, because chart doesn't contain x axis with scrollable mapper.");
        }
        xVisibleRangeStart = min;
        xVisibleRangeEnd = max;
    }
    
    public void setXVisibleRangeSpecified(Object min, Object max) {
        if (xAxisMapper == null) {
            throw new NullPointerException("Visible range can not be specified, because chart doesn't contain x axis with scrollable mapper.");
        }
        // The mapper's range is set to the full 0..1 before map is called, and it stays there
        // until print or dispose sets it again.
        xAxisMapper.getViewRange().setRange(0., 1.);
        setXVisibleRangeSpecified(xAxisMapper.map(min), xAxisMapper.map(max));
    }
    
    /**
     * start and end bound the stepped windows and step is each window's width; the PAGED cases in
     * print show how windows are placed.
     */
    public void setXVisibleRangePaging(double start, double end, double step) {
        if (xAxisMapper == null) {
            throw new NullPointerException("Paging parameters can not be specified, because chart doesn't contain x axis with scrollable mapper.");
        }
        xPagingStart = start;
        xPagingEnd = end;
        xPagingStep = step;
    }


    public void setYVisibleRangeChangingMode(int mode) {
        if (mode == VISIBLE_RANGE_ORIGINAL  ||
                mode == VISIBLE_RANGE_FULL  ||
                mode == VISIBLE_RANGE_SPECIFIED  ||
                mode == VISIBLE_RANGE_PAGED) {
            
            yVisibleRangeMode = mode;
        } else {
            throw new IllegalArgumentException("Unknown mode.");
        }
    }
    
    public void setYVisibleRangeSpecified(double min, double max) {
        if (yAxisMappers == null) {
            throw new NullPointerException("Visible range can not be specified, because chart doesn't contain y axis with scrollable mapper.");
        }
        yVisibleRangeStart = min;
        yVisibleRangeEnd = max;
    }
        
    public void setYVisibleRangeSpecified(Object min, Object max) {
        if (yAxisMappers == null) {
            throw new NullPointerException("Visible range can not be specified, because chart doesn't contain y axis with scrollable mapper.");
        }
        // The shortcut is refused when several y mappers exist; the caller has to pass the mapper
        // to convert with.
        if (yAxisMappers.size() > 1) {
            throw new UnsupportedOperationException("Chart contains several y axes with scrollable mappers, therefore the " +
                    "setYVisibleRangeSpecified (Object, Object, ScrollableAxisMapper)" + 
                    "method should be used instead.");
        }
        AbstractAxisMapper mapper = (AbstractAxisMapper)yAxisMappers.get(0);
        mapper.getViewRange().setRange(0., 1.);
        setYVisibleRangeSpecified(mapper.map(min), mapper.map(max));
    }
    
    /**
     * The given mapper is used only to convert min and max; print still applies the resulting
     * range to every y mapper.
     */
    public void setYVisibleRangeSpecified(Object min, Object max, AbstractAxisMapper mapper) {
        mapper.getViewRange().setRange(0., 1.);
        setYVisibleRangeSpecified(mapper.map(min), mapper.map(max));
    }
    
    public void setYVisibleRangePaging(double start, double end, double step) {
        if (yAxisMappers == null) {
            throw new NullPointerException("Paging parameters can not be specified, because chart doesn't contain y axis with scrollable mapper.");
        }
        yPagingStart = start;
        yPagingEnd = end;
        yPagingStep = step;
    }
    
    
    public void setViewSizingMode(int mode) {
        if (mode == VIEW_SIZE_ORIGINAL  ||
                mode == VIEW_SIZE_SPECIFIED  ||
                mode == VIEW_SIZE_FILL_PAGES) {
            
            viewSizingMode = mode;
        } else {
            throw new IllegalArgumentException("Unknown mode.");
        }
    }    
    
    /**
     * Used only in VIEW_SIZE_SPECIFIED mode; it writes into the Dimension created in the
     * constructor.
     */
    public void setViewSizeSpecified(int width, int height) {
        viewSize.width = width;
        viewSize.height = height;
    }
    
    /**
     * In VIEW_SIZE_FILL_PAGES the layout spans this many page areas; with scale 1 and no
     * fit-to-pages scaling, the same grid is also the page grid.
     */
    public void setViewSizeFillPagesGrid(int rows, int cols) {
        fillPagesGridRows = rows;
        fillPagesGridCols = cols;
    }
    
    
    /**
     * Lays out and renders one printed page. It works out the printable area, the number of range
     * sheets, the unscaled size and scale, and the grid of pages per sheet. It then maps pageIndex
     * to a sheet and a grid cell and sets the mapper ranges for that sheet. Finally it renders the
     * whole chart, translated so that only that cell falls inside the clip.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
    throws PrinterException {
        AbstractGraphics g = GraphicsManager.getInstance().getGraphics((Graphics2D)graphics, view);
        // The bound is the lastValidPageIndex left by an earlier call further down; its value
        // before the first call comes from AbstractPrintable.
        if (pageIndex > lastValidPageIndex) {
            return Printable.NO_SUCH_PAGE;
        }
        
        // The imageable area is truncated to whole units; the header and footer then shrink it.
        int areaX = (int) pageFormat.getImageableX();
        int areaY = (int) pageFormat.getImageableY();
        int areaWidth = (int) pageFormat.getImageableWidth();
        int areaHeight = (int) pageFormat.getImageableHeight();
        
        // Saved so that each clipped region below can be undone and the caller's clip restored at
        // the end.
        Shape clipBounds = g.getClip();
        
        if (headerFooterRenderer != null) {
            int height = headerFooterRenderer.getPreferredHeaderHeight(g, areaWidth);
            if (height > 0) {
                Rectangle header = new Rectangle(areaX, areaY, areaWidth, height);
                g.setClip(new Rectangle2D(header.x, header.y, header.width, header.height));
                headerFooterRenderer.renderHeader(g, pageIndex, header);
                g.setClip(clipBounds);
                // The header takes the top of the area, so the chart starts below it.
                areaY += height;
                areaHeight -= height;
            }

            height = headerFooterRenderer.getPreferredFooterHeight(g, areaWidth);
            if (height > 0) {
                // The footer sits at the bottom of whatever remains after the header.
                Rectangle footer = new Rectangle(areaX, areaY + areaHeight - height, areaWidth, height);
                g.setClip(new Rectangle2D(footer.x, footer.y, footer.width, footer.height));
                headerFooterRenderer.renderFooter(g, pageIndex, footer);
                g.setClip(clipBounds);
                areaHeight -= height;
            }
        }
        
        int xPagesNumber = 1;
        int yPagesNumber = 1;
        if (xVisibleRangeMode == VISIBLE_RANGE_PAGED) {
            // Example: paging 0..1 with step 0.3 gives ceil(3.33) = 4 sheets.
            xPagesNumber = (int) Math.ceil((xPagingEnd - xPagingStart) / xPagingStep);
        }
        // From here on, yPagesNumber holds the total sheet count, x sheets times y sheets, with x
        // varying fastest.
        yPagesNumber *= xPagesNumber;
        if (yVisibleRangeMode == VISIBLE_RANGE_PAGED) {
            yPagesNumber *= (int) Math.ceil((yPagingEnd - yPagingStart) / yPagingStep);
        }
        
        double w = -1;
        double h = -1;
        // w and h are unscaled layout units; the renderer lays out at this size, and scaling is
        // applied to the graphics.
        switch (viewSizingMode) {
            case VIEW_SIZE_ORIGINAL: {
                w = originalBounds.width;
                h = originalBounds.height;
                break;
            }
            case VIEW_SIZE_SPECIFIED: {
                w = viewSize.width;
                h = viewSize.height;
                break;
            }
            case VIEW_SIZE_FILL_PAGES: {
                w = fillPagesGridCols * areaWidth;
                h = fillPagesGridRows * areaHeight;
                break;
            }
        }
        
        double sx = 1;
        double sy = 1;
        // Scale settings come from AbstractPrintable; any other mode keeps a scale of 1.
        switch (scalingMode) {
            case SCALING_FACTOR_SPECIFIED: {
                double scaleFactor = scaligFactorSpecified;
                sx *= scaleFactor;
                sy *= scaleFactor;
                break;
            }
            case SCALING_FIT_TO_PAGES: {
                // The smaller ratio makes both directions fit without distortion; for example, a
                // 500×700 area, a 1×1 grid and a 1000×700 layout give min(0.5, 1.0) = 0.5.
                double scaleFactor = Math.min(
                        (areaWidth * scalingFitToPagesGridCols) / w,
                        (areaHeight * scalingFitToPagesGridRows) / h);
                sx *= scaleFactor;
                sy *= scaleFactor;
                break;
            }
        }
        
        int fullWidth = (int) Math.ceil(w * sx);
        int fullHeight = (int) Math.ceil(h * sy);
        int pagesRowsNumber = -1;
        int pagesColsNumber = -1;
        // Fit-to-pages and unscaled fill-pages take their grid directly. Otherwise enough pages
        // are counted to cover the scaled size; for example, a fullWidth of 1200 over an areaWidth
        // of 500 gives ceil(2.4) = 3 columns.
        if (scalingMode == SCALING_FIT_TO_PAGES) {
            pagesRowsNumber = scalingFitToPagesGridRows;
            pagesColsNumber = scalingFitToPagesGridCols;
        } else {
            if (DoubleComparator.equals(sx, 1)  &&  DoubleComparator.equals(sy, 1) && viewSizingMode == VIEW_SIZE_FILL_PAGES) {
                pagesRowsNumber = fillPagesGridRows;
                pagesColsNumber = fillPagesGridCols;
            } else {
                pagesRowsNumber = (int) Math.ceil((double) fullHeight / areaHeight);
                pagesColsNumber = (int) Math.ceil((double) fullWidth / areaWidth);
            }
        }
        
        // Each visible range page (sheet) spans a grid of printed pages.
        int pagesInSheet = pagesRowsNumber * pagesColsNumber;        
        // Recomputed on every call, so later calls reject indexes beyond the current layout; for
        // example, a 2×3 grid and 4 sheets give 6 × 4 − 1 = 23.
        lastValidPageIndex = pagesInSheet * yPagesNumber - 1;
        
        // Pages run sheet by sheet, and row by row within a sheet. Example: 6 pages per sheet, 3
        // columns, 4 x sheets and pageIndex 15 give sheet 2, cell 3, row 1, column 0, x sheet 2
        // and y sheet 0.
        int sheetIndex = pageIndex / pagesInSheet;
        pageIndex = pageIndex % pagesInSheet;
        int pageRowIndex = pageIndex / pagesColsNumber;
        int pageColIndex = pageIndex % pagesColsNumber;
        int xPageIndex = sheetIndex % xPagesNumber;
        int yPageIndex = sheetIndex / xPagesNumber;
        
        int dx0 = 0;
        int dy0 = 0;
        // The leftover space across the whole grid, not a single page, is split; for example, 3
        // columns of 500 and a fullWidth of 1200 give dx0 = 150. Left and top alignment keep 0.
        if (horizontalAlignment == ALIGNMENT_CENTER) {
            dx0 = ((pagesColsNumber * areaWidth) - fullWidth) / 2;
        } else if (horizontalAlignment == ALIGNMENT_RIGHT) {
            dx0 = pagesColsNumber * areaWidth  - fullWidth;
        }
        
        if (verticalAlignment == ALIGNMENT_CENTER) {
            dy0 = ((pagesRowsNumber * areaHeight) - fullHeight) / 2;
        } else if (verticalAlignment == ALIGNMENT_BOTTOM) {
            dy0 = pagesRowsNumber * areaHeight  - fullHeight;
        }
        
        // Ranges are set on every call because each page may belong to a different sheet.
        if (xAxisMapper != null) {
            switch (xVisibleRangeMode) {
                case VISIBLE_RANGE_ORIGINAL: {
                    xAxisMapper.getViewRange().setRange(xSavedMin, xSavedMax);
                    break;
                }
                case VISIBLE_RANGE_FULL: {
                    xAxisMapper.getViewRange().setRange(0., 1.);
                    break;
                }
                case VISIBLE_RANGE_SPECIFIED: {
                    xAxisMapper.getViewRange().setRange(xVisibleRangeStart, xVisibleRangeEnd);
                    break;
                }
                case VISIBLE_RANGE_PAGED: {
                    // The window for this sheet. A window running past the end is shifted back so
                    // the last page ends exactly at end; for example, 0..1 with step 0.3 gives
                    // 0.9..1.2 on sheet 3, shifted by 0.2 to 0.7..1.0.
                    double visibleMin = xPagingStart + xPagingStep * xPageIndex;
                    double visibleMax = xPagingStart + xPagingStep * (xPageIndex + 1);
                    double excess = Math.max(0, visibleMax - xPagingEnd);
                    if (excess != 0) {
                        visibleMin -= excess;
                        visibleMax -= excess;
                    }
                    xAxisMapper.getViewRange().setRange(visibleMin, visibleMax);
                    break;
                }
            }
        }
        
        if (yAxisMappers != null) {
            switch (yVisibleRangeMode) {
                case VISIBLE_RANGE_ORIGINAL: {
                    for (Iterator<?> it = yAxisMappers.iterator(); it.hasNext(); ) {
                        AbstractAxisMapper mapper = (AbstractAxisMapper)it.next();
                        // Every y mapper gets the range captured from the first one.
                        mapper.getViewRange().setRange(ySavedMin, ySavedMax);
                    }
                    break;
                }
                case VISIBLE_RANGE_FULL: {
                    for (Iterator<?> it = yAxisMappers.iterator(); it.hasNext(); ) {
                        AbstractAxisMapper mapper = (AbstractAxisMapper)it.next();
                        mapper.getViewRange().setRange(0., 1.);
                    }
                    break;
                }
                case VISIBLE_RANGE_SPECIFIED: {
                    for (Iterator<?> it = yAxisMappers.iterator(); it.hasNext(); ) {
                        AbstractAxisMapper mapper = (AbstractAxisMapper)it.next();
                        mapper.getViewRange().setRange(yVisibleRangeStart, yVisibleRangeEnd);
                    }
                    break;
                }
                case VISIBLE_RANGE_PAGED: {
                    // Uses the same stepping and end shift as for x, with one window shared by all
                    // y mappers.
                    double visibleMin = yPagingStart + yPagingStep * yPageIndex;
                    double visibleMax = yPagingStart + yPagingStep * (yPageIndex + 1);
                    double excess = Math.max(0, visibleMax - yPagingEnd);
                    if (excess != 0) {
                        visibleMin -= excess;
                        visibleMax -= excess;
                    }
                    for (Iterator<?> it = yAxisMappers.iterator(); it.hasNext(); ) {
                        AbstractAxisMapper mapper = (AbstractAxisMapper)it.next();
                        mapper.getViewRange().setRange(visibleMin, visibleMax);
                    }
                    break;
                }
            }
        }
        
        clearRendererBounds(); 
        // The renderer gets the unscaled layout size at origin 0,0; placement on paper comes from
        // the translate and scale below.
        renderer.setBounds(new Rectangle2D(0, 0, w, h));
        
        // Clipping to the area left after the header and footer keeps the other cells of the grid
        // off this page.
        g.setClip(new Rectangle2D(areaX, areaY, areaWidth, areaHeight));  
        // Shifting left and up by whole page areas brings this page's cell under the clip; the
        // alignment offset moves the whole grid.
        g.translate(areaX  -  pageColIndex * areaWidth + dx0,
                    areaY  -  pageRowIndex * areaHeight + dy0);  
        // Scaling after the translation keeps the page offsets in paper units while the chart
        // itself is drawn scaled.
        if (!DoubleComparator.equals(sx, 1)  ||  !DoubleComparator.equals(sy, 1)) {
            g.scale(sx, sy);
        }
        
        renderer.renderInto(g);
        g.setClip(clipBounds);
        
        return Printable.PAGE_EXISTS;
    }
    
    private void clearRendererBounds() {
        renderer.setBounds(new Rectangle2D(0, 0));
    }
    
    /**
     * Undoes the constructor's effects. It writes the captured ranges back to the mappers,
     * restores the view's bounds, disposes the renderer and unfreezes the panel. It then removes
     * the view from activeViews so that a new ChartPrintable can be built for it, and clears the
     * fields.
     */
    @Override
    public void dispose() {
        if (xAxisMapper != null) {
            xAxisMapper.getViewRange().setRange(xSavedMin, xSavedMax);
        }
        if (yAxisMappers != null) {
            for (Iterator<?> it = yAxisMappers.iterator(); it.hasNext(); ) {
                AbstractAxisMapper mapper = (AbstractAxisMapper)it.next();
                mapper.getViewRange().setRange(ySavedMin, ySavedMax);
            }
        }
        // Restores the bounds read at construction, which the renderer may have changed while
        // printing.
        view.setBounds(originalBounds.x, originalBounds.y, originalBounds.width, originalBounds.height);
        renderer.dispose();

        if (container != null) {
            if (container instanceof JChartPanel) {
                JChartPanel panel = (JChartPanel)this.container;
                panel.setFreezed(false);
            }
        }

        activeViews.remove(view);
        view = null;
        originalBounds = null;
        container = null;
        xAxisMapper = null;
        if (yAxisMappers != null) {
            yAxisMappers.clear();
            yAxisMappers = null;
        }
        renderer = null;
        viewSize = null;
        super.dispose();
    }
}
