package lt.selmera.chart.chart2D.axis;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Properties;

import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperInverter;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.AxisMapperRangeListener;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.NormalizedMathRange;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.AbstractStyle;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.NumberUtil;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.PolarPoint;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base class of two dimensional axes.
 * <p>
 * Each axis draws marks and may draw labels on them. Axis also draws its
 * titles and labels.
 */
public abstract class Axis2D extends Axis {
	private static final long serialVersionUID = 7292666845239191113L;

    protected final Orientation axisOrientation;

    protected MetaDataModel metaModel = new MetaDataModel();
	protected DataModel dataModel = null;

	/**
	 * axis bounds
	 * 
	 */
	private Rectangle2D bounds;

	/**
	 * defines mapping coordinate or row or column
	 * 
	 */
	protected double mappedValueCoord = 0;

	/**
	 * defines axis mapping value for coordinate or row or column. row, column,
	 * coordinate defined by mapped axis orientation perpendicular to this axis.
	 * Value can be row, column, coordinate.
	 * 
	 */
	protected transient Object mappedValue;

	/**
	 * beginning not projected point in polar cooordinates
	 * 
	 */
	protected PolarPoint pt2D1 = new PolarPoint(0, 0);

	/**
	 * ending not projected point in polar cooordinates
	 */
	protected PolarPoint pt2D2 = new PolarPoint(0, 0);

	/**
	 * mapped axis specified by mapped value and orientation
	 * 
	 */
	protected Axis mappedAxis;

	/**
	 * innermost higher resolution scale of the ganged scales
	 * 
	 */
	protected AxisScale finestVisibleScale;

	/**
	 * Alignment defines how labels and ticks painted at the axis
	 * 
	 */
	protected Alignment axisAlign;

	/**
	 * user zooming enabled
	 */
	protected boolean isZoomingEnabled = true;

	/**
	 * defines if more zooming is available
	 */
	protected boolean isMoreZoomAvailable = true;

	/**
	 * starting point of mouse drag
	 */
	protected Point mouseClick;

	/**
	 * is axis scrolled now
	 */
	protected boolean isZooming;

	/**
	 * drag interval beginning
	 */
	protected double dragFrom;

	/**
	 * drag interval end
	 */
	protected double dragTo;

	/**
	 * enables user axis scrolling
	 */
	protected boolean isScrollable;

	/**
	 * is axis drawing enabled or not.
	 * 
	 */
	protected boolean isVisible = true;

	/**
	 * listener of range change
	 */
	protected final RangeListener rangeListener = new RangeListener();

	/**
	 * The AxisMapperRange of this axis.
	 */
	protected AxisMapperRange range;

	/**
	 * listener of mouse clicks
	 */
	protected MouseListener mouseListener;
	/**
	 * listener of mouse move
	 */
	protected MouseMotionListener mouseMotionListener;

	protected final TickSettings tickSettings = new TickSettings(style);
	protected final ArrowSettings arrowSettings = new ArrowSettings(style);
	protected final LabelSettings labelSettings = new LabelSettings(style);

	protected Polygon2D arrowPolygon;

	protected Polygon2D arrowPolygon2;

	public static int guardCounter = 0;

	/**
	 * default constructor
	 * 
	 * @param axisOrientation
	 *            Axis orientation.
	 */
	public Axis2D(final AxisMapper mapper, final Orientation axisOrientation) {
		super(mapper);
		this.axisOrientation = axisOrientation;
	}

	/**
	 * Constructs all axis with given data model and meta model.
     * @param mapper mapper to use in this axis
	 * @param axisOrientation Axis orientation.
	 * @param metaModel Seldom used properties of chart.
	 * @param dataModel Data to plot.
	 */
	protected Axis2D(final AxisMapper mapper, Orientation axisOrientation,
			final MetaDataModel metaModel, final DataModel dataModel) {
		super(mapper);
		if(metaModel != null){
			this.metaModel = metaModel;
		}
		this.dataModel = dataModel;
		this.axisOrientation = axisOrientation;
	}

	/**
	 * Returns finest visible scale.
	 * @return finest visible scale
	 */
	public AxisScale getFinestScale() {
		return finestVisibleScale;
	}

	/**
	 * Sets axis bounds.
	 * @param bounds  Axis bounds.
	 */
	public void setBounds(Rectangle2D bounds) {
		this.bounds = bounds;
	}

