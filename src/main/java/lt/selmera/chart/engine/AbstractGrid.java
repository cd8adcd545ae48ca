/*
 * Provides the base for grids: it keeps the plane mapper, an x and a y axis mapper and per-axis
 * depths. It computes a copy of the chart projector whose projection area is narrowed to the axes'
 * projection ranges. draw clips the graphics to that narrowed area, and subclasses supply drawGrid
 * to paint the grid for one axis. The paint mode lives in the style as a property, so it travels
 * with the style when copy runs.
 */
package lt.selmera.chart.engine;

import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base superclass for grids.<br>
 */
public abstract class AbstractGrid extends AbstractChartObject<GridPaintTags> {

	private static final long serialVersionUID = -1198230833930045088L;
	
	/**
	 * The x axis
	 */
	protected final AxisMapper xMapper;

	/**
	 * The y axis
	 */
	protected final AxisMapper yMapper;

	/**
	 * X axis' grid density
	 */
	protected int xDepth;

	/**
	 * Y axis' grid density
	 */
	protected int yDepth;

	/**
	 * PlaneMapper, used to transform plane between coordinates systems
	 */
	protected final PlaneMapper mapper;

	/**
	 * Creates a grid for the given mappers
	 */
	public AbstractGrid(PlaneMapper mapper, AxisMapper xMapper, AxisMapper yMapper) {

		// Set style tag
		style.setTag("grid");

		// Both depths start at 1 and are changed only through the setters or copy. No range check
		// is applied to them.
		xDepth = 1;
		yDepth = 1;

		this.mapper = mapper;
		this.xMapper = xMapper;
		this.yMapper = yMapper;
		
	}

	@Override
	public int getSortPosition() {
		// Grids report GRID_SORT_POSITION. This is a constant, which keeps the call from the base
		// constructor valid before this class's fields are set.
		return GRID_SORT_POSITION;
	}

	/**
	 * Sets x axis' grid density
	 *
	 * @param xDepth
	 */
	public void setXGridDepth(int xDepth) {
		this.xDepth = xDepth;
	}

	/**
	 * Sets y axis' grid density
	 *
	 * @param yDepth
	 */
	public void setYGridDepth(int yDepth) {
		this.yDepth = yDepth;
	}

	/**
	 * Returns the projector for this grid, with the projection area limited to the mappers' projection ranges.
	 * @return the projector
	 */
	public Projector getProjector() {

		// Clone chart's projector, so that its projection area can be changed
		Projector projector = (Projector) getChart().projector().clone();
		// getChart() is dereferenced without a check, so the grid must be attached to a chart
		// before this is called.
		Rectangle2D projectionArea = projector.getProjectionArea();

		// Y grid could be smaller due to it's range
		if (yMapper != null) {
			// The top edge moves down by the part of the height above the range maximum, and the
			// height shrinks to the range span. Example: y=10, height=200 and a range of 0.25 to
			// 0.75 give y=round(10+200-150)=60 and height=round(200*0.5)=100.
			projectionArea.y = Math.round(projectionArea.y + projectionArea.height - projectionArea.height * yMapper.getProjectionRange().getMaximum().doubleValue());
			projectionArea.height = Math.round(projectionArea.height * (yMapper.getProjectionRange().getMaximum().doubleValue() - yMapper.getProjectionRange().getMinimum().doubleValue()));
		}

		// X grid could be smaller due to it's range
		if (xMapper != null) {
			// The x edge and width use the same formula with x and width in place of y and height.
			projectionArea.x = Math.round(projectionArea.x + projectionArea.width - projectionArea.width * xMapper.getProjectionRange().getMaximum().doubleValue());
			projectionArea.width = Math.round(projectionArea.width * (xMapper.getProjectionRange().getMaximum().doubleValue() - xMapper.getProjectionRange().getMinimum().doubleValue()));
		}

		// The area is written back explicitly, so the narrowed rectangle takes effect on the
		// cloned projector.
		projector.setProjectionArea(projectionArea);

		return projector;
	}

	/**
	 * Returns the Y mapper.
	 * @return the y mapper
	 */
	public AxisMapper getYMapper() {
		return yMapper;
	}

	/**
	 * Returns the X mapper.
	 * @return the x mapper
	 */
	public AxisMapper getXMapper() {
		return xMapper;
	}

	/**
	 * Getter for the y grid depth
	 * @return the y depth
	 */
	public int getYDepth() {
		return yDepth;
	}

	/**
	 * Getter for the x grid depth
	 * @return the x depth
	 */
	public int getXDepth() {
		return xDepth;
	}

	/**
	 * Sets this grid's paint mode
	 * @param paintMode - a paint mode to set
	 */
	public final void setPaintMode(PaintMode paintMode) {
		// The paint mode is kept as a style property rather than a field, so copyStyle in copy
		// carries it over.
		style.setProperty("paintMode", paintMode);
	}

	/**
	 * Returns this grid's paint mode
	 * @return the paint mode
	 */
	public final PaintMode getPaintMode() {
		// The cast relies on only PaintMode values ever being stored under paintMode.
		return (PaintMode)style.getProperty("paintMode");
	}


	/**
	 * Method that actually draws this object on the graphics. Clips the graphics
	 * to the grid's projection area
	 * @param g - graphics to paint on 
	 */
	public void draw(AbstractGraphics g) {

		Projector projector = getProjector();

		// The clip is the intersection of the current clip bounds and the narrowed projection
		// area, so anything drawn later in this pass cannot spill outside the grid's range.
		if (projector != null) {
			// Main clipping, everything else will be clipped as well
			g.setClip(g.getClipBounds().intersection(projector.getProjectionArea().getBounds()));
		}

	}

	/**
	 * Copies and rewrites the data from the given Grid to this one
	 * @param obj The grid to be copied into this one
	 */
	public void copy(AbstractGrid obj) {

		// Mappers are final and not copied; only the style and the two depths come from obj.
		super.copy(obj);
		this.xDepth = obj.xDepth;
		this.yDepth = obj.yDepth;

	}
	
	/**
	 * Subclasses draw one axis's grid here. mapper, depth and x choose the axis, projector is the
	 * narrowed one from getProjector, and gridPoint is passed through.
	 */
	protected abstract void drawGrid(AxisMapper mapper, int depth, boolean x, AbstractGraphics g, Projector projector, GeneralPoint gridPoint);
}
