/*
 * Draws a legend shaped as a colour scale: each entry's label marks a boundary, and its symbol is
 * drawn as a band that stretches to the next entry's label. Entries are collected into entries and
 * expanded into sortedEntries by buildSortedEntries when getPreferredSize runs; the expansion adds
 * a closing entry with a NullLegendSymbol. getEntryDimensions then measures each entry, rewrapping
 * to the legend width if word wrapping is on, and GridTableLayouter places them in one column or
 * one row; layout() keeps that layouter for paint(). paint() frames the legend and offsets every
 * entry by scrollRange. It paints each entry only once the bounds of the following entry are
 * known, then draws scroll arrows when the content overflows. The MouseEvents listener, added in
 * activate and removed in deactivate, changes scrollRange by dragging and asks for a repaint, so
 * the scroll state is shared between the listener and paint().
 */
package lt.selmera.chart.legend;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.models.SortDirection;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Uses state from AbstractLegend or its parents (entries, margin, drawBounds, actualSize,
 * scrollRange, textPainter and the styles); the fields below add the expanded entry list, the last
 * layout and the scroll listener.
 */
public class ColorScaleLegend extends AbstractLegend
{    
    private static final long serialVersionUID = -7524098500225872205L;
    /**
     * Display list rebuilt from entries by buildSortedEntries; it normally holds one more entry
     * than entries (the closing label), and measuring, layout, painting and getContainingObjects
     * all work on it.
     */
    protected ArrayList< LegendEntry > sortedEntries = new ArrayList< LegendEntry >();
    /**
     * Set by layout() and read by paint(); paint needs layout to have run first, and both must see
     * the same sortedEntries, because entry bounds are looked up by index.
     */
    private TableLayouter layouter;    
    /**
     * A single listener instance, so deactivate removes exactly the object that activate
     * registered.
     */
    protected MouseEvents mouseEvents = new MouseEvents();
    /**
     * Read by paintEntry to place the symbol band and the label against each other; both default
     * to CENTER.
     */
    protected Alignment horizontalLabelAlignment = Alignment.CENTER;
    protected Alignment verticalLabelAlignment = Alignment.CENTER;

    /**
     * Default constructor
     */
    public ColorScaleLegend()
    {
        // Grid layout, centred labels and a vertical scale are the defaults; the textPainter
        // margin is zeroed so label sizes include only the padding added in getEntryDimensions.
        layout=LegendLayout.GRID_LAYOUT;
        horizontalLabelAlignment=Alignment.CENTER;
        verticalLabelAlignment=Alignment.CENTER;
        orientation=Orientation.VERTICAL;
        textPainter.setMargin(0);
    }
      
    public ColorScaleLegend(Chart chart) 
    {
        this();        
        // Entries come from the chart; entries with a null label are dropped by addEntry.
        addEntries(chart.createLegendEntries());
    }
    
    public ColorScaleLegend(LegendEntry[] entries)
    {
        this();
        // Null elements of the array are skipped.
        addEntries(entries);
    }
    
    /** 
    * Adds specified <code>LegendEntry</code> to the legend. Method ignores <code>LegendEntry</code> objects
    * that does not contain label string.
    * 
    * @param entry - entry to add to the legend
    * @see LegendEntry
    */
    @Override
    public void addEntry(LegendEntry entry)
    {
        // Only the label is checked, so an entry with a null symbol is kept and is later treated
        // as a separator: it uses the NULL text style and gets no key space.
        if (entry.getLabel() != null)
            entries.add(entry);
    }
     
    /**
    * Creates and adds entry into the legend
    * @param label - label of the entry
    * @param symbol - legend symbol
    */
    @Override
    public void addEntry(String label, LegendSymbol symbol)
    {
        addEntry(new LegendEntry(label, symbol));
    }
    
   /**
    * Adds array of LegendEntry objects to the legend.
    * @param entries array of <code>LegendEntry</code> objects
    * @see LegendEntry
    */
    @Override
    public void addEntries(LegendEntry[] entries)
    {
        for (LegendEntry entry : entries)
        {
            if (entry != null)
                addEntry(entry);
        }
    }
    
    /**
    * Adds separator into the legend. Separators are used to separate entries in the legend.
    */
    @Override
    public void addSeparator()
    {
        // Passes a null symbol, so the entry is rendered with the NULL text style and without a
        // symbol band.
        addEntry("", null);
    }
    
    /** 
    * Adds labeled separator into the legend. 
    * @param label - label of separator.
    */
    @Override
    public void addSeparator(String label)
    {
        // A null label here makes addEntry drop the separator.
        addEntry(label, null);
    }
    
    /**
     * Returns the maximum preferred symbol width of all the
     * {@link LegendEntry} objects in the legend.
     * 
     * @param g2d
     *            the graphics context.
     * 
     * @return The maximum width of a key in the legend.
     */
    protected int getMaxKeyWidth(AbstractGraphics g2d)
    {
        // Scans sortedEntries, so the result reflects the last buildSortedEntries call; it returns
        // 0 when no entry has a symbol.
        int w = 0;

        Enumeration< LegendEntry > enumeration = Collections
                .enumeration(sortedEntries);
        while (enumeration.hasMoreElements())
        {
            LegendEntry entry = enumeration.nextElement();
            if (entry.getSymbol() != null)
            {
                // The font is set before measuring because the symbol measures itself with g2d;
                // NullLegendSymbol entries are measured with the NULL font. The last font set
                // stays on g2d after the method returns.
                if (entry.getSymbol() instanceof NullLegendSymbol)
                {
                    g2d.setFont(textStyle.getFont(LegendPaintTags.NULL));
                } else
                {
                    g2d.setFont(textStyle.getFont(LegendPaintTags.LABEL));
                }
                
                w = Math.max(w, entry.getSymbol().getPreferredWidth(g2d));
            }
        }
        return w;
    }
    
