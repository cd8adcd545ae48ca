/*
 * Wraps a Graphics2D and forwards each drawing, state and transform call to it, casting double
 * coordinates to int where the Graphics2D overload needs them. drawString renders strings that
 * start with "<html>" through an internal JEditorPane painted into a translated copy of the
 * graphics. The scene hooks do nothing here; Graphics3D overrides them. Every call acts on the
 * field g, which setGraphics can replace.
 */
package lt.selmera.chart.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.JEditorPane;

import lt.selmera.math.geom.Primitive;

/**
 * Concrete implementation of AbstractGraphics that draws and fills primitives
 * on Graphics2D.
 * 
 * This class applies thin wrapping to Graphics2D just to keep classes separable
 * from Java2D.
 * 
 */
public class JavaGraphics implements AbstractGraphics {

	/**
	 * Reused for every HTML string that drawString renders; it is built once per wrapper.
	 */
	private final JEditorPane editorPane;
	// contained Graphics2D for performing all drawing commands
	protected Graphics2D g;

	private BufferedImage image;

	/**
	 * Creates the Graphics2D from given graphics.
	 * 
	 * @param g
	 */
	public JavaGraphics(Graphics2D g) {
		this.g = g;
		editorPane = new JEditorPane() {

			@Override
			public void paintComponents(Graphics g) {
				super.paintComponent(g);
				if (image != null)
					g.drawImage(image, 0, 0, this);
			}
		};
	}

	public void draw(Primitive p) {
		// Primitive goes straight to Graphics2D as a Shape.
		g.draw(p);
	}

	public void fill(Primitive p) {
		g.fill(p);
	}

	public Color getColor() {
		return g.getColor();
	}

	public Font getFont() {
		return g.getFont();
	}

	public Stroke getStroke() {
		return g.getStroke();
	}

	public void setColor(Color c) {
		g.setColor(c);
	}

	public void setFont(Font font) {
		g.setFont(font);
	}

	public void setStroke(Stroke s) {
		g.setStroke(s);
	}

	public AbstractGraphics create() {
		// The copy's dispose releases the created Graphics2D, while the base dispose does nothing,
		// so only graphics obtained here free their Graphics2D.
		return new JavaGraphics((Graphics2D) g.create()) {
			@Override
			public void dispose() {
				g.dispose();
			}
		};
	}

	public void drawImage(Image img, double x, double y, Component co) {
		// Coordinates are truncated to int, so 10.9 becomes 10.
		g.drawImage(img, (int) x, (int) y, co);
	}

	public void drawImage(Image img, double x, double y, double w, double h, Component co) {
		g.drawImage(img, (int) x, (int) y, (int) w, (int) h, co);

	}

	public void setRenderingHints(RenderingHints hints) {
		g.setRenderingHints(hints);
	}

	public void setComposite(Composite rule) {
		g.setComposite(rule);
	}

	public Composite getComposite() {
		return g.getComposite();
	}

	public void addRenderingHints(Map<RenderingHints.Key, Object> map) {
		g.addRenderingHints(map);

	}

	public void translate(double x, double y) {
		g.translate(x, y);

	}

	public void setXORMode(Color c1) {
		g.setXORMode(c1);
	}

	public void drawString(String str, double x, double y) {
		// HTML strings are laid out by the editor pane, sized to its preferred size so the whole
		// text fits, then painted into a translated copy of g, which is disposed so the
		// translation does not reach g.
		if (str.startsWith("<html>")) {
			editorPane.setContentType("text/html");
			editorPane.setOpaque(false);
			editorPane.setText(str);
			editorPane.setSize(editorPane.getPreferredSize());
			Graphics2D g2 = (Graphics2D) g.create();
			g2.translate(x, y);
			editorPane.paint(g2);
			g2.dispose();
			// With a zero flag the HTML path ends here; otherwise the raw string is also drawn as
			// plain text.
			if (HotSpotMap.hotSpotFlag == 0)
				return;

		}

		g.drawString(str, (int) x, (int) y);
	}

	public AffineTransform getTransform() {

		return g.getTransform();
	}

	public void setTransform(AffineTransform Tx) {
		g.setTransform(Tx);
	}

	public void transform(AffineTransform Tx) {
		g.transform(Tx);
	}

	public FontMetrics getFontMetrics() {
		return g.getFontMetrics();
	}

	public FontMetrics getFontMetrics(Font f) {
		return g.getFontMetrics(f);
	}

	public Rectangle getClipBounds() {
		return g.getClipBounds();
	}

	public void setPaintMode() {
		g.setPaintMode();

	}

	/**
	 * Leaves the wrapped Graphics2D untouched, so the caller that supplied it still owns it.
	 */
	public void dispose() {
		// do nothing

	}

	public void clip(Shape s) {
		g.clip(s);
	}

	public Shape getClip() {
		return g.getClip();
	}

	/**
	 * Gets the graphics system of this graphics2D object. Please handle with
	 * care.
	 */
	public Graphics2D getGraphics2D() {
		// Returns the live object: clip, transform or paint changed on it apply to all later
		// drawing through this wrapper.
		return g;
	}

	public void setClip(Shape clip) {
		g.setClip(clip);
	}

	public Paint getPaint() {
		return g.getPaint();
	}

	public void setPaint(Paint paint) {
		g.setPaint(paint);
	}

	public RenderingHints getRenderingHints() {
		return g.getRenderingHints();
	}

	public void rotate(double radAngle) {
		g.rotate(radAngle);
	}

	public void rotate(double radAngle, double originX, double originY) {
		g.rotate(radAngle, originX, originY);
	}

	public void scale(double sx, double sy) {
		g.scale(sx, sy);
	}

	public void drawChars(char[] data, int offset, int len, double x, double y) {
		g.drawChars(data, offset, len, (int) x, (int) y);
	}

	/**
	 * Sets the wrapped Graphics2D.
	 * 
	 * @param g
	 */
	public synchronized void setGraphics(Graphics2D g) {
		// Later calls draw on the new Graphics2D; the previous one is neither disposed nor copied
		// from.
		this.g = g;
	}

	public void renderScene(double viewportWidth, double viewportHeight) {
		// do nothing

	}

	public void startScene(Chart<?> chart) {
		// do nothing. This method here is overridden in the Graphics3D class

	}

	public void endScene(Chart<?> chart) {
		// do nothing. This method here is overridden in the Graphics3D class
	}

}
