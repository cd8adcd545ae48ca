/*
 * Reads and writes the background image and its paint mode for one selector, storing both through
 * the shared Style under the "image" and "imageMode" attributes. The String and URL overloads load
 * the image with ShapePainter first, so they can fail with IOException before anything is stored.
 */
package lt.selmera.chart.style;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import lt.selmera.chart.style.enums.ImagePaintMode;
import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.chart.util.ShapePainter;

public class BackgroundImageStyle<Tag extends AbstractPaintTags> extends AbstractStyle<Tag> {

	private Style style;
	private String selector;

	public BackgroundImageStyle(Style style, String selector) {
		this.selector = selector;
		this.style = style;
	}

	public void setBackgroundImage(String url) throws IOException {
		Image img = ShapePainter.loadImage(url);
		this.style.setObject(this.selector, "image", img);
	}

	public void setBackgroundImage(URL url) throws IOException {
		Image img = ShapePainter.loadImage(url);
		this.style.setObject(this.selector, "image", img);
	}

	public void setBackgroundImage(Image img) {
		this.style.setObject(this.selector, "image", img);
	}

	public Image getBackgroundImage() {
		return (Image) this.style.getObject(this.selector, "image");

	}

	public void setImagePaintMode(ImagePaintMode mode) {
		this.style.setProperty(this.selector, "imageMode", mode);
	}

	public ImagePaintMode getImagePaintMode() {
		return (ImagePaintMode) this.style.getProperty(this.selector, "imageMode");
	}

	@Override
	public void dispose() {
		super.dispose();
		// After dispose the style reference is null, so any later getter or setter call throws
		// NullPointerException.
		this.style = null;
		this.selector = "";
	}
}
