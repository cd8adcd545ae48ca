package lt.selmera.chart.chart3D.axis;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import lt.selmera.chart.style.enums.TextOrientation;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.math.geom.AxisLine3D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Text3D;

/**
 * Places the labels and the title of a projected 3D axis: each label is turned as its text
 * orientation asks and set just past the tick on the outer side of the axis (the side the
 * perpendicular points to), centred on the tick; the title goes past the labels below the middle
 * of the axis, or past the end of the axis when it is inline.
 */
public class DefaultLabelLayouter3D implements LabeLayouter3D
{
	/** Gap between a tick end and its label, and between the labels and the title. */
	protected static final double GAP = 3;

	private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

	public void layout(AxisLine3D line, double tickLength, Point2D perpendicular, TextOrientation labelType,
	        TextOrientation titleType, TitlePosition titlePositoin, Point3D flipPoint)
	{
		double dx = line.x2 - line.x1;
		double dy = line.y2 - line.y1;
		double length = Math.sqrt(dx * dx + dy * dy);
		Point2D dir = length == 0 ? new Point2D(1, 0) : new Point2D(dx / length, dy / length);
		double axisAngle = Math.atan2(dir.y, dir.x);

		double labelAngle = angleFor(labelType, axisAngle);
		double labelsExtent = 0;
		for (Text3D label : line.getLabels())
		{
			// the label is set against the axis point of its tick, whatever point the axis gave
			double t = (label.position.x - line.x1) * dir.x + (label.position.y - line.y1) * dir.y;
			Point2D anchor = new Point2D(line.x1 + dir.x * t + perpendicular.x * (tickLength + GAP),
			        line.y1 + dir.y * t + perpendicular.y * (tickLength + GAP));
			double extent = place(label, labelAngle, anchor, perpendicular);
			labelsExtent = Math.max(labelsExtent, extent);
		}

		Text3D title = line.getTitle();
		if (title != null)
		{
			double titleAngle = angleFor(titleType, axisAngle);
			if (titlePositoin == TitlePosition.INLINE)
			{
				Point2D anchor = new Point2D(line.x2 + dir.x * GAP, line.y2 + dir.y * GAP);
				place(title, titleAngle, anchor, dir);
			}
			else
			{
				double distance = tickLength + GAP + labelsExtent + GAP;
				Point2D anchor = new Point2D(title.position.x + perpendicular.x * distance,
				        title.position.y + perpendicular.y * distance);
				place(title, titleAngle, anchor, perpendicular);
			}
		}
	}

	/**
	 * Rotation of a text: none for horizontal text, along the axis for parallel text and across it
	 * for perpendicular text, turned so that the text never reads upside down.
	 */
	private double angleFor(TextOrientation type, double axisAngle)
	{
		double angle;
		if (type == TextOrientation.PARALLEL)
		{
			angle = axisAngle;
		}
		else if (type == TextOrientation.PERPENDICULAR)
		{
			angle = axisAngle + Math.PI / 2;
		}
		else
		{
			return 0;
		}
		while (angle > Math.PI / 2)
		{
			angle -= Math.PI;
		}
		while (angle < -Math.PI / 2)
		{
			angle += Math.PI;
		}
		return angle;
	}

	/**
	 * Turns the text by the angle and moves its baseline start so that its box touches the anchor
	 * and lies centred on the given direction from it; returns the box extent along the
	 * direction.
	 */
	private double place(Text3D text, double angle, Point2D anchor, Point2D direction)
	{
		double w = 0;
		double ascent = 0;
		double descent = 0;
		Font font = text.getFont();
		if (font != null && text.text != null)
		{
			w = font.getStringBounds(text.text, FRC).getWidth();
			LineMetrics lm = font.getLineMetrics(text.text, FRC);
			ascent = lm.getAscent();
			descent = lm.getDescent();
		}
		double h = ascent + descent;
		double cos = Math.cos(angle);
		double sin = Math.sin(angle);

		// half the extent of the turned box along the direction
		double half = Math.abs((w / 2) * (cos * direction.x + sin * direction.y))
		        + Math.abs((h / 2) * (-sin * direction.x + cos * direction.y));
		double cx = anchor.x + direction.x * half;
		double cy = anchor.y + direction.y * half;

		// the box centre lies at (w/2, (descent - ascent)/2) from the baseline start, turned
		double my = (descent - ascent) / 2;
		text.position = new Point3D(cx - ((w / 2) * cos - my * sin), cy - ((w / 2) * sin + my * cos), text.position.z);
		text.setRotation(angle);
		return 2 * half;
	}
}