    /**
    * This returns the Dimension for each entry in chart legend;
    * @param g2d the graphics context;
    * @return Dimension of each LegendEntry
    */
    protected Dimension[] getEntryDimensions(AbstractGraphics g2d)
    {
        // One Dimension per sorted entry in the same order, so index i matches
        // GridTableLayouter.getEntryBounds(i) and sortedEntries.get(i) in wrapDimensions.
        Dimension[] rv = new Dimension[sortedEntries.size()];
        Enumeration<LegendEntry> enumeration = Collections
                .enumeration(sortedEntries);
        int index = 0;
        while (enumeration.hasMoreElements())
        {
            LegendEntry entry = enumeration.nextElement();
            // textPainter is shared; its text is replaced here only to measure this label.
            textPainter.setText(entry.getLabel());
            FontMetrics fm = null;
            if (entry.getSymbol() == null)
            {
                fm = g2d.getFontMetrics(textStyle.getFont(LegendPaintTags.NULL));
            } else {
                fm = g2d.getFontMetrics(textStyle.getFont(LegendPaintTags.LABEL));                
            }
            // Recomputed for every entry, though the result is the same for all of them.
            int keyWidth = getMaxKeyWidth(g2d);
            // Padding scales with the font: a 16-pixel line gives 4. With a 20-pixel key and a
            // 4-pixel space, fullKeyWidth is 20 + 4 + 4 = 28.
            int padding = fm.getHeight() / 4;
            int fullKeyWidth = keyWidth + fm.charWidth(' ') + padding;
            Dimension r = textPainter.getMinimumSize(fm);
            
            // Vertical: a 50x16 label with a symbol becomes 78x20; without a symbol it gets only
            // the padding, 54x20.
            if (orientation == Orientation.VERTICAL)
                if (entry.getSymbol() == null)
                    rv[index] = new Dimension(r.width + padding, r.height + padding);
                else
                    rv[index] = new Dimension(r.width + fullKeyWidth, r.height + padding);
            else 
            {
                // Horizontal entries reserve no key width; their height is doubled to leave one
                // text height for the band above or below the label, so 50x16 becomes 54x32.
                rv[index] = new Dimension(r.width + padding, r.height);
                rv[index].height += rv[index].height;
            }
            
            index++;
        }    
        
        // Passes the margin field as it was set by the last paint, not the local margin of
        // getPreferredSize.
        wrapDimensions(g2d, rv, margin);
        
        return rv;
    }

    /**
     * If word wrapping is enabled (<code>wordWrappingEnabled</code>),
     * this method goes through each legend dimensions and updates dimensions in a way
     * that <code>textPainter.setText(label);</code> call later on 
     * makes textPainter word wrap label text into box with width and height provided
     *  
     * @param g2d the graphics context
     * @param dimensions entry dimensions to update
     * @param padding legend padding
     */
    private void wrapDimensions(AbstractGraphics g2d, Dimension[] dimensions, int padding)
    {
        // Nothing to do unless word wrapping is on and there is at least one entry.
        if (!wordWrappingEnabled || dimensions.length <= 0) return;
        
        // Vertical puts every entry in one column; horizontal gives each entry its own column, so
        // nRows is dimensions.length or 1.
        int nColumns = (orientation == Orientation.VERTICAL) ? 1 : dimensions.length;
        int nRows = (int) (((double) dimensions.length + nColumns - 1) / (double) nColumns);
        double[] width = new double[nColumns];
        double totalWidth = 0;     
        FontMetrics fm = null;
        
        // Finds the widest entry in each column; in vertical mode every i maps to column 0.
        for (int i = 0; i < dimensions.length; i++)
        {
            int c;
            if (orientation == Orientation.VERTICAL)
            {
                c = i / nRows;
            } else
                c = i % nColumns;
            
            width[c] = Math.max(width[c], dimensions[i].width);
        }
        
        for (double columnWidth : width)
            totalWidth = Math.max(totalWidth, columnWidth);
        // Treats every column as if it were as wide as the widest one.
        totalWidth *= nColumns;
        
        // The room left after three paddings; getBounds() must already hold the legend area.
        double availableWidth = getBounds().width - padding * 3;
        // Only when the entries are too wide does each column get an equal share and each height
        // get recomputed, so legends that fit keep their measured sizes.
        if (totalWidth - availableWidth > 0)
        {            
            // we shall divide available width to be used by all columns
            double columnWidth = availableWidth / (double)nColumns;
            for (int i = 0; i < width.length; i++) width[i] = columnWidth;
            
            for (int i =0; i < dimensions.length; i++)
            {
                int c;
                if (orientation == Orientation.VERTICAL)
                {
                    c = i / nRows;
                } else
                    c = i % nColumns;
                
                LegendEntry entry = sortedEntries.get(i);
                
                if (entry.getSymbol() == null)
                {
                    fm = g2d.getFontMetrics(textStyle.getFont(LegendPaintTags.NULL));
                } else {
                    fm = g2d.getFontMetrics(textStyle.getFont(LegendPaintTags.LABEL));
                }
                
               textPainter.setText(entry.getLabel());                
                
               Dimension ref = dimensions[i];
               Dimension minSize = textPainter.getMinimumSize(fm);
               // extraWidth and extraHeight are the non-text parts (key space, padding, the
               // doubled height); they are kept and only the text is rewrapped. Example: a 120x20
               // vertical entry whose text is 92x16 has extra 28x4; in a 100-wide column the text
               // is rewrapped to width 72 and the height becomes that wrapped height plus 4.
               int extraWidth = ref.width - minSize.width;
               int extraHeight = ref.height - minSize.height;
               double W = width[c] - extraWidth;
               double H = textPainter.getMinimumHeight(fm, (int)W) + extraHeight;
               // The width is forced to the column width, so every rewrapped entry in a column
               // shares it.
               dimensions[i] = new Dimension((int)width[c],(int) H);               
            }
        }
    }
    