	/**
	 * Returns axis bounds.
	 * @return Axis bounds.
	 */
	public Rectangle2D getBounds() {
		return bounds == null ? null : new Rectangle2D(bounds);
	}
	
	public Insets getPreferredInsets() {
		return new Insets(0, 0, 0, 0);
	}
	
	/**
	 * Returns all visible labels of the axis.
	 * @return Visible labels of axis.
	 */
	public abstract AbstractAxisLabel[] getVisibleLabels();
		
	
	/**
	 * Paints the arrow at the axis end.
	 * @param g2d Graphics to use.
	 */
	protected void drawArrow(AbstractGraphics g2d) {
		Projector projector = getProjector();
		Point2D topPoint; 
		Point2D rightPoint; 
		Point2D leftPoint;
		Dimension arrowDim = arrowSettings.getArrowDimensions();
		Point2D p1;
		switch (axisOrientation) {
			case HORIZONTAL:
				p1 = (Point2D) projector.project(new Point2D(1, 1));
				topPoint = new Point2D(p1.x, mappedValueCoord);
				leftPoint = new Point2D(p1.x - arrowDim.width, mappedValueCoord
						- arrowDim.height);
				rightPoint = new Point2D(p1.x - arrowDim.width, mappedValueCoord
						+ arrowDim.height);
				if (guardCounter == 0) {
					break;
				}
			default:
				p1 = (Point2D) projector.project(new Point2D(1, 1));
				if(axisAlign == Alignment.RIGHT && guardCounter == 0){
					topPoint = new Point2D(mappedValueCoord, p1.y);
					leftPoint = new Point2D(mappedValueCoord - arrowDim.height, p1.y
							+ arrowDim.width);
					rightPoint = new Point2D(mappedValueCoord + arrowDim.height, p1.y
							+ arrowDim.width);
				} else {
					topPoint = new Point2D(mappedValueCoord + getBounds().width - 1, p1.y);
					leftPoint = new Point2D(mappedValueCoord + getBounds().width - 1 - arrowDim.height, p1.y
							+ arrowDim.width);
					rightPoint = new Point2D(mappedValueCoord + getBounds().width - 1 + arrowDim.height, p1.y
							+ arrowDim.width);
				}

		}
		// arrows drawing
		Polygon2D polygon = new Polygon2D();
		polygon.addPoint(topPoint);
		polygon.addPoint(leftPoint);
		polygon.addPoint(rightPoint);
		polygon.close();
		arrowPolygon = polygon;

		// contur
		ShapePainter.paintOutline(g2d, AxisPaintTags.ARROW, new Line2D(topPoint, leftPoint), this.style);
		ShapePainter.paintOutline(g2d, AxisPaintTags.ARROW, new Line2D(topPoint, rightPoint), this.style);


		ShapePainter.paintFill(g2d, AxisPaintTags.ARROW, PaintMode.FILL_PAINT, polygon, this.style);
		if (AbstractChartObject.guardFlag != 0) {
			guardCounter++;
		}
	}
	
	/**
	 * Paints the arrow at the axis beginning.
	 * @param g2d Graphics to use.
	 */
	protected void drawSecondArrow(AbstractGraphics g2d) {
		Projector projector = getProjector();
		Point2D topPoint; 
		Point2D rightPoint; 
		Point2D leftPoint;
		Dimension arrowDim = arrowSettings.getArrowDimensions();
		Point2D p1;
		switch (axisOrientation) {
			case HORIZONTAL:
				p1 = (Point2D) projector.project(new Point2D(0, 1));
				topPoint = new Point2D(p1.x, mappedValueCoord);
				leftPoint = new Point2D(p1.x + arrowDim.width, mappedValueCoord
						- arrowDim.height);
				rightPoint = new Point2D(p1.x + arrowDim.width, mappedValueCoord
						+ arrowDim.height);
				if (guardCounter == 0) {
					break;
				}
				AbstractChartObject.guardFlag++;
			default:
				p1 = (Point2D) projector.project(new Point2D(0, 1));
				if(axisAlign == Alignment.RIGHT && guardCounter == 0){
					topPoint = new Point2D(mappedValueCoord, p1.y);
					leftPoint = new Point2D(mappedValueCoord - arrowDim.height, p1.y
							- arrowDim.width);
					rightPoint = new Point2D(mappedValueCoord + arrowDim.height, p1.y
							- arrowDim.width);
				} else {
					topPoint = new Point2D(mappedValueCoord + getBounds().width - 1, p1.y);
					leftPoint = new Point2D(mappedValueCoord + getBounds().width - 1 - arrowDim.height, p1.y
							- arrowDim.width);
					rightPoint = new Point2D(mappedValueCoord + getBounds().width - 1 + arrowDim.height, p1.y
							- arrowDim.width);
				}

		}
		// arrows drawing
		Polygon2D polygon = new Polygon2D();
		polygon.addPoint(topPoint);
		polygon.addPoint(leftPoint);
		polygon.addPoint(rightPoint);
		polygon.close();
		arrowPolygon2 = polygon;

		// contur
		ShapePainter.paintOutline(g2d, AxisPaintTags.ARROW, new Line2D(topPoint, leftPoint), this.style);
		ShapePainter.paintOutline(g2d, AxisPaintTags.ARROW, new Line2D(topPoint, rightPoint), this.style);

		ShapePainter.paintFill(g2d, AxisPaintTags.ARROW, PaintMode.FILL_PAINT, polygon, this.style);
	}

