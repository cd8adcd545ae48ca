/*
 * Draws the first text line as a staircase, placing one character per step, with the rise set by
 * the rotation angle and the run by the widest character. findBounds calls buildPolygon, which
 * sizes the ladder through computeBounds and getFullSize and aligns it inside the given rectangle.
 * It then fills the per-character segments, the boundingBox and the outline polygon, and sets
 * boundsReady. paint draws the segments, building them first if findBounds has not run. mapEntity
 * registers whatever polygon is current, so the hot-spot shape depends on whether paint has run
 * yet.
 */
package lt.selmera.chart.text;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class LadderTextPainter extends RotatedLabelPainter {

	/**
	 * Filled by findBounds from the graphics context and kept for reuse.
	 */
	private FontMetrics fontMetrics;
	private double rotationAngle;

	/**
	 * Hot-spot outline: a six-point staircase after buildPolygon, replaced by the plain
	 * boundingBox rectangle after paint.
	 */
	private Polygon2D polygon = new Polygon2D();
	/**
	 * Set once buildPolygon has laid out the segments, and cleared by setText, so later paints
	 * reuse the layout until the text changes.
	 */
	private boolean boundsReady = false;

	/**
	 * One entry per character of text[0], each holding its own drawing position.
	 */
	private Strings[] segments;

	private Point2D rotationPoint;
	private float relativePosition;

	/**
	 * Cached unrotated size; setText resets it to null so the next getFullSize measures again.
	 */
	private Dimension fullSize = null;

	@Override
	public Area getFullArea(FontMetrics metrics) {
		if (text[0].length() < 1) {
			return new Area(new Polygon2D());
		}
		Rectangle2D rotatedBounds = computeBounds(getFullSize(metrics), metrics);
		return new Area(buildPolygon(metrics, rotatedBounds));
	}

	@Override
	protected Dimension getFullSize(FontMetrics metrics) {
		// Width is the widest line and height is ascent minus one, for example 58 by 11 when the
		// ascent is 12.
		if (fullSize == null) {
			int w = 0;
			int h = metrics.getAscent() - 1;

			for (int i = 0; i < text.length; i++) {
				w = Math.max(w, (metrics.stringWidth(text[i])));
			}
			fullSize = new Dimension(w, h);
		}
		// A copy is returned, so callers may change it without touching the cache.
		return new Dimension(fullSize);
	}

	@Override
	public Rectangle2D getPreferredBounds(AbstractGraphics g, Font font) {
		// With no rotation point there is nothing to place, so an empty rectangle is returned.
		if (rotationPoint == null){
			return new Rectangle2D();
		}else{
			FontMetrics metrics = g.getFontMetrics(font);
			Dimension fullSize = getFullSize(metrics);
			return computeBounds(fullSize, metrics);
		}
	}

	/**
	 * Each character advances one step: stepW is the widest glyph and stepH is stepW times
	 * tan(angle). If the rise would exceed the glyph height, the step is limited to that height
	 * instead. Example: widest 10, h 11, angle pi/4 gives steps of 10 by 10, so a 4-character
	 * string needs 50 by 51. At pi/3, tan is about 1.73, so the step becomes about 6.35 by 11.
	 */
	private Rectangle2D computeBounds(Dimension fullSize, FontMetrics metrics) {
		double angle = Math.abs(rotationAngle);
		String str = text[0];
		double max = 0;
		double h = fullSize.height;
		for (int i = 0; i < str.length(); i++) {
			max = Math.max(max, metrics.charWidth(str.charAt(i)));
		}
		double stepW = max;
		double stepH = max * StrictMath.tan(angle);
		if (stepH > h) {
			stepW = h / StrictMath.tan(angle);
			stepH = h;
		}
		int w = (int) (stepW * text[0].length() + max);
		int height = (int) (stepH * text[0].length() + h);

		// Defaults the rotation point to the origin, so after this call getRotationPoint never
		// returns null.
		if (rotationPoint == null) {
			rotationPoint = new Point2D(0, 0);
		}
		double x = rotationPoint.x;
		double y = rotationPoint.y;
		return new Rectangle2D(x, y, w, height);
	}

	@Override
	public double getRotationAngle() {
		return rotationAngle;
	}

	@Override
	public void setRelativePosition(float relativePosition) {
		this.relativePosition = relativePosition;
	}

	@Override
	public float getRelativePosition() {
		return relativePosition;
	}

	@Override
	public void setRotationAngle(double rotationAngle) {
		this.rotationAngle = rotationAngle;
	}

	@Override
	public void setRotationPoint(Point2D rotationPoint) {
		// Stores a copy, so later changes to the caller's point do not move the label.
		this.rotationPoint = new Point2D(rotationPoint);
	}

	@Override
	public Point2D getRotationPoint() {
		return rotationPoint;
	}

	@Override
	public void setText(String stringValue) {
		super.setText(stringValue);
		fullSize = null;
		boundsReady = false;
	}
	
	public LadderTextPainter(String stringValue, double rotationAngle) {
		super();
		setText(stringValue);
		this.rotationAngle = rotationAngle;

	}

	public LadderTextPainter(double rotationAngle) {
		super();
		this.rotationAngle = rotationAngle;
		boundingBox = new Rectangle2D();
	}

	public LadderTextPainter(String stringValue, Alignment halignment, Alignment valignment) {
		super();
		setText(stringValue);
		this.hAlignment = halignment;
		this.vAlignment = valignment;
	}

	public LadderTextPainter(String stringValue) {
		super();
		setText(stringValue);
	}

	public LadderTextPainter() {
		super();
		boundingBox = new Rectangle2D();
	}

	public void setAngle(double angle) {
		this.rotationAngle = angle;
	}

	/**
	 * The textBounds argument serves only as the box that alignment places the freshly computed
	 * ladder rectangle into.
	 */
	private Polygon2D buildPolygon(FontMetrics metrics, Rectangle2D textBounds) {
		Rectangle2D rotatedTextBounds = computeBounds(getFullSize(metrics), metrics);
		// Place the rotated bounds inside the given bounds according to the alignment
		switch (hAlignment) {
			case LEFT:
			case BOTTOM:
				rotatedTextBounds.x = textBounds.x;
				break;
			case RIGHT:
			case TOP:
				rotatedTextBounds.x = textBounds.x - rotatedTextBounds.width + textBounds.width;
				break;
			case CENTER:
				rotatedTextBounds.x = textBounds.x - rotatedTextBounds.width / 2.0 + textBounds.width / 2.0;
				break;
		}

		switch (vAlignment) {
			case LEFT:
			case BOTTOM:
				rotatedTextBounds.y = textBounds.y + textBounds.height - rotatedTextBounds.height;
				break;
			case RIGHT:
			case TOP:
				rotatedTextBounds.y = textBounds.y;
				break;
			case CENTER:
				rotatedTextBounds.y = textBounds.y - rotatedTextBounds.height / 2.0 + textBounds.height / 2.0;
				break;
		}
		// The placed top-left corner becomes the new rotation point, which getPreferredBounds then
		// reuses.
		this.rotationPoint = new Point2D(rotatedTextBounds.x, rotatedTextBounds.y);
		textBounds = rotatedTextBounds;

		double x = textBounds.x;
		double y = textBounds.y;

		double angleFactor = Math.signum(rotationAngle);
		double angle = Math.abs(rotationAngle);
		String str = text[0];
		segments = new Strings[str.length()];

		// Matches the height used by getFullSize, so the step limit here agrees with
		// computeBounds.
		double h = metrics.getAscent() - 1;
		double w = metrics.charWidth(str.charAt(0));

		double stepH = 0;

		double stepW = w;
		double stepY = y + h;
		String temp = str.substring(0, 1);

		segments[0] = new Strings(temp, (int) x, (int) stepY);
		segments[0].setAscent(h);
		segments[0].setAdvance(w);

		for (int i = 1; i < str.length(); i++) {
			w = Math.max(w, metrics.charWidth(str.charAt(i)));
		}
		// The one extra pixel separates neighbouring characters, so the steps here are one pixel
		// wider than computeBounds assumed.
		w += 1;
		for (int i = 1; i < str.length(); i++) {
			stepW = w;
			stepH = w * StrictMath.tan(angle);
			if (stepH > h) {
				stepW = h / StrictMath.tan(angle);
				stepH = h;
			}
			// A negative angle makes each step climb upward instead of descending.
			stepH = stepH * angleFactor;

			// Positions are truncated on every step, so fractional steps such as 6.35 advance by
			// 6.
			x += (int) stepW;
			stepY += (int) stepH;
			if (i != str.length() - 1) {
				temp = str.substring(i, i + 1);
			} else {
				temp = str.substring(i);
			}
			segments[i] = new Strings(temp, (int) x, (int) stepY);
			segments[i].setAscent(h);
			segments[i].setAdvance(w);
		}

		// The font descent is reused as padding around the outline and the bounding box.
		stepH = metrics.getDescent();
		// Rising ladders end above the box. Example: w 10, h 11, angle -pi/4 and 3 characters give
		// baselines y+11, y+1 and y-9. redundantSpace is then -20, so every baseline shifts down
		// by 20 and the last character sits at y+11.
		if (rotationAngle < 0) {
			double redundantSpace = stepY - textBounds.y - h;
			for (int i = 0; i < segments.length; i++) {
				segments[i].y -= (int) redundantSpace;
			}
			boundingBox = new Rectangle2D(textBounds.x, textBounds.y, Math.abs(textBounds.x - x - w), Math.abs(stepY - h - textBounds.y - h) + stepH);
			polygon = new Polygon2D();
			polygon.addPoint(
					textBounds.x - stepH,
					textBounds.y - redundantSpace + h + stepH);
			polygon.addPoint(textBounds.x + w, textBounds.y - redundantSpace + h + stepH);
			polygon.addPoint(x + w, stepY - redundantSpace + stepH);
			polygon.addPoint(x + w, stepY - h - redundantSpace);
			polygon.addPoint(x - stepH, stepY - h - redundantSpace);
			polygon.addPoint(textBounds.x - stepH, textBounds.y - redundantSpace);
			polygon.close();
		} else {
			boundingBox = new Rectangle2D(textBounds.x, textBounds.y, x - textBounds.x + w, stepY - textBounds.y + stepH);
			polygon = new Polygon2D();
			polygon.addPoint(textBounds.x - stepH, textBounds.y);
			polygon.addPoint(textBounds.x - stepH, textBounds.y + h + stepH);
			polygon.addPoint(x - stepH, stepY + stepH);
			polygon.addPoint(x + w, stepY + stepH);
			polygon.addPoint(x + w, stepY - h);
			polygon.addPoint(textBounds.x + w, textBounds.y);
			polygon.close();
		}

		boundsReady = true;

		return polygon;
	}

	@Override
	public Rectangle2D findBounds(AbstractGraphics g, Rectangle2D precalcRotatedBounds) {
		// An empty first line yields an empty rectangle and builds no segments.
		if (text[0].length() < 1) {
			return new Rectangle2D();
		}
		fontMetrics = g.getFontMetrics();
		buildPolygon(fontMetrics, precalcRotatedBounds);
		return boundingBox;
	}

	@Override
	public void paint(AbstractGraphics g, Rectangle2D rotatedBounds) {
		if (!boundsReady) {
			boundingBox = findBounds(g, rotatedBounds);
		}
		for (int i = 0; boundsReady && i < segments.length; i++) {
			g.drawString(segments[i].text, segments[i].x, segments[i].y);
		}
		// After drawing, the hot-spot outline becomes the bounding rectangle rather than the
		// staircase.
		this.polygon = new Polygon2D(boundingBox.get2DPoints());
	}

	public HotSpotMap mapEntity(ChartEntity entity, HotSpotMap hotSpotMap) {
		hotSpotMap.mapEntity(entity, polygon.getPath());
		return hotSpotMap;
	}

	/**
	 * Holds one character's text and baseline position. The outer class reads and shifts x and y
	 * directly.
	 */
	private class Strings {

		private String text;
		private int x = 0;
		private int y = 0;
		private double ascent = 0;
		private double advance = 0;

		public Strings(String text, int x, int y) {
			this.text = text;
			this.x = x;
			this.y = y;
		}

		public void setX(int x) {
			this.x = x;
		}

		public void setY(int y) {
			this.y = y;
		}

		public void setAdvance(double advance) {
			this.advance = advance;
		}

		public double getAdvance() {
			return advance;
		}

		public double getAscent() {
			return ascent;
		}

		public void setAscent(double ascent) {
			this.ascent = ascent;
		}

	}

}