    /**
     * Rebuilds sortedEntries first, so this is the call that makes newly added entries visible to
     * layout and paint. The margin is a quarter of the tallest of the label and default font
     * heights. The grid size then gets four margins across and three down, plus one more down when
     * vertical, the same frame that paint() adds. An empty grid stays 0x0 without margins, and an
     * explicitly set dimension replaces the computed size.
     */
    @Override
    public Dimension getPreferredSize(AbstractGraphics g2d)
    {
        buildSortedEntries();
        Graphics2DFallback.strategy.setHints(g2d, paintStyle.getRenderingHints());
        int maxEntryWidth = 0;
        FontMetrics lfm = g2d.getFontMetrics(textStyle.getFont(LegendPaintTags.LABEL));
        maxEntryWidth = Math.max(maxEntryWidth, lfm.getHeight()/4);
        lfm = g2d.getFontMetrics(textStyle.getFont(LegendPaintTags.LABEL));
        maxEntryWidth = Math.max(maxEntryWidth, lfm.getHeight()/4);
        lfm = g2d.getFontMetrics(textStyle.getFont(LegendPaintTags.DEFAULT)); 
        maxEntryWidth = Math.max(maxEntryWidth, lfm.getHeight()/4);

        //legend margin
        int margin = maxEntryWidth; 
        
        //get separate dimensions of entries
        Dimension[] dimensions;
        TableLayouter gft;
        
        // A throwaway layouter used only for measuring; only layout() keeps one for painting.
        gft = new GridTableLayouter(orientation);
        dimensions = getEntryDimensions(g2d);
        gft.setDimensions(dimensions);       
        Dimension size = gft.getTotalSize();
              
        //account for margins        
        if (size.width != 0 && size.height != 0)
        {
            size.width += margin * 4;
            size.height += margin * 3;
            if (orientation == Orientation.VERTICAL)
                size.height += margin;
        }
        if (this.dimension != null)
        {
            size.width = this.dimension.width;
            size.height = this.dimension.height;
        }
        return size;
    }
    
    /**
    * Layout results are used in paint() 
    */
    @Override
    protected void layout(AbstractGraphics g2d)
    {        
        // Must run after getPreferredSize has rebuilt sortedEntries and before paint, which reads
        // this layouter's total size and entry bounds.
        layouter = new GridTableLayouter(orientation);
        layouter.setDimensions(getEntryDimensions(g2d));
    }
    
   /**
    * Sets the function of the legend
    * @param horizontal horizontal legend entry label alignment function:
    * LEFT is placed left of symbol
    * CENTER is placed in middle of symbol
    * RIGHT is placed right of symbol
    * <br>
    * Default: CENTER    
    * @param vertical vertical legend entry label alignment function:
    * TOP is flushed with top of row
    * CENTER is placed in middle of row
    * BOTTOM is flushed with bottom of row
    * <br>
    * Default: CENTER
    */
    @Override
    public void setLabelAlignment(Alignment horizontal,Alignment vertical)
    {
        // Stored as given. paintEntry uses each value both for the band offset and for a mirrored
        // text alignment; for example, horizontal LEFT right-aligns the text against the band.
        horizontalLabelAlignment=horizontal;
        verticalLabelAlignment=vertical;
    }
    
    @Override
    public Alignment getLabelVAlignment()
    {
        return verticalLabelAlignment;
    }
    
    @Override
    public Alignment getLabelHAlignment()
    {
        return horizontalLabelAlignment;
    }
        
    /**
     * Turns range entries into boundary labels. In ascending order (any sorting other than
     * DESCENDING), every entry is kept and a closing entry is appended with the last end label and
     * a NullLegendSymbol. In descending order, each entry is replaced by a copy carrying its end
     * label, and the last one is followed by a NullLegendSymbol entry with its start label.
     * Existing NullLegendSymbol entries are kept as they are. Three ranges thus give four labels,
     * with each band between two of them. When entries is empty, the previous list is left
     * untouched.
     */
    private void buildSortedEntries()
    {
        if (!entries.isEmpty())
        {
            sortedEntries.clear();
            sortLabels();  
            
            if (labelSorting == SortDirection.DESCENDING)
            {
                for (int i = 0; i < entries.size(); i++)
                {
                    LegendEntry entry = entries.get(i);
                    if (entry.getSymbol() instanceof NullLegendSymbol)
                    {
                        sortedEntries.add(entry);
                        continue;
                    }
                    
                    if (i == entries.size() - 1)
                    {                    
                        // The copy shares the symbol but shows the end label; because these are
                        // new objects, focus and hit tests must use sortedEntries rather than
                        // entries.
                        sortedEntries.add(new LegendEntry(
                            entry.getEndLabel(), entry.getSymbol()));            
                        // The closing label entry; being last, it never gets a band, because
                        // paintEntry draws symbols only when there is a next entry.
                        sortedEntries.add(new LegendEntry(
                            entry.getLabel(), new NullLegendSymbol()));                    
                    } else {
                        sortedEntries.add(new LegendEntry(
                            entry.getEndLabel(), entry.getSymbol()));
                    }
                }    
            } else
            {
                sortedEntries.addAll(entries);
    
                // The closing entry marks where the last range ends.
                sortedEntries.add(new LegendEntry(entries.get(entries.size() - 1).
                    getEndLabel(), new NullLegendSymbol()));
            }
        }
    }
    
    /**
     * True when the content size measured in paint (actualSize) exceeds the view inside drawBounds
     * minus the inner padding on both sides; this is the same as a positive scrollEnd in paint and
     * mouseDragged. Both values are set by paint, so the result is only meaningful after a paint.
     */
    private boolean isScrollable()
    {
        if (orientation == Orientation.VERTICAL)
            return actualSize.height > drawBounds.height - margin * 2;
        // horizontal
        return actualSize.width > drawBounds.width - margin * 2;
    }
    