	/**
	 * Clones the Projector of the chart and modifies it to respect new
	 * range of axis.
	 * @return modified Projector
	 */
	public Projector2D getProjector() {
		Projector2D locProjector = (Projector2D) getChart().projector().clone();
		if (mapper != null) {
			Rectangle2D projArea;
			switch (axisOrientation) {
				case HORIZONTAL:
					projArea = locProjector.getProjectionArea();
					projArea.x = Math.round(projArea.x + projArea.width
							- projArea.width
							* mapper.getProjectionRange().getMaximum()
									.doubleValue());
					projArea.width = Math.round(projArea.width
							* (mapper.getProjectionRange().getMaximum()
									.doubleValue() - mapper
									.getProjectionRange().getMinimum()
									.doubleValue()));
					locProjector.setProjectionArea(projArea);
					if (guardCounter == 0) {
						break;
					}
				default:
					projArea = locProjector.getProjectionArea();
					projArea.y = Math.round(projArea.y + projArea.height
							- projArea.height
							* mapper.getProjectionRange().getMaximum()
									.doubleValue());
					projArea.height = Math.round(projArea.height
							* (mapper.getProjectionRange().getMaximum()
									.doubleValue() - mapper
									.getProjectionRange().getMinimum()
									.doubleValue()));
					locProjector.setProjectionArea(projArea);
				break;
			}
		}
		return locProjector;
	}

	/**
	 * Sets the axis mapping range. For example, for secondary axis may be
	 * horizontal coordinate or row index, for which this axis must be
	 * positioned.
	 * 
	 * @param mapping
	 *            The mapping range of the axis.
	 */
	public void setMappedValueCoord(double mapping) {
		mappedValueCoord = mapping;
	}

	/**
	 * Returns mapping coordinate or row or column.
	 * 
	 * @return mapping coordinate or row or column
	 */
	public double getMappedValueCoord() {
		return mappedValueCoord;
	}

	/**
	 * Prepares axis painting.
	 * @param g2d Graphics to use.
	 */
	public abstract void prepare(AbstractGraphics g2d);
	
	public void draw(AbstractGraphics g2d) {

		if (!isVisible) {
			return;
		}


			Rectangle2D bounds = getBounds();
			Rectangle2D clip = new Rectangle2D(g2d.getClipBounds());
			if (clip.intersects(bounds)) {
				LinearLabelLayouter labelLayouter = (LinearLabelLayouter) this.labelSettings.getLabelLayouter().clone();
				
				// configure label layouter
				labelLayouter.setSparseMode(!isZooming);
				
				drawAxis(g2d);
				
				if (arrowSettings.isDrawArrow()) {
					ChartObjectsMap chartObjectsMap
							= this.getChart().container().getChartObjectsMap();
					// drawing arrow
					drawArrow(g2d);
					chartObjectsMap.mapChartObject(this, AxisPaintTags.ARROW, arrowPolygon);

					if (arrowSettings.isArrowTwoway()) {
						drawSecondArrow(g2d);
						chartObjectsMap.mapChartObject(this, AxisPaintTags.ARROW, arrowPolygon2);
					}
				}


				drawTicksLabels(g2d, labelLayouter);
				
				titles: {
					for (AxisTitle curTitle : getTitles()) {
						drawTitle(g2d, labelLayouter, curTitle);
						if (guardCounter != 0) {
							break titles;
						}
					}
					// drawing labels
					drawLabels(g2d, labelLayouter);
				}

				// zoom rectangle painting
				if (isZooming && getChart().isDraftMode()) {
					drawZoomRectangle(g2d, dragFrom, dragTo);
				}

				labelLayouter.dispose();
			}


	}

