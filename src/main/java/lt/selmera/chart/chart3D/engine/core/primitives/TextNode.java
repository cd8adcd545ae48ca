/*
 * A text label anchored at a 3D position whose screen footprint is measured with a Graphics2D.
 * prepare must run before the size, offset and bounding-box getters hold meaningful values. It
 * measures the string in the node's font, rotates the text box by the rotation angle, and stores
 * the rotated box's extent together with its offset from the anchor. setBoudingBox works in the
 * opposite direction, deriving the offsets from a box the caller supplies.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.math.geom.Point3D;

public class TextNode {
	private String text = null;

	private Font font = null;

	private int color = 0x00;

	/**
	 * Rotation in radians, as passed to StrictMath.cos and StrictMath.sin in prepare.
	 */
	private double rotationAngle = 0d;

	private Vector3d position = new Vector3d();

	private int textAscentHeight;

	private int textDescentHeight;

	private int textWidth;

	private Rectangle boundingBox = new Rectangle();

	/**
	 * Whole-pixel offset from position to the bounding box's minimum corner; it is set by either
	 * prepare or setBoudingBox.
	 */
	private int offsetX = 0;

	private int offsetY = 0;

	private boolean visible = false;

	public TextNode(String text, Font font, int color, double rotation) {
		int flag = Face.checkFlag;
		this.text = text;
		this.font = font;
		this.color = color;
		this.rotationAngle = rotation;
		this.position = new Vector3d();
		if (AbstractChartObject.instanceCount != 0) {
			Face.checkFlag = flag + 1;
		}
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * Coordinates are copied into the existing vector, so a Vector3d previously returned by
	 * getPosition sees the change.
	 */
	public void setPosition(Point3D position) {
		if (this.position == null) {
			this.position = new Vector3d(position.x, position.y, position.z);
		} else {
			this.position.x = position.x;
			this.position.y = position.y;
			this.position.z = position.z;
		}
	}

	public void setRotationAngle(double angle) {
		this.rotationAngle = angle;
	}

	public int getTextWidth() {
		return textWidth;
	}

	public int getTextAscentHeight() {
		return textAscentHeight;
	}

	public int getTextDescentHeight() {
		return textDescentHeight;
	}

	public double getRotationAngle() {
		return this.rotationAngle;
	}

	public Font getFont() {
		return font;
	}

	public Rectangle getBoundingBox() {
		return this.boundingBox;
	}

	/**
	 * The given box is kept by reference, and each offset is the box corner minus the position,
	 * plus 0.5, truncated. For example, box x 105 with position x 100.2 gives (int) 5.3, which is
	 * 5.
	 */
	public void setBoudingBox(Rectangle boundingBox) {
		this.boundingBox = boundingBox;
		offsetX = (int) (this.boundingBox.x - position.x + 0.5d);
		offsetY = (int) (this.boundingBox.y - position.y + 0.5d);
	}

	public Vector3d getPosition() {
		return position;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getColor() {
		return this.color;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	/**
	 * The graphics font is set only to obtain its FontRenderContext and is restored afterwards.
	 * Width and ascent are truncated to int, and descent gets one extra pixel.
	 */
	public void prepare(Graphics2D graphics) {
		int flag = Face.checkFlag;
		Font tmpFont = graphics.getFont();
		graphics.setFont(font);

		FontRenderContext rc = graphics.getFontRenderContext();

		textWidth = (int) font.getStringBounds(text, rc).getWidth();

		textAscentHeight = (int) font.getLineMetrics(text, rc).getAscent();

		textDescentHeight = (int) font.getLineMetrics(text, rc).getDescent() + 1;

		graphics.setFont(tmpFont);

		// Corners of the unrotated text box, measured from the baseline start: x runs from 0 to
		// the width, and y from -ascent above the baseline to descent below it.
		Point2D.Double maximum = new Point2D.Double(textWidth, textDescentHeight);
		Point2D.Double antimaximum = new Point2D.Double(0d, textDescentHeight);
		Point2D.Double minimum = new Point2D.Double(0d, -textAscentHeight);
		Point2D.Double antiminimum = new Point2D.Double(textWidth, -textAscentHeight);

		Point2D.Double origin2D = new Point2D.Double(0d, 0d);

		double leftBottomPoint_X = 0d;
		double leftBottomPoint_Y = 0d;

		// Each point is rotated about (0, 0) with the standard 2D rotation matrix. The origin
		// therefore stays at (0, 0), and subtracting it below leaves the values unchanged.
		origin2D.setLocation(origin2D.getX() * StrictMath.cos(rotationAngle) + origin2D.getY() * (-StrictMath.sin(rotationAngle)),
				origin2D.getX() * StrictMath.sin(rotationAngle) + origin2D.getY() * StrictMath.cos(rotationAngle));

		minimum.setLocation(minimum.getX() * StrictMath.cos(rotationAngle) + minimum.getY() * (-StrictMath.sin(rotationAngle)),
				minimum.getX() * StrictMath.sin(rotationAngle) + minimum.getY() * StrictMath.cos(rotationAngle));

		antiminimum.setLocation(antiminimum.getX() * StrictMath.cos(rotationAngle) + antiminimum.getY() * (-StrictMath.sin(rotationAngle)),
				antiminimum.getX() * StrictMath.sin(rotationAngle) + antiminimum.getY() * StrictMath.cos(rotationAngle));

		maximum.setLocation(maximum.getX() * StrictMath.cos(rotationAngle) + maximum.getY() * (-StrictMath.sin(rotationAngle)),
				maximum.getX() * StrictMath.sin(rotationAngle) + maximum.getY() * StrictMath.cos(rotationAngle));

		antimaximum.setLocation(antimaximum.getX() * StrictMath.cos(rotationAngle) + antimaximum.getY() * (-StrictMath.sin(rotationAngle)),
				antimaximum.getX() * StrictMath.sin(rotationAngle) + antimaximum.getY() * StrictMath.cos(rotationAngle));

		// The footprint is the axis-aligned box around the four rotated corners. For example,
		// width 40, ascent 10 and descent 3 at angle pi/2 map the corners to x in [-3, 10] and y
		// in [0, 40].
		double _minX = Math.min(Math.min(Math.min(minimum.getX(), antiminimum.getX()), maximum.getX()), antimaximum.getX());

		double _minY = Math.min(Math.min(Math.min(minimum.getY(), antiminimum.getY()), maximum.getY()), antimaximum.getY());

		double _maxX = Math.max(Math.max(Math.max(minimum.getX(), antiminimum.getX()), maximum.getX()), antimaximum.getX());

		double _maxY = Math.max(Math.max(Math.max(minimum.getY(), antiminimum.getY()), maximum.getY()), antimaximum.getY());

		// Offsets are rounded with Math.round, while width and height add 0.5 and truncate. In the
		// pi/2 example this gives offset (-3, 0) and size 13 by 40.
		leftBottomPoint_X = Math.round(_minX) - origin2D.getX();
		leftBottomPoint_Y = Math.round(_minY) - origin2D.getY();

		offsetX = (int) leftBottomPoint_X;
		offsetY = (int) leftBottomPoint_Y;

		boundingBox.width = (int) (_maxX - _minX + 0.5d);
		boundingBox.height = (int) (_maxY - _minY + 0.5d);

		// The box is placed relative to the current position, so the position must be set before
		// prepare is called.
		boundingBox.x = (int) (position.x + offsetX + 0.5d);
		boundingBox.y = (int) (position.y + offsetY + 0.5d);

		if (flag != 0) {
			AbstractChartObject.instanceCount++;
		}
	}

	public String getText() {
		return this.text;
	}
}
