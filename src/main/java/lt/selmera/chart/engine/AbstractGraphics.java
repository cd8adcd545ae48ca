/*
 * Defines the drawing surface that chart objects paint on: a Graphics2D-style context whose
 * coordinates are doubles instead of ints, plus draw and fill for lt.selmera Primitive geometry.
 * Most methods are named after and documented as java.awt.Graphics and Graphics2D operations.
 * getGraphics2D and setGraphics expose and replace the underlying Graphics2D. Painting a chart is
 * bracketed by startScene before any element and endScene after the last, with renderScene taking
 * a width and height for the scene.
 */
package lt.selmera.chart.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.Map;

import lt.selmera.math.geom.Primitive;

/**
 * Interface Graphics
 *
 */
public interface AbstractGraphics {

	/**
	 * This sets the color for later drawing and text calls. In Graphics2D, setColor also replaces
	 * the current Paint, so whichever of setColor and setPaint ran last decides the fill.
	 */
	public void setColor(Color cur);

	/**
	 * This returns the color last set. After a non-color setPaint, Graphics2D reports the last
	 * color set and not the paint.
	 */
	public Color getColor();

	/**
	 * This sets the font used by drawString and drawChars, and by the no-argument getFontMetrics.
	 */
	public void setFont(Font cur);

	public Font getFont();

	/**
	 * This sets the stroke used for outlines drawn with draw, for example line width and dash
	 * pattern.
	 */
	public void setStroke(Stroke stroke);

	public Stroke getStroke();

	/**
	 * This outlines a Primitive from lt.selmera.math.geom with the current stroke and color. It
	 * lets chart code draw its own geometry types without converting them to java.awt.Shape.
	 */
	void draw(Primitive p);

	/**
	 * This is the filling counterpart of draw for the same Primitive geometry. It uses the current
	 * paint or color.
	 */
	void fill(Primitive p);

	/* methods of java.awt.Graphics */

	/**
	 * Creates a new Graphics objects that is a copy of this Graphics object. If this Graphics object represents the drawing area of a component, the object that is returned represents a reference to the same drawing area.
	 * @return A copy of this Graphics object.
	 */
	AbstractGraphics create();

	/**
	 * Draws as much of the specified image as has already been scaled to fit inside the specified rectangle.
	 * @param img The specified image to be drawn.
	 * @param x   The x coordinate of the upper left corner of the specified rectangle.
	 * @param y   The y coordinate of the upper left corner of the specified rectangle.
	 * @param observer Object to be notified as more of the image is scaled
	 */
	void drawImage(Image img, double x, double y, java.awt.Component observer);

	/**
	 * Sets the Composite for the Graphics2D context. The Composite is used in all drawing methods such as drawImage, drawString, drawPath, and fillPath. It specifies how new pixels are to be combined with the existing pixels on the graphics device during the rendering process.
	 * @param comp The Composite object to be used for rendering.
	 */
	public void setComposite(Composite comp);

	/**
	 * Sets the values of an arbitrary hint to the specified value. A hint is a pair of keys and their associated values which communicate preferences for the rendering pipeline. The hint controls only the choice between alternative rendering techniques which generally produce similar results.
	 * @param hints A set of hints to control the rendering pipeline.
	 */
	public void setRenderingHints(RenderingHints hints);

	/**
	 * This takes a map of hint keys to values, unlike setRenderingHints, which takes a
	 * RenderingHints object. In Graphics2D, addRenderingHints merges the entries into the current
	 * hints rather than replacing them all.
	 */
	public void addRenderingHints(Map<RenderingHints.Key,Object> hints);

	/**
	 * Translates the coordinate system of this graphics context by the x and y arguments.
	 * @param x The x translation
	 * @param y The y translation
	 */
	public void translate(double x, double y);

	/**
	 * Draws the given string, using this Graphics context's current color at the location (x, y) in this Graphics context's coordinate system.
	 * @param str The text to be drawn.
	 * @param x X coordinate.
	 * @param y Y coordinate.
	 */
	public void drawString(String str, double x, double y);

	/**
	 * Sets the paint mode of this graphics context to alternate between this graphics context's current color and the new specified color. This specifies that logical pixel operations are performed in the XOR mode, which alternates pixels between the current color and a specified XOR color.
	 * @param c1 The XOR alternation color.
	 */
	public void setXORMode(Color c1);

	/**
	 * Composes a transform with the Transform in this Graphics2D according to the rule last-specified-first-applied. If the current Transform is Cx, the result of composition with Tx is a new Transform Cx'. Cx' becomes the current Transform for this Graphics2D. Transforming a point p by the updated Transform Cx' is equivalent to first transforming p by Tx and then transforming the result by the original Transform Cx.
	 * @param transform The Transform object to be composed with the current Transform.
	 */
	public void transform(AffineTransform transform);