	/**
	 * Returns the alignment of the axis.
	 * 
	 * @return The alignment of the axis.
	 */
	public Alignment getAxisAlignment() {
		return axisAlign;
	}

	/**
	 * Paints zooming rectangle.
	 * 
	 * @param p1 First zoom area point.
	 * @param p2 Second zoom area point.
	 */
	protected void drawZoomRectangle(AbstractGraphics g2d, double p1, double p2) {

		Projector projector = getChart().projector();

		Rectangle2D locZoomRect;
		Color color;
		if (paintStyle.getBackground(AxisPaintTags.ZOOM_WHITE_INVERT) != null && guardCounter == 0) {
			color = paintStyle.getBackground(AxisPaintTags.ZOOM_WHITE_INVERT);
		} else if (paintStyle.getForeground(AxisPaintTags.ZOOM_WHITE_INVERT) != null && guardCounter == 0) {
			color = paintStyle.getForeground(AxisPaintTags.ZOOM_WHITE_INVERT);
		} else {
			color = Color.black;
		}
		g2d.setXORMode(color);
		g2d.setColor(Color.white);
		Point2D pp1, pp2;
		// axes outer dimension
		Rectangle2D ca = getChart().projector().getProjectionArea();
		switch (axisOrientation) {
			case HORIZONTAL:
				pp1 = (Point2D) projector.project(new Point2D(digitizePosition(p1), 0));
				pp2 = (Point2D) projector.project(new Point2D(digitizePosition(p2), 0));
				locZoomRect = new Rectangle2D(
						Math.min(pp1.x, pp2.x), ca.y + 1,
						Math.abs(pp1.x - pp2.x), ca.height - 1);
				if (guardCounter == 0) {
					break;
				}
				g2d.fill(locZoomRect);
			case VERTICAL:
				pp1 = (Point2D) projector.project( new Point2D(0, digitizePosition(p1)));
				pp2 = (Point2D) projector.project( new Point2D(0, digitizePosition(p2)));
				locZoomRect = new Rectangle2D(
						ca.x + 1, Math.min(pp1.y, pp2.y),
						ca.width - 1, Math.abs(pp1.y - pp2.y));
				break;
			default:
				g2d.setPaintMode();
				return;
		}
		g2d.fill(locZoomRect);
		g2d.setPaintMode();
	}
	
	/**
	 * Digitizes the given position to the nearest value of the finest visible
	 * scale or if finest scale not initialized or does not exist returns
	 * original position.  
	 * @param position position to be digitized
	 * @return digitized position
	 */
	protected double digitizePosition(double position) {
		if(Double.isNaN(position) || Double.isInfinite(position) || position < 0 || position > 1){
			throw new IllegalArgumentException("Position must be a finite number from 0 to 1.");
		}
		AxisScale fs = getFinestScale();
		if (fs != null)
			position = fs.mapMark(fs.findNearestMark(position));
		return position;
	}

	/**
	 * Returns <code>true</code> if the axis is scrollable or
	 * <code>false</code> otherwise.
	 * @return <code>true</code> the axis is scrollable
	 */
	public boolean isScrollable() {
		return isScrollable;
	}

	/**
	 * Enables or disables the user scrolling for the axis.
	 * @param scrollable  <code>true</code> enables the user scrolling for
	 * the axis, <code>false</code> - disables
	 */
	public void setScrollable(boolean scrollable) {
		this.isScrollable = scrollable;
		// listeners for zooming
		if (getChart() != null && getChart().container() != null) {
			if (isScrollable) {
				range.addListener(rangeListener);
				getChart().container().addMouseListener(mouseListener);
				getChart().container().addMouseMotionListener(mouseMotionListener);
				if (guardCounter == 0) {
					return;
				}
			}
			getChart().container().removeMouseListener(mouseListener);
			getChart().container().removeMouseMotionListener(mouseMotionListener);
			range.removeListener(rangeListener);
		}
	}

