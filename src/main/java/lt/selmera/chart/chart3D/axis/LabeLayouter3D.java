package lt.selmera.chart.chart3D.axis;

import lt.selmera.chart.style.enums.TextOrientation;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;

public interface LabeLayouter3D
{	
	/**
	 * Layouts items in specified line, usualy set text positions.
	 *
	 * @param line must be a line with labels
	 */
	public void layout(AxisLine3D line, double tickLength, Point2D perpendicular, TextOrientation labelType, TextOrientation titleType, TitlePosition titlePositoin, Point3D flipPoint);
}
