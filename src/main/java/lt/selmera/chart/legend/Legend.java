/*
 * Lays out and paints a chart legend: LegendEntry labels with their symbols, arranged in a table
 * of columns or rows, which can be scrolled vertically when it is taller than its area. Sizing
 * starts in getEntryDimensions, which measures each label and symbol and, when word wrapping is
 * on, narrows the columns to the available width. A TableLayouter then places the cells, either
 * the compact one with per-column widths and per-row heights or the grid one with equal cells.
 * layout builds the layouter field, which paint then reads, so layout has to run first. paint
 * records drawBounds, actualSize, margin and scrollRange, and the inner mouse listener uses them
 * to scroll by dragging and to switch the cursor.
 */
package lt.selmera.chart.legend;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import lt.selmera.chart.AbstractView;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.LegendSymbol;
import lt.selmera.chart.legend.symbols.NullLegendSymbol;
import lt.selmera.chart.style.GradientStyle;
import lt.selmera.chart.style.HatchStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.HatchFills;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A legend is used to display a number of legend entries. It is assembled from
 * a list of {@link LegendEntry} entries. A {@link LegendEntry} consists of a
 * label and a symbol that is represented by a {@link LegendSymbol}. {@link #addEntry(String, LegendSymbol)} can be used to
 * add new entries.
 * <p>
 * By default, the legend is auto sized. The layout direction of the keys is horizontal. The width of each legend entry
 * is calculated on the base of the label and the symbol text width. The alignment of the text and symbols can be
 * changed via the methods {@link #setVerticalLabelAlignment(Alignment)} and
 * {@link #setHorizontalLabelAlignment(Alignment)}.
 *
 */
public class Legend extends AbstractLegend {
  /**
   * Holds the separator and bracket settings that buildLabelText uses for entries that have an end
   * label.
   */
  private RangeRepresentation rangeRepresentation = new RangeRepresentation();
  /**
   * Upper bound on the number of columns given to both layouters; the default of 1 stacks all
   * entries in a single group.
   */
  private int maxColumns = 1;
  /**
   * Built by layout and read by paint for the total size and for each cell's bounds;
   * getPreferredSize uses its own local layouter and leaves this field unchanged.
   */
  private TableLayouter layouter;
  /**
   * Vertical placement of the symbol within its cell, applied in paintEntry; with the default TOP
   * the symbol keeps the cell's top edge.
   */
  private Alignment symbolAlignment = Alignment.TOP;

  /**
   * The single listener instance that activate registers on the container and deactivate removes,
   * so both calls refer to the same object.
   */
  protected Legend.MouseEvents mouseEvents = new Legend.MouseEvents();
  public static int controlFlag;

  /**
   * Default constructor.
   */
  public Legend() {
    this((LegendEntry[]) null);
  }

  /**
   * Creates a new {@link lt.selmera.chart.legend.Legend} object and apply the argument chart to it.
   *
   * @param chart {@link Chart}
   */
  public Legend(Chart chart) {
    // Entries come from the chart, and the legend's style is attached as a child of the chart's
    // style, so style lookups on the legend can resolve through the chart.
    this(chart == null ? null : chart.createLegendEntries());
    if (chart != null) {
      chart.getStyle().addChild(getStyle());
    }
  }

  /**
   * Builds a legend with entries represented by array of LegendEntry
   */
  public Legend(LegendEntry[] keys) {
    HatchStyle hatchPaintStyle = new HatchStyle<>(((AbstractView) this).style, "");
    hatchPaintStyle.setHatchFill(HatchFills.SUN_PAINT);
    hatchPaintStyle.setColors(Color.WHITE, Color.WHITE);

    // Defaults: compact layout, label placed to the right of the symbol and centred vertically,
    // entries filled row by row.
    layout = LegendLayout.COMPACT_LAYOUT;
    horizontalLabelAlignment = Alignment.RIGHT;
    verticalLabelAlignment = Alignment.CENTER;
    orientation = Orientation.HORIZONTAL;

    // use no margin ( = 0 pixel)
    textPainter.setMargin(0);
    if (keys != null) {
      addEntries(keys);
    }
  }

  /**
   * Sets the maximum number of columns in the legend display.
   *
   * @param columns the maximum number of columns
   */
  public void setMaxColumns(int columns) {
    this.maxColumns = columns;
  }

  /**
   * Returns the maximum number of columns in the legend view.
   *
   * @return int
   */
  public int getMaxColumns() {
    return maxColumns;
  }

  /**
   * Adds a single LegendEntry
   *
   * @param legendEntry the entry to add
   */
  @Override
  public void addEntry(LegendEntry legendEntry) {
    addEntry(legendEntry, true);
  }

  /**
   * Adds a LegendEntry which will have a symbol style of the constant type indicated by <code>LegendSymbol</code>.
   *
   * @param label used LegendEntry representation
   * @param symbol {@link LegendSymbol} painting style
   */
  @Override
  public void addEntry(String label, LegendSymbol symbol) {
    addEntry(new LegendEntry(label, symbol), true);
  }

  /**
   * Add a number of legend entries.
   *
   * @param legendEntries used LegendEntry array representations
   */
  @Override
  public void addEntries(LegendEntry[] legendEntries) {
    addEntries(legendEntries, true);
  }

  /**
   * Adds an entry. Entries without a label are ignored. If <code>skipEqualLabels</code> is set, an entry whose
   * label equals the label of an existing entry is not added.
   */
  public void addEntry(LegendEntry legendEntry, boolean skipEqualLabels) {
    int flag = controlFlag;
    // Entries with a null label are dropped before any duplicate check.
    if (legendEntry.getLabel() == null) {
      return;
    }
    boolean alreadyExists = false;
    // Labels are compared with compareTo, so a match must be exact, including case; when the new
    // label is empty the comparison is skipped, so repeated empty-label separators are all added.
    if (skipEqualLabels) {
      for (Iterator it = entries.iterator(); it.hasNext(); ) {
        LegendEntry lEntry = (LegendEntry) it.next();
        if (flag != 0) {
          break;
        }
        if ((lEntry.getLabel() == null) || (legendEntry.getLabel().length() == 0)) {
          continue;
        }
        if (lEntry.getLabel().compareTo(legendEntry.getLabel()) == 0) {
          alreadyExists = true;
          if (flag == 0) {
            break;
          }
        }
        if (flag == 0) {
          continue;
        }
      }
      if ((flag != 0) || !alreadyExists) {
        entries.add(legendEntry);
      }
    } else {
      entries.add(legendEntry);
    }
  }

  /**
   * Adds the entries in array order and skips null elements; each one goes through addEntry, so
   * the same label filtering applies.
   */
  public void addEntries(LegendEntry[] legendEntries, boolean skipEqualLabels) {
    int flag = controlFlag;
    int length = legendEntries.length;
    for (int i = 0; !(i >= length); i++) {
      LegendEntry lEntry = legendEntries[i];
      if (lEntry != null) {
        addEntry(lEntry, skipEqualLabels);
      }
      if (flag != 0) {
        break;
      }
    }
  }

  /**
   * Adds a <code>LegendEntry</code> with a <code>NullLegendSymbol</code> and a empty label to split several legend
   * entries.
   */
  @Override
  public void addSeparator() {
    // A separator is an entry with an empty label and a NullLegendSymbol; it is measured and
    // painted with the NULL text style instead of the LABEL style.
    addEntry("", new NullLegendSymbol());
  }

  /**
   * Adds a <code>LegendEntry</code> with a <code>NullLegendSymbol</code>
   *
   * @param separatorLabel the label for the separator
   */
  @Override
  public void addSeparator(String separatorLabel) {
    addEntry(separatorLabel, new NullLegendSymbol());
  }

  /**
   * Returns the largest preferred symbol width of all legend entries.
   *
   * @param context the graphics used for measuring
   * @return the maximum width
   */
  protected int getMaxKeyWidth(AbstractGraphics context) {
    // Returns the largest symbol width so that every label in the legend starts at the same offset
    // after its symbol.
    int flag = controlFlag;
    int maxKeyWidth = 0;
    for (LegendEntry legendEntry : entries) {
      try {
        // Entries without a symbol add nothing to the width.
        if ((legendEntry.getSymbol() != null) || (flag != 0)) {
          // The font is set before each measurement because the symbol measures against the
          // context's current font, and separators use the NULL font.
          if (!(legendEntry.getSymbol() instanceof NullLegendSymbol)) {
            context.setFont(textStyle.getFont(LegendPaintTags.LABEL));
          } else {
            context.setFont(textStyle.getFont(LegendPaintTags.NULL));
            if (flag != 0) {
              context.setFont(textStyle.getFont(LegendPaintTags.LABEL));
            }
          }
          // Any exception thrown while measuring a symbol is caught below, and that entry adds
          // nothing to the maximum.
          maxKeyWidth = Math.max(maxKeyWidth, legendEntry.getSymbol().getPreferredWidth(context));
        }
      } catch (Exception ignored) {
        // symbols that cannot be measured are skipped
      }
      if (flag != 0) {
        break;
      }
    }
    return maxKeyWidth;
  }

  /**
   * Returns dimensions of all legend entries.
   *
   * @param context the graphics used for measuring
   * @return a list of Dimension (width/height) objects
   */
  protected Dimension[] getEntryDimensions(AbstractGraphics context) {
    // Returns one Dimension per entry, in entry order, for the layouter. With the label to the
    // left or right, the width is label + widest symbol + a space + hGap; with word wrapping on,
    // adjustWrappedWidths may narrow these widths afterwards.
    int flag = controlFlag;
    Dimension[] dims = new Dimension[entries.size()];
    Enumeration e1 = Collections.enumeration(entries);
    int i = 0;
    while (e1.hasMoreElements()) {
      LegendEntry mapKey = (LegendEntry) e1.nextElement();
      // The text painter is shared by all entries, so it must hold this entry's text before
      // getMinimumSize is called.
      textPainter.setText(buildLabelText(mapKey));
      if (flag != 0) {
        return dims;
      }
      LegendPaintTags tag;
      if ((mapKey.getSymbol() == null) || (mapKey.getSymbol() instanceof NullLegendSymbol)) {
        tag = LegendPaintTags.NULL;
        if (flag != 0) {
          tag = LegendPaintTags.LABEL;
        }
      } else {
        tag = LegendPaintTags.LABEL;
      }
      FontMetrics metrics = context.getFontMetrics(textStyle.getFont(tag));
      int maxSymbolWidth = getMaxKeyWidth(context);
      // hGap is a quarter of the font height; for example, a 16 px font gives a 4 px gap.
      int hGap = metrics.getHeight() / 4;
      // Space reserved beside the label for the symbol: widest symbol, one space character and the
      // gap.
      int hAreaWidth = maxSymbolWidth + metrics.charWidth(' ') + hGap;
      Dimension labelSize = textPainter.getMinimumSize(metrics);
      // With LEFT or RIGHT alignment the symbol sits beside the label and its width is reserved;
      // with any other alignment only the label width plus the gap is reserved.
      switch (horizontalLabelAlignment) {
        case RIGHT:
        case LEFT:
          dims[i] = new Dimension(
                  labelSize.width + hAreaWidth,
                  labelSize.height + hGap
          );
          if (flag == 0) {
            break;
          }
        default:
          dims[i] = new Dimension(
                  labelSize.width + hGap,
                  labelSize.height + hGap
          );
      }
      // With TOP or BOTTOM alignment the symbol sits above or below the label, so the height
      // becomes 2 × label + hGap; for example, label 16 and gap 4 give 20 and then 36.
      switch (verticalLabelAlignment) {
        case TOP:
        case BOTTOM:
          dims[i].height += dims[i].height - hGap;
          break;
        default:
          break;
      }
      i++;
      if (flag != 0) {
        break;
      }
    }
    adjustWrappedWidths(context, dims, margin);
    return dims;
  }

  /**
   * Brings all columns to a width suitable for a grid layout. Adjusts all cell widths, if wrapping is active.
   *
   * @param context the graphics used for measuring
   * @param dims    the entry dimensions, adjusted in place
   * @param margin  the legend margin
   */
  private void adjustWrappedWidths(AbstractGraphics context, Dimension[] dims, int margin) {
    // Only active with word wrapping and at least one entry. The column widths are reduced to fit
    // getBounds().width minus 3 × margin, and each entry's height is then recomputed from its
    // label wrapped to the new width.
    int flag = controlFlag;
    if (wordWrappingEnabled && (dims.length > 0)) {
      int columns = maxColumns;
      // Ceiling division: for example, 7 entries in 3 columns give a groupSize of 3.
      int groupSize = (dims.length + columns - 1) / columns;

      // Find out the maximum widths in each group.
      double[] columnWidths = new double[columns];
      for (int i = 0; i < dims.length; i++) {
        // Same column mapping as the layouters: VERTICAL fills column by column (7 entries, size 3
        // → columns 0,0,0,1,1,1,2), HORIZONTAL fills row by row (i % columns).
        int gr = (orientation == Orientation.VERTICAL) ? (i / groupSize) : (i % columns);
        columnWidths[gr] = Math.max(columnWidths[gr], dims[i].width);
        if (flag != 0) {
          break;
        }
      }

      // the width that all columns need together
      double maxWidth = 0.0d;
      // In the grid layout every column takes the width of the widest one.
      if (layout != LegendLayout.COMPACT_LAYOUT) {
        for (double col : columnWidths) {
          maxWidth = Math.max(maxWidth, col);
          if (flag != 0) {
            break;
          }
        }
        maxWidth *= columns;
      } else {
        for (int j = 0; j < columnWidths.length; j++) {
          maxWidth += columnWidths[j];
          if (flag != 0) {
            break;
          }
        }
      }
      double availableWidth = getBounds().width - margin * 3;
      double diff = (maxWidth - availableWidth);
      // When the content is too wide, grid columns all get an equal share. Compact columns shrink
      // in proportion to their width, plus 1 px each; for example, widths 100 and 50 with 120
      // available (diff 30) become 79 and 39.
      if (diff > 0) {
        // shrink columns as much as we need to.
        if (layout != LegendLayout.COMPACT_LAYOUT) {
          double columnWidth = availableWidth / columns;
          for (int i = 0; i < columnWidths.length; i++) {
            columnWidths[i] = columnWidth;
            if (flag != 0) {
              return;
            }
          }
        } else {
          // Use slightly less space.
          for (int i = 0; i < columnWidths.length; i++) {
            columnWidths[i] -= ((columnWidths[i]) / maxWidth) * diff + 1;
            if (flag != 0) {
              break;
            }
          }
        }

        // adjust dims array
        for (int i = 0; i < dims.length; i++) {
          int iGroup = (orientation == Orientation.VERTICAL) ? (i / groupSize) : (i % columns);
          LegendEntry entry = entries.get(i);
          // The shared text painter is reloaded with this entry's label so that the wrapped height
          // is measured on the right text.
          textPainter.setText(buildLabelText(entry));
          LegendPaintTags labelTag = LegendPaintTags.LABEL;
          if ((entry.getSymbol() == null) || (entry.getSymbol() instanceof NullLegendSymbol)) {
            labelTag = LegendPaintTags.NULL;
          }
          FontMetrics metrics = context.getFontMetrics(textStyle.getFont(labelTag));
          Dimension currentD = dims[i];
          Dimension labelSize = textPainter.getMinimumSize(metrics);
          int widthDiff = currentD.width - labelSize.width;
          int heightDiff = currentD.height - labelSize.height;
          double availDrawWidth = columnWidths[iGroup] - widthDiff;
          double labelHeight = (double) textPainter.getMinimumHeight(metrics, (int) availDrawWidth) + heightDiff;
          dims[i] = new Dimension((int) (columnWidths[iGroup]), (int) labelHeight);
          if (flag != 0) {
            break;
          }
        }
      }
    }
  }

  /**
   * Returns the preferred size of the component.
   *
   * @param context the graphics used for measuring
   * @return the preferred size of the component.
   */
  @Override
  public Dimension getPreferredSize(AbstractGraphics context) {
    int flag = controlFlag;
    TableLayouter layouter;
    // Padding is a quarter of the tallest of the LABEL and DEFAULT font heights; three times this
    // padding is added to a non-empty layout, the same factor that paint uses around its content.
    int argPadding = Math.max(
            Math.max(
                    context.getFontMetrics(textStyle.getFont(LegendPaintTags.LABEL)).getHeight() / 4,
                    context.getFontMetrics(textStyle.getFont(LegendPaintTags.LABEL)).getHeight() / 4
            ),
            context.getFontMetrics(textStyle.getFont(LegendPaintTags.DEFAULT)).getHeight() / 4
    );
    // A fresh local layouter is used here so that measuring does not replace the layouter that
    // paint reads.
    if (layout == LegendLayout.COMPACT_LAYOUT) {
      layouter = new CompactTableLayouter(maxColumns, orientation);
      if (flag != 0) {
        AbstractChartObject.controlCounter++;
        layouter = new GridTableLayouter(maxColumns, orientation);
      }
    } else {
      layouter = new GridTableLayouter(maxColumns, orientation);
    }
    layouter.setSize(getBounds().width, getBounds().height);
    layouter.layoutCells(getEntryDimensions(context));
    Dimension preferredSize = layouter.computeSize();
    // An empty layout gets no padding, so a legend without entries measures 0 × 0.
    if ((preferredSize.width != 0) && (preferredSize.height != 0)) {
      preferredSize.width += argPadding * 3;
      preferredSize.height += argPadding * 3;
    }
    // An explicitly set dimension replaces the computed size entirely.
    if (dimension != null) {
      preferredSize.width = dimension.width;
      preferredSize.height = dimension.height;
    }
    return preferredSize;
  }

  @Override
  protected void layout(AbstractGraphics context) {
    int flag = controlFlag;
    sortLabels();
    if (layout == LegendLayout.COMPACT_LAYOUT) {
      layouter = new CompactTableLayouter(maxColumns, orientation);
      if (flag == 0) {
        layouter.setSize(getBounds().width, getBounds().height);
        layouter.layoutCells(getEntryDimensions(context));
        return;
      }
    }
    layouter = new GridTableLayouter(maxColumns, orientation);
    layouter.setSize(getBounds().width, getBounds().height);
    layouter.layoutCells(getEntryDimensions(context));
  }

  /**
   * True when the content height is greater than the drawing area height minus the margin, which
   * is when the drag scrolling in MouseEvents applies.
   */
  private boolean needsScrolling() {
    return (actualSize.height > (drawBounds.height - margin));
  }

  /**
   * Paints the component.
   *
   * @param context the graphics to paint on
   */
  @Override
  protected void paint(AbstractGraphics context) {
    // Paints the background, every entry in its layouter cell shifted by scrollRange, and the
    // scroll buttons when the content is taller than the area. Needs the layouter built by layout.
    int flag = controlFlag;
    ChartObjectsMap objMap = container().getChartObjectsMap();
    // Old hit areas for the three tags are cleared before the early return, so an empty legend
    // leaves no stale clickable regions.
    objMap.clearChartObject(this, LegendPaintTags.DEFAULT);
    objMap.clearChartObject(this, LegendPaintTags.LABEL);
    objMap.clearChartObject(this, LegendPaintTags.FOCUS);

    if (entries.isEmpty()) {
      return;
    }
    Graphics2DFallback.strategy.setHints(context,
            paintStyle.getRenderingHints());

    Rectangle2D r;
    context.setFont(textStyle.getFont(LegendPaintTags.DEFAULT));
    FontMetrics metrics = context.getFontMetrics();
    // margin is the shared field, reset here to a quarter of the DEFAULT font height; the scroll
    // limits in this method and in MouseEvents depend on it.
    margin = metrics.getHeight() / 4;

    int maxSymbolWidth = getMaxKeyWidth(context);
    int lineHeight = metrics.getHeight();
    // Vertical space a symbol takes: one line height less the margin, used by paintEntry to align
    // symbols.
    int symbolSpace = lineHeight - margin;
    int symbolWidth = maxSymbolWidth + metrics.charWidth(' ');

    Dimension sz = layouter.computeSize();

    // actualSize keeps the unpadded content size, which the scrolling code compares against
    // drawBounds.
    actualSize = new Dimension(sz.width, sz.height);
    sz.width += margin * 3;
    sz.height += margin * 3;

    r = getBounds();
    // Compact and grid legends are centred horizontally and clamped to their content size; for
    // example, bounds 300 wide with content 200 shift x by 50.
    if ((layout == LegendLayout.COMPACT_LAYOUT) || (layout == LegendLayout.GRID_LAYOUT)) {
      r.x += Math.max(0, (r.width - sz.width) / 2.0f);
      r.width = Math.min(sz.width, r.width);
      r.height = Math.min(sz.height, r.height);
    }

    r.grow(-margin, -margin);

    // drawBounds ends up equal to r after the inset; r itself is one pixel larger, which is the
    // area that gets clipped and filled.
    r.width += 1f;
    r.height += 1f;
    drawBounds = new Rectangle2D(r.x, r.y, r.width - 1f, r.height - 1f);

    // Set up clipping.
    Shape origClip = context.getClip();
    // The clip is the intersection with the existing clip, so the legend never paints outside the
    // area the caller already allowed; the original clip is restored at the end.
    Area clipArea = new Area(origClip);

    clipArea.intersect(new Area(r));
    context.setClip(clipArea);

    // When the legend's own paint mode is FILL_PAINT, the paint style's mode is used instead.
    PaintMode paintMode = PaintMode.FILL_PAINT.equals(getPaintMode()) ?
            ((flag != 0) ? getPaintMode() : getPaintStyle().getPaintMode()) : getPaintMode();
    ShapePainter.paintFill(
            context, LegendPaintTags.DEFAULT,
            paintMode, new Rectangle2D(
                    r.x,
                    r.y,
                    r.width,
                    r.height
            ),
            style
    );

    ShapePainter.paintOutline(
            context, LegendPaintTags.DEFAULT,
            new Rectangle2D(r.x,
                    r.y,
                    r.width - 1f,
                    r.height - 1f
            ), style, -1
    );
    // map the legend area
    objMap.mapChartObject(this, LegendPaintTags.DEFAULT, r);

    // Second inset: entries are placed one margin inside the painted frame.
    r.grow(-margin, -margin);

    double hSpace = 0;
    double vSpace = 0;

    Enumeration e1 = Collections.enumeration(entries);
    // Expanded layout spreads the spare space evenly around each cell. For example, with height
    // 200, four rows of 30 and a groupSize of 4: (200 − 120) / 8 = 10, so the rows are offset by
    // 10, 30, 50 and 70.
    if (layout == LegendLayout.EXPANDED_LAYOUT) {
      int totalHeight = 0;
      int totalWidth = 0;
      int i = 0;
      e1 = Collections.enumeration(entries);
      while (e1.hasMoreElements()) {
        e1.nextElement();
        Rectangle2D rc = layouter.getCellBounds(i);
        totalHeight += rc.height;
        totalWidth += rc.width;
        i++;
        if (flag != 0) {
          break;
        }
      }
      // totalHeight × groupSize / i is the average cell height times the number of rows; negative
      // space is clamped to 0 so that cells never overlap.
      vSpace = Math.max((r.height - totalHeight * layouter.getGroupSize() / i) / (2 * layouter.getGroupSize()), 0);
      hSpace = Math.max((r.width - totalWidth * layouter.getGroupCount() / i) / (2 * layouter.getGroupCount()), 0);
      e1 = Collections.enumeration(entries);
    }

    int
            h = 0, // horizontal index
            v; // vertical index
    for (int i = 0; e1.hasMoreElements(); i++) {
      LegendEntry mapKey = (LegendEntry) e1.nextElement();

      Rectangle2D cm = layouter.getCellBounds(i);
      if (flag != 0) {
        break;
      }

      // Row and column indices follow the layouter's fill order and are used only to multiply the
      // expanded-layout spacing.
      if (orientation == Orientation.HORIZONTAL) {
        int columns = layouter.getGroupCount();
        h = i % columns;
        v = i / columns;
      } else {
        int groupSize = layouter.getGroupSize();
        h = i / groupSize;
        v = i % groupSize;
      }
      // Largest allowed scroll offset: the content height beyond drawBounds plus one margin;
      // scrollRange is reset to 0 when nothing overflows, or clamped if the legend has grown
      // smaller.
      double maxExtension = (actualSize.height - drawBounds.height) + margin;
      if (maxExtension < 0) {
        this.scrollRange = 0;
      } else {
        if (scrollRange > maxExtension) {
          scrollRange = maxExtension;
        }
      }
      // Cells come from the layouter relative to (0,0); they are moved into the legend area and
      // shifted up by scrollRange.
      cm.translate(
              r.x + (h * 2 + 1) * hSpace, (r.y - this.scrollRange + (v * 2 + 1) * vSpace)
      );

      // Shrinking by the margin leaves a gap between neighbouring cells.
      cm.height -= margin;
      cm.width -= margin;
      paintEntry(context, mapKey, cm, maxSymbolWidth, symbolSpace, symbolWidth);
    }
    double maxExtension = (actualSize.height - drawBounds.height) + margin;
    // Scroll buttons are half a line tall: the up arrow appears only when scrolled away from the
    // top, the down arrow only when not yet at the bottom.
    if (maxExtension > 0) {
      int buttonHeight = metrics.getHeight() / 2;
      if (this.scrollRange != 0) {
        r = new Rectangle2D(drawBounds.x, drawBounds.y, (drawBounds.width + 1), buttonHeight);
        ShapePainter.paintFill(
                context, LegendPaintTags.DEFAULT,
                PaintMode.FILL_PAINT, r, style
        );
        objMap.mapChartObject(this, LegendPaintTags.DEFAULT, r);
        double x = (drawBounds.x + drawBounds.width / 2.0f);
        double y = (drawBounds.y + (int) ((buttonHeight / 4.0f) + .5f));
        // Triangle with its apex at the top edge of the button, pointing up.
        Polygon2D arrow = new Polygon2D();
        arrow.addPoint(x,
                y
        );
        arrow.addPoint(x - buttonHeight / 2,
                y + buttonHeight / 2
        );
        arrow.addPoint(x + buttonHeight / 2,
                y + buttonHeight / 2
        );
        arrow.close();
        context.setColor(style.getForeground());
        // Button areas and arrows are recorded in the chart-object map under DEFAULT, like the
        // legend background.
        objMap.mapChartObject(this, LegendPaintTags.DEFAULT, arrow);
        context.fill(arrow);
      }
      if (!(DoubleComparator.equals(this.scrollRange, maxExtension))) {
        r = new Rectangle2D(
                drawBounds.x,
                (drawBounds.y + (drawBounds.height + 1) - buttonHeight),
                (drawBounds.width + 1f),
                buttonHeight
        );
        ShapePainter.paintFill(
                context, LegendPaintTags.DEFAULT,
                PaintMode.FILL_PAINT, r, style
        );
        objMap.mapChartObject(this, LegendPaintTags.DEFAULT, r);
        double x = (drawBounds.x + drawBounds.width / 2.0f);
        double y = (drawBounds.y + drawBounds.height + 1 - (int) ((buttonHeight / 4.0f) + .5f));
        // Triangle with its apex at the bottom edge, pointing down.
        Polygon2D arrow = new Polygon2D();
        arrow.addPoint(
                x,
                y
        );
        arrow.addPoint(x - buttonHeight / 2,
                y - buttonHeight / 2
        );
        arrow.addPoint(x + buttonHeight / 2,
                y - buttonHeight / 2
        );
        arrow.close();
        Graphics2DFallback.strategy.setComposite(context,
                paintStyle.getComposite());
        context.setColor(style.getForeground());
        context.fill(arrow);
        objMap.mapChartObject(this, LegendPaintTags.DEFAULT, arrow);
      }
    }
    context.setClip(origClip);
  }

  /**
   * Paints one entry into its cell: it places the symbol from the label alignments, maps the cell
   * as a hot spot for the referenced entity, draws the symbol, moves the shared text painter's
   * rectangle to the label area, and paints the focus outline, the label background and the text.
   */
  private void paintEntry(AbstractGraphics context,
                          LegendEntry entry, Rectangle2D rect, int maxSymbolWidth,
                          int symbolSpace, int symbolWidth) {
    int flag = controlFlag;
    HotSpotMap hotSpotMap = container().getHotSpotMap();
    ChartObjectsMap objMap = container().getChartObjectsMap();

    Rectangle2D symbolRect = new Rectangle2D(rect);
    // The symbol column is always as wide as the widest symbol, so the labels line up.
    symbolRect.width = maxSymbolWidth;

    if (symbolAlignment == Alignment.CENTER) {
      symbolRect.y = symbolRect.y + symbolRect.height / 2 - symbolSpace / 2;
    } else if (symbolAlignment == Alignment.BOTTOM) {
      symbolRect.y = symbolRect.y + symbolRect.height - symbolSpace;
    }

    // With the label above or below, the symbol gets half the cell height; with TOP it is moved to
    // the bottom so that the label sits above it.
    if ((verticalLabelAlignment == Alignment.TOP) || (verticalLabelAlignment == Alignment.BOTTOM)) {
      symbolRect.height /= 2;
    }
    if (verticalLabelAlignment == Alignment.TOP) {
      symbolRect.y = (rect.y + rect.height) - symbolSpace;
    }
    // horizontal text alignment (align the symbols accordingly)
    if (horizontalLabelAlignment == Alignment.LEFT) {
      symbolRect.x = (rect.x + rect.width) - symbolRect.width;
    }

    // CENTER/CENTER lets the symbol span the whole cell; CENTER with TOP or BOTTOM centres the
    // fixed-width symbol horizontally.
    if (horizontalLabelAlignment == Alignment.CENTER) {
      if (verticalLabelAlignment == Alignment.CENTER) {
        symbolRect.width = rect.width;
        if (flag != 0) {
          symbolRect.x += ((rect.width - symbolRect.width)) / 2.0f;
        }
      } else {
        symbolRect.x += (rect.width - symbolRect.width) / 2.0f;
      }
    }

    // begin painting
    Graphics2DFallback.strategy.setComposite(context, null);
    ChartEntity entity = entry.getReferencedEntity();
    PaintMode mode = PaintMode.FILL_PAINT;

    // Series that carry a marker paint mode pass it to the symbol; any other entity uses
    // FILL_PAINT. The old hot spot is cleared before mapping, so repeated paints do not pile up
    // entries.
    if (entity != null) {
      if (entity instanceof MarkerDecorableSeries) {
        mode = ((MarkerDecorableSeries) entity).getPaintMode();
      }
      AbstractLegend.LegendEntryEntity chartEntity =
              new AbstractLegend.LegendEntryEntity(entity, entry);
      hotSpotMap.clearEntity(chartEntity);
      hotSpotMap.mapEntity(chartEntity, rect);
    }

    // draw symbol
    if (entry.getSymbol() != null) {
      entry.getSymbol().draw(context, style, symbolRect, mode);
    }

    // now that symbol drawing is done,
    // shift the label according to the set text alignment
    textPainter.setText(buildLabelText(entry));

    // LEFT: the text is right-aligned against the symbol. For example, cell x 0, width 100,
    // symbolWidth 20 and text width 50 give width 80 and x 30, so the text spans 30–80 and the
    // symbol 80–100.
    if (horizontalLabelAlignment == Alignment.LEFT) {
      rect.width -= symbolWidth;
      rect.x += rect.width - textPainter.getMinimumSize(context).width;
    } else if (horizontalLabelAlignment == Alignment.CENTER) {
      double diff = rect.width - textPainter.getMinimumSize(context).width;
      rect.x += diff / 2.0f;
      rect.width -= diff;
      if (flag != 0) {
        rect.x += symbolWidth;
        rect.width -= symbolWidth;
      }
    } else {
      rect.x += symbolWidth;
      rect.width -= symbolWidth;
    }

    // BOTTOM puts the label under the halved symbol; in both cases the label's height is trimmed
    // to the height of its text.
    if (verticalLabelAlignment == Alignment.BOTTOM) {
      rect.y += symbolRect.height;
      rect.height = textPainter.getMinimumSize(context).height;
    } else if (verticalLabelAlignment == Alignment.TOP) {
      rect.height = textPainter.getMinimumSize(context).height;
    }

    // paint the selection rect
    if (entry == currentSelection) {

      Rectangle2D srect = new Rectangle2D(
              rect.x - 2, // manually correct label location
              rect.y,
              rect.width + 2,
              rect.height
      );
      ShapePainter.paintOutline(
              context, LegendPaintTags.FOCUS, srect, style, -1
      );
      objMap.mapChartObject(this, LegendPaintTags.FOCUS, srect);
    }

    // paint the label, once again correcting the rect size
    LegendPaintTags tag;
    // Separators and entries without a symbol use the NULL style for composite, colour, font and
    // background.
    if ((entry.getSymbol() == null) || (entry.getSymbol() instanceof NullLegendSymbol)) {
      tag = LegendPaintTags.NULL;
      if (flag != 0) {
        tag = LegendPaintTags.LABEL;
      }
    } else {
      tag = LegendPaintTags.LABEL;
    }
    Graphics2DFallback.strategy.setComposite(context,
            paintStyle.getComposite(tag));
    context.setColor(textStyle.getColor(tag));
    context.setFont(textStyle.getFont(tag));

    Rectangle2D labelRect = new Rectangle2D(
            rect.x - 2, // manually correct label location
            rect.y,
            rect.width + 2,
            rect.height
    );

    // When the label's gradient matches the legend background gradient, only the outline is
    // painted and the label area is not filled again over the background.
    if ((paintStyle.getPaintMode(tag) == PaintMode.GRADIENT_PAINT) && sameGradient(
            paintStyle.getGradientStyle(tag),
            paintStyle.getGradientStyle(LegendPaintTags.DEFAULT)
    )) {
      ShapePainter.paintOutline(
              context, tag,
              new Rectangle2D(labelRect.x,
                      labelRect.y,
                      labelRect.width,
                      labelRect.height
              ), style, -1
      );
      if (flag == 0) {
        objMap.mapChartObject(this, LegendPaintTags.LABEL, labelRect);
        textPainter.paint(context, rect);
        return;
      }
    }
    ShapePainter.paint(
            context, tag, paintStyle.getPaintMode(tag),
            new Rectangle2D(
                    labelRect.x,
                    labelRect.y,
                    labelRect.width,
                    labelRect.height
            ), style, -1
    );
    objMap.mapChartObject(this, LegendPaintTags.LABEL, labelRect);
    textPainter.paint(context, rect);
  }

  private boolean sameGradient(GradientStyle<? extends AbstractPaintTags> style1,
                               GradientStyle<? extends AbstractPaintTags> style2) {
    // Two null styles count as the same, one null counts as different, and otherwise equals
    // decides.
    if ((style1 == null) && (style2 == null)) {
      return true;
    } else return ((style1 != null) && (style2 != null)) && style1.equals(style2);
  }

  /**
   * Builds the displayed text; only entries with an end label become ranges. For example, "10" and
   * "20" with "-" give "10-20", "(10-20)" with brackets, and "[10-20)" with inclusion.
   */
  private String buildLabelText(LegendEntry entry) {
    String label = entry.getLabel();
    if (entry.getEndLabel() != null) {
      label += rangeRepresentation.rangeSeparator + entry.getEndLabel();
      if (rangeRepresentation.showBrackets) {
        if (rangeRepresentation.bracketsWithInclusion) {
          label = "[" + label + ")";
          if (controlFlag == 0) {
            return label;
          }
        }
        label = "(" + label + ")";
      }
    }
    return label;
  }

  /**
   * Activates the legend and registers its mouse listeners on the container.
   */
  @Override
  protected void activate() {
    // Listeners are added on the container, so clicks anywhere reach them; the handlers themselves
    // filter by drawBounds.
    super.activate();
    // Register for mouse events
    container().addMouseListener(mouseEvents);
    container().addMouseMotionListener(mouseEvents);
    initCursor();
  }

  /**
   * Deactivates the legend and removes its mouse listeners from the container.
   */
  @Override
  protected void deactivate() {
    // Removes the same listener instance that activate added; without this the container would
    // keep calling into a deactivated legend.
    super.deactivate();
    // Deregister for mouse events
    container().removeMouseListener(mouseEvents);
    container().removeMouseMotionListener(mouseEvents);
  }

  /**
   * Returns the live settings object, so changes made to it affect the next label build.
   */
  public RangeRepresentation getRangeRepresentation() {
    return rangeRepresentation;
  }

  // ***************************************************************
  // ************************* Inner classes ***********************
  // ***************************************************************

  private class MouseEvents implements MouseListener, MouseMotionListener, Serializable {
    MouseEvents() {
    }

    /**
     * Starts a drag only inside the painted area and only when the content overflows; consuming
     * the event keeps other chart listeners from handling it.
     */
    public void mousePressed(MouseEvent e) {
      if ((drawBounds == null) || !drawBounds.contains(e.getPoint())) {
        return;
      }
      if (needsScrolling()) {
        mouseClick = e.getPoint();
        lastPt = mouseClick;
        e.consume();
      }

    }

    /**
     * Ends a drag that this listener started; releases from other drags are left unconsumed.
     */
    public void mouseReleased(MouseEvent e) {
      if (mouseClick != null) {
        lastPt = null;
        mouseClick = null;
        e.consume();
      }
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Dragging up scrolls the content up: lastPt.y 100 to 90 adds 10 to scrollRange, which is
     * clamped to 0 and the same maximum that paint uses. Moves outside drawBounds are ignored
     * without updating lastPt.
     */
    public void mouseDragged(MouseEvent e) {
      if (mouseClick == null) {
        return;
      }
      if (!drawBounds.contains(e.getPoint())) {
        return;
      }

      scrollRange += (lastPt.y - e.getPoint().y);
      if (scrollRange < 0) {
        scrollRange = 0;
      }

      double max = (actualSize.height - drawBounds.height) + margin;
      if (scrollRange > max) {
        scrollRange = max;
      }

      lastPt = e.getPoint();
      repaint();
      e.consume();
    }

    /**
     * Shows moveCursor over a scrollable legend and restores the saved cursor on leaving;
     * cursorChanged keeps moveCursor from being saved as the previous cursor.
     */
    public void mouseMoved(MouseEvent e) {
      try {
        if (drawBounds.contains(e.getPoint())) {
          if (!(container() instanceof Component) || cursorChanged || !needsScrolling()) {
            return;
          }
          Component source = (Component) container();
          tempCursor = source.getCursor();
          source.setCursor(moveCursor);
          cursorChanged = true;
          if (controlFlag == 0) {
            return;
          }
        }
        if (cursorChanged) {
          ((Component) container()).setCursor(tempCursor);
          cursorChanged = false;
        }
      } catch (NullPointerException ex) {
        // legend has not been laid out or has no container yet
      }
    }
  }

  /**
   * Call order: setSize, then layoutCells, then computeSize, the group counts and getCellBounds.
   * Cell bounds are relative to (0,0) and use the dimensions passed to the last layoutCells call.
   */
  private interface TableLayouter {
    void setSize(double width, double height);

    void layoutCells(Dimension[] cells);

    int getGroupSize();

    int getGroupCount();

    Dimension computeSize();

    Rectangle2D getCellBounds(int cell);
  }

  /**
   * Encapsulates various methods for representing key ranges within a legend.
   */
  public static class RangeRepresentation implements Serializable {
    /**
     * Used to separate begin from the end range value.
     */
    private String rangeSeparator;
    /**
     * Whether to enclose ranges in brackets.
     */
    private boolean showBrackets;
    /**
     * Whether ranges include their start value, meaning that "[" is used instead of "(".
     */
    private boolean bracketsWithInclusion;

    {
      // Defaults: "-" between start and end, with no brackets.
      rangeSeparator = "-";
      showBrackets = false;
      bracketsWithInclusion = false;
    }

    /**
     * Returns the range separator used, if a range label is constructed.
     *
     * @return the range separator
     */
    public String getRangeSeparator() {
      return rangeSeparator;
    }

    /**
     * Sets the range separator used, if a range label is constructed.
     *
     * @param rangeSeparator the range sep.
     */
    public void setRangeSeparator(String rangeSeparator) {
      this.rangeSeparator = rangeSeparator;
    }

    /**
     * Returns <code>true</code>, if the ranges should be displayed within brackets.
     *
     * @return whether brackets are shown
     */
    public boolean isShowBrackets() {
      return showBrackets;
    }

    /**
     * Set whether ranges should be enclosed in brackets.
     *
     * @param showBrackets
     */
    public void setShowBrackets(boolean showBrackets) {
      this.showBrackets = showBrackets;
    }

    /**
     * Returns the type of bracket should be shown.
     *
     * @return whether "[" is used as the opening bracket
     */
    public boolean isBracketsWithInclusion() {
      return bracketsWithInclusion;
    }

    /**
     * Set whether ranges include their start value, meaning that "[" is used instead of "(".
     *
     * @param bracketsWithInclusion
     */
    public void setBracketsWithInclusion(boolean bracketsWithInclusion) {
      this.bracketsWithInclusion = bracketsWithInclusion;
    }
  }

  /**
   * Table with per-column widths and per-row heights, so each column is as wide as its widest cell
   * and each row as tall as its tallest cell.
   */
  private static class CompactTableLayouter implements TableLayouter, Serializable {
    /**
     * Available space.
     */
    double availableWidth, availableHeight;
    int maxColumns;
    Orientation orientation;

    /**
     * Amount of elements within one column/row.
     */
    int groupSize;
    /**
     * Amount of groups (columns/rows).
     */
    int groupCount;

    /**
     * Calculated widths.
     */
    int[] columnWidths;

    /**
     * Calculated height.
     */
    int[] rowHeights;

    public CompactTableLayouter(int maxColumns, Orientation orientation) {
      this.maxColumns = maxColumns;
      this.orientation = orientation;
    }

    public void setSize(double width, double height) {
      this.availableWidth = width;
      this.availableHeight = height;
    }

    public int getGroupCount() {
      return groupCount;
    }

    public int getGroupSize() {
      return groupSize;
    }

    /**
     * Total size is the sum of all column widths by the sum of all row heights, both from the last
     * layoutCells call.
     */
    public Dimension computeSize() {
      int flag = controlFlag;

      int width = 0;
      int height = 0;

      for (int i : columnWidths) {
        width += i;
        if (flag != 0) {
          break;
        }
      }
      for (int i : rowHeights) {
        height += i;
        if (flag != 0) {
          break;
        }
      }
      return new Dimension(width, height);
    }

    /**
     * Tries decreasing numbers of groups, starting from min(maxColumns, n), until the summed
     * column widths fit in availableWidth. The last attempt is a single group, which is kept even
     * when it is too wide.
     */
    public void layoutCells(Dimension[] desiredDimensions) {
      int flag = controlFlag;

      // An empty input leaves zero groups and empty arrays, so computeSize returns 0 × 0.
      if (desiredDimensions.length == 0) {
        groupCount = 0;
        groupSize = 0;
        columnWidths = new int[0];
        rowHeights = new int[0];
        return;
      }
      // One above the first count to try, because the loop decrements before each attempt.
      groupCount = Math.min(maxColumns, desiredDimensions.length) + 1;

      // try fewer groups until all columns fit into the available width
      while (groupCount != 1) {
        --groupCount;
        groupCount = Math.max(1, groupCount);
        groupSize = (desiredDimensions.length + groupCount - 1) / groupCount;
        // The group count is reduced when fewer groups suffice; for example, 5 cells in 4 groups
        // give a groupSize of 2, so 3 groups are enough.
        int actualGroupCount = (desiredDimensions.length + groupSize - 1) / groupSize;

        groupCount = Math.min(actualGroupCount, groupCount);

        columnWidths = new int[groupCount];
        rowHeights = new int[groupSize];

        // VERTICAL fills column by column (column i / groupSize); HORIZONTAL fills row by row
        // (column i % groupCount).
        if (orientation == Orientation.VERTICAL) {
          for (int i = 0; i < desiredDimensions.length; i++) {
            columnWidths[i / groupSize] =
                    Math.max(columnWidths[i / groupSize], desiredDimensions[i].width);

            rowHeights[i % groupSize] = Math.max(rowHeights[i % groupSize],
                    desiredDimensions[i].height);
            if (flag != 0) {
              break;
            }
          }
        } else {
          for (int i = 0; i < desiredDimensions.length; i++) {
            columnWidths[i % groupCount] =
                    Math.max(columnWidths[i % groupCount], desiredDimensions[i].width);
            rowHeights[i / groupCount] =
                    Math.max(rowHeights[i / groupCount], desiredDimensions[i].height);

            if (flag != 0) {
              break;
            }
          }
        }
        int totalWidth = 0;
        for (int i : columnWidths) {
          totalWidth += i;
          if (flag != 0) {
            break;
          }
        }
        if (totalWidth < availableWidth) {
          break;
        }
        if (flag != 0) {
          break;
        }
      }
    }

    /**
     * x is the sum of the widths of earlier columns and y the sum of the heights of earlier rows;
     * the size is this cell's column width and row height.
     */
    public Rectangle2D getCellBounds(int cell) {
      int flag = controlFlag;
      int column = 0;
      int row = 0;

      if (orientation == Orientation.VERTICAL) {
        column = cell / groupSize;
        row = cell % groupSize;
        if (flag != 0) {
          column = cell % groupCount;
          row = cell / groupCount;
        }
      } else {
        column = cell % groupCount;
        row = cell / groupCount;
      }
      int x = 0;
      int y = 0;
      for (int i = 0; i < column; i++) {
        x += columnWidths[i];
        if (flag != 0) {
          break;
        }
      }
      for (int i = 0; i < row; i++) {
        y += rowHeights[i];
        if (flag != 0) {
          break;
        }
      }

      return new Rectangle2D(x, y, columnWidths[column], rowHeights[row]);
    }
  }

  /**
   * Table in which every cell has the size of the largest entry, so columns and rows are uniform.
   */
  private static class GridTableLayouter implements TableLayouter, Serializable {
    /**
     * Available space.
     */
    double availableWidth, availableHeight;
    int maxColumns;
    Orientation orientation;

    /**
     * Amount of elements within one column/row.
     */
    int groupSize;
    /**
     * Amount of groups (columns/rows).
     */
    int groupCount;

    /**
     * Calculated widths.
     */
    int cellWidth;

    /**
     * Calculated height.
     */
    int cellHeight;

    public GridTableLayouter(int maxColumns, Orientation orientation) {
      this.maxColumns = maxColumns;
      this.orientation = orientation;
    }

    public void setSize(double width, double height) {
      this.availableWidth = width;
      this.availableHeight = height;
    }

    public int getGroupCount() {
      return groupCount;
    }

    public int getGroupSize() {
      return groupSize;
    }

    /**
     * Total size is groupCount cells wide by groupSize cells tall.
     */
    public Dimension computeSize() {
      return new Dimension(cellWidth * groupCount, cellHeight * groupSize);
    }

    public void layoutCells(Dimension[] dimensions) {
      int flag = controlFlag;
      if (dimensions.length == 0) {
        groupCount = 0;
        groupSize = 0;
        cellHeight = cellWidth = 0;
        return;
      }
      // determine the largest element; every cell gets its size
      cellWidth = 0;
      cellHeight = 0;
      for (Dimension dimension : dimensions) {
        cellWidth = Math.max(cellWidth, dimension.width);
        cellHeight = Math.max(cellHeight, dimension.height);
        if (flag != 0) {
          return;
        }
      }
      // As many columns as whole cells fit, at least 1 and at most maxColumns; for example, 250 /
      // 80 gives 3, and 7 cells then give a groupSize of 3 and 3 columns.
      groupCount = (int) Math.min(maxColumns,
              availableWidth / cellWidth);
      groupCount = Math.max(1, groupCount);
      groupSize = (dimensions.length + groupCount - 1) / groupCount;
      groupCount = Math.min((dimensions.length + groupSize - 1) / groupSize, groupCount);
    }

    /**
     * Position is the column and row index times the cell size, with the same fill order as the
     * compact layouter.
     */
    public Rectangle2D getCellBounds(int cell) {
      int flag = controlFlag;
      int column = 0;
      int row = 0;
      if (orientation == Orientation.VERTICAL) {
        column = cell / groupSize;
        row = cell % groupSize;
        if (flag != 0) {
          column = cell % groupCount;
          row = cell / groupCount;
        }
      } else {
        column = cell % groupCount;
        row = cell / groupCount;

      }
      return new Rectangle2D(column * cellWidth, row * cellHeight,
              cellWidth, cellHeight);
    }
  }
}