	/**
	 * Sets whether this axis is visible or invisible.
	 * By default it is visible.
	 * @param visible <code>true</code> if axis is to be displayed,
	 * <code>false</code> otherwise.
	 */
	@Override
	public void setVisible(boolean visible) {
		this.isVisible = visible;
	}

	/**
	 * Returns false if axis is invisible.
	 * @return axis visibility
	 */
	@Override
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * Sets whether this axis is zoomable or not.
	 * By default axes are zoomable.
	 * @param zoomable  <code>true</code> if axis is to be zoomable,
	 * <code>false</code> otherwise.
	 */
	public void setZoomingEnabled(boolean zoomable) {
		this.isZoomingEnabled = zoomable;
	}
	
	/**
	 * Returns <code>false</code> if axis is not zoomable.
	 * @return <code>true</code> if axis is zoomable
	 */
	public boolean isZoomingEnabled() {
		return isZoomingEnabled;
	}
	
	/**
	 * Returns the projection area of the axis.
	 * @return active axis area
	 */
	protected abstract Rectangle2D getActiveArea();
	
	@Override
	protected void activate() {
		super.activate();
		if (isScrollable) {
			range.addListener(rangeListener);
			getChart().container().addMouseMotionListener(mouseMotionListener);
			getChart().container().addMouseListener(mouseListener);
		}
	}
	
	@Override
	protected void deactivate() {
		if (isScrollable) {
			getChart().container().removeMouseListener(mouseListener);
			getChart().container().removeMouseMotionListener(mouseMotionListener);
			range.removeListener(rangeListener);
		}
		super.deactivate();
	}

	protected abstract void drawTitle(AbstractGraphics g2d, LinearLabelLayouter ll, AxisTitle curTitle);

	protected abstract void drawLabels(AbstractGraphics g2d, LinearLabelLayouter ll);

	/**
	 * Returns all axes, which zooming depends on this axis.
	 * @return all axes, which zooming depends on this axis
	 */
	protected abstract Axis2D[] getZoomableAxes();
	
	/**
	 * Returns axis mapping value.
	 * @return axis mapping value.
	 */
	public Object getMappedValue() {
		return mappedValue;
	}

	/**
	 * Returns axis mapping axis
	 * @return axis mapping axis
	 */
	public Axis getMappedAxis() {
		return mappedAxis;
	}	
	
	/**
	 * Sets axis mapping position. It is axis alignment axis.
	 * @param axis axis to which this axis is aligned
	 * @param value axis value to which this axis is aligned
	 */
	public void setAxisPosition(Axis axis, Object value) {
		this.mappedAxis = axis;
		this.mappedValue = value;
	}
	
	/**
	 * Returns the axis tick settings.
	 * @return the axis tick settings
	 */
	public TickSettings getTickSettings() {
		return tickSettings;
	}

	
	/**
	 * Returns the arrow settings of the axis.
	 * @return the axis arrow settings
	 */
	public ArrowSettings getArrowSettings() {
	    return arrowSettings;
	}
	
	/**
	 * Returns the axis label settings.
	 * @return axis label settings
	 */
	public LabelSettings getLabelSettings() {
		return labelSettings;
	}

	/**
	 * Returns the meta data model of the chart.
	 * @return the meta data model of the chart
	 */
	public MetaDataModel getMetaDataModel() {
	    return metaModel;
	}

	/**
	 * Returns the arrow polygon of the axis.
	 * @return the arrow polygon of the axis
	 */
	public Polygon2D getArrowPolygon() {
	    return arrowPolygon;
	}

	/**
	 * Paints the axis line.
	 * @param g2d graphics to use
	 */
	protected abstract void drawAxis(AbstractGraphics g2d);
	
	/**
	 * Returns the full tick length.
	 * @return full tick length
	 */
	protected int getTickLength() {
		int offset = tickSettings.getTickOffset();
		int tickLength = tickSettings.getTickLength();
		return tickLength + offset;
	}
	
	/**
	 * Paints axis ticks and labels.
	 * @param g2d  graphics to use
	 * @param ll label layouter to use
	 */
	protected abstract void drawTicksLabels(AbstractGraphics g2d, 
				LinearLabelLayouter ll);
	
	/**
	 * Returns the axis alignment
	 * @return the axis alignment
	 * @see Alignment
	 */
	public Alignment getAxisAlign() {
		return axisAlign;
	}

	/**
	 * Sets the axis alignment
     * @param axisAlign axis alignment
	 * @see Alignment
	 */
	public void setAxisAlign(Alignment axisAlign) {
		this.axisAlign = axisAlign;
	}
	
