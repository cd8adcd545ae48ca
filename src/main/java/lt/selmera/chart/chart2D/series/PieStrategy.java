package lt.selmera.chart.chart2D.series;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartElementEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.LegendEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.legend.symbols.LegendPieSymbol;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.JavaStylesheetDefaults;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.PieLabelFormat;
import lt.selmera.chart.style.enums.PieLegendFormat;
import lt.selmera.chart.style.internal.StylesHelper;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.text.TextPainter;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.PieSlice2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * This is a strategy class that holds the entire
 * pie slice representation logic.
 */
public class PieStrategy <ChartProjector extends Projector> implements Serializable {

	private static final long serialVersionUID = 4634865857126299788L;

	//the current data model to work with
	protected ArrayDataModel model = null;
	//current model for meta data
	protected MetaDataModel metaModel;
	//plane mapper
	protected PlaneMapper mapper;
	//current styles
	protected Style style;
	//a temporary point
	protected GeneralPoint tempPoint = new Point2D(0.0, 0.0);
	protected Point2D planePoint = new Point2D(0.0, 0.0);
	//the projector
	protected Projector projector;
	//paint mode of the series
	protected PaintMode paintMode;
	//a flag indicating if the cache is dirty
	protected boolean dirty = true;
	//a map to hold the min and max values of the underlying series
	protected Map <DataColumnType, MinMaxValues> minMaxValues =
			new EnumMap <DataColumnType, MinMaxValues>(DataColumnType.class);
	/**
	 * Inner radius of pie slices.
	 */
	protected double innerRadius =  0.0;
	/**
	 * Overall radius of pie slices.
	 */
	protected double overallRadius = 0.5;
	/**
	 * Customizable center point of the pie.
	 */
	private Point2D centerPoint = new Point2D(0.5,0.5);
	/**
	 * A cached shrink radius for the entire pie strategy.
	 */
	protected double shrinkRadius = 0.0;

	protected boolean explodeAndShrink = true;

	protected double minExplodeRadius = 0.0;
	protected double maxExplodeRadius = 0.4;

	/**
	 * The offset between the chart and the labels.
	 */
	protected double labelMargin = 0;

	//attributes related to tags
	private PaintStyle <SeriesPaintTags> slicePaintStyle;
	private TextStyle <SeriesPaintTags> sliceTextStyle;

	//label type
	protected PieLabelFormat labelFormat = PieLabelFormat.CUSTOM_LABELS;
	//legend type
	protected PieLegendFormat legendFormat = PieLegendFormat.CUSTOM_LABELS;
	//locale
	protected Locale locale = Locale.US;

	//used to cache values
	protected Double[] values = null;
	//used to cache percentages
	protected Double[] percentages = null;

	/**
	 * A list containing the drawn pie slices.
	 */
	private ArrayList <PieChartSlice> slices = new ArrayList <PieChartSlice>();

	/**
	 * A list containing the labels and lines of the pie slices.
	 */
	private ArrayList <PieSliceLabelEntry> sliceLabelEntries = new ArrayList <PieSliceLabelEntry>();

	//the angle of the pie (how wide it is)
	protected double overallAngle = 360.0;
	//the starting angle of the pie
	protected double startAngle = 0.0;
	//the array of legend entries
	protected LegendEntry[] entries = null;

	protected Point2D p1 = new Point2D(0.0,0.0);
	protected Point2D p2 = new Point2D(0.0,0.0);
	protected Point2D np = new Point2D(0.0,0.0);

	protected String labelFormatPattern = "%1$.2f, %2$.0f%%, %3$s";
	protected String legendFormatPattern = "%1$.2f, %2$.0f%%, %3$s";

	protected int numbersLabelPrecision = 0;
	protected int numbersLegendPrecision = 0;

	protected ArrayList <ChartElementEntity> sliceElements =
			new ArrayList <ChartElementEntity>();

	/**
	 * The multiplier used to calculate layouting area width.
	 * Layouting height or its multiplier will be calculated from
	 * labels font size multiplied by this configuration coefficient.
	 * <p>
	 * Default is 4, which means 4 * labelsFontSize.
	 */
	protected int labelAreaMultiplier = 4;


	/**
	 * C'tor
	 */
	public PieStrategy() {
		//initialize the maps
		initMinMaxValues();
	}

	/**
	 * Initializes the data structure for the minimum and maximum values.
	 */
	protected void initMinMaxValues() {
		minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
	}

