/*
 * Paints the 2D plot-area grid: a background polygon built from the projected corners of the unit
 * square, grid lines at the axis scale ticks, alternating cell fills and an optional outline. draw
 * clears and re-registers the grid's regions in the chart objects map, applies a clip when the top
 * or bottom border is hidden, then draws the y axis grid, the x axis grid and the outline in that
 * order. drawGrid walks a scale and its subscales down to the given depth, handing each level to
 * drawCountableMarks for countable mappers or to drawMarkLines otherwise. Both use projectMark to
 * turn a tick location into a screen segment across the plane, and fillCell to fill the band
 * between two marks. Chart2D.mirrorAxes changes several of these paths.
 */
package lt.selmera.chart.chart2D;

import java.awt.Shape;
import java.awt.geom.Area;

import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractGrid;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.mapper.CountableAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.style.tags.GridPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class Grid extends AbstractGrid {

	private static final long serialVersionUID = 5146293028082152281L;
	/**
	 * When either flag is false, draw clips one pixel off that edge of the plot polygon so the
	 * outline there is not shown.
	 */
	private boolean	topBorderVisible		= true;
	private boolean	bottomBorderVisible	= true;

	public Grid(PlaneMapper planeMapper, AxisMapper xMapper, AxisMapper yMapper) {
		super(planeMapper, xMapper, yMapper);
	}

	public Grid(AxisMapper xMapper, AxisMapper yMapper) {
		super(new PlaneMapper2D(), xMapper, yMapper);
	}

	public void draw(AbstractGraphics g) {
		boolean markerDebug = Chart2D.mirrorAxes;
		ChartObjectsMap map = getChart().container().getChartObjectsMap();

		// Old regions are removed first so the map holds only what this pass paints.
		map.clearChartObject(this, GridPaintTags.DEFAULT);
		map.clearChartObject(this, GridPaintTags.OUTLINE);
		
		Graphics2DFallback.strategy.setHints(g, this.paintStyle.getRenderingHints());

		// Applied after the style hints, which would otherwise turn antialiasing back on.
		if(getChart().isDraftMode()){
			Graphics2DFallback.strategy.setAntialiasing(g, false);
		}

		Projector projector = getProjector();
		GeneralPoint origin = this.mapper.map(0, 0);

		// The corners (0,0), (0,1), (1,1) and (1,0) of the mapper's unit square, projected to
		// screen, form the plot-area polygon.
		Point2D p00 = (Point2D) projector.project(this.mapper.map(0, 0, origin));
		Point2D p01 = (Point2D) projector.project(this.mapper.map(0, 1, origin));
		Point2D p11 = (Point2D) projector.project(this.mapper.map(1, 1, origin));
		Point2D p10 = (Point2D) projector.project(this.mapper.map(1, 0, origin));

		Polygon2D system = new Polygon2D();
		system.addPoint(Double.valueOf(p00.x), Double.valueOf(p00.y));
		system.addPoint(Double.valueOf(p01.x), Double.valueOf(p01.y));
		system.addPoint(Double.valueOf(p11.x), Double.valueOf(p11.y));
		system.addPoint(Double.valueOf(p10.x), Double.valueOf(p10.y));
		system.close();

		Shape oldClip = null;
		
		// If some bounds invisible
		if(!bottomBorderVisible || !topBorderVisible) {
			oldClip = g.getClip();

			// Moves the p00-p10 edge by +1 and the p01-p11 edge by -1 when hidden, e.g. a hidden
			// top border turns p00.y 300 into 301; the result is intersected with the current
			// clip.
			int dy_top = topBorderVisible ? 0 : 1;
			int dy_bottom = bottomBorderVisible ? 0 : 1;
			
			Polygon2D bounds = new Polygon2D();
			bounds.addPoint(Double.valueOf(p00.x), Double.valueOf(p00.y + dy_top));
			bounds.addPoint(Double.valueOf(p01.x), Double.valueOf(p01.y - dy_bottom));
			bounds.addPoint(Double.valueOf(p11.x), Double.valueOf(p11.y - dy_bottom));
			bounds.addPoint(Double.valueOf(p10.x), Double.valueOf(p10.y + dy_top));
			bounds.close();
			
			Area newClip = new Area(oldClip);
			newClip.intersect(new Area(bounds));
			
			g.setClip(newClip);
		}
		
		// Both painting and hit-map registration are skipped when the clip does not touch the
		// polygon.
		if (g.getClipBounds().intersects(system.getBounds())) {
			ShapePainter.paintFill(g, GridPaintTags.DEFAULT, this.getPaintMode(), system, this.style);
			map.mapChartObject(this, GridPaintTags.DEFAULT, system);	
		}

		// Horizontal lines from the y axis go first, then vertical lines, so the outline painted
		// afterwards lies on top.
		if (this.yMapper != null)
			drawGrid(this.yMapper, this.yDepth, false, g, projector, origin);

		if (this.xMapper != null)
			drawGrid(this.xMapper, this.xDepth, true, g, projector, origin);

		if (g.getClipBounds().intersects(system.getBounds()) && this.paintStyle.getForeground(GridPaintTags.OUTLINE) != null) {
			ShapePainter.paintOutline(g, GridPaintTags.OUTLINE, system, this.style);
			map.mapChartObject(this, GridPaintTags.OUTLINE, system);	
		}
		
		// Restores the caller's clip, which was replaced only when a border is hidden.
		if(oldClip != null) {
			g.setClip(oldClip);
		}
		
		if (markerDebug)
			++AbstractChartObject.debugCounter;
	}

	protected void drawGrid(AxisMapper mapper, int depth, boolean vertical,
			AbstractGraphics g, Projector projector, GeneralPoint origin) {
		boolean mirrorAxes = Chart2D.mirrorAxes;
		
		Point2D p1 = new Point2D();
		Point2D p2 = new Point2D();

		AxisScale scale = mapper.getScale();
		Point2D fillTop = new Point2D();
		Point2D fillBottom = new Point2D();
		int i;
		// One pass per scale level, from the main scale down through subscales; a null scale ends
		// the loop.
		for (i = 0; i < depth; i++) {
			if (scale != null) {
				// With more than two marks, the first ticks of marks 0 and 1 are projected; if
				// they lie less than 7 pixels apart, e.g. x=100 and x=105, this axis and all
				// deeper levels are left undrawn.
				if (scale.getMarkCount() > 2) {
					projectMark(vertical, projector, origin, p1, p2, scale
							.mapMarkTicks(0)[0]);
					fillTop = new Point2D(p1);
					fillBottom = new Point2D(p2);
					projectMark(vertical, projector, origin, p1, p2, scale
							.mapMarkTicks(1)[0]);

					double distance = vertical ? Math.abs(fillBottom.x - p2.x)
							: Math.abs(fillBottom.y - p2.y);
					// Marks too dense to draw a grid
					if (distance < 7)
						return;
				}

				if (mapper instanceof CountableAxisMapper) {
					drawCountableMarks(depth, vertical, g, projector, origin,
							p1, p2, scale, fillTop, fillBottom, i);

					if(mirrorAxes) {
						drawMarkLines(depth, vertical, g, projector, origin, p1, p2, scale, fillTop, fillBottom, i);
					}
				} else
					drawMarkLines(depth, vertical, g, projector, origin, p1, p2, scale, fillTop, fillBottom, i);

				// Stops before asking for a subscale beyond the requested depth.
				if (i + 1 == depth)
					break;
								
				scale = scale.getSubScale();
				
				// With mirrorAxes only the first level is drawn.
				if (mirrorAxes)
					break;
			} else
				break;
		}
	}

	
	
	private void drawMarkLines(int depth,
			boolean vertical, 
			AbstractGraphics g,
			Projector projector, 
			GeneralPoint origin, 
			Point2D p1, 
			Point2D p2, 
			AxisScale scale, 
			Point2D fillTop,
			Point2D fillBottom, 
			int depthStart) {
		
		boolean mirrorAxes = Chart2D.mirrorAxes;
		int m;
		// Cell fills happen only on the deepest level: each odd mark fills the band back to the
		// previous mark, so marks 1, 3 and 5 fill the bands 0-1, 2-3 and 4-5, giving alternating
		// stripes; draft mode skips the fills.
		for (m = 0; m < scale.getMarkCount(); m++) {
			double[] ticks = scale.mapMarkTicks(m);
			
			projectMark(vertical, projector, origin, p1, p2, ticks[0]);

			if (depthStart + 1 == depth && m % 2 == 1) {
				projectMark(vertical, projector, origin, fillTop, fillBottom,
						scale.mapMarkTicks(m - 1)[0]);
				
				if(!this.getChart().isDraftMode()){
					fillCell(vertical, g, p1, p2, fillTop, fillBottom);
				}
			}

			// If is not first mark and last tick equals to first tick of current mark
			int i = ticks.length > 1 && m > 0  && scale.mapMarkTicks(m - 1)[scale.mapMarkTicks(m - 1).length - 1] == ticks[0] ? 1 : 0;
			for (; i < ticks.length; i++) {
				projectMark(vertical, projector, origin, p1, p2, ticks[i]);

				double startX = Math.min(p1.x, p2.x);
				double startY = Math.min(p1.y, p2.y);
				// The +1 gives a straight line's bounding box a nonzero size, so the intersects
				// test against the clip can succeed.
				double width = Math.abs(p2.x - p1.x) + 1;
				double height= Math.abs(p2.y - p1.y) + 1;
				
				boolean visible = g.getClipBounds().intersects(new Rectangle2D(startX, startY, width, height));
				
				// With mirrorAxes the loop ends before painting, so no lines are drawn here.
				if (mirrorAxes) {
					break;
				} 
				
				if(visible) {
					ShapePainter.paintOutline(g, (vertical) ? GridPaintTags.VERTICAL : GridPaintTags.HORIZONTAL,
							new Line2D(p1.x, p1.y, p2.x, p2.y), this.style);
				}
			}
		}
	}

	private void drawCountableMarks(int depth, boolean vertical, AbstractGraphics g,
			Projector projector, GeneralPoint origin, Point2D p1, Point2D p2,
			AxisScale scale, Point2D fillTop, Point2D fillBottom, int i) {
		
		boolean mirrorAxes = Chart2D.mirrorAxes;
		
		int m;
		// Checks whether the scale accepts mark index -1 and markCount+1 by catching exceptions,
		// setting the fill range [m,k); e.g. with 4 marks, if -1 throws and 5 works, then m=1 and
		// k=5.
		try {
			scale.mapMarkTicks(-1);
			m = 0;
		}catch (Exception e) {
			m = 1;
		}
		int k;
		try {
			scale.mapMarkTicks(scale.getMarkCount() + 1);
			k = scale.getMarkCount() + 1;
		}catch (Exception e) {
			k = scale.getMarkCount();
		}

		int ik = m;
		boolean extraScale = false;
		outer: {
		
			while (ik < k) {
				projectMark(vertical, projector, origin, p1, p2, scale.mapMarkTicks(ik)[0]);
				
				// Jumping out of outer skips the reset of ik below, so the line pass continues
				// from the current mark.
				if (mirrorAxes) {
					extraScale = true;
					break outer;
				}
				
				if (i + 1 == depth) {
					if (ik % 2 == 1) {
						projectMark(vertical, projector, origin, fillTop,
								fillBottom, scale.mapMarkTicks(ik - 1)[0]);
						// In draft mode the first odd mark ends the fill loop, and control goes on
						// to the line pass.
						if(getChart().isDraftMode()){
							break;
						}
						fillCell(vertical, g, p1, p2, fillTop, fillBottom);
					}
				}
				ik++;
			}
		
			// The line pass always covers marks 0 to markCount-1, whatever the fill range was.
			extraScale = true;
			ik = 0;
		}
		
		// "extraScale" will always be true, but added for code sanity
		while (extraScale) {
			if (ik < scale.getMarkCount()) { 
				double[] ticks = scale.mapMarkTicks(ik);
				
				// If is not first mark and last tick equals to first tick of current mark
				int i1 = ticks.length > 1 && ik > 0  && scale.mapMarkTicks(ik - 1)[scale.mapMarkTicks(ik - 1).length - 1] == ticks[0] ? 1 : 0;
				for ( ; i1 < ticks.length; i1++) {
					projectMark(vertical, projector, origin, p1, p2, ticks[i1]);
					
					double startX = Math.min(p1.x, p2.x);
					double startY = Math.min(p1.y, p2.y);
					double width = Math.abs(p2.x - p1.x) + 1;
					double height= Math.abs(p2.y - p1.y) + 1;
					
					boolean visible = g.getClipBounds().intersects(new Rectangle2D(startX, startY, width, height));
					
					if (mirrorAxes) {
						break;
					} 

					
					if(visible) {
						ShapePainter.paintOutline(g, vertical ? GridPaintTags.VERTICAL : GridPaintTags.HORIZONTAL,
								new Line2D(p1.x, p1.y, p2.x, p2.y), this.style);
					}
				}
				ik++;
				if (mirrorAxes)
					return;
			}else
				break;
		}
	}

	/**
	 * Fills the band between the previous mark (fillTop/fillBottom) and the current one (p1/p2),
	 * and does nothing when the style has no background for the tag. A vertical band starting at
	 * x=100 with its current mark at x=140 is 40 wide; its height is the span from p1 to p2.
	 */
	private void fillCell(boolean vertical, AbstractGraphics g, Point2D p1,
			Point2D p2, Point2D fillTop, Point2D fillBottom) {
		
		boolean mirrorAxes = Chart2D.mirrorAxes;
		if (vertical) {
			if (this.paintStyle.getBackground(GridPaintTags.VERTICAL) == null)
				return;

			Rectangle2D area = new Rectangle2D(fillTop.x, fillBottom.y, Math.abs(fillTop.x - p1.x),
					Math.abs(p2.y - p1.y));
			
			
			if (g.getClipBounds().intersects(area)) {
				ShapePainter.paintFill(g, GridPaintTags.VERTICAL, this.getPaintMode(), area, this.style);
			}
			// With mirrorAxes a vertical call goes on to paint the horizontal band as well.
			if(!mirrorAxes) return;
		}
		if (this.paintStyle.getBackground(GridPaintTags.HORIZONTAL) == null)
			return;

		// A horizontal band spans the line's width and the height between the current mark's y and
		// the previous one's.
		Rectangle2D area = new Rectangle2D(p1.x, p1.y, Math.abs(p2.x - p1.x),
				Math.abs(p1.y - fillTop.y));
		if (g.getClipBounds().intersects(area)) {
			ShapePainter.paintFill(g, GridPaintTags.HORIZONTAL, this.getPaintMode(), area, this.style);
		}
	}

	/**
	 * Writes the screen ends of one grid line into p1 and p2: a horizontal line has the location
	 * as y and runs from x=0 to x=1; a vertical line has it as x and runs from y=0 to y=1. With
	 * mirrorAxes, a horizontal request falls through and the vertical projection replaces it.
	 */
	private void projectMark(boolean vertical, Projector projector,
			GeneralPoint origin, Point2D p1, Point2D p2, double location) {
		if (!vertical) {
			projector.project(this.mapper.map(0, location, origin), p1);
			projector.project(this.mapper.map(1, location, origin), p2);
			
			if(!Chart2D.mirrorAxes) return;
		}
		projector.project(this.mapper.map(location, 0, origin), p1);
		projector.project(this.mapper.map(location, 1, origin), p2);

			
	}

}