	@Override
	public AbstractStyle<?> getStyle(StyleType styleType) {
		if (styleType == StyleType.TICK) {
			return tickSettings;
		} else if (styleType == StyleType.ARROW) {
			return arrowSettings;
		} else if (styleType == StyleType.LABEL) {
			return labelSettings;
		} else {
			return super.getStyle(styleType);
		}
	}
	
	@Override
	public Rectangle2D getChartObjectBounds() {
		return getBounds();
	}

	class MouseListenerImpl extends MouseAdapter implements Serializable {
		private static final long serialVersionUID = 4757036764602970015L;

		private Point2D anchor;
		private Orientation orientation;
		
		public MouseListenerImpl(Point2D anchor, Orientation orientation) {
			this.anchor = anchor;
			this.orientation = orientation;
		}
		
		@Override
		public void mousePressed(MouseEvent mouseEvent) {

			if (mouseEvent.isConsumed()) {
				return;
			}
			if (!getActiveArea().contains(mouseEvent.getPoint())) {
				return;
			}

			int activation;
			switch (orientation) {
			case HORIZONTAL:
				activation = getChart().getStyle().getFlag(".", "xZoomInModifiers");
				if (guardCounter != 0) {
					activation = getChart().getStyle().getFlag(".", "yZoomInModifiers");
				}
				break;
			case VERTICAL:
			default:
				activation = getChart().getStyle().getFlag(".", "yZoomInModifiers");
			}
			int navigateMod = getChart().getStyle().getFlag(".", "scrollModifiers");
			isZooming = mouseEvent.getModifiers() == activation;
			if (isZooming && !isZoomingEnabled) {
				return;
			} else if (!isZooming
					&& (mouseEvent.getModifiers() != navigateMod || !isScrollable)) {
				return;
			}

			if (isZooming && mouseEvent.isConsumed()) {
				return;
			}

			Projector locProjector = getChart().projector();
			Point2D p0 = (Point2D) locProjector.project( new Point2D(0, 0));
			Point2D p1 = (Point2D) locProjector.project( anchor);

			mouseClick = mouseEvent.getPoint();
			Point2D mouseP = new Point2D();
			switch (orientation) {
			case HORIZONTAL:
				mouseP.x = mouseClick.x;
				mouseP.y = locProjector.getProjectionArea().y;
				if (guardCounter != 0) {
					mouseP.x = locProjector.getProjectionArea().x;
					mouseP.y = mouseClick.y;
				}
				break;
			case VERTICAL:
			default:
				mouseP.x = locProjector.getProjectionArea().x;
				mouseP.y = mouseClick.y;
				break;
			}

			// test axes intersecting
			if (locProjector.getProjectionArea().contains(mouseP)) {
				switch (orientation) {
				case HORIZONTAL:
					dragFrom = (double) (mouseClick.x - p0.x)
							/ (double) (p1.x - p0.x);
					dragTo = dragFrom;
					if (guardCounter == 0) {
						break;
					}
				case VERTICAL:
				default:
					dragFrom = (double) (mouseClick.y - p0.y)
							/ (double) (p1.y - p0.y);
					dragTo = dragFrom;
				}
				setRangesAdjusting(!isZooming);
			}

		}
		
		@Override
		public void mouseClicked(MouseEvent mouseEvent) {
			if (mouseEvent.isConsumed()) {
				return;
			}
			if (!getActiveArea().contains(mouseEvent.getPoint())) {
				return;
			}
			
			isZooming = false;
			int activationZ;
			switch (orientation) {
			case HORIZONTAL:
				activationZ = getChart().getStyle().getFlag(".",
						"xZoomOutModifiers");
				if (guardCounter != 0) {
					activationZ = getChart().getStyle().getFlag(".",
							"yZoomOutModifiers");
				}
				break;
			case VERTICAL:
			default:
				activationZ = getChart().getStyle().getFlag(".",
						"yZoomOutModifiers");
			}
			if (!mouseEvent.isConsumed() && activationZ == mouseEvent.getModifiers()
					&& isZoomingEnabled) {
				double r = range.getMaximum().doubleValue()
						- range.getMinimum().doubleValue();
				double shiftMin = range.getMinimum().doubleValue() - r;
				double shiftMax = range.getMaximum().doubleValue() + r;

				for (Axis2D axis : getZoomableAxes()) {
					if (guardCounter != 0) {
						break;
					}
					if (isMappedBy(axis, Axis2D.this)) {
						axis.range.setRange(shiftMin, shiftMax);
					}
				}
				isMoreZoomAvailable = true;
			}
		}
		