	/**
	 * Disposes the cached storage.
	 */
	public void dispose() {
		if (dirty) {
			values = null;
			percentages = null;
			sliceLabelEntries.clear();
			slices.clear();
			metaModel = null;
			model = null;
			style = null;
			dirty = false;
		}
	}

	/**
	 * Draw method to assemble the pie slices to the drawable graphics context.
	 * @param graphics the graphics to paint the pie slices on
	 * @param projector the projector to use for the projection of the pie slices
	 * @param mapper the current planar mapper
	 * @param map the HotSpotMap that holds the AWT hotspots for the pie slice event ranges
	 * @param style the styles to use for this layer
	 * @param series		used to put series styles to the new Hotspot Shapes
	 */
	@SuppressWarnings("unchecked")
	public void draw(AbstractGraphics graphics, ChartProjector projector, PlaneMapper mapper, HotSpotMap map,
	                 Style style, PieSeries series) {

		ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.DEFAULT);
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.NULL);
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.LABEL);
		chartObjectsMap.clearChartObject(series, SeriesPaintTags.CONNECTOR);

		if (model == null) {
			model = series.getDataModel().castToArray();
			this.metaModel = series.getMetaDataModel();
			this.style = style;
			this.mapper = mapper;
			dirty = true;
		}

		if (model == null || model.getPointCount() == 0) {
			GeneralPoint pi = new Point2D(centerPoint.x, centerPoint.y);
			pi = projector.project(this.mapper.map(pi.getX(), pi.getY()));
			if ((series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL) != null)
					&& (series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL).getBackgroundImage() != null)) {
				Image im =
						series.getPaintStyle().getBackgroundImageStyle(SeriesPaintTags.NULL).getBackgroundImage();
				double imageWidth = im.getWidth(null);
				double imageHeight = im.getHeight(null);
				Rectangle2D rq = new Rectangle2D(pi.getX()-(imageWidth/2),pi.getY()-(imageHeight/2), imageWidth, imageHeight);
				ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, PaintMode.IMAGE_PAINT, rq, style);
				chartObjectsMap.mapChartObject(series, SeriesPaintTags.NULL, rq);
			} else {
				Point2D p = (Point2D) projector.project(centerPoint);
				double sh = calculateShrink();
				double d = (overallRadius-sh)/overallRadius;
				Point2D q1 = (Point2D) projector.project(new Point2D(centerPoint.x + (overallRadius-sh), centerPoint.y + (overallRadius-sh)));
				Point2D p2 = (Point2D) projector.project(new Point2D(centerPoint.x + (innerRadius*d), centerPoint.y + (innerRadius*d)));

				double sa = q1.x-p.x;
				double sb = p2.x-p.x;
				PieSlice2D slice = new PieSlice2D(p.x, p.y, sa, sb, startAngle, overallAngle);
				slice.close();
				PaintMode  pm = paintMode;
				if (pm == null) {
					pm = PaintMode.FILL_PAINT;
				}
				ShapePainter.paintFill(graphics, SeriesPaintTags.NULL, pm, slice, style);
				ShapePainter.paintOutline(graphics, SeriesPaintTags.NULL, slice, style, 0);
				chartObjectsMap.mapChartObject(series, SeriesPaintTags.NULL, slice);
				String empty = style.getObject("empty", "title") == null ? "<no data>" : (String) style.getObject("empty", "title");
				if (empty != null) {
					Color oldColor = graphics.getColor();
					Font  oldFont  = graphics.getFont();
					graphics.setColor(series.getTextStyle().getColor(SeriesPaintTags.NULL) == null ? Color.lightGray : series.getTextStyle().getColor(SeriesPaintTags.NULL));
					graphics.setFont(series.getTextStyle().getFont(SeriesPaintTags.NULL));
					FontMetrics fontMetrics = graphics.getFontMetrics();
					TextPainter tp = new TextPainter(empty);
					Dimension dim = tp.getMinimumSize(fontMetrics);
					tp.paint(graphics, new Rectangle2D(p.x-(dim.getWidth()/2), p.y-(dim.getHeight()/2)));
					graphics.setFont(oldFont);
					graphics.setColor(oldColor);
				}
			}
			return;
		}

		MinMaxValues valueMinMax = minMaxValues.get(DataColumnType.VALUE);

		this.projector = projector;
		paintMode = series.getPaintMode();

		int offs = 0;
		if (!(style.getObject("labelLayouter") instanceof PieLabelsInsideLayouter)
				&& !(style.getObject("labelLayouter") == null)) {
			FontMetrics fontMetrics = graphics.getFontMetrics(style.getFont("label"));
			offs = fontMetrics.getHeight() * labelAreaMultiplier;
		}

		//Calculate projection area
		Rectangle2D ar = projector.getProjectionArea();
		Rectangle2D rx = new Rectangle2D(ar.x, ar.y, ar.width, ar.height);
		rx.grow(-offs, -offs);
		labelMargin = offs / ar.height;
		projector.setProjectionArea(rx);

		int len = model.getPointCount();
		double startAngle = this.startAngle;

		//Verify styles and set default values if needed
		fixStyles();

		//Validate explode data
		validateExplodeData();

		//Prepare for new paint
		if (slices.size() != model.getPointCount()) {
			slices.clear();
			for (int i = 0; i < model.getPointCount(); i++) {
				PieChartSlice slice = new PieChartSlice();
				slices.add(slice);
			}
		}
		updateLegendStyle();

		if (explodeAndShrink) {
			//Calculate radius shrink;
			shrinkRadius = calculateShrink();
		}

		sliceLabelEntries.clear();
	
		for (int i = 0; i < len; i++) {
			Object o = model.getValueAt(DataColumnType.VALUE, i);
			if ((o != null) && (o instanceof Number)) {

				//determine style
				Object os = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
				Object ob = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i);
				//determine paint mode
				PaintMode pm = series.getPaintMode();
				Style ds = style;
				if (os != null) {
					ds = ((AbstractStyles) os).getStyle();
					StylesHelper.setFocused(i, ds, StylesHelper.isFocused(i, this.style));
				}

				slicePaintStyle = new PaintStyle <SeriesPaintTags>(ds);
				sliceTextStyle  = new TextStyle <SeriesPaintTags>(ds);
				pm = slicePaintStyle.getPaintMode();

				PieChartSlice pcs = slices.get(i);
				pcs.setSliceRadius(overallRadius-shrinkRadius);
				double d = (overallRadius-shrinkRadius)/overallRadius;
				pcs.setInnerRadius(innerRadius*d);
				pcs.setStartAngle(startAngle);
				pcs.setOverallAngle(overallAngle);
				pcs.setValue(((Number)o).doubleValue());
				valueMinMax.setMinMax(pcs.getValue());
				pcs.setEntireValue(sumAllValues());
				pcs.setCenterPoint(centerPoint);
				if (ob != null) {
					pcs.setExplodeRadius((Double) ob);
				}

				//Set the option to close the slice from inside if an explode is present or the slice is last
				pcs.setOutlineClose(isExplodeBoundary(i));

				//Paint pie chart slice
				pcs.draw(graphics, i, ds, projector, pm);

				//Create slice label entries
				String lbText = getLabelText(pcs.getValue(), pcs.getPercentage(), (String)model.getValueAt(DataColumnType.KEY, i));
				PieSliceLabelEntry sliceLabelEntry = pcs.getSliceLabelEntry(
						lbText,
						pcs.getSliceRadius(),
						pcs.getExplodeRadius(),
						pcs.getInnerRadius(),
						pcs.getStartAngle(),
						pcs.getOuterAngle(),
						centerPoint,
						graphics.getFontMetrics(sliceTextStyle.getFont(SeriesPaintTags.LABEL)), labelMargin,
						(Image) model.getValueAt(DataColumnType.LABEL_IMAGE, i));

				sliceLabelEntry.setIndex(i);

				sliceLabelEntries.add(sliceLabelEntry);

				startAngle = pcs.getEndAngle();
				map.mapEntity(new IndexedChartElementEntity(series, this.metaModel, model, i), pcs.getSlice());

				chartObjectsMap.mapChartObject(
					pcs.getSliceEntity(series, new Rectangle2D(pcs.getSlice().getBounds2D()), slicePaintStyle),
					SeriesPaintTags.DEFAULT,
					pcs.getSlice());
			}
		}
		//Paint the labels
		paintLabels(graphics, projector, map, style, chartObjectsMap, series);
	}

	/**
	 * Paints the labels
	 * @param graphics the graphics to use for drawing the labels
	 * @param projector the projector to use for the layout
	 * @param map the HotSpotMap to which to add the hotspot areas
	 * @param styles the styles for this layer
	 */
	private void paintLabels(AbstractGraphics graphics, ChartProjector projector, HotSpotMap map, Style styles, ChartObjectsMap chartObjectsMap, PieSeries series) {
		if (styles.getObject("labelLayouter") == null) {
			return;
		}
		((AbstractPieLabelsLayouter) styles.getObject("labelLayouter")).layout(sliceLabelEntries, projector);
		for (int i = 0; i < sliceLabelEntries.size(); i++) {
			PieSliceLabelEntry sliceLabelEntry = sliceLabelEntries.get(i);
			int index = sliceLabelEntry.getIndex();
			Color col = null;
			Object os = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, index);
			Style st = styles;
			if (os != null) {
				st = ((AbstractStyles) os).getStyle();
				col = ((AbstractStyles) os).getTextStyle().getColor(SeriesPaintTags.LABEL);
				if (col == null) {
					col = ((AbstractStyles) os).getTextStyle().getColor();
				}
			}

			slicePaintStyle = new PaintStyle<SeriesPaintTags>(st);
			sliceTextStyle = new TextStyle<SeriesPaintTags>(st);
			if (col == null) {
				col = sliceTextStyle.getColor(SeriesPaintTags.LABEL);
				if (col == null) {
					col = sliceTextStyle.getColor();
				}
			}

			sliceLabelEntry.getLabelPosition();
			//paint rectangle if necessary.
			Rectangle2D rect2d = sliceLabelEntry.getPreferredBounds(graphics, sliceTextStyle.getFont(SeriesPaintTags.LABEL));

			Area area = sliceLabelEntry.getFullArea();

			if (slicePaintStyle.getBackground(SeriesPaintTags.LABEL) != null) {
				ShapePainter.paintFill(graphics, SeriesPaintTags.LABEL, PaintMode.FILL_PAINT, area, st);
			}

			if (slicePaintStyle.getForeground(SeriesPaintTags.LABEL) != null) {
				ShapePainter.paintOutline(graphics, SeriesPaintTags.LABEL, area, st);
			}

			chartObjectsMap.mapChartObject(
				sliceLabelEntry.getSliceLabelEntity(series, area.getBounds2D(), slicePaintStyle, sliceTextStyle),
				SeriesPaintTags.LABEL,
				area);

			graphics.setColor(col);
			graphics.setFont(sliceTextStyle.getFont(SeriesPaintTags.LABEL));

			sliceLabelEntry.paint(graphics, rect2d);

			Polygon2D line = sliceLabelEntry.getLine();
			if (line != null) {
				ShapePainter.paintOutline(graphics, SeriesPaintTags.CONNECTOR, line, st);
				Polygon2D selection = ShapePainter.calculateSelection(line);
				chartObjectsMap.mapChartObject(
					sliceLabelEntry.getSliceLabelConnectorEntity(series, selection.getBounds2D(), slicePaintStyle),
					SeriesPaintTags.CONNECTOR,
					selection);
			}
		}
	}

	/**
	 * Performs a sum of all values.
	 * @return the sum of all values in the store
	 */
	protected double sumAllValues() {
		double overallValue = 0.0;
		Object o = null;
		for (int i = 0; i < model.getPointCount(); i++) {
			o = model.getValueAt(DataColumnType.VALUE, i);
			if ((o != null) && (o instanceof Number)) {
				overallValue += ((Number) o).doubleValue();
			}
		}
		return overallValue;
	}

	/**
	 * Checks whether the slice is exploded, is the last one or is followed by an exploded slice.
	 * @param index the slice index
	 * @return true if the slice outline has to be closed from inside
	 */
	private boolean isExplodeBoundary(int index) {
		Object m = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, index);
		if (m != null && ((Double) m).doubleValue() != 0) {
			return true;
		}
		if (index == model.getPointCount()-1) {
			return true;
		}
		Object m1 = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, index + 1);
		if (m1 != null && ((Double) m1).doubleValue() != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Walk through and validate explode data.
	 */
	protected void validateExplodeData() {
		for (int i = 0; i < model.getPointCount(); i++) {
			Object m = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i);
			if (m != null) {
				//check boundaries
				if ((Double) m < minExplodeRadius) {
					SeriesHelper.setMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i, minExplodeRadius);
					continue;
				}
				if ((Double) m > maxExplodeRadius) {
					SeriesHelper.setMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i, maxExplodeRadius);
				}
			}
		}
	}

	/**
	 * Calculate the necessary value for a radius shrink.
	 * @return the value by which the radius has to be shrinked.
	 */
	protected double calculateShrink() {
		double potentialMaxRadius = 0.5;
		double ret = 0.0;
		boolean first = true;
		for (int i = 0; i < model.getPointCount(); i++) {
			Object m = SeriesHelper.getMetaData(metaModel, model, DataColumnType.PIE_EXPLODE, i);
			if (m == null) {
				continue;
			}
			double dm = ((Double) m).doubleValue();
			if (((overallRadius + dm)  > potentialMaxRadius  && first)) {
					ret = ((overallRadius + dm)  - potentialMaxRadius);
					first = false;
			}
			if (((overallRadius + dm)  > potentialMaxRadius
					&& ((overallRadius + dm)  - potentialMaxRadius) > ret)) {
				ret = (overallRadius + dm)  - potentialMaxRadius;
			}
		}
		return ret;
	}

	/**
	 * Finalized method to dispose before GC.
	 * @throws Throwable if one occurs
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}

	/**
	 * Projects a point from the data space to AWT screen space.
	 * @param projector the projector used for the projection
	 * @param source point receiving the mapped value
	 * @param dest dest point
	 * @param srcX x value
	 * @param srcY y value
	 * @return the dest point
	 */
	protected Point2D projectPoint(Projector projector, GeneralPoint source, Point2D dest, double srcX, double srcY) {
		source = mapper.map(srcX, srcY, source);
		source = projector.project(source, dest);
		return (Point2D) source;
	}

	public Map <DataColumnType, MinMaxValues> getMinMaxValues() {
		return minMaxValues;
	}

	/**
	 * Sets the radius of the inner hole in the center of the pie chart.
	 * @param v value to set
	 */
	public void setInnerRadius(double v) {

		if (Double.isNaN(v) || Double.isInfinite(v)) {
			throw new IllegalArgumentException("The value can't be NaN or Infinite.");
		}

		if (v < 0 || v > 0.5) {
			throw new IllegalArgumentException("The value must be in range [0, 0.5].");
		}

		if (v < 0.0) {
			innerRadius = 0.0;
			return;
		}
		if (v > 0.5) {
			innerRadius = 0.5;
			return;
		}
		if (v > overallRadius) {
			innerRadius = overallRadius;
			return;
		}

		innerRadius = v;
	}

	/**
	 * Returns the current radius of the inner hole in the center of the pie chart.
	 * @return the radius of the inner hole in the center of the pie chart
	 */
	public double getInnerRadius() {
		return innerRadius;
	}

	/**
	 * Sets the outer radius of the pie chart.
	 * @param v value to set
	 */
	public void setRadius(double v) {

		if (Double.isNaN(v) || Double.isInfinite(v)) {
			throw new IllegalArgumentException("The value can't be NaN or Infinite.");
		}

		if (v < 0 || v > 0.5) {
			throw new IllegalArgumentException("The value must be in range [0, 0.5].");
		}

		this.overallRadius = v;
	}

	/**
	 * Returns the current outer radius of the pie chart.
	 * @return the current outer radius of the pie chart
	 */
	public double getRadius() {
		return overallRadius;
	}

	/**
	 * Sets the starting angle of the first pie chart slice.
	 * @param a angle to set
	 */
	public void setStartAngle(double a) {

		if (Double.isNaN(a) || Double.isInfinite(a)) {
			throw new IllegalArgumentException("The angle can't be NaN or Infinite.");
		}

		if (a < 0 || a > 360.0) {
			throw new IllegalArgumentException("The angle must be in range [0, 360.0]");
		}

		if (a > 360.0 || a < 0.0) {
			startAngle = 360.0;
			return;
		}

		startAngle = a;
	}

	/**
	 * Returns the starting angle of the first pie chart slice.
	 * @return the starting angle of the first pie chart slice
	 */
	public double getStartAngle() {
		return startAngle;
	}

	/**
	 * Sets the ovarall angle of the pie chart slices.
	 * Set this to 180.0 if you want a half-pie or to 360.0 if you want a full pie.
	 * @param a angle to set
	 */
	public void setOverallAngle(double a) {

		if (Double.isNaN(a) || Double.isInfinite(a)) {
			throw new IllegalArgumentException("The angle can't be NaN or Infinite.");
		}

		if (a < 0 || a > 360.0) {
			throw new IllegalArgumentException("The angle must be in range [0, 360.0]");
		}

		if (a > 360.0 || a < 0.0) {
			overallAngle = 360.0;
			return;
		}

		overallAngle = a;

	}

	/**
	 * Returns the current overall angle of the pie slices.
	 * @return the current overall angle of the pie slices
	 */
	public double getOverallAngle() {
		return overallAngle;
	}

	/**
	 * Sets the customized 2D center point.
	 * @param p the 2D center point to set (i.e. (0.5; 0.5) for the center of the splHeight).
	 */
	public void setCenterPoint(GeneralPoint p) {
		if (p == null) {	throw new IllegalArgumentException("The center point can't be null"); }
		centerPoint = (Point2D) p;
	}

	/**
	 * Returns the center point currently used by the pie chart.
	 * @return the center point currently used by the pie chart
	 */
	public Point2D getCenterPoint() {
		return centerPoint;
	}

	/**
	 * Returns the center point of a pie chart slice.
	 * @param number the number of slice
	 * @param d the relative center from the overall center half way to the slice border
	 * @return the drawpoint of the slice border, not the drawpoint of the center
	 */
	public Point2D getSliceHalfPoint(int number, double d) {

		if (Double.isNaN(d) || Double.isInfinite(d)) {
			throw new IllegalArgumentException("The radius can't be NaN or Infinite.");
		}

		if (slices.get(number) != null) {
			return slices.get(number).calculateHalfSlicePoint(d);
		}
		return null;
	}

	/**
	 * Policy flag.
	 * If set true pie chart explodes and shrinks,
	 * to fit in the maximum area.
	 * @param explodeAndShrink if it should explode and shrink
	 */
	public void setExplodeAndShrink(boolean explodeAndShrink) {
		this.explodeAndShrink = explodeAndShrink;
		if (!explodeAndShrink) {
			shrinkRadius = 0.0;
		}
	}

	/**
	 * Creates the entries for the Pie legend.
	 * @param model data model
	 * @param metaModel meta data model
	 * @param style the styles
	 * @return the legend entries
	 */
	@SuppressWarnings("unchecked")
	public LegendEntry[] createLegendEntries(ArrayDataModel model, MetaDataModel metaModel, Style style) {
		if (model == null) { return null; }

		calculateValuesAndPercentages(model.castToArray());
		entries = new LegendEntry[values.length];
		for (int i = 0; i < model.castToArray().getPointCount(); i++) {

			if ((values[i] == null) || (percentages[i] == null)) {
				entries[i] = null;
			} else {
				Style chartObjectStyle = SeriesHelper.getChartObjectStyle(metaModel, model, style, i);
				LegendPieSymbol pie = new LegendPieSymbol(chartObjectStyle);
				entries[i] = new LegendEntry(getLegendText(values[i].
						doubleValue(), percentages[i].doubleValue(), (String) model.getValueAt(DataColumnType.KEY, i)), pie);
			}

		}
		return entries;
	}

	protected void updateLegendStyle() {
		LegendPieSymbol pie = new LegendPieSymbol(style);
		if (entries == null) { return; }
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] != null) {
				if (entries[i].getSymbol() instanceof LegendPieSymbol) {
					pie = (LegendPieSymbol) entries[i].getSymbol();
				}
				pie.setStyle(SeriesHelper.getChartObjectStyle(metaModel, model, style, i));
			}
		}

	}

	/**
	 * Sets the label format.
	 * @param labelFormat value to set
	 */
	public void setLabelFormat(PieLabelFormat labelFormat) {
		if (labelFormat == null) { throw new IllegalArgumentException("The label format can't be null"); }
		this.labelFormat = labelFormat;
	}

	/**
	 * Returns the label format.
	 * @return the label format
	 */
	public PieLabelFormat getLabelFormat() {
		return labelFormat;
	}

	/**
	 * Returns the label format pattern.<br>
	 * The default pattern is '%1$.2f, %2$.0f%%, %3$s'.
	 * @return the pattern
	 */
	public String getLabelFormatPattern() {
		return labelFormatPattern;
	}

	/**
	 * Sets the label format pattern.<br>
	 * Might be something like '%1$.2f, %2$.0f%%, %3$s'.
	 * @param labelFormatPattern the pattern to set
	 */
	public void setLabelFormatPattern(String labelFormatPattern) {
		if ((labelFormatPattern == null) || (labelFormatPattern.length() < 1)) {
			throw new IllegalArgumentException("Wrong label format pattern");
		}
		this.labelFormatPattern = labelFormatPattern;
	}

	/**
	 * Returns the legend format pattern.<br>
	 * The default pattern is '%1$.2f, %2$.0f%%, %3$s'.
	 * @return the pattern
	 */
	public String getLegendFormatPattern() {
		return legendFormatPattern;
	}

	/**
	 * Sets the legend format pattern.<br>
	 * Might be something like '%1$.2f, %2$.0f%%, %3$s'.
	 * @param legendFormatPattern the pattern to set
	 */
	public void setLegendFormatPattern(String legendFormatPattern) {
		if ((legendFormatPattern == null) || (legendFormatPattern.length() < 1)) {
			throw new IllegalArgumentException("Wrong legend format pattern");
		}
		this.legendFormatPattern = legendFormatPattern;
	}

	/**
	 * Returns the legend format.
	 * @return the legend format
	 */
	public PieLegendFormat getLegendFormat() {
		return legendFormat;
	}

	/**
	 * Sets the legend format.
	 * @param legendFormat legend format to set
	 */
	public void setLegendFormat(PieLegendFormat legendFormat) {
		if (legendFormat == null) {	throw new IllegalArgumentException("The legend format can't be null"); }
		this.legendFormat = legendFormat;
	}

	/**
	 * Returns the locale.
	 * @return the locale
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Sets the locale.
	 * @param locale locale to set
	 */
	public void setLocale(Locale locale) {
		if (locale == null) { throw new IllegalArgumentException("The locale can't be null"); }
		this.locale = locale;
	}

