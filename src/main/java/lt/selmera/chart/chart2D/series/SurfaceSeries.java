/*
 * Draws a matrix of values as a grid of colored cells. Each value is mapped linearly from the
 * series' minimum..maximum, or from 0..1 with a fixed palette, onto an index of the color palette.
 * The constructor installs a palette and computes the range by scanning the model, and it can
 * first fill NaN cells in the model by averaging their neighbours. Model change events then widen
 * the range incrementally or trigger a full rescan. Drawing either fills one rectangle per visible
 * cell on an offscreen image and registers hot spots, or builds an 8-bit indexed image with one
 * pixel per cell scaled to the projection area. Legend entries split the range into equal steps
 * colored from the palette, and they are recolored on the next draw after the palette changes.
 */
package lt.selmera.chart.chart2D.series;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.legend.symbols.LegendBoxSymbol;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.NullAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModelChangeEvent;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDataModelChangeEvent;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.style.enums.ColorPalette;
import lt.selmera.chart.style.enums.SurfacePaintMode;
import lt.selmera.chart.style.tags.SurfacePaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Rectangle2D;
import lt.selmera.util.ColorUtil;

/**
 * Surface series lets user to display surface represented as 3-dimensional data array mapped to series-local 2D plane
 * mapper.
 */
public class SurfaceSeries extends AbstractChartSeries<SurfacePaintTags, Projector2D> {

  private static final long serialVersionUID = -977016254395030991L;

  /**
   * Read in draw: DRAW_POLYGON_MAP always takes the rectangle path. Any other mode uses the
   * indexed-image path when the mapper is a PlaneMapper2D and the chart has a component, and
   * otherwise the rectangle path unless the chart is in draft mode.
   */
  private SurfacePaintMode paintMode = SurfacePaintMode.DRAW_IMAGE_MAP;// default is image map

  /**
   * Only consulted in draw, where being a PlaneMapper2D enables the indexed-image path.
   */
  protected final PlaneMapper mapper;

  protected MatrixDataModel model;

  /**
   * When true, updateValueRange overwrites NaN cells of the model with neighbour averages, so the
   * change persists in the model itself.
   */
  private boolean interpolationEnabled = false;

  /**
   * Index 0 colors the minimum value and the last index the maximum. Both draw paths compute an
   * index as (z - minValue) / valueRange * (length - 1), truncated.
   */
  protected Color[] palette;
  /**
   * Number of legend steps. setColorPalette sets it to the palette length,
   * createLegendEntries(int, ...) can override it, and it is clamped to the palette length when
   * entries are built.
   */
  private int paletteSize;

  /**
   * Divisor in the palette index calculation. It is kept equal to maxValue - minValue unless the
   * palette is fixed, in which case it stays 1.
   */
  private double valueRange;

  private double minValue;

  private double maxValue;

  private boolean fixedColorPalette = false;

  /**
   * DecimalFormat pattern applied to legend labels; a null pattern keeps the locale's default
   * format.
   */
  private String numberPattern = null;

  /**
   * Slot 0 holds the series-name entry (or null); slots 1..paletteSize hold one entry per palette
   * step.
   */
  public LegendEntry[] entries;

  /**
   * Set by setColorPalette and cleared by updateLegendStyle, so draw recolors existing legend
   * symbols once after a palette change.
   */
  private boolean paletteDirty;

  /**
   * Clones only the array; the Color objects themselves are shared.
   */
  public Color[] getPaletteCopy() {
    return palette.clone();
  }