    @Override
    protected void paint(AbstractGraphics g2d)
    {
        ChartObjectsMap objMap = container().getChartObjectsMap(); 
        
        // Old hit areas are cleared before the empty check, so an emptied legend leaves no
        // clickable regions behind.
        objMap.clearChartObject(this, LegendPaintTags.DEFAULT);        
        objMap.clearChartObject(this, LegendPaintTags.LABEL);
        objMap.clearChartObject(this, LegendPaintTags.FOCUS);                        
        
        if (entries.isEmpty()) return;
        
        FontMetrics fm;
        
        g2d.setFont(textStyle.getFont());
        fm = g2d.getFontMetrics();
        
        //legend padding
        margin = fm.getHeight() / 4;
        
        //maximum width of representative keys in the legend
        int maxKeyWidth =  getMaxKeyWidth(g2d);
        
        // Band height for horizontal mode: one text line minus the margin, e.g. 16 - 4 = 12.
        int maxKeyHeight =  fm.getHeight() - margin ;
        // Key column width, used to shift labels past the symbol in vertical mode.
        int maxEntryWidth = maxKeyWidth + fm.charWidth(' ');

        // getTotalSize returns a new Dimension, so the margins added below do not change the
        // layouter.
        Dimension dimensions = layouter.getTotalSize();
        
        // actualSize keeps the bare content size, which the scroll limits compare against the
        // visible area.
        actualSize = new Dimension(dimensions.width, dimensions.height);
        
        dimensions.width += margin * 4; //margin for legend box
        dimensions.height += margin * 3;
        if (orientation == Orientation.VERTICAL)
            dimensions.height += margin;
          
        Rectangle2D b = getBounds();
        
        if (layout == LegendLayout.GRID_LAYOUT)
        {
            // Grid layout centres the box horizontally and shrinks it to its content when there is
            // room: bounds 300 wide and content 200 wide give x + 50 and width 200.
            b.x += Math.max(0, (b.width - dimensions.width) / 2.0);
            b.width = Math.min(dimensions.width, b.width);
            b.height = Math.min(dimensions.height, b.height);
        }
        
        // exclude margin space from drawing
        b.grow(-margin, -margin);
        // drawBounds ends up equal to the box after the margin inset; the +1/-1 pair makes b one
        // pixel larger for clipping and filling than the outline, which is drawn at width - 1.
        b.width = b.width + 1;
        b.height = b.height + 1;
        this.drawBounds =  new Rectangle2D(b.x, b.y, b.width - 1, b.height - 1);
        
        // Clipping to the intersection with the existing clip keeps scrolled entries inside the
        // box; the saved clip is restored at the end.
        Shape clip = g2d.getClip();
        Area area = new Area(clip);
        area.intersect(new Area(b));
        g2d.setClip(area);
                
        // paint the legend background and outline
        ShapePainter.paintFill(g2d, LegendPaintTags.DEFAULT,
                PaintMode.FILL_PAINT, new Rectangle2D(b), style);
        ShapePainter.paintOutline(g2d, LegendPaintTags.DEFAULT, new Rectangle2D(
                b.x, b.y, b.width - 1, b.height - 1), style, -1);
     
        // The whole box maps to the legend, so clicks anywhere on it hit this object.
        objMap.mapChartObject(this, LegendPaintTags.DEFAULT, b); 
                
        // inner padding for the entries
        b.grow(-margin, -margin);

        Enumeration< LegendEntry > enumeration = Collections
                .enumeration(sortedEntries);
        
        double drawHeight = 0;
        double drawWidth = 0;
        // Expanded layout spreads the leftover space evenly. For a vertical legend with four
        // 20-pixel entries in a 120-pixel box: totalHeight is 80, rows is 4, availHeight = 120 -
        // 80*4/4 = 40 and drawHeight = 40/8 = 5. Each entry then grows by 10 and row r moves down
        // 10r, filling the 120 pixels. A negative leftover is clamped to 0.
        if (layout == LegendLayout.EXPANDED_LAYOUT)
        {
            int totalHeight = 0;
            int totalWidth = 0;
            int i = 0;
            
            for (enumeration = Collections.enumeration(sortedEntries); enumeration
                    .hasMoreElements(); i++)
            {
                enumeration.nextElement();
                Rectangle2D r = layouter.getEntryBounds(i);
                totalHeight += r.height;
                totalWidth += r.width;
            }
       
            int numColumns = layouter.getColumnCount();
            int numRows = layouter.getItemsPerColumn();
            // totalHeight*numRows/i is the average entry height times the row count, in integer
            // arithmetic; i is the entry count from the loop above.
            double availHeight = b.height - totalHeight * numRows / i;
            double availWidth = b.width - totalWidth * numColumns / i;
            
            drawHeight = Math.max(availHeight / ((double)numRows * 2), 0);            
            drawWidth = Math.max(availWidth / ((double)numColumns * 2), 0);
        }

        enumeration = Collections.enumeration(sortedEntries);
        
        // cursor management
        int cursor = 0;
        LegendEntry entry = null;
        LegendEntry previousEntry;

        Rectangle2D entryBounds = null;
        Rectangle2D previousEntryBounds=null;
        // Painting runs one step behind the enumeration: each entry is painted once the next
        // entry's bounds are known, so its band can reach the next label. The last entry is
        // painted with no next bounds and therefore without a band.
        for (previousEntry = null; enumeration.hasMoreElements(); cursor++)
        {
            entry = enumeration.nextElement();
            // Returns a fresh rectangle on each call, so translating it does not disturb the
            // layouter.
            entryBounds = layouter.getEntryBounds(cursor);
                        
            int row;
            int column;

            // With a single column (vertical) the row equals the index; with one column per entry
            // (horizontal) the column equals the index, and the other term is always 0.
            if (orientation == Orientation.HORIZONTAL)
            {
                // entries are laid out row by row across the columns
                column = layouter.getColumnCount();

                row = cursor / column;
                column = cursor % column;
            } else
            {
                column = layouter.getItemsPerColumn();
                row = cursor % column;
                column = cursor / column;
            }
            
            if (orientation == Orientation.VERTICAL)
            {
                // scrollRange is clamped against the current sizes, so a legend that changed size
                // since the last drag never scrolls past its end; with no overflow it is forced
                // back to 0.
                double scrollEnd = actualSize.height - drawBounds.height + margin * 2;
                if (scrollEnd < 0)
                    scrollRange = 0;
                else if (scrollRange > scrollEnd)
                    scrollRange = scrollEnd;

                // Entries move against the scroll offset: with scrollRange 30, the first entry is
                // drawn 30 pixels above the box top, where the clip hides it.
                entryBounds.translate(b.x + column * 2 * drawWidth, b.y - scrollRange + row * 2 * drawHeight);
                // In expanded layout, each entry also grows into its share of the spare space.
                entryBounds.height += drawHeight * 2;
            } else
            {
                // horizontal
                double scrollEnd = actualSize.width - drawBounds.width + margin * 2;
                if (scrollEnd < 0)
                    scrollRange = 0;
                else if (scrollRange > scrollEnd)
                    scrollRange = scrollEnd;
                
                entryBounds.translate(b.x - scrollRange + column * 2 * drawWidth, b.y + row * 2 * drawHeight);
                entryBounds.width += drawWidth * 2;
            }
            
            // an entry is painted once the bounds of the following entry are known
            if (previousEntryBounds != null)
                paintEntry(g2d, previousEntry, previousEntryBounds, entryBounds, 
                    maxKeyWidth, maxKeyHeight, maxEntryWidth);
            
            previousEntry = entry;
            previousEntryBounds=entryBounds;
            if (!enumeration.hasMoreElements())
            {
                paintEntry(g2d, previousEntry, previousEntryBounds, null, 
                    maxKeyWidth, maxKeyHeight, maxEntryWidth);
            }
        }
        
        // paint scroller
        if (orientation == Orientation.VERTICAL)
        {
            // scrollEnd is how far the content can scroll; arrows are drawn only when it is
            // positive.
            double scrollEnd = actualSize.height - drawBounds.height + margin * 2;
            if (scrollEnd > 0)
            {
                double scrollerHeight = fm.getHeight() / 2.0;
                // The up strip appears only when scrolled away from the top; the down strip below
                // appears only when scrollRange has not reached scrollEnd.
                if (scrollRange != 0)
                {
                    // A strip half a line high across the top of the view; the triangle's tip
                    // points up, a quarter of the strip height below the top.
                    Rectangle2D scr = new Rectangle2D(drawBounds.x, drawBounds.y, 
                        drawBounds.width, scrollerHeight);
                    
                    ShapePainter.paintFill(
                        g2d, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, scr, style);
                    
                    // Strips and arrows are mapped to the legend, so clicks on them belong to it.
                    objMap.mapChartObject(
                        this, LegendPaintTags.DEFAULT, scr);
                    
                    double sx = drawBounds.x + drawBounds.width / 2;
                    double sy = (drawBounds.y + scrollerHeight / 4);
                    Polygon2D poly = new Polygon2D();
                    poly.addPoint(sx, sy);
                    poly.addPoint(sx - scrollerHeight / 2, sy + scrollerHeight / 2);
                    poly.addPoint(sx + scrollerHeight / 2, sy + scrollerHeight / 2);
                    poly.close();
                    
                    g2d.setColor(paintStyle.getForeground());
                    
                    g2d.fill(poly);
                    objMap.mapChartObject(
                        this, LegendPaintTags.DEFAULT, poly);
                }
                
                if (!DoubleComparator.equals(scrollRange, scrollEnd))
                {                   
                    Rectangle2D scr = new Rectangle2D(drawBounds.x, drawBounds.y + 
                        drawBounds.height - scrollerHeight, drawBounds.width, scrollerHeight);
                    
                    ShapePainter.paintFill(
                        g2d, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, scr, style);
                    
                    objMap.mapChartObject(
                        this, LegendPaintTags.DEFAULT, scr);
                    
                    double sx = drawBounds.x + drawBounds.width / 2;
                    double sy = (drawBounds.y + drawBounds.height - scrollerHeight / 4);
                    Polygon2D poly = new Polygon2D();
                    poly.addPoint(sx, sy);
                    poly.addPoint(sx - scrollerHeight / 2, sy - scrollerHeight / 2);
                    poly.addPoint(sx + scrollerHeight / 2, sy - scrollerHeight / 2);
                    poly.close();
                    
                    g2d.setColor(paintStyle.getForeground());                    
                    g2d.fill(poly);
                    objMap.mapChartObject(
                        this, LegendPaintTags.DEFAULT, poly);
                }
            } 
        } else if (orientation == Orientation.HORIZONTAL)
        {
            double scrollEnd = actualSize.width - drawBounds.width + margin * 2;
            if (scrollEnd > 0)
            {
                double scrollerWidth = fm.getHeight() / 2.0;
                // Mirrors the vertical case: the right strip shows while more content lies to the
                // right, and the left strip once scrolled.
                if (!DoubleComparator.equals(scrollRange, scrollEnd)) 
                {
                    Rectangle2D scr = new Rectangle2D(drawBounds.x + drawBounds.width - 
                        scrollerWidth, drawBounds.y, scrollerWidth, drawBounds.height);
                    
                    ShapePainter.paintFill(
                        g2d, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, scr, style);
                    
                    objMap.mapChartObject(
                        this, LegendPaintTags.DEFAULT, scr);
                    
                    double sx = (drawBounds.x + drawBounds.width - scrollerWidth / 4);
                    double sy = drawBounds.y + drawBounds.height / 2;
                    Polygon2D poly = new Polygon2D();
                    poly.addPoint(sx, sy);
                    poly.addPoint(sx - scrollerWidth / 2, sy - scrollerWidth / 2);
                    poly.addPoint(sx - scrollerWidth / 2, sy + scrollerWidth / 2);
                    poly.close();
                    
                    g2d.setColor(paintStyle.getForeground());                    
                    g2d.fill(poly);
                    objMap.mapChartObject(
                        this, LegendPaintTags.DEFAULT, poly);
                }
    
                if (scrollRange != 0)
                {                    
                    // draw scroller left arrow
                    Rectangle2D scr = new Rectangle2D(drawBounds.x, drawBounds.y, 
                        scrollerWidth, drawBounds.height);
                    
                    ShapePainter.paintFill(
                        g2d, LegendPaintTags.DEFAULT, PaintMode.FILL_PAINT, scr, style);
                    
                    objMap.mapChartObject(
                        this, LegendPaintTags.DEFAULT, scr);
                    
                    double sx = drawBounds.x + scrollerWidth / 4;
                    double sy = drawBounds.y + drawBounds.height / 2;
                    Polygon2D poly = new Polygon2D();
                    poly.addPoint(sx, sy);
                    poly.addPoint(sx + scrollerWidth / 2, sy - scrollerWidth / 2);
                    poly.addPoint(sx + scrollerWidth / 2, sy + scrollerWidth / 2);
                    poly.close();
                    
                    Graphics2DFallback.strategy.setComposite(
                        g2d, paintStyle.getComposite());            
                    g2d.setColor(paintStyle.getForeground());
                    g2d.fill(poly);
                    objMap.mapChartObject(
                        this, LegendPaintTags.DEFAULT, poly);
                }
            }
        }
         
        // Restores the clip saved before painting.
        g2d.setClip(clip);
    }
    
