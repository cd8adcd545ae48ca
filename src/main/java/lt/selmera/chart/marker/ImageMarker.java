package lt.selmera.chart.marker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Rectangle2D;

/**
 * The ImageMarker class implements the marker which is painted as image.
 */

public class ImageMarker extends AbstractMarker implements ImageObserver
{
	private Image image = null;
	private Object lock = new Object();
	private URL url = null;
	private int markerWidth = 6;
	private int markerHeight = 6;
	private String imagePath = null;

	/**
	 * Creates a new image marker.
	 */
	public ImageMarker()
	{
		super();
	}

	/**
	 * Set the size of this marker.
	 *
	 * @param w width of the marker.
	 * @param h height of the marker.
	 */
	public void setMarkerSize(int w, int h)
	{
		markerWidth = w;
		markerHeight = h;
	}

	/**
	 * Returns dimension of marker.
	 */
	public Dimension getMarkerDimension()
	{
		return new Dimension(markerWidth, markerHeight);
	}

	/**
	 * Specifies the file in the file system which contains bitmap data.
	 *
	 * @param path the path for the image in the file system.
	 *
	 * @see lt.selmera.chart.marker.ImageMarker#setImage(Image)
	 */
	public void setImage(String path)
	{
		imagePath = path;
		url = null;
		resetImage();
	}

	/**
	 * Specifies the URL, which contains bitmap data.
	 *
	 * @param URL the URL for the image.
	 *
	 * @see lt.selmera.chart.marker.ImageMarker#setImage(Image)
	 * @see lt.selmera.chart.marker.ImageMarker#setImage(String)
	 */
	public void setImage(URL URL)
	{
		url = URL;
		imagePath = null;
		resetImage();
	}

	/**
	 * Set the image to be drawn by this marker. The image is scaled
	 * to the marker size.
	 *
	 * @param image the image to be drawn by this marker.
	 */
	public void setImage(Image image)
	{
		resetImage();
		this.image = image;
	}

	/**
	 * Returns the marker shape bounds.
	 *
	 * @return the marker shape bounds.
	 */
	public Rectangle2D getBounds()
	{
		Rectangle2D result = new Rectangle2D(projectedLocation.x - markerWidth / 2.0, projectedLocation.y
																					  - markerHeight / 2.0,
											 markerWidth, markerHeight);
		return result;
	}

	private Image loadImage()
	{
		boolean finished = false;
		Image image = null;
		if (this.imagePath == null && this.url == null)
		{
			finished = true;
		}

		if (!finished)
		{
			try
			{
				Toolkit tk = Toolkit.getDefaultToolkit();
				image = null;
				if (this.url != null)
				{
					image = tk.getImage(this.url);
				}
				else if (imagePath != null)
				{
					image = tk.getImage(imagePath);
				}

				if (image != null)
				{
					tk.prepareImage(image, -1, -1, null);
				}
			}
			catch (HeadlessException he)
			{
				image = null;
			}
		}

		return image;
	}

	/**
	 * Override of the marker drawing method.
	 *
	 * @param g the AbstractGraphics context.
	 */
	public void draw(AbstractGraphics g, SeriesPaintTags paintTag, Style style)
	{
		if (!isVisible())
		{
			return;
		}

		Rectangle2D bounds = getBounds();

		if (g.getClipBounds().intersects(bounds))
		{
			if (image == null)
			{
				image = loadImage();
			}
			double x = projectedLocation.x;
			double y = projectedLocation.y;
			Color color = g.getColor();

			if (paintStyle.getBackground(paintTag) != null)
			{
				g.setColor(paintStyle.getBackground(paintTag));
			}

			Rectangle2D rect = new Rectangle2D(x - markerWidth / 2.0, y - markerHeight / 2.0, markerWidth,
											   markerHeight);
			g.fill(rect);
			mapChartObject(paintTag, rect);

			if (image != null)
			{
				try
				{
					Toolkit tk = Toolkit.getDefaultToolkit();
					if ((tk.checkImage(image, (int) bounds.width, (int) bounds.height, null)
							& ImageObserver.ALLBITS) == 0)
					{
						synchronized (lock)
						{
							boolean ready = tk.prepareImage(image, (int) bounds.width, (int) bounds.height, this);
							int stateFlags = tk.checkImage(image, (int) bounds.width, (int) bounds.height, null);
							if (!ready && (stateFlags & (ImageObserver.ERROR | ImageObserver.ABORT)) == 0)
							{
								try
								{
									lock.wait();
								}
								catch (InterruptedException ie)
								{
								}
							}
						}
					}

					int resultFlags = tk.checkImage(image, (int) bounds.width, (int) bounds.height, null);

					if ((resultFlags & ImageObserver.ALLBITS) != 0)
					{
						g.drawImage(image, x - markerWidth / 2.0, y - markerHeight / 2.0, markerWidth,
									markerHeight, null);
					}
				}
				catch (HeadlessException he)
				{
				}
			}

			g.setColor(color);
			Rectangle2D outline = new Rectangle2D(x - markerWidth / 2.0, y - markerHeight / 2.0,
												  markerWidth - 1, markerHeight - 1);
			ShapePainter.paintOutline(g, paintTag, outline, style);
			mapChartObject(paintTag, outline);
		}
	}

	public boolean imageUpdate(Image img, int flags, int x, int y, int width, int height)
	{
		if ((flags & ImageObserver.ERROR) != 0 || (flags & ImageObserver.ABORT) != 0
				|| (flags & ImageObserver.ALLBITS) != 0)
		{
			synchronized (lock)
			{
				lock.notify();
			}

			return false;
		}
		else
		{
			return true;
		}
	}

	protected void resetImage()
	{
		if (image != null)
		{
			image.flush();
			image = null;
		}
	}

	@Override
	public void dispose()
	{
		super.dispose();
		image = null;
		imagePath = null;
		url = null;
		lock = null;
	}
}