// utils for building labels and legend ==========================================================

	/**
	 * Utility method to format the label.
	 * @param value the value
	 * @param percentage the percentage
	 * @param caption the caption
	 * @return the formatted label
	 */
	protected String getLabelText(double value, double percentage, String caption) {
		String tmpStr = null;

		if (labelFormat == PieLabelFormat.VALUE_LABELS) {
			tmpStr = convertToString(value, numbersLabelPrecision, locale);
		} else if (labelFormat == PieLabelFormat.PERCENT_LABELS) {
			tmpStr = convertToString(percentage, numbersLabelPrecision, locale) + '%';
		} else if (labelFormat == PieLabelFormat.SLICE_NAME_LABELS) {
			tmpStr = caption;
		}else if (labelFormat == PieLabelFormat.CUSTOM_LABELS) {
			tmpStr = String.format(locale, labelFormatPattern, value, percentage, caption);
		}

		return tmpStr;
	}

	/**
	 * Utility method to format the legend.
	 * @param value the value
	 * @param percentage the percentage
	 * @param caption the caption
	 * @return the formatted legend
	 */
	protected String getLegendText(double value, double percentage, String caption) {
		String tmpStr = null;

		if (legendFormat == PieLegendFormat.VALUE_LABELS) {
			tmpStr = convertToString(value, numbersLegendPrecision, locale);
		} else if (legendFormat == PieLegendFormat.PERCENT_LABELS) {
			tmpStr = convertToString(percentage, numbersLegendPrecision, locale) + '%';
		} else if (legendFormat == PieLegendFormat.SLICE_NAME_LABELS) {
			tmpStr = caption;
		}else if (legendFormat == PieLegendFormat.CUSTOM_LABELS) {
			tmpStr = String.format(locale, legendFormatPattern, value, percentage, caption);
		}

		return tmpStr;
	}

	/**
	 * Converts a double value to a readable String representation in regards of the current locale.
	 * @param value the value
	 * @param numberPrecision number precision, default is 0
	 * @param locale the current locale
	 * @return the converted String representation
	 */
	protected String convertToString(Double value, int numberPrecision, Locale locale) {
		DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance(locale);
		format.setMinimumFractionDigits(numberPrecision);
		format.setMaximumFractionDigits(numberPrecision);
		return format.format(value);
	}