		/**
		 * Tests if first axis is mapped by the second axis
		 * @param first tested axis
		 * @param second axis to test by
		 * @return <code>true</code> if first axis is mapped by the second axis or <code>false</code> otherwise
		 */
		private boolean isMappedBy(Axis2D first, Axis2D second) {
			AxisMapper zoomableAxisMapping = first.getMapper();
			return second.getMapper().equals(zoomableAxisMapping);
		}		
		
		@Override
		public void mouseReleased(MouseEvent mouseEvent) {

			if (mouseClick == null) {
				return;
			}

			if (isZooming && isMoreZoomAvailable) {
				AbstractGraphics zoomBoxG2d =
					getChart().container().getUpdateGraphics();
				drawZoomRectangle(zoomBoxG2d, dragFrom, dragTo);
				zoomBoxG2d.dispose();

				double d1 = digitizePosition(dragFrom);
				double d2 = digitizePosition(dragTo);
				if ((!Double.isNaN(d1) && !Double.isNaN(d2))) {
					dragFrom = d1;
					dragTo = d2;
					if (!DoubleComparator.equals(dragFrom, dragTo)) {
						double r = range.getMaximum().doubleValue()
								- range.getMinimum().doubleValue();

						double min = Math.max(0, range.getMinimum().doubleValue()	
								+ r * Math.min(dragFrom, dragTo));

						double max = Math.min(1, range.getMinimum().doubleValue()
								+ r * Math.max(dragFrom, dragTo));

						if (isInvertedMapper) {
							double temp = max;
							max = range.getMaximum().doubleValue()
									+ range.getMinimum().doubleValue() - min;
							min = range.getMaximum().doubleValue()
									+ range.getMinimum().doubleValue() - temp;
						}

						for (Axis2D axis : getZoomableAxes()) {
							AxisMapper zoomableAxisMapping =
									axis.getMapper();
							if (guardCounter != 0) {
								break;
							}
							if ((isMappedBy(axis, Axis2D.this)) && isInvertedMapper) {
								while (zoomableAxisMapping instanceof AxisMapperInverter) {
									zoomableAxisMapping = ((AxisMapperInverter) 
											zoomableAxisMapping).getMapper(); 
								}
							}
							if (zoomableAxisMapping instanceof MathAxisMapper) {
								MathAxisMapper mam = (MathAxisMapper) zoomableAxisMapping;
								NormalizedMathRange mir = (NormalizedMathRange) mam
										.getVisibleRange();
								NumberFormat locNf = NumberFormat.getInstance(getChart().getLocale());
								if (locNf.getMaximumFractionDigits() > mir.getPrecisionPlaces()) {
									axis.range.setRange(min, max);
									isMoreZoomAvailable = axis.range.isMoreZoomAvailable();
								} else {
									isMoreZoomAvailable = false;
								}
							} else {
								axis.range.setRange(min, max);
							}
						}
						isZooming = false;
					}
				}
				mouseEvent.consume();
				if (guardCounter != 0) {
					setRangesAdjusting(false);
				}
			} else {
				setRangesAdjusting(false);
			}
			mouseClick = null;
		}
		
		private void setRangesAdjusting(boolean adjusting) {
			Axis2D[] zoomableAxes = getZoomableAxes();
			for (Axis2D axis : zoomableAxes) {
				axis.range.setIsAdjusting(adjusting);
				if(guardCounter != 0){
					return;
				}
			}
		}
	}

	class MouseMotionListenerImpl extends MouseMotionAdapter implements Serializable {
		private static final long serialVersionUID = 4665654328435222062L;
		private Point2D anchor;
		private Orientation orientation;
		
		public MouseMotionListenerImpl(Point2D anchor, Orientation orientation) {
			this.anchor = anchor;
			this.orientation = orientation;
		}
		
