/*
 * Collects pixels from an AWT ImageProducer into an RGBBitmap and passes each completed frame to
 * its frame consumers. Production starts when a frame consumer is added. It stops on an error,
 * when a static image is done, or when no consumers remain. A finished static image is cached, so
 * later consumers get it at once without restarting the source.
 */
package lt.selmera.image;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

/**
 * Image consumer that grabs frames from an image producer
 * and passes them on to its frame consumers.
 * @see ImageProducer
 */

public class FrameGrabber extends AbstractFrameProducer implements
		ImageConsumer, FrameProducer {

	protected ImageProducer source;

	protected RGBBitmap frame = null;

	/**
	 * The last finished frame. For animated sources it is the same object as frame, so the next
	 * frame's pixels are written into it unless setDimensions allocates a new bitmap.
	 */
	protected RGBBitmap completeFrame = null;

	protected boolean grabbing = false;

	protected boolean singleFrame = false;

	/**
	 * Constructs new FrameGrabber.
	 * @param source ImageProducer that will produce frames for grabber.
	 */
	public FrameGrabber(ImageProducer source) {
		this.source = source;
	}

	public void addConsumer(FrameConsumer consumer) {
		if (isConsumer(consumer)) return;
		super.addConsumer(consumer);

		if (completeFrame != null) consumer.updateFrame(completeFrame);

		// A cached static image needs no new production. Otherwise production is started, or left
		// running if it already is.
		if (!singleFrame || completeFrame == null) startGrabbing();
	}

	public void setDimensions(int width, int height) {
		frame = new RGBBitmap(width, height);
	}

	public void setColorModel(ColorModel cm) {
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model,
			int[] pixels, int off, int scansize) {
		frame.setPixels(x, y, w, h, model, pixels, off, scansize);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model,
			byte[] pixels, int off, int scansize) {
		frame.setPixels(x, y, w, h, model, pixels, off, scansize);
	}

	public void imageComplete(int status) {
		switch (status) {
			case ImageConsumer.IMAGEABORTED:
			case ImageConsumer.IMAGEERROR: {
				frame = null;
				completeFrame = null;
				stopGrabbing();
				// Consumers receive null on failure and must handle it.
				updateConsumers(null);
				break;
			}
			case ImageConsumer.STATICIMAGEDONE: {
				singleFrame = true;
				completeFrame = frame;
				stopGrabbing();
				updateConsumers(completeFrame);
				break;
			}
			case ImageConsumer.SINGLEFRAMEDONE: {
				completeFrame = frame;
				updateConsumers(completeFrame);
				break;
			}
		}
	}

	public void setProperties(Hashtable<?, ?> properties) {
	}

	public void setHints(int hints) {
	}

	protected void startGrabbing() {
		if (!grabbing) {
			grabbing = true;
			source.startProduction(this);
		}
	}

	protected void stopGrabbing() {
		if (grabbing) {
			grabbing = false;
			source.removeConsumer(this);
		}
	}

	protected void updateConsumers(RGBBitmap frame) {
		super.updateConsumers(frame);
		synchronized (frameConsumers) {
			if (frameConsumers.isEmpty()) {
				stopGrabbing();
				// With nobody listening, an animated source's cached frame is out of date, so it
				// is dropped. A static image keeps its frame for later consumers.
				if (!singleFrame) completeFrame = null;
			}
		}
	}
}