    /**
     * Draws one entry: the symbol band from this entry's anchor to the matching point of the next
     * entry, the hot spot for the referenced chart entity, an optional focus outline, the label
     * background and the text. entryBounds is changed in place and ends up as the label box.
     */
    private void paintEntry(AbstractGraphics g2d, LegendEntry entry, Rectangle2D entryBounds, 
        Rectangle2D nextEntryBounds, int maxKeyWidth, int maxKeyHeight, int maxEntryWidth)
    {
        ChartObjectsMap objMap = container().getChartObjectsMap();         
        textPainter.setText(entry.getLabel());
        
        HotSpotMap map = container().getHotSpotMap();
        
        //copy original bounds
        Rectangle2D symbolBounds = new Rectangle2D(entryBounds);
        Rectangle2D b = null;
        // b is a copy, so shifting it does not move the next entry's real bounds.
        if (nextEntryBounds != null)
            b = new Rectangle2D(nextEntryBounds);
        
        //shift original bounds depending on orientation to create symbol bounds
        if (orientation == Orientation.VERTICAL)
        {
           // Vertical: the band is maxKeyWidth wide and as tall as this entry, starting at the
           // label anchor, so with equal heights it ends at the next anchor. With CENTER, an entry
           // at y=0 of height 20 gives a band from y=10 to 30, middle to middle.
           symbolBounds.width = maxKeyWidth;
           
            // TOP anchors the band near the bottom of the cell (height minus margin), and BOTTOM
            // near the top, because the text is aligned the opposite way below so it sits at the
            // band's edge.
            if (verticalLabelAlignment == Alignment.TOP)
                symbolBounds.y += symbolBounds.height - margin;
            else if (verticalLabelAlignment == Alignment.BOTTOM)
            {
                symbolBounds.y += margin;
            } else
                symbolBounds.y += symbolBounds.height / 2;              
                    
            // LEFT puts labels left of the band, so the band moves to the right end of the entry:
            // width 78, maxEntryWidth 24 and margin 4 give x + 58.
            if (horizontalLabelAlignment == Alignment.LEFT) 
                symbolBounds.x += entryBounds.width - maxEntryWidth + margin;
         } else // HORIZONTAL
         {
           // Horizontal: the band is maxKeyHeight tall and, when there is a next entry, stretches
           // from this anchor to the same anchor in the next entry. With CENTER, entries at x=0
           // (width 54) and x=54 (width 60) give a band from 27 to 84, width 57.
           symbolBounds.height = maxKeyHeight;

           // With TOP the text goes above, so the band starts one text height lower.
           if (verticalLabelAlignment == Alignment.TOP)
               symbolBounds.y += textPainter.getMinimumSize(g2d).height;
            
           if (horizontalLabelAlignment == Alignment.LEFT) 
           {
               symbolBounds.x += symbolBounds.width;
               if (b != null)
               b.x += b.width;
           } else if (horizontalLabelAlignment == Alignment.CENTER)
           {
               symbolBounds.x += symbolBounds.width / 2;
               if (b != null)
                b.x += b.width / 2;
           }
           // Without a next entry the width stays the entry width, but no band is drawn in that
           // case.
           if (b != null)
           symbolBounds.width = b.x - symbolBounds.x;
         }
        
        // Symbols are drawn with the default composite; the label composite is set further down.
        Graphics2DFallback.strategy.setComposite(g2d, null);
         
        // The last entry never gets a band, and entries with a null symbol never do.
        if (b != null && entry.getSymbol() != null)
        {
            entry.getSymbol().draw(g2d, style, symbolBounds, PaintMode.FILL_PAINT);
                        
            //map hot region for label
            ChartEntity chartEntity = entry.getReferencedEntity();
            if (chartEntity != null)
            {
                AbstractLegend.LegendEntryEntity legendEntryEntity = 
                    new AbstractLegend.LegendEntryEntity(chartEntity, entry);
                // Any earlier mapping for the same entity is cleared first, so repeated paints and
                // scrolling leave no stale hot spots.
                map.clearEntity(legendEntryEntity);
                map.mapEntity(legendEntryEntity, entryBounds);
            }
        }
        
        // Text positioning
        if (orientation == Orientation.VERTICAL)
        {            
            // Vertical: unless labels go left, the label starts after the key column and its width
            // shrinks by that amount. The text's vertical alignment is then mirrored: TOP anchors
            // the band near the cell bottom, so the text is bottom-aligned to meet it, and BOTTOM
            // does the reverse.
            if (horizontalLabelAlignment != Alignment.LEFT
                && entry.getSymbol() != null )
            {
                entryBounds.x+=maxEntryWidth;//place label after the symbol
            }
            
            //  left/right constraint
            if (entry.getSymbol() == null)
            {
                textPainter.setVerticalAlignment(Alignment.CENTER);
            } else
                entryBounds.width -= maxEntryWidth;
         
            // vertical alignment of the label
            if (verticalLabelAlignment == Alignment.TOP)
                textPainter.setVerticalAlignment(Alignment.BOTTOM);
            else if (verticalLabelAlignment == Alignment.CENTER)
                textPainter.setVerticalAlignment(Alignment.CENTER);
            else if (verticalLabelAlignment == Alignment.BOTTOM)
                textPainter.setVerticalAlignment(Alignment.TOP);
        } else
        {
            // Horizontal: unless TOP, the label goes below the band, and its height is the minimum
            // text height. Entries with a null symbol move by half a band height toward the band's
            // middle line: up when the label is below, down when TOP.
            if (verticalLabelAlignment != Alignment.TOP)
                entryBounds.y += symbolBounds.height;
            entryBounds.height = textPainter.getMinimumSize(g2d).height;
            if (entry.getSymbol() == null)   
            {
                if (verticalLabelAlignment != Alignment.TOP)
                {
                    entryBounds.y -= symbolBounds.height / 2;
                } else
                    entryBounds.y += symbolBounds.height / 2; // set middle                   
            }
            
            // The horizontal text alignment is mirrored: LEFT anchors the band at the cell's right
            // edge, so the text is right-aligned to end there, and RIGHT left-aligns it.
            if (horizontalLabelAlignment == Alignment.LEFT)
                textPainter.setHorizontalAlignment(Alignment.RIGHT);
            else if (horizontalLabelAlignment == Alignment.CENTER)
                textPainter.setHorizontalAlignment(Alignment.CENTER);
            else if (horizontalLabelAlignment == Alignment.RIGHT)
                textPainter.setHorizontalAlignment(Alignment.LEFT);
        }
                
         // If entry is focused paint an outline around the label 
         if (entry == currentSelection)
         {
            // The outline is drawn only when currentSelection is the very same object, which must
            // come from sortedEntries because many displayed entries are copies. The outline
            // reaches 2 pixels left of the label box.
            Rectangle2D focus = new Rectangle2D(
                entryBounds.x - 2,                                                     
                entryBounds.y, 
                entryBounds.width + 2, 
                entryBounds.height);
            ShapePainter.paintOutline(g2d, LegendPaintTags.FOCUS, focus, style, -1);             
           
            objMap.mapChartObject(this, LegendPaintTags.FOCUS, focus);
         }
         
         // paint the actual label for legend entry
         LegendPaintTags labelPaintTag = (entry.getSymbol() == null) 
            ? LegendPaintTags.NULL
            : LegendPaintTags.LABEL;         
         
         // Entries with a null symbol use the NULL style for composite, colour and font, and all
         // others use LABEL; the background always uses the LABEL tag and paint mode.
         Graphics2DFallback.strategy.setComposite(
                g2d, paintStyle.getComposite(labelPaintTag));    
            g2d.setColor(textStyle.getColor(labelPaintTag));
            g2d.setFont(textStyle.getFont(labelPaintTag));    
            
            Rectangle2D labelBounds = new Rectangle2D(entryBounds.x - 2, entryBounds.y, 
                entryBounds.width + 2, entryBounds.height);            
            ShapePainter.paint(
                g2d, 
                LegendPaintTags.LABEL, 
                paintStyle.getPaintMode(LegendPaintTags.LABEL), 
                labelBounds, 
                style, 
                -1);     
            // The label box is mapped as LABEL, so it can be hit-tested apart from the legend
            // body.
            objMap.mapChartObject(this, LegendPaintTags.LABEL, labelBounds);       
        // The text is drawn last, over the background, using the alignments chosen above.
        textPainter.paint(g2d, entryBounds);        
    }
    
