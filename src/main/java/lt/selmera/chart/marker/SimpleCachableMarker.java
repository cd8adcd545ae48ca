/*
 * Base class for markers that can paint themselves once into an offscreen image and then reuse
 * that image. The constructor registers the marker as a listener on the style inherited from
 * AbstractMarker. While caching is on, any stylesheet change or size change drops the cached
 * image, so the subclass's draw method rebuilds it on the next call. dispose removes the listener
 * again. All subclasses share one static factory, which creates BufferedImage buffers with an
 * alpha channel.
 */
package lt.selmera.chart.marker;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;

import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.Stylesheet;
import lt.selmera.chart.style.StylesheetListener;

/**
 * Represents a simple marker capable of caching.
 * 
 * @see AbstractMarker
 */
public abstract class SimpleCachableMarker extends AbstractMarker implements SymetricMarker, StylesheetListener {
	// /////////////////////////////////////////
	// CONSTANTS
	// /////////////////////////////////////////
	protected static final ImageFactory imageFactory = new BufferedImageFactory();

	// /////////////////////////////////////////
	// VARIABLES
	// /////////////////////////////////////////
	protected double markerSize = 0.0;
	/**
	 * Off by default, so subclasses paint their shapes directly on every draw unless caching is
	 * switched on.
	 */
	protected boolean cachingEnabled = false;
	/**
	 * Null means no image has been built yet; subclasses create it lazily inside draw and reuse it
	 * until a reset.
	 */
	protected Image cacheImage;

	// /////////////////////////////////////////
	// CONSTRUCTOR
	// /////////////////////////////////////////	
	public SimpleCachableMarker() {
		style.addListener(this);
	}

	// /////////////////////////////////////////
	// PUBLIC METHODS
	// /////////////////////////////////////////	
	public void setCachingEnabled(boolean enabled) {
		// Changing the flag does not touch an image that is already cached.
		this.cachingEnabled = enabled;
	}

	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	// /////////////////////////////////////////
	// IMPLEMENTED INTERFACES
	// ///////////////////////////////////////// 
	public void stylesheetChanged(Stylesheet stylesheet) {
		// Any stylesheet change can alter colours or strokes baked into the image, so the image is
		// dropped; when caching is off there is nothing to drop.
		if (cachingEnabled) {
			resetCache();
		}
	}

	public void stylesheetKeyChanged(Stylesheet stylesheet, Key key) {
		if (cachingEnabled) {
			resetCache();
		}
	}

	protected void resetCache() {
		if (cacheImage != null) {
			// flush releases the image's pixel resources before the reference is cleared; the null
			// check makes repeated resets harmless.
			cacheImage.flush();
			cacheImage = null;
		}
	}

	// /////////////////////////////////////////
	// SymetricMarker
	// /////////////////////////////////////////
	public void setMarkerSize(double markerSize) {
		this.markerSize = markerSize;
		if (cachingEnabled) {
			resetCache();
		}
	}

	public double getMarkerSize() {
		return markerSize;
	}

	// /////////////////////////////////////////
	// DISPOSABLE
	// /////////////////////////////////////////
	@Override
	public void dispose() {
		super.dispose();

		// Unregistering stops the style from calling back into, and keeping a reference to, a
		// disposed marker.
		style.removeListener(this);
		cacheImage = null;
	}

	// /////////////////////////////////////////
	// INNER CLASSES
	// /////////////////////////////////////////
	public interface ImageFactory {
		Image createImage(int width, int height);
	}

	/**
	 * Component.createImage returns null unless the component is displayable, which is why the
	 * static block calls addNotify on a hidden Frame and why a null result is turned into an
	 * exception.
	 */
	protected static final class AWTImageFactory implements ImageFactory {
		private final static Component frame = new Frame();

		static {
			frame.addNotify();
		}

		public Image createImage(int width, int height) {
			Image image = frame.createImage(width, height);
			if (image == null) {
				throw new RuntimeException("Could not create image buffer");
			}
			return image;
		}
	}

	/**
	 * TYPE_4BYTE_ABGR keeps an alpha channel, so pixels the marker does not paint stay transparent
	 * when the image is drawn over the chart.
	 */
	protected static final class BufferedImageFactory implements ImageFactory {
		public Image createImage(int width, int height) {
			return new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
		}
	}
}
