package lt.selmera.chart.plugins;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Chart;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.View;
import lt.selmera.image.AbstractEncoder;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Base of the output plug-ins which provide an image file: draws the view
 * given in the constructor (or the chart the plug-in is installed on, or the
 * AWT container) into an image, scaled to the given size where one was given,
 * and encodes it with {@link #encoder} into the stream.
 */
public abstract class ImagePlugin extends AbstractChartPlugin<Chart> {

	protected AbstractEncoder encoder;

	protected View chartView;

	protected Container container;

	protected Insets insets = new Insets(0, 0, 0, 0);

	protected boolean scaleImage;

	protected int imageWidth;

	protected int imageHeight;

	public ImagePlugin(int width, int height, View view) {
		this(view);
		scaleImage = true;
		imageWidth = width;
		imageHeight = height;
	}

	public ImagePlugin(View view) {
		chartView = view;
	}

	public ImagePlugin(int width, int height, Container container) {
		this(container);
		scaleImage = true;
		imageWidth = width;
		imageHeight = height;
	}

	public ImagePlugin(Container container) {
		this.container = container;
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	/**
	 * Draws the view or container into an image and writes it encoded into
	 * the stream.
	 */
	public void generateImageFile(OutputStream stream) {
		try {
			BufferedImage image;
			if (container != null) {
				int w = container.getWidth(), h = container.getHeight();
				image = createImage(scaleImage ? imageWidth : w + insets.left + insets.right,
						scaleImage ? imageHeight : h + insets.top + insets.bottom);
				Graphics2D g = image.createGraphics();
				g.translate(insets.left, insets.top);
				if (scaleImage)
					g.scale((double) (imageWidth - insets.left - insets.right) / w,
							(double) (imageHeight - insets.top - insets.bottom) / h);
				container.printAll(g);
				g.dispose();
			} else {
				// if client used another View type, than intended in constructor -
				// use it.
				View view = chartView != null ? chartView : chart();
				if (view == null)
					throw new NullPointerException(
							"Null view is assigned to plug-in through constructor or plug-in is not installed.");
				if (view.container().getComponent() == null)
					view.validate(GraphicsManager.getInstance().getGraphics(createImage(1, 1).createGraphics(), view));
				Rectangle2D viewBounds = view.getBounds();
				image = createImage(scaleImage ? imageWidth
						: (int) (viewBounds.width + insets.left + insets.right), scaleImage ? imageHeight
						: (int) (viewBounds.height + insets.top + insets.bottom));
				Graphics2D g2 = image.createGraphics();
				AbstractGraphics g = GraphicsManager.getInstance().getGraphics(g2, view);
				g.translate(-viewBounds.x + insets.left, -viewBounds.y + insets.top);
				if (scaleImage)
					g.scale((imageWidth - insets.left - insets.right) / viewBounds.width,
							(imageHeight - insets.top - insets.bottom) / viewBounds.height);
				view.render(g);
				g2.dispose();
			}
			encoder.encode(image, stream);
			stream.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}
	}

	private static BufferedImage createImage(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return image;
	}
}