    @Override
    protected void activate() {
        super.activate();
        // This is the same mouseEvents instance that deactivate removes.
        container().addMouseListener(mouseEvents);
        container().addMouseMotionListener(mouseEvents);
        initCursor();
    }
    
    @Override
    protected void deactivate() {
        super.deactivate();
        container().removeMouseListener(mouseEvents);
        container().removeMouseMotionListener(mouseEvents);
    }
    
    @Override
    public List< LegendEntry > getContainingObjects() {
        // Returns the live sortedEntries list, not a copy, including the generated copies and the
        // closing entry.
        return sortedEntries;
    }            
    
    /**
     * Drag to scroll: a press starts a drag only inside drawBounds while the content overflows;
     * each drag moves scrollRange by the pointer change and repaints, and the release ends the
     * drag. mouseClick, lastPt and scrollRange are shared with paint.
     */
    private class MouseEvents implements MouseListener, MouseMotionListener, Serializable
    {
        private static final long serialVersionUID = 4202048191321726916L;

        MouseEvents()
        {
            
        }
        
        public void mousePressed(MouseEvent e)
        {
            // Consumed to mark the press as handled by the legend.
            if (drawBounds != null && drawBounds.contains(e.getPoint()) && isScrollable())
            {
                mouseClick = e.getPoint();
                lastPt = mouseClick;
                e.consume();
            } 
        }

