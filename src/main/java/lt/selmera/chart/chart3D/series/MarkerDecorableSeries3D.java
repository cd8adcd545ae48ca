/*
 * Base for 3D series that carry markers, keyed by horizontal and vertical alignment so that adding
 * a marker with an alignment pair already in use replaces the earlier one. The constructor stores
 * the three axis mappers, the model cast to an array model and a PseudoArrayDataModel3D built over
 * them, which drawMarkers consults for null handling. drawMarkers walks every marker entry and
 * every data point, maps key, value and extent to a 3D point, places and prepares the marker
 * through the projector, picks a background from the color mapper or a per-point style, records a
 * hot spot and draws with a focus, null or default tag.
 */
package lt.selmera.chart.chart3D.series;

import java.awt.Color;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.PseudoArrayDataModel3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractMarkerSeries;
import lt.selmera.chart.engine.AlignmentEntry;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerConstraints;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.ColorMapper;
import lt.selmera.chart.mapper.DateAxisMapper;
import lt.selmera.chart.mapper.DateListAxisMapper;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.LogAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.marker.EmptyMarker;
import lt.selmera.chart.marker.LabeledMarker;
import lt.selmera.chart.marker.NullMarker;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.DataModelDimensions;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.plugins.MarkerPainter;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Point3D;

/**
 * Base class for all series decorated with markers in 3D dimension.
 */