// calculations ================================================================================

	public void calculateValuesAndPercentages(ArrayDataModel dataModel) {
		Object o = null;

		double overallValue = 0;
		for (int j = 0; j < dataModel.getPointCount(); j++) {
			o = dataModel.getValueAt(DataColumnType.VALUE, j);
			if ((o != null) && (o instanceof Number)) {

				overallValue += ((Number) o).doubleValue();
			}
		}
		values = new Double[dataModel.getPointCount()];
		percentages = new Double[dataModel.getPointCount()];

		for (int j = 0; j < dataModel.getPointCount(); j++) {
			o = dataModel.getValueAt(DataColumnType.VALUE, j);
			if ((o != null) && (o instanceof Number)) {
				values[j] = ((Number) o).doubleValue();
				percentages[j] = values[j] * 100 / overallValue;
			}
		}
	}

// number precision ============================================================================

	public int getNumbersLabelPrecision() {
		return numbersLabelPrecision;
	}

	public void setNumbersLabelPrecision(int numbersLabelPrecision) {
		if (numbersLabelPrecision < 0) {
			throw new IllegalArgumentException("The precision can't be negative");
		}
		this.numbersLabelPrecision = numbersLabelPrecision;
	}

	public int getNumbersLegendPrecision() {
		return numbersLegendPrecision;
	}

	public void setNumbersLegendPrecision(int numbersLegendPrecision) {
		if (numbersLegendPrecision < 0) {
			throw new IllegalArgumentException("The precision can't be negative");
		}
		this.numbersLegendPrecision = numbersLegendPrecision;
	}

	protected void fixStyles() {
		Key k1 = new Key("label","background");
		Key k2 = new Key("label","foreground");
		Key k3 = new Key("labels.label","background");
		Key k4 = new Key("labels.label","foreground");
		Key k5 = new Key("labels","background");
		Key k6 = new Key("labels","foreground");
		Key k7 = new Key("connector","background");
		Key k8 = new Key("connector","foreground");

		//Verify all four sub chapters and add forced null if key not exists
		if (JavaStylesheetDefaults.getUseDefaultValues(style).get(k1) == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(k1, "<NULL>");
		}
		if (JavaStylesheetDefaults.getUseDefaultValues(style).get(k2) == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(k2, "<NULL>");
		}
		if (JavaStylesheetDefaults.getUseDefaultValues(style).get(k3) == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(k3, "<NULL>");
		}
		if (JavaStylesheetDefaults.getUseDefaultValues(style).get(k4) == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(k4, "<NULL>");
		}
		if (JavaStylesheetDefaults.getUseDefaultValues(style).get(k5) == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(k5, "<NULL>");
		}
		if (JavaStylesheetDefaults.getUseDefaultValues(style).get(k6) == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(k6, Color.BLACK);
		}
		if (JavaStylesheetDefaults.getUseDefaultValues(style).get(k7) == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(k7, "<NULL>");
		}
		if (JavaStylesheetDefaults.getUseDefaultValues(style).get(k8) == null) {
			JavaStylesheetDefaults.getUseDefaultValues(style).put(k8, Color.BLACK);
		}

		for (int i = 0; i < model.castToArray().getPointCount(); i++) {

			Object os = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
			if (os != null) {
				Style st = ((AbstractStyles) os).getStyle();
				//Verify all four sub chapters, and add forced null if key not exists
				if (JavaStylesheetDefaults.getUseDefaultValues(st).get(k1) == null) {
					JavaStylesheetDefaults.getUseDefaultValues(st).put(k1, "<NULL>");
				}
				if (JavaStylesheetDefaults.getUseDefaultValues(st).get(k2) == null) {
					JavaStylesheetDefaults.getUseDefaultValues(st).put(k2, "<NULL>");
				}
				if (JavaStylesheetDefaults.getUseDefaultValues(st).get(k3) == null) {
					JavaStylesheetDefaults.getUseDefaultValues(st).put(k3, "<NULL>");
				}
				if (JavaStylesheetDefaults.getUseDefaultValues(st).get(k4) == null) {
					JavaStylesheetDefaults.getUseDefaultValues(st).put(k4, "<NULL>");
				}
				if (JavaStylesheetDefaults.getUseDefaultValues(st).get(k5) == null) {
					JavaStylesheetDefaults.getUseDefaultValues(st).put(k5, "<NULL>");
				}
				if (JavaStylesheetDefaults.getUseDefaultValues(st).get(k6) == null) {
					JavaStylesheetDefaults.getUseDefaultValues(st).put(k6, Color.BLACK);
				}
				if (JavaStylesheetDefaults.getUseDefaultValues(st).get(k7) == null) {
					JavaStylesheetDefaults.getUseDefaultValues(st).put(k7, "<NULL>");
				}
				if (JavaStylesheetDefaults.getUseDefaultValues(st).get(k8) == null) {
					JavaStylesheetDefaults.getUseDefaultValues(st).put(k8, Color.BLACK);
				}
			}

		}
	}

	/**
	 * Sets the multiplier used to calculate layouting area for inside
	 * aliened labels.
	 * @param labelAreaMultiplier the multiplier
	 */
	public void setLabelAreaMultiplier(int labelAreaMultiplier) {
		this.labelAreaMultiplier = labelAreaMultiplier;
	}

	/**
	 * Returns the currently used multiplier for calculating label layout area.
	 * @return the currently used multiplier for calculating label layout area.
	 */
	public int getLabelAreaMultiplier() {
		return labelAreaMultiplier;
	}
}