  /**
   * Creates surface series of optionally locked palette. 
   * With a fixed palette the values are mapped to the palette as if they ranged from 0 to 1,
   * otherwise the palette spans the actual value range of the model.
   *
   * @param model {@link MatrixDataModel} containing values for Z axis.
   * @param mapper {@link PlaneMapper} representing underlying space grid where each point of Z axis was meassured.
   * @param zMapper optional 3-rd dimension mapper itself.
   * @param fixedColorPalette whether the values should be mapped to the palette
   *        over the fixed range 0..1 rather than over the actual value range.
   */
  public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, AxisMapper zMapper, boolean fixedColorPalette) {
    super(model);
    style.setTag("surface");
    entries = null;
    paletteDirty = false;
    this.fixedColorPalette = fixedColorPalette;
    this.model = model;
    this.mapper = mapper;
    this.zMapper = zMapper;
    // Marks the palette dirty again, so the first draw pushes palette colors to any legend
    // entries. The range scan that follows does not depend on the palette.
    setColorPalette(ColorPalette.DEFAULT_SURFACE_PALETTE, 128);
    updateValueRange();
    numberPattern = "##0.00";
  }

  /**
   * Creates surface series of optionally locked palette.
   * @see #SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, AxisMapper zMapper, boolean fixedColorPalette)
   *
   * @param model {@link MatrixDataModel} containing values for Z axis.
   * @param mapper {@link PlaneMapper} representing underlying space grid where each point of Z axis was meassured.
   * @param fixedPalette whether the values should be mapped to the palette
   *        over the fixed range 0..1 rather than over the actual value range.
   */
  public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, boolean fixedPalette) {
    // A NullAxisMapper stands in as the z mapper when none is given.
    this(model, mapper, new NullAxisMapper(), fixedPalette);
  }

  /**
   * Convenience constructor to set up 3D surface series with optional zMapper.
   *
   * @param model {@link MatrixDataModel} containing values for Z axis.
   * @param mapper {@link PlaneMapper} representing underlying space grid where each point of Z axis was meassured.
   * @param zMapper optional 3-rd dimension mapper itself.
   */
  public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper, AxisMapper zMapper ) {
    this(model, mapper, zMapper, false);
  }

  /**
   * Convenience constructor to set up 2D surface series.
   *
   * @param model {@link MatrixDataModel} containing values for Z axis.
   * @param mapper {@link PlaneMapper} representing underlying space grid where each point of Z axis was meassured.
   */
  public SurfaceSeries(MatrixDataModel model, PlaneMapper mapper) {
    this(model, mapper, new NullAxisMapper(), false);
  }

  /**
   * Gets the color palette.
   * @return this.palette
   */
  public Color[] getColorPalette() {
    return palette;
  }

  /**
   * Sets the {@link lt.selmera.chart.chart2D.series.SurfaceSeries} palette colors.
   *
   * @param colorPalette the colors to set the palette to
   */
  public void setColorPalette(Color[] colorPalette) {
    // The array is stored without copying. The step count is reset so the next legend gets one
    // step per color.
    this.palette = colorPalette;
    paletteSize = this.palette.length;
    paletteDirty = true;
  }

  /**
   * @see #setColorPalette(Color[] colorPalette)
   */
  public void setColorPalette(ColorPalette colorPalette, int steps) {
    setColorPalette(colorPalette.getPalette(steps));
  }

  /**
   * Applies the palette colors to the symbols of the legend entries.
   */
  protected void updateLegendStyle() {
    // An empty palette or a missing legend leaves the symbols as they are and paletteDirty
    // unchanged. The loop starts at 1 because entry 0 is the name entry.
    if (entries == null || palette.length == 0) return;
    int i;
    // Spreads the step entries evenly over the palette. With 128 colors and 9 entries (8 steps),
    // step = 127 / 7 ≈ 18.14, so entry 1 takes palette[0] and entry 8 takes palette[127].
    double step = (entries.length > 2) ? (palette.length - 1) / (double)(entries.length - 2) : 1;
    for (i = 1; i < entries.length; i++) {
      if (entries[i] == null || entries[i].getSymbol() == null) continue;
      // The cast relies on the symbols being the LegendBoxSymbols that createLegendEntries builds.
      LegendBoxSymbol sym = (LegendBoxSymbol)entries[i].getSymbol();
      double p1 = (i - 1) * step;
      int j = (int)Math.round(p1);
      // Blends toward the following color by the fractional part p1 - j. Near the end of the
      // palette k stays at j, so no index past the last color is read.
      int k = j < palette.length - 2 ? j + 1 : j;
      sym.getStyle().setBackground(ColorUtil.interpolateHSB(palette[j], palette[k], p1 - j));
    }
    paletteDirty = false;
  }

  /**
   * Creates one legend entry per palette step, preceded by an entry that pertains to the series itself
   * (set only when the series has a name).
   * The number of steps and the number format may be adjusted by using
   * {@link #createLegendEntries(int, String)} or {@link #createLegendEntries(String)}.
   *
   * @return array of {@link LegendEntry}
   */
  @Override
  public LegendEntry[] createLegendEntries() {
    // Labels follow the chart's locale; the cast relies on the number instance being a
    // DecimalFormat.
    java.text.DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(getChart().getLocale());
    if(this.numberPattern != null) {
      df.applyPattern(numberPattern);
    }
    // The clamp persists, so asking for more steps than colors yields one entry per color from
    // then on.
    if(palette.length < paletteSize) {
      paletteSize = palette.length;
    }
    entries = new LegendEntry[paletteSize + 1];
    double step = 1;
    if(paletteSize > 1) {
      // Spreads the picks from the first to the last color. With 128 colors and 5 steps, step =
      // 127 / 4 = 31.75, giving indices 0, 32, 64, 95 and 127.
      step = (palette.length - 1) / (paletteSize - 1.0d);
    }
    // Without a name, entries[0] stays null.
    if(getName() != null && getName().length() != 0) {
      entries[0] = new LegendEntry(getName(), null);
    }
    // When all values are equal (valueRange 0), labels span 0..minValue instead of a zero-width
    // interval. For example, a constant 7 with 5 steps gives 0–1.4, 1.4–2.8, …, 5.6–7.
    double range = (valueRange == 0) ? minValue : valueRange;
    double start = (valueRange == 0) ? 0 : minValue;
    for (int i = 0; i < paletteSize; i++) {
      LegendBoxSymbol sym = new LegendBoxSymbol(palette[(int)Math.round(step * i)]);
      // The doubled factors cancel, so step i runs from start + i * range / paletteSize to the
      // next boundary, rounded to two decimals before formatting. For example, min 10, max 20 and
      // 5 steps give 10–12, 12–14, …, 18–20.
      String sn = df.format(Math.round((start + 2 * i * range / (2 * paletteSize)) * 100d) / ((double)100));
      String en = df.format(Math.round((start + 2 * (i + 1) * range / (2 * paletteSize)) * 100d) / ((double)100));
      LegendEntry le = new LegendEntry(sn, en, sym);
      // The entity carries the palette index, the same index drawPolygonMap attaches to cell hot
      // spots.
      le.setReferencedEntity(new IndexedChartElementEntity(this, null, model, (int)Math.round(step * i)));
      entries[i + 1] = le;
    }
    return entries;
  }

  /**
   * @see #createLegendEntries()
   */
  public LegendEntry[] createLegendEntries(int paletteSize) {
    // Stored in the field, so later no-argument calls reuse this step count.
    this.paletteSize = paletteSize;
    return createLegendEntries();
  }

  /**
   * @see #createLegendEntries()
   */
  public LegendEntry[] createLegendEntries(int paletteSize, String numberPattern) {
    // The pattern is stored and applies to all later legend builds.
    this.numberPattern = numberPattern;
    return createLegendEntries(paletteSize);
  }

  /**
   * @see #createLegendEntries()
   */
  public LegendEntry[] createLegendEntries(String numberPattern) {
    this.numberPattern = numberPattern;
    return createLegendEntries();
  }

  /**
   * Sets the horizontal and vertical axis mappers.
   * @param xMapper
   * @param yMapper
   */
  public void setAxis(AxisMapper xMapper, AxisMapper yMapper) {
    // The view ranges of these mappers select the visible cells in both draw paths.
    this.xMapper = xMapper;
    this.yMapper = yMapper;
  }

  /**
   * Sets the mappers of the horizontal and vertical axes.
   * @param horizontal
   * @param vertical
   */
  public void setAxis(Axis horizontal, Axis vertical) {
    this.setAxis(horizontal.getMapper(), vertical.getMapper());
  }

  private void updateValueRange(){
    int numberOfXPoints = model.getPointCount(MatrixDimensions.COLUMNS);
    int numberOfYPoints = model.getPointCount(MatrixDimensions.ROWS);
    double min = Double.MAX_VALUE;
    double max = - Double.MAX_VALUE;

    // A model with no points along either axis falls back to the range 0..1 below.
    if (numberOfXPoints > 0 && numberOfYPoints > 0) {
      for (int i = 0; i < numberOfXPoints; i++) {
        for (int j = 0; j < numberOfYPoints; j++) {
          // Null and NaN cells do not count toward min and max.
          if (getPoint3D(i, j) != null && !Double.isNaN(getPoint3D(i, j).z)) {
              min = Math.min(min, getZ(i, j));
              max = Math.max(max, getZ(i, j));
            }
          }
        }
      // Runs after min and max are taken. Averages of values within the range stay within it, so
      // the scanned range remains valid after filling.
      if (interpolationEnabled == true) interpolateNaNValues();
      // A fixed palette ignores the scanned values and uses 0..1.
      if (fixedColorPalette) {
        valueRange = 1d;
        minValue = 0d;
        maxValue = 1d;
      } else {
        valueRange = max - min;
        minValue = min;
        maxValue = max;
      }
    } else {
      valueRange = 1d;
      minValue = 0d;
      maxValue = 1d;
    }
  }

  /**
   * Fills NaN cells in the model by repeated neighbour averaging. The cells are collected once,
   * each is recomputed from its eight surrounding cells until its value matches the neighbour
   * mean, and it is then dropped from the work list.
   */
  private void interpolateNaNValues() {
    int xPointCount = this.model.getPointCount(MatrixDimensions.COLUMNS);
    int yPointCount = this.model.getPointCount(MatrixDimensions.ROWS);

    Point3D originalPoint;
    Point3D averaged;
    {  // find all NaN points and store their indices

      boolean hasNaN = false;
      // Parallel lists: the same index in both names one cell, so they are always removed
      // together. Null cells are not collected and stay null.
      ArrayList<Integer> NaNIndicesX = new ArrayList<Integer>();
      ArrayList<Integer> NaNIndicesY = new ArrayList<Integer>();
      Object obj;
      for (int x = 0; x < xPointCount; x++) {
        for (int y = 0; y < yPointCount; y++) {
          obj = getPoint3D(x, y);
          if (obj != null && Double.isNaN(getPoint3D(x, y).z)) {
            NaNIndicesX.add(x);
            NaNIndicesY.add(y);
            hasNaN = true;
          }
        }
      }
      // replace NaN values by the average of neighbouring points until every point equals its average;
      // a converged point is dropped and the pass starts over
      int fx;
      int fy;
      // Ends when every collected cell has converged and been dropped, or when a full pass finds
      // no cell with a usable neighbour (the only case where hasNaN stays false).
      while (hasNaN && !NaNIndicesX.isEmpty()) {
        hasNaN = false;
        for (int i = 0; i < NaNIndicesX.size(); ) {
          fx = NaNIndicesX.get(i);
          fy = NaNIndicesY.get(i);
          // A NaN cell with no non-NaN neighbour is skipped in this pass. Once a neighbour is
          // filled it can be averaged later, so NaN regions fill inward from their edges.
          averaged = averageNeighbours(fx, fy);
          originalPoint = getPoint3D(fx, fy);
          if (averaged == null) {
            i++;
          } else if (Double.isNaN(originalPoint.z) || !DoubleComparator.equals(originalPoint.z, averaged.z)) {
            // Row fy and column fx, the same order getZ reads.
            model.setValueAt(DataColumnType.KEY, fy, fx, averaged.z);
            hasNaN = true;
            i++;
          } else {
            NaNIndicesX.remove(i);
            NaNIndicesY.remove(i);
            hasNaN = true;
            // Removal shifts the later entries, so the pass restarts from the first remaining
            // cell.
            i = 0;
          }
        }
      }
    }
  }
  /**
   * Averages up to eight surrounding cells that exist and hold a non-NaN value, returning their
   * mean x, y (the cell indices) and z, or null if none qualifies. For example, corner (0,0) can
   * only use (0,1), (1,1) and (1,0), so values 1, 2 and 3 give z = 2. The caller uses only z.
   */
  private Point3D averageNeighbours(int fx, int fy) {
    int arrayCount = 0;
    double sx = 0d;
    double sy = 0d;
    double sz = 0d;
    int xPointCount = model.getPointCount(MatrixDimensions.COLUMNS);
    int yPointCount = model.getPointCount(MatrixDimensions.ROWS);

    Point3D point;
    if ((fx - 1 >= 0) && (fx - 1 < xPointCount)) {
      point = getPoint3D(fx - 1, fy);
      if (point != null && !Double.isNaN(point.z)){
        sx += point.x;
        sy += point.y;
        sz += point.z;
        arrayCount++;
      }
    }
    if ((fx - 1 >= 0) && (fx - 1 < xPointCount) && (fy + 1 >= 0) && (fy + 1 < yPointCount)) {
      point = getPoint3D(fx - 1, fy + 1);
      if (point != null && !Double.isNaN(point.z)){
        sx += point.x;
        sy += point.y;
        sz += point.z;
        arrayCount++;
      }
    }
    if ((fy + 1 >= 0) && (fy + 1 < yPointCount)) {
      point = getPoint3D(fx, fy + 1);
      if (point != null && !Double.isNaN(point.z)){
        sx += point.x;
        sy += point.y;
        sz += point.z;
        arrayCount++;
      }
    }
    if ((fx + 1 >= 0) && (fx + 1 < xPointCount) && (fy + 1 >= 0) && (fy + 1 < yPointCount)) {
      point = getPoint3D(fx + 1, fy + 1);
      if (point != null && !Double.isNaN(point.z)){
        sx += point.x;
        sy += point.y;
        sz += point.z;
        arrayCount++;
      }
    }
    if ((fx + 1 >= 0) && (fx + 1 < xPointCount)) {
      point = getPoint3D(fx + 1, fy);
      if (point != null && !Double.isNaN(point.z)){
        sx += point.x;
        sy += point.y;
        sz += point.z;
        arrayCount++;
      }
    }
    if ((fx + 1 >= 0) && (fx + 1 < xPointCount) && (fy - 1 >= 0) && (fy - 1 < yPointCount)) {
      point = getPoint3D(fx + 1, fy - 1);
      if (point != null && !Double.isNaN(point.z)){
        sx += point.x;
        sy += point.y;
        sz += point.z;
        arrayCount++;
      }
    }
    if ((fy - 1 >= 0) && (fy - 1 < yPointCount)) {
      point = getPoint3D(fx, fy - 1);
      if (point != null && !Double.isNaN(point.z)){
        sx += point.x;
        sy += point.y;
        sz += point.z;
        arrayCount++;
      }
    }
    if ((fx - 1 >= 0) && (fx - 1 < xPointCount) && (fy - 1 >= 0) && (fy - 1 < yPointCount)) {
      point = getPoint3D(fx - 1, fy - 1);
      if (point != null && !Double.isNaN(point.z)){
        sx += point.x;
        sy += point.y;
        sz += point.z;
        arrayCount++;
      }
    }
    if (arrayCount > 0)
      return new Point3D(sx / arrayCount, sy / arrayCount,sz / arrayCount);
    else
      return null;
  }
  /**
   * @see AbstractChartSeries#handleDataModelChangeEvent(DataModelChangeEvent)
   */
  @Override
  protected void handleDataModelChangeEvent(DataModelChangeEvent modelChangeEvent){
    // Events cover rows firstRow..lastRow of a single column. Min and max are adjusted per value,
    // and a full rescan is done only when an old extreme may have been lost.
    try {
      if (modelChangeEvent instanceof MatrixDataModelChangeEvent) {
        MatrixDataModelChangeEvent event = (MatrixDataModelChangeEvent)modelChangeEvent;
        Object[] oldValues = event.getOldValues();
        MatrixDataModel localModel = (MatrixDataModel)modelChangeEvent.getSource();
        // Without old values a change can only widen the range, so new values just extend min or
        // max.
        if (oldValues == null) {
          for (int indx = event.getFirstRow(); indx <= event.getLastRow(); indx++) {
            Number currentValue = ((Number)localModel.getValueAt(DataColumnType.KEY, indx, event.getColumn()));
            if (currentValue != null) {
              if (currentValue.doubleValue() >= maxValue) maxValue = currentValue.doubleValue();
              if (currentValue.doubleValue() <= minValue) minValue = currentValue.doubleValue();
            }
          }
        } else {
          int indx2 = 0;
          for (int indx = event.getFirstRow(); indx <= event.getLastRow(); indx++, indx2++){
            Number currentValue = ((Number)localModel.getValueAt(DataColumnType.KEY, indx, event.getColumn()));
            // Old values are indexed from 0, in step with the rows.
            Number oldValue = ((Number)event.getOldValues()[indx2]);

            if (currentValue != null){
              // Example: with range 0..10, a cell changing from 10 to 5 falls inside the range,
              // but its old value was the maximum. The true maximum may have dropped, so a full
              // rescan follows.
              if (currentValue.doubleValue() >= maxValue) maxValue = currentValue.doubleValue();
              else if (currentValue.doubleValue() <= minValue) minValue = currentValue.doubleValue();
              else if (oldValue != null) {
                if (DoubleComparator.equals(oldValue.doubleValue(), maxValue) || DoubleComparator.equals(oldValue.doubleValue(), minValue)) {
                  updateValueRange();
                  // The rescan already covers the remaining rows, so the loop stops.
                  break;
                }
              }
            } else {
              // A cleared cell that held an extreme also forces a rescan.
              if (oldValue != null) {
                if (DoubleComparator.equals(oldValue.doubleValue(), maxValue) || DoubleComparator.equals(oldValue.doubleValue(), minValue)) {
                  updateValueRange();
                  break;
                }
              }
            }
          }
        }
      }
      // With a fixed palette, valueRange stays 1 even if min or max moved above.
      if (!fixedColorPalette) valueRange = maxValue - minValue;
    } catch (Exception e) {
      // Any failure, such as a value that is not a Number, falls back to a full rescan.
      updateValueRange();
    }
    // The base handling runs only after the range is brought up to date.
    super.handleDataModelChangeEvent(modelChangeEvent);
  }

  /**
   * @see AbstractChartSeries#draw(lt.selmera.chart.engine.AbstractGraphics)
   */
  @Override
  public void draw(AbstractGraphics g) {
    super.draw(g);
    Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
    // This series' hot spots are cleared on every draw, and only the rectangle path registers new
    // ones, so after an image-path draw the series has none.
    getChart().container().getHotSpotMap().clearEntity(this);
    if (paletteDirty)
      updateLegendStyle();
    if (paintMode == SurfacePaintMode.DRAW_POLYGON_MAP) {
      drawPolygonMap(g);
      return;
    }
    // The image path needs an AWT component to create and load the image.
    if (mapper instanceof PlaneMapper2D && getChart().container().getComponent() != null) {
      drawImageMap(g);
      return;
    }
    // In draft mode the per-cell rectangle path is skipped and nothing is painted.
    if (getChart().isDraftMode()) return;
    drawPolygonMap(g);
  }

  private void drawPolygonMap(AbstractGraphics g) {
    int numberOfXPoints = model.getPointCount(MatrixDimensions.COLUMNS);
    int numberOfYPoints = model.getPointCount(MatrixDimensions.ROWS);
    BufferedImage vImg = null;
    // Visible cells come from the view-range fractions. Floor and ceil include partly visible
    // cells, so 100 columns with view 0.25..0.5 give columns 25..49.
    int x_start = (int)Math.floor(numberOfXPoints * xMapper.getViewRange().getMinimum().doubleValue());
    int x_stop = (int)Math.ceil(numberOfXPoints * xMapper.getViewRange().getMaximum().doubleValue());
    int y_start = (int)Math.floor(numberOfYPoints * yMapper.getViewRange().getMinimum().doubleValue());
    int y_stop = (int)Math.ceil(numberOfYPoints * yMapper.getViewRange().getMaximum().doubleValue());
    int paletteIndex = palette.length - 1;
    Rectangle2D bounds = getProjector().getProjectionArea();
    double scx = x_stop - x_start; //scales x
    double scy = y_stop - y_start;
    double wf = bounds.width;
    double hf_px = bounds.height;//height in pixels
    double wf_px = bounds.width;
    // A cell's pixel size is the projection size divided by the number of visible cells on that
    // axis.
    double cwd = wf_px / scx;
    double chd = hf_px / scy;
    // Places column x_start at the left edge of the projection area.
    double xOffset = -x_start / scx * wf + bounds.x;
    // Rows are flipped: with the negative yScale, row j's top edge lands at bounds.y + height - (j
    // + 1 - y_start) * cell height. Row y_start therefore fills the bottom band and higher rows go
    // up.
    double yOffset = y_start * hf_px / scy + hf_px + bounds.y;
    double xScale = wf / scx;
    double yScale = -hf_px / scy;
    Graphics2D g2D;
    try {
      int imgWidth = (int)getChart().getWidth();
      int imgHeight = (int)getChart().getHeight();
      // The offscreen image covers the whole chart because the cell rectangles are in chart
      // coordinates; it is drawn back at 0,0.
      vImg = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);
      g2D = vImg.createGraphics();
      for (int j = y_start; j < y_stop; j++) {
        for (int i = x_start; i < x_stop; i++) {
          Color cc;
          if (getZ(i, j) != null) {
            if (!Double.isNaN(getZ(i, j))) {
              // With min 0, max 10 and 128 colors, z = 5 gives 63.5, truncated to 63, and z = 10
              // gives 127.
              cc = palette[(int)((getZ(i, j) - minValue) / valueRange * paletteIndex)];
            } else cc = paintStyle.getBackground(SurfacePaintTags.NULL);
          } else cc = paintStyle.getBackground(SurfacePaintTags.NULL);
          // A missing NULL background leaves the cell transparent and gives it no hot spot.
          if (cc == null) {
          } else {
            g2D.setColor(cc);
            Rectangle2D rect = new Rectangle2D(i * xScale + xOffset, (j + 1) * yScale + yOffset, cwd, chd);
            g2D.fill(rect);
            if (getZ(i, j) != null) {
              if (!Double.isNaN(getZ(i, j))) {
                int colorIndex = (int)((getZ(i, j) - minValue) / valueRange * paletteIndex);
                getChart().container().getHotSpotMap().mapEntity(new IndexedChartElementEntity(SurfaceSeries.this, null, model, colorIndex), rect);
              }
            }
          }
        }
      }
      g2D.dispose();
      g.drawImage(vImg, 0.0, 0.0, null);
    } catch (Exception e) {
      // Any failure abandons the whole picture, since the image is drawn only after every cell is
      // filled.
      e.printStackTrace();
    }
  }

  private void drawImageMap(AbstractGraphics g) {
    int numberOfXPoints = this.model.getPointCount(MatrixDimensions.COLUMNS);
    int numberOfYPoints = this.model.getPointCount(MatrixDimensions.ROWS);
    byte[] imagePixels;
    int index = 0;

    AxisMapperRange xRange = xMapper.getViewRange();
    // Start and stop are truncated, unlike the floor and ceil in drawPolygonMap.
    int x_start = (int)(xRange.getMinimum().doubleValue() * numberOfXPoints);
    int x_stop = (int)(xRange.getMaximum().doubleValue() * numberOfXPoints);

    // keep at least one point visible along each axis by widening the view range
    if (x_start >= x_stop) {
      x_stop = x_start + 1;
      double newMax = xRange.getMinimum().doubleValue() + 1.0/numberOfXPoints;
      // Writes the widened range back into the axis view range. For example, 50 columns with view
      // 0.30..0.31 give start and stop 15, so stop becomes 16 and the view becomes 0.30..0.32.
      xRange.setRange(xRange.getMinimum().doubleValue(), newMax);
    }

    AxisMapperRange yRange = yMapper.getViewRange();
    int y_start = (int)(yRange.getMinimum().doubleValue() * numberOfYPoints);
    int y_stop = (int)(yRange.getMaximum().doubleValue() * numberOfYPoints);

    if (y_start >= y_stop) {
      y_stop = y_start + 1;
      double newMax = yRange.getMinimum().doubleValue() + 1.0/numberOfYPoints;
      yRange.setRange(yRange.getMinimum().doubleValue(), newMax);
    }

    imagePixels = new byte[(x_stop - x_start) * (y_stop - y_start)];
    // One slot beyond the palette is reserved for null and NaN cells.
    byte[] reds = new byte[palette.length + 1];
    byte[] greens = new byte[palette.length + 1];
    byte[] blues = new byte[palette.length + 1];
    byte[] alphas = new byte[palette.length + 1];
    for (int i = 0; i < palette.length; i++) {
      // Palette entries are fully opaque.
      setIndexedColor(reds, greens, blues, alphas, i, palette[i], 255);
    }
    int paletteSize = palette.length - 1;

    // Rows are emitted from y_stop - 1 downward, so the image's top line is the highest row,
    // matching the upward rows of the rectangle path.
    for (int j = y_stop - 1; j >= y_start; j--) {
      for (int i = x_start; i < x_stop; i++) {
        if (getZ(i, j) == null || Double.isNaN(getZ(i, j))) {
          Color color = paintStyle.getBackground(SurfacePaintTags.NULL);
          color = color == null ? Color.white : color;
          // The extra entry has alpha 0, so these cells are transparent whatever the color; white
          // only fills the entry when no NULL background is set.
          setIndexedColor(reds, greens, blues, alphas, palette.length, color, 0);
          // The byte cast wraps for 128 or more, but the color model reads pixels as unsigned, so
          // 128 still selects entry 128.
          imagePixels[index++] = (byte)(palette.length);
        } else {
          // Uses the same index formula as the rectangle path. The mask keeps the low eight bits,
          // so only indices 0..255 are representable.
          imagePixels[index++] = (byte)((int)((getZ(i, j) - minValue) / valueRange * paletteSize) & 0xff);
        }
      }
    }

    IndexColorModel icm = new IndexColorModel(8, palette.length + 1, reds, greens, blues, alphas);
    MemoryImageSource mis = new MemoryImageSource(x_stop - x_start, y_stop - y_start, icm, imagePixels, 0, (x_stop - x_start));
    Image image;
    image = getChart().container().getComponent().createImage(mis);
    // Waits until the image is fully produced, so it is complete before being drawn.
    MediaTracker mt = new MediaTracker(getChart().container().getComponent());
    mt.addImage(image, 0);
    try {
      mt.waitForID(0);
    } catch (InterruptedException e) {
      // If interrupted, nothing is drawn for this series.
      return;
    }
    mt.removeImage(image, 0);
    Rectangle2D projectionArea = getProjector().getProjectionArea();
    // Scales the one-pixel-per-cell image to the projection area, inset by one pixel on the left
    // and top.
    g.drawImage(image, projectionArea.x + 1, projectionArea.y + 1, projectionArea.width - 1, projectionArea.height - 1, null);
    image.flush();
  }

  /**
   * Writes one color-model entry. The alpha argument, not the Color's own alpha, sets its opacity.
   */
  private void setIndexedColor(byte[] reds, byte[] greens, byte[] blues, byte[] alphas, int index, Color color, int alpha) {
    reds[index] = (byte)(color.getRed() & 0xFF);
    greens[index] = (byte)(color.getGreen() & 0xFF);
    blues[index] = (byte)(color.getBlue() & 0xFF);
    alphas[index] = (byte)alpha;
  }

  public void setSurfacePaintMode(SurfacePaintMode paintMode) {
    this.paintMode = paintMode;
  }

  public SurfacePaintMode getSurfacePaintMode() {
    return paintMode;
  }
  
  public boolean isFixedColorPalette(){
    return this.fixedColorPalette;
  }
  
  /**
   * Recomputes the range immediately; with interpolation on, this overwrites NaN cells in the
   * model, and turning it off later does not bring those NaN values back.
   */
  public void setInterpolationEnabled(boolean enabled){
    this.interpolationEnabled = enabled;
    this.updateValueRange();
    repaint();
  }
  
  public boolean isInterpolationEnabled(){
    return this.interpolationEnabled;
  }

  /**
   * xp is the model column and yp the row. Returns null for an empty cell, and a value that is not
   * a Number raises ClassCastException.
   */
  private Double getZ(int xp, int yp) {
    Object obj = model.getValueAt(DataColumnType.KEY, yp, xp);
    if (obj == null) return null;
    return ((Number)obj).doubleValue();
  }

  /**
   * The first argument is used as the model column and the point's x, the second as the row and y,
   * the same order as getZ.
   */
  private Point3D getPoint3D(int row, int col){
    Object obj = model.getValueAt(DataColumnType.KEY, col, row);
    if (obj == null) return null;
    return new Point3D(row, col, ((Number)obj).doubleValue());
  }

  /**
   * @see lt.selmera.chart.AbstractChartSeries#getMinValue(lt.selmera.chart.models.DataColumnType)
   */
  @Override
  public Object getMinValue(DataColumnType column){
    return null;
  }

  /**
   * @see lt.selmera.chart.AbstractChartSeries#getMaxValue(lt.selmera.chart.models.DataColumnType)
   */
  @Override
  public Object getMaxValue(DataColumnType column){
    return null;
  }
  
}