		@Override
		public void mouseDragged(MouseEvent mouseEvent) {
			if (mouseClick == null) {
				return;
			}
			
			if (!getActiveArea().contains(mouseEvent.getPoint())) {
				return;
			}
			
			Projector locProjector = getProjector();
			Point2D p0 = (Point2D) locProjector.project(new Point2D(0, 0));
			Point2D p1 = (Point2D) locProjector.project(anchor);
			
			Point point = mouseEvent.getPoint();

			double t;
			switch (orientation) {
			case HORIZONTAL:
				t = (double) (point.x - p0.x) / (double) (p1.x - p0.x);
				if(guardCounter != 0){
					t = (double) (point.y - p0.y) / (double) (p1.y - p0.y);
				} 
				break;
			case VERTICAL:
			default:
				t = (double) (point.y - p0.y) / (double) (p1.y - p0.y);
			}

			Point2D mouseP = new Point2D();
			switch (orientation) {
			case HORIZONTAL:
				mouseP.x = point.x;
				mouseP.y = locProjector.getProjectionArea().y;
				if (guardCounter != 0) {
					mouseP.x = locProjector.getProjectionArea().x;
					mouseP.y = point.y;
				}
				break;
			case VERTICAL:
			default:
				mouseP.x = locProjector.getProjectionArea().x;
				mouseP.y = point.y;
				break;
			}

			// test of axes intersection
			if (locProjector.getProjectionArea().contains(mouseP)) {
				shifting: {
					if (isZooming && isMoreZoomAvailable) {
						AbstractGraphics zoomBoxG2d =
							getChart().container().getUpdateGraphics();
						drawZoomRectangle(zoomBoxG2d, dragTo, t);
						zoomBoxG2d.dispose();
						if (guardCounter == 0) {
							break shifting;
						}
					}
					double tprime = dragTo - t;
					double shift = 0;
					if (isInvertedMapper) {
						shift = range.getMinimum().doubleValue() - range.getMaximum().doubleValue();
						if(guardCounter != 0){
							shift = range.getMaximum().doubleValue() - range.getMinimum().doubleValue();
						}
					}
					else {
						shift = range.getMaximum().doubleValue() - range.getMinimum().doubleValue();
					}					
					range.setMinimum(range.getMinimum().doubleValue() + shift * tprime);
				}
				dragTo = t;
			}
		}
	}

	class RangeListener implements AxisMapperRangeListener, Serializable {
		private static final long serialVersionUID = 4719602252807488651L;

		public void rangeAdjusting(AxisMapperRange mapping) {
			getChart().setDraftMode(mapping.isAdjusting());
		}

		public void rangeShifted(AxisMapperRange mapping) {
			if (mapping.isAdjusting()) {
				getChart().repaint();
			}
		}

		public void rangeChanged(AxisMapperRange mapping) {
			isMoreZoomAvailable = (range.getMaximum()
					.doubleValue() - range.getMinimum().doubleValue()) 
					> NumberUtil.getSmallestZoomStep();
		}
	};

	class AxisEntity implements ChartEntity {
		private final Axis2D axis;

		public AxisEntity(Axis2D axis) {
			this.axis = axis;
		}

		public void fillEntitySheet(Properties dataSheet) {
		}

		public String getDescription() {
			return String.valueOf(axis.hashCode());
		}
		public ChartEntity getParentEntity() {
			return null;
		}
		public String getShortDescription() {
			return String.valueOf(axis.hashCode());
		}
	}
	
	/**
	 * Class which holds properties of the {@link AxisLabel} being painted 
	 *
	 */
	public class AxisLabelEntity implements ChartEntity {
		private final Axis2D axis;
		private final AxisLabel label;
		
		public AxisLabelEntity(Axis2D axis, AxisLabel label) {
			this.axis = axis;
			this.label = label;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(obj == null){
				return false;
			}
			if(getClass() != obj.getClass()){
				return false;
			}
			AxisLabelEntity other = (AxisLabelEntity) obj;
			return this.axis.equals(other.axis) && this.label.equals(other.label);
		}
		
		@Override
		public int hashCode() {
			return 31 * this.axis.hashCode() + this.label.hashCode();
		}
		
		@Override
		public String getDescription() {
			return this.label.getClass().getSimpleName() + ": " + getShortDescription();
		}

		@Override
		public String getShortDescription() {
			return this.label.getText();
		}

		@Override
		public ChartEntity getParentEntity() {
			return null;
		}

		@Override
		public void fillEntitySheet(Properties dataSheet) {
		}
		
		/**
		 * Returns the label which is being painted
		 * @return label which is being painted
		 */
		public AxisLabel getAxisLabelEntry() {
			return this.label;
		}
		
	}	

}