	/**
	 * Overwrites the Transform in this Graphics2D with the specified AffineTransform.
	 * @param transform The AffineTransform that was retrieved from the getTransform method.
	 */
	public void setTransform(AffineTransform transform);

	/**
	 * Returns a copy of the Transform in this Graphics2D.
	 * @return An AffineTransform that is a copy of the Transform in this Graphics2D.
	 */
	public AffineTransform getTransform();

	/**
	 * Gets the font metrics of the current font.
	 * @return The FontMetrics object of the current font.
	 */
	public FontMetrics getFontMetrics();

	/**
	 * Returns the largest rectangle that can be covered by the currently clipped region.
	 * @return The bounding rectangle of the current clipping.
	 */
	public Rectangle getClipBounds();

	/**
	 * Gets the font metrics of the specified font.
	 * @param f The specified Font.
	 * @return The FontMetrics object of the specified font.
	 */
	public FontMetrics getFontMetrics(Font f);

	/**
	 * Sets the paint mode of this graphics context to overwrite the destination with this graphics context's current color. This sets the logical pixel operation function to the paint or overwrite mode.
	 */
	public void setPaintMode();

	/**
	 * Returns underlying java.awt.Graphics2D instance.
	 * @return A Graphics2D.
	 */
	public Graphics2D getGraphics2D();

	/**
	 * Disposes of this graphics context and releases any system resources that it is using.
	 */
	public void dispose();

	/**
	 * Merges the rectangle to the currently clipped region to construct an upcoming clipping area.
	 * @param rect The rectangle which is to be added to the would-be clipping area.
	 */
	void clip(Shape rect);

	/**
	 * Returns the region for the current clip area.
	 * @return The clipping area, or null if no clip is set.
	 */
	Shape getClip();

	/**
	 * Sets the current clip region to the one specified.
	 * @param clipRegion The new clip region.
	 */
	void setClip(Shape clipRegion);

	/**
	 * Sets this Graphics2D context's current Paint.
	 * @param p The Paint object to be used to generate color during the rendering process, or null.
	 */
	public void setPaint(Paint p);

	/**
	 * Returns the current Paint.
	 * @return The Paint object that controls the color used in the rendering process.
	 */
	public Paint getPaint();

	/**
	 * Returns the preferences for the rendering algorithms.
	 * @return An instance of RenderingHints that contains the current preferences.
	 */
	public RenderingHints getRenderingHints();

	/**
	 * Draws as much of the specified image as is currently available. The image is drawn with its top-left
	 * corner at (x,y) in this graphics context's coordinate space.
	 * @param img The specified image to be drawn.
	 * @param x   The x coordinate of the upper left corner of the specified rectangle.
	 * @param y   The y coordinate of the upper left corner of the specified rectangle.
	 * @param width Width of the bounding rectangle.
	 * @param height Height of the bounding rectangle.
	 * @param observer Object to be notified as more of the image is scaled
	 */
	public void drawImage(Image img, double x, double y, double width, double height, java.awt.Component observer);

	/**
	 * Composes the current Transform in this Graphics2D with a rotation transform.
	 * @param theta The angle of rotation in radians.
	 */
	public void rotate(double theta);

	/**
	 * Returns this graphics context's current Composite.
	 * @return The graphics context's Composite.
	 */
	public Composite getComposite();

	/**
	 * This scales the current transform by x and y, so later coordinates are multiplied before
	 * drawing. A value of 1 leaves an axis unchanged, and 0 collapses everything onto a line.
	 */
	public void scale(double x, double y);

	/**
	 * This draws length characters of s starting at offset, at (x, y) in user space. offset plus
	 * length must stay within the array.
	 */
	public void drawChars(char[] s, int offset, int length, double x, double y);

	/**
	 * This swaps the Graphics2D the context renders into, so one AbstractGraphics can be pointed
	 * at a new target such as another image or component. Later getGraphics2D calls return the new
	 * instance.
	 */
	public void setGraphics(Graphics2D g2);

	/**
	 * Composes the current Transform in this Graphics2D with a translation and rotation transform.
	 * @param theta The angle of rotation in radians.
	 * @param x     The X coordinate of the rotation origin.
	 * @param y     The Y coordinate of the rotation origin.
	 */
	public void rotate(double theta, double x, double y);

	/**
	 * This takes the scene's width and height as doubles. It belongs to the startScene and
	 * endScene lifecycle rather than to the Graphics operations.
	 */
	public void renderScene(double width, double height);

	/**
	 * Called after all chart elements are painted
	 * @param chart chart to paint with this graphics context
	 */
	public void endScene(Chart<?> chart);

	/**
	 * Called before all other chart elements are painted
	 */
	public void startScene(Chart<?> chart);
}
