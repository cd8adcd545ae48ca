/*
 * Declares the contract for painters that draw a label at an angle about a rotation point.
 * Implementations report preferred bounds, a full outline area and an unrotated full size, and
 * they keep a relative position value.
 */
package lt.selmera.chart.text;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

abstract public class RotatedLabelPainter extends TextPainter {

	abstract public void setRotationAngle(double rotationAngle);

	abstract public double getRotationAngle();

	abstract public void setRotationPoint(Point2D rotationPoint);

	abstract public Point2D getRotationPoint();

	abstract public Rectangle2D getPreferredBounds(AbstractGraphics g, Font font);

	abstract public void setRelativePosition(float relativePos);

	abstract public float getRelativePosition();

	abstract public Area getFullArea(FontMetrics metrics);

	/**
	 * Unrotated size of the text, from which implementations derive their rotated bounds.
	 */
	abstract protected Dimension getFullSize(FontMetrics fm);
}