        public void mouseReleased(MouseEvent e)
        {
            // Only releases that end a legend drag are consumed.
            if (mouseClick != null)
            {
                lastPt = null;
                mouseClick = null;
                e.consume();
            }
        }

        public void mouseClicked(MouseEvent e)
        {
        }

        public void mouseEntered(MouseEvent e)
        {
        }

        public void mouseExited(MouseEvent e)
        {
        }

        public void mouseDragged(MouseEvent e)
        {
            // Dragging outside drawBounds pauses scrolling without ending the drag.
            if (mouseClick != null && drawBounds.contains(e.getPoint()))
            {                    
                if (orientation == Orientation.VERTICAL)
                {
                    // The content follows the pointer: moving up 10 pixels (lastPt.y 100 to 90)
                    // raises scrollRange by 10, and the result is clamped to 0..scrollEnd, the
                    // same limit paint uses.
                    scrollRange += lastPt.y - e.getPoint().y;
                    if (scrollRange < 0)
                        scrollRange = 0;

                    double scrollEnd = actualSize.height - drawBounds.height + margin * 2;
                    if (scrollRange > scrollEnd)
                        scrollRange = scrollEnd;
                } else
                {
                    // horizontal
                    scrollRange += lastPt.x - e.getPoint().x;
                    if (scrollRange < 0)
                        scrollRange = 0;
                    
                    double scrollEnd = actualSize.width - drawBounds.width + margin * 2;
                    if (scrollRange > scrollEnd)
                        scrollRange = scrollEnd;
                }
                
                // Each change is measured from the previous drag event, not from the press point.
                lastPt = e.getPoint();
                
                // paint clamps the offset again and redraws with it.
                repaint();
                e.consume();
            }
        }

