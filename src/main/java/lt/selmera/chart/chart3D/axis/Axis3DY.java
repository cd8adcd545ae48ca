/*
 * Renders the Y axis of a 3D chart along the cube edge from (0,0,0) to (0,1,0). drawAxis gathers a
 * tick line and an optional label for every scale mark, plus the title, into an AxisLine3D and
 * lets DefaultLabelLayouter3D place the texts. It then registers hit polygons for the axis band,
 * the labels and the title in the chart objects map, and finally draws the line. The axis appears
 * only when the chart's projector is a SimpleProjector3D.
 */
package lt.selmera.chart.chart3D.axis;

import java.awt.Color;
import java.awt.Font;

import lt.selmera.chart.chart3D.engine.SimpleProjector3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Line3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Text3D;

public class Axis3DY extends Axis3D
{

	public Axis3DY(AxisMapper mapper)
	{
		super(mapper);
	}
	
	public void draw(AbstractGraphics g)
	{
		// In draft mode labels are not built; ticks and the title still are.
		drawAxis(g, !getChart().isDraftMode());
	}

	@Override
	protected void drawAxis(AbstractGraphics g, boolean drawLabels)
	{
		boolean wasInterrupted = interrupted;
		String title = getTitle();

		// Old AXIS, LABEL and TITLE shapes are removed up front, so an early return leaves no
		// stale hit areas.
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		objectsMap.clearChartObject(this, AxisPaintTags.AXIS);
		objectsMap.clearChartObject(this, AxisPaintTags.LABEL);
		objectsMap.clearChartObject(this, AxisPaintTags.TITLE);
		
		Graphics2DFallback.strategy.setHints(g, style.getRenderingHints());
		
		Projector projector = getChart().projector();
		
		// With any other projector nothing is drawn, but the map has already been cleared.
		if(! (projector instanceof SimpleProjector3D)){
			return;
		}
		
		// Normalized y runs from 0 to 1 at x=0 and z=0. The projected points are chart-relative.
		Point3D zeroPoint = (Point3D) projector.project(new Point3D(0, 0, 0));
		Point3D endingPoint = (Point3D) projector.project(new Point3D(0, 1, 0));
		Point3D tmpPoint = new Point3D();
		
		AxisLine3D fakeLine = new AxisLine3D(zeroPoint, endingPoint);
		AxisScale scale = mapper.getScale();
		double tickLength = style.getFlag("tick", "length");
		// The flip point decides which side of the axis the ticks go on; the perpendicular scaled
		// by the tick length becomes the tick offset.
		Point3D flipPoint = findFlipPoint(zeroPoint, endingPoint);
		Point2D perpendicular = findPerpendicular(zeroPoint, endingPoint, flipPoint);
		
		// Example: a perpendicular of (-1,0) and a tick length of 4 give an offset of (-4,0), so
		// ticks extend 4 units to the left on screen.
		Point2D line = new Point2D(perpendicular.x * tickLength, perpendicular.y * tickLength);

		Line3D label = null;
		Color lineColor = getPaintStyle().getForeground(AxisPaintTags.TICKS);
		
		Font font = getTextStyle().getFont(AxisTextPaintTags.LABEL);
		Color txtColor = getTextStyle().getColor(AxisTextPaintTags.LABEL);
		Text3D texter = null;
		
		// when interrupted before the first tick, the title is skipped as well
		axisItems:
		{
			// For each mark, mapMark gives its normalized y. The point is projected into tmpPoint,
			// which is reused on every pass, and the tick ends at tmpPoint plus the offset.
			for (int i = 0; i < scale.getMarkCount(); i++)
			{
				String tick = scale.getLabelAt(i, getChart().getLocale());
				double y = scale.mapMark(i);
				projector.project(new Point3D(0, y, 0), tmpPoint);
				Point3D nextPoint = new Point3D(tmpPoint.x + line.x, tmpPoint.y + line.y, tmpPoint.z);
				
				if(wasInterrupted){
					break axisItems;
				}
				
				if(drawLabels)
				{
					// The label is anchored at the tick's base on the axis.
					texter = new Text3D(tick, new Point3D(tmpPoint));
					texter.setFont(font);
					texter.setColor(txtColor);
					fakeLine.getLabels().add(texter);
				}

				label = new Line3D(tmpPoint, nextPoint);
				label.setColor(lineColor);
				fakeLine.addTickLine(label);

				if (wasInterrupted)
					break;
			}

			/*
			 * draw axis title
			 */
			if (title != null)
			{
				Text3D titler = null;

				// BELOW and the default case use the midpoint (y=0.5); INLINE uses the top end
				// (y=1).
				switch (getTitlePositoin())
				{
					case BELOW:
						titler = new Text3D(title, (Point3D) projector.project(new Point3D(0, 0.5, 0)));
						break;
					case INLINE:
						titler = new Text3D(title, (Point3D) projector.project(new Point3D(0, 1, 0)));
						break;
					default:
						titler = new Text3D(title, (Point3D) projector.project(new Point3D(0, 0.5, 0)));
						break;
				}

				if (titler != null)
				{
					titler.setFont(getTextStyle().getFont(AxisTextPaintTags.TITLE));
					titler.setColor(getTextStyle().getColor(AxisTextPaintTags.TITLE));
					fakeLine.setTitle(titler);
				}
			}
		}

		// The layouter must run after labels and the title are collected and before their polygons
		// are computed, because it sets their positions.
		DefaultLabelLayouter3D layouter = new DefaultLabelLayouter3D();
		layouter.layout(fakeLine, tickLength, perpendicular, getLabelType(), getTitleType(),
		        getTitlePositoin(), flipPoint);

		Graphics2DFallback.strategy.setStroke(g, getPaintStyle().getStroke());
		g.setColor(getPaintStyle().getForeground(AxisPaintTags.AXIS));
		
		// The hit polygon is the band between the axis and its copy shifted by the tick offset,
		// translated by the chart's x and y into container coordinates. Example: ends (50,200) and
		// (50,80), offset (-4,0), chart at (10,10) give (60,210), (60,90), (56,90), (56,210).
		Polygon2D poly = new Polygon2D();
		poly.addPoint(new Point2D(zeroPoint.getX() + getChart().getX(), zeroPoint.getY() + getChart().getY()));
		poly.addPoint(new Point2D(endingPoint.getX() + getChart().getX(), endingPoint.getY()+ getChart().getY()));
		poly.addPoint(new Point2D(endingPoint.getX() + line.getX() + getChart().getX(), endingPoint.getY() + line.getY() + getChart().getY()));
		poly.addPoint(new Point2D(zeroPoint.getX() + line.getX() + getChart().getX(), zeroPoint.getY() + line.getY()+ getChart().getY()));
		poly.close();
		objectsMap.mapChartObject(this, AxisPaintTags.AXIS, poly);
		
		// Every laid-out label's screen polygon is registered under LABEL.
		for (Text3D text : fakeLine.getLabels())
		{
			objectsMap.mapChartObject(this, AxisPaintTags.LABEL, text.compute2DPolygon(g.getGraphics2D(), getChart().getX(), getChart().getY()));
			
			if(wasInterrupted){
				return;
			}
		}

		if (fakeLine.getTitle() != null){
			objectsMap.mapChartObject(this, AxisPaintTags.TITLE, fakeLine.getTitle().compute2DPolygon(g.getGraphics2D(), getChart().getX(), getChart().getY()));
		}
		
		// Drawn last, once all hit shapes are in the map.
		g.draw(fakeLine);
	}
	
	@Override
	protected int getPreferedMargin(AbstractGraphics g)
	{
		// Needs no margin from the layout.
		return 0;
	}

	@Override
	protected void drawTitle(AbstractGraphics g, int margin)
	{
	}
}