public abstract class MarkerDecorableSeries3D<Tags extends AbstractPaintTags, ChartProjector extends Projector>
		extends AbstractChartSeries<Tags, ChartProjector> implements
		AbstractMarkerSeries {

    public static int sentinel;

	protected ArrayDataModel model;
	protected Map<AlignmentEntry, MarkerEntry> markers = new HashMap<AlignmentEntry, MarkerEntry>();
	/**
	 * Base value handed on by subclasses when drawing; it starts as the double 0.
	 */
	protected Object baseValue = 0d;
	/**
	 * Built in the constructor from the model and the three mappers given there; drawMarkers uses
	 * it only for Line3DSeries points, to test for nulls and fetch values drawn in their place.
	 */
	protected PseudoArrayDataModel3D pseudoModel;
	/**
	 * When set, it replaces per-point style metadata as the source of each marker's background.
	 */
	protected ColorMapper colorMapper;
	protected MarkerPainter markerPainter;

	/**
	 * Empty constructor for the bean creation purpose only.
	 */
	public MarkerDecorableSeries3D() {
		super();
	}

	/**
	 * Creates marker series as a chart object.
	 * 
	 * @param dm
	 *            data model
	 * @param metaDataModel
	 *            meta data model
	 * @param xMapper
	 *            marker coordinate mapper along x axis
	 * @param yMapper
	 *            marker coordinate mapper along y axis
	 * @param zMapper
	 *            marker coordinate mapper along z axis
	 */
	public MarkerDecorableSeries3D(DataModel dm, MetaDataModel metaDataModel,
			AxisMapper xMapper, AxisMapper yMapper, AxisMapper zMapper) {
		super(dm, metaDataModel);
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		this.zMapper = zMapper;
		this.model = dm.castToArray();
		this.pseudoModel = new PseudoArrayDataModel3D(model, xMapper, yMapper,
				zMapper);
	}

	public int getSortPosition() {
		return MARKER_SERIES_SORT_POSITION;
	}

	/**
	 * Returns the marker constraints of this series.
	 */
	public abstract MarkerConstraints[] getMarkerConstraints();

	/**
	 * Does nothing by default.
	 * 
	 * @param gr the graphics
	 * @param markerConstraints marker constraints
	 */
	public void drawMarkers(AbstractGraphics gr,
			MarkerConstraints[] markerConstraints) {
	}

	/**
	 * Draw markers for this series.
	 */
	public void drawMarkers(AbstractGraphics gr) {
		// The loop counts to markers.size() and advances this iterator once per pass, so the map
		// must not change while markers are drawn.
		Iterator<MarkerEntry> it = markers.values().iterator();
		HotSpotMap hotSpotMap = this.getChart().container().getHotSpotMap();
		ChartObjectsMap chartObjectsMap = this.getChart().container()
				.getChartObjectsMap();
		for (int i = 0; i < markers.size(); i++) {
			MarkerEntry entry = it.next();
			DataModelDimensions addressDimensions = model
					.getAddressDimensions();
			// Models with any other address dimensions get no markers drawn for this entry.
			if (addressDimensions == DataModelDimensions.ARRAY) {
				ArrayDataModel arrayModel = model.castToArray();
				Marker marker = entry.getMarker();
				marker.setChartObjectsMap(chartObjectsMap);
				marker.clearChartObjectsMap();
				// The color mapper overwrites this marker's background point by point; the
				// original is put back after the last point.
				Color saveColor = marker.getPaintStyle().getBackground();
				for (int j = 0; j < arrayModel.getPointCount(); j++) {
					IndexedChartElementEntity element = new IndexedChartElementEntity(
							this, marker.getMetaModel(), model, j);
					marker.setTextAlignment(Alignment.CENTER, Alignment.CENTER);
					marker.setEntity(element);
					Point3D p = new Point3D();
					Object xVal = null, yVal = null, zVal = null;
					// Only Line3DSeries points go through the null checks below; every other
					// series maps the raw key, value and extent directly.
					boolean valid = !(this instanceof Line3DSeries);
					if (!valid) {
						// A point is skipped when the pseudo model reports its value as null; for
						// each axis that contains nulls, the point is kept only if showNullValues
						// is true and the pseudo model supplies a non-null replacement. Example: a
						// point with a null VALUE is skipped when showNullValues is false, and
						// when it is true and a replacement exists, p.y comes from that
						// replacement and yVal keeps it.
						if (pseudoModel.isValueNull(j)) {
							continue;
						} else {
							if (pseudoModel.containsNulls(DataColumnType.KEY, j)) {
								if (showNullValues) {
									xVal = pseudoModel.getValueAt(
											DataColumnType.KEY, j);
									if (xVal != null) {
										p.x = xMapper.map(xVal);
									} else {
										continue;
									}
								} else {
									continue;
								}
							} else {
								p.x = xMapper.map(model.getValueAt(
										DataColumnType.KEY, j));
							}
							if (pseudoModel.containsNulls(DataColumnType.VALUE,
									j)) {
								if (showNullValues) {
									yVal = pseudoModel.getValueAt(
											DataColumnType.VALUE, j);
									if (yVal != null) {
										p.y = yMapper.map(yVal);
									} else {
										continue;
									}
								} else {
									continue;
								}
							} else {
								p.y = yMapper.map(model.getValueAt(
										DataColumnType.VALUE, j));
							}
							if (pseudoModel.containsNulls(
									DataColumnType.EXTENT, j)) {
								if (showNullValues) {
									zVal = pseudoModel.getValueAt(
											DataColumnType.EXTENT, j);
									if (zVal != null) {
										p.z = zMapper.map(zVal);
									} else {
										continue;
									}
								} else {
									continue;
								}
							} else {
								p.z = zMapper.map(model.getValueAt(
										DataColumnType.EXTENT, j));
							}
						}
					} else {
						p.x = xMapper.map(model.getValueAt(DataColumnType.KEY, j));
						p.y = yMapper.map(model.getValueAt(DataColumnType.VALUE, j));
						p.z = zMapper.map(model.getValueAt(DataColumnType.EXTENT, j));
					}
					// The marker is placed from the 3D point through the series projector and
					// prepared before its bounds are read for the hot spot.
					marker.setLocation(getProjector(), p);
					marker.prepare(gr);
					PaintStyle pStyle = null;
					if (colorMapper != null) {
						Object value = null;
						// For KEY and VALUE the null replacement, when one was used, drives the
						// colour; any other type, including EXTENT, always reads the raw model
						// value.
						switch (colorMapper.getValueType()) {
						case KEY:
							if (xVal != null) {
								value = xVal;
							} else {
								value = model.getValueAt(
										colorMapper.getValueType(), j);
							}
							break;
						case VALUE:
							if (yVal != null) {
								value = yVal;
							} else {
								value = model.getValueAt(
										colorMapper.getValueType(), j);
							}
							break;
						default:
							value = model.getValueAt(
									colorMapper.getValueType(), j);
							break;
						}
						marker.getPaintStyle().setBackground(
								colorMapper.getColor(value));
					} else {
						// Without a color mapper, a Styles object in the point's STYLE metadata
						// supplies the style sheet used for drawing.
						Object styleData = SeriesHelper.getMetaData(
								marker.getMetaModel(), model,
								DataColumnType.STYLE, j);
						if (styleData != null) {
							Styles s = (Styles) styleData;
							pStyle = s.getPaintStyle();
						}
					}
					// The hot spot is the marker bounds intersected with the chart's projection
					// area, so a marker near the edge registers only the part inside that area.
					hotSpotMap.mapEntity(new IndexedChartElementEntity(this,
							metaModel, model, j), getChart().projector()
							.getProjectionArea().createIntersection(
									marker.getBounds()));
					SeriesPaintTags tags = SeriesPaintTags.DEFAULT;
					// Any substituted coordinate gives the point the NULL tag; a focused point
					// still gets FOCUS instead.
					if (xVal != null || yVal != null || zVal != null) {
						tags = SeriesPaintTags.NULL;
					}
					// A per-point style sheet, when found, replaces the marker's own; in both
					// cases a focused point is drawn with the FOCUS tag.
					if (pStyle != null) {
						if (paintStyle.isFocused(j)) {
							marker.draw(gr, SeriesPaintTags.FOCUS, pStyle
									.getStyleSheet());
						} else {
							marker.draw(gr, tags, pStyle.getStyleSheet());
						}
					} else {
						if (paintStyle.isFocused(j)) {
							marker.draw(gr, SeriesPaintTags.FOCUS, marker
									.getPaintStyle().getStyleSheet());
						} else {
							marker.draw(gr, tags, marker.getPaintStyle()
									.getStyleSheet());
						}
					}
				}
				marker.getPaintStyle().setBackground(saveColor);
			}
		}
	}

	/**
	 * Gives the color mapper the axis mapper matching its value type; for any other type, such as
	 * EXTENT, its mapper is left as it was.
	 */
	private void syncColorMapper() {
		if (colorMapper != null) {
			switch (colorMapper.getValueType()) {
			case KEY:
				colorMapper.setMapper(xMapper);
				break;
			case VALUE:
				colorMapper.setMapper(yMapper);
				break;
			}
		}
	}

	public void addMarker(Marker marker, Alignment hAlign, Alignment vAlign) {
		markers.put(new AlignmentEntry(hAlign, vAlign), new MarkerEntry(marker,
				hAlign, vAlign));
		style.setObject("marker", marker);
	}

	public void addMarker(Marker marker, Alignment vAlign) {
		addMarker(marker, vAlign, Alignment.CENTER);
	}

	public void addMarker(Marker marker) {
		addMarker(marker, Alignment.TOP);
	}

	public void draw(AbstractGraphics gr) {

	}

	/**
	 * A labeled marker wrapping a NullMarker or EmptyMarker gets its offset reset to 0, 0.
	 */
	private void clearLabelOffset(Marker marker) {
		if (marker instanceof LabeledMarker) {
			LabeledMarker lm = (LabeledMarker) marker;
			Marker nestedMarker = lm.getNestedMarker();
			if (nestedMarker instanceof NullMarker
					|| nestedMarker instanceof EmptyMarker) {
				lm.setOffset(0, 0);
			}
		}
	}

	public Object getBaseValue() {
		return baseValue;
	}

	public void setBaseValue(Object baseValue) {
		this.baseValue = baseValue;
	}

	public ColorMapper getColorMapper() {
		return colorMapper;
	}

	public void setColorMapper(ColorMapper colorMapper) {
		// Syncing here binds the new color mapper to xMapper or yMapper as they are at this call.
		this.colorMapper = colorMapper;
		syncColorMapper();
	}

	public DataColumnType getKeyType() {
		// Checks run in order: a label or date x mapper gives KEY; otherwise a label or date y
		// mapper gives VALUE; otherwise a math or log x mapper gives KEY; anything else stays
		// VALUE. Example: a MathAxisMapper on x with a LabelAxisMapper on y gives VALUE, because
		// the y test comes first.
		DataColumnType res = DataColumnType.VALUE;
		if (xMapper instanceof LabelAxisMapper
				|| xMapper instanceof DateAxisMapper
				|| xMapper instanceof DateListAxisMapper) {
			res = DataColumnType.KEY;
		} else if (yMapper instanceof LabelAxisMapper
				|| yMapper instanceof DateAxisMapper
				|| yMapper instanceof DateListAxisMapper) {
			res = DataColumnType.VALUE;
		} else if (xMapper instanceof MathAxisMapper
				|| xMapper instanceof LogAxisMapper) {
			res = DataColumnType.KEY;
		}
		return res;
	}
	
	public final void setPaintMode(PaintMode mode) {
		style.setProperty("paintMode", mode);
	}
	
	public final PaintMode getPaintMode() {
		return (PaintMode) style.getProperty("paintMode");
	}
}