        public void mouseMoved(MouseEvent e)
        {
            try
            {
                // drawBounds is null until the first paint; the resulting NullPointerException is
                // caught below and the move is ignored.
                if (drawBounds.contains(e.getPoint()))
                {
                    // Only a Component container can show a cursor; the current cursor is saved
                    // once, and the move cursor is shown only while scrolling is possible.
                    if (!(container() instanceof Component) || cursorChanged
                        || !isScrollable()) return;
                    
                    Component c = (Component) container();
                    tempCursor = c.getCursor();
                    c.setCursor(moveCursor);
                    cursorChanged = true;
                } else
                {
                    // Leaving the box restores the saved cursor.
                    if (cursorChanged)
                    {              
                        Component c = (Component) container();    
                        c.setCursor(tempCursor);
                        cursorChanged = false;
                    }  
                }
            } catch (NullPointerException npe) {}
        }
    }

    /**
     * setDimensions must be called first, because the other methods read the arrays it builds;
     * getEntryBounds(i) follows the order of the array passed in.
     */
    private interface TableLayouter
    {
        public void setDimensions(Dimension[] infos);
    
        public int getItemsPerColumn();
    
        public int getColumnCount();
    
        public Dimension getTotalSize();
    
        public Rectangle2D getEntryBounds(int idx);
    }
    
    /**
     * Places entries back to back using prefix sums of their sizes: one column stacked downward
     * when vertical, one row from left to right when horizontal.
     */
    private static class GridTableLayouter implements TableLayouter, Serializable
    {
        private static final long serialVersionUID = 6980865419650739212L;
        
        Orientation orientation;
    
        Dimension[] dimensions;
    
        /**
         * cumulativeSizes[i] holds the summed width and height of the first i entries, so it has
         * one more element than dimensions.
         */
        Dimension[] cumulativeSizes;
    
        int itemsPerColumn;
    
        int columnCount;
        
        int maxWidth = 0;
        int maxHeight = 0;
    
        public GridTableLayouter(Orientation orientation)
        {
            this.orientation = orientation;
        }
    
        public int getItemsPerColumn()
        {
            return itemsPerColumn;
        }
    
        public int getColumnCount()
        {
            return columnCount;
        }
    
        /**
         * Vertical gives the summed height by the widest entry; horizontal gives the summed width
         * by the tallest. For vertical sizes 78x20, 60x20 and 90x24 the result is 90x64. With no
         * entries, the single zero prefix gives 0x0.
         */
        public Dimension getTotalSize()
        {   
            int totalHeight = 0;
            int totalWidth = 0;
            
            if (orientation == Orientation.VERTICAL)
            {
                totalHeight = cumulativeSizes[cumulativeSizes.length - 1]
                    .height;                
                totalWidth = maxWidth;
            } else
            {               
                // horizontal
                totalWidth = cumulativeSizes[cumulativeSizes.length - 1].width;
                totalHeight = maxHeight;
            }
            
            return new Dimension(totalWidth, totalHeight);
        }
    
        public void setDimensions(Dimension[] info)
        {
            // Empty input sets both counts to 0 and keeps one zero prefix, so getTotalSize still
            // works.
            if (info.length == 0)
            {
                columnCount = 0;
                itemsPerColumn = 0;
                dimensions = info;
                cumulativeSizes = new Dimension[] { new Dimension(0, 0) };
                return;
            }
    
            cumulativeSizes = new Dimension[info.length + 1];
            cumulativeSizes[0] = new Dimension(0, 0);
            int width = 0;
            int height = 0;
            maxHeight = 0;
            maxWidth = 0;
            
            for (int i = 0; i < info.length; i++)
            {
                width += info[i].width;
                maxWidth = Math.max(maxWidth, info[i].width);
                
                height += info[i].height;
                maxHeight = Math.max(maxHeight, info[i].height);
                
                cumulativeSizes[i + 1] = new Dimension(width, height);
            }

            // Vertical uses one column, horizontal one column per entry. itemsPerColumn is a
            // ceiling division, so 5 entries give 1 column of 5 vertically and 5 columns of 1
            // horizontally; the min that follows leaves columnCount unchanged in both cases.
            if (orientation == Orientation.VERTICAL) 
                columnCount = 1;
            else
                columnCount = info.length; 
            
            columnCount = Math.max(1, columnCount);
    
            itemsPerColumn = (info.length + columnCount - 1) / columnCount;
            columnCount = Math.min((info.length + itemsPerColumn - 1)
                    / itemsPerColumn, columnCount);
    
            this.dimensions = info;
        }
    
        /**
         * The position comes from the prefix sum along the layout axis and is 0 across it; the
         * size is the entry's own, in a new rectangle on each call.
         */
        public Rectangle2D getEntryBounds(int idx)
        {
            int x = 0;
            int y = 0;
            if (orientation == Orientation.VERTICAL)
            {
                y = cumulativeSizes[idx].height;                
            } else 
                x = cumulativeSizes[idx].width;
                                
            return new Rectangle2D(x, y, dimensions[idx].width, dimensions[idx].height);
        }
    }
}
