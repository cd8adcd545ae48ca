/*
 * Abstract base for the axes of a 3D chart: it holds the label and title orientation settings and
 * the title position, and supplies two geometry helpers. Subclasses call findFlipPoint on the
 * projected axis ends, then pass its result to findPerpendicular to get the screen direction in
 * which ticks and labels extend. The static interrupted flag is shared by every instance, and each
 * subclass reads it once when drawing starts.
 */
package lt.selmera.chart.chart3D.axis;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.style.enums.TextOrientation;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Vector2D;

/**
 * 3d axis class
 */
public abstract class Axis3D extends Axis
{

	/**
	 * Defaults: the title runs parallel to the axis, labels are horizontal and the title sits
	 * below.
	 */
	protected TextOrientation titleType = TextOrientation.PARALLEL;
	protected TextOrientation labelType = TextOrientation.HORIZONTAL;
	protected TitlePosition titlePosition = TitlePosition.BELOW;
	/**
	 * Static, so one value is seen by every 3D axis; drawAxis copies it at entry.
	 */
	public static boolean interrupted;

	public Axis3D(AxisMapper mapper)
	{
		super(mapper);
	}

	public void setTitleType(TextOrientation titleType)
	{
		this.titleType = titleType;
	}

	public TextOrientation getTitleType()
	{
		return titleType;
	}

	public void setLabelType(TextOrientation labelType)
	{
		this.labelType = labelType;
	}

	public TextOrientation getLabelType()
	{
		return labelType;
	}

	public void setTitlePosition(TitlePosition titlePosition)
	{
		this.titlePosition = titlePosition;
	}

	public TitlePosition getTitlePositoin()
	{
		return titlePosition;
	}

	protected abstract int getPreferedMargin(AbstractGraphics g);

	protected abstract void drawTitle(AbstractGraphics g, int margin);

	protected abstract void drawAxis(AbstractGraphics g, boolean drawLabel);

	/**
	 * Finds a projected reference point used to decide on which side of the
	 * axis the ticks and labels are placed.
	 */
	protected Point3D findFlipPoint(Point3D from, Point3D to)
	{
		double dx = to.x - from.x;
		double dz = to.z - from.z;

		if (dx == 0)
		{
			return (Point3D) getChart().projector().project(new Point3D(0.5, 0.5, 0.5));
		}

		// Only the x and z differences are used. acos gives 0..PI, which is folded into 0..PI/2,
		// so the projected y ranges over 0..0.25. Example: dx=1, dz=-1 gives acos(-0.707)=3PI/4,
		// folded to PI/4, so y=0.125. A zero dx returns early, which also avoids dividing by zero
		// when dz is 0 too.
		double angle = StrictMath.acos(dz / Math.sqrt((dx * dx) + (dz * dz)));

		if (angle > Math.PI / 2)
		{
			angle = Math.PI - angle;
		}

		return (Point3D) getChart().projector().project(new Point3D(0.5, 0.5 * (angle / Math.PI), 0.5));
	}

	protected Point2D findPerpendicular(Point3D from, Point3D to, Point2D flipPoint)
	{
		boolean wasInterrupted = interrupted;
		Point2D perpendicular = Vector2D.getPerpendicular(new Point2D((to.x - from.x),
		        (to.y - from.y)));

		// If the flip point and the candidate perpendicular lie on the same side of the axis line,
		// the vector is negated so it points away from the flip point. A zero side value leaves it
		// unchanged.
		double side0 = Vector2D.side(from, to, flipPoint);
		double side1 = Vector2D.side(from, to, new Point2D(from.x + perpendicular.x, from.y
		        + perpendicular.y));

		if (((side0 > 0) && (side1 > 0)) || ((side0 < 0) && (side1 < 0)))
		{
			perpendicular.x = -perpendicular.x;
			perpendicular.y = -perpendicular.y;
		}

		if (AbstractChartObject.stateFlag != 0)
			interrupted = !wasInterrupted;

		return perpendicular;
	}
}
