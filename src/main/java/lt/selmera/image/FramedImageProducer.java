/*
 * Adapts a FrameProducer to the AWT ImageProducer interface so that frames can back an AWT Image.
 * The first time an image consumer is served, it gets dimensions, color model and hints. Every
 * frame is then sent as one full setPixels call, followed by a frame-done or image-done signal. In
 * single-frame mode a consumer is detached after its image, and the cached bitmap is replayed to
 * new consumers. In multiframe mode the producer stays subscribed to the frame source until its
 * last image consumer leaves.
 */
package lt.selmera.image;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.ArrayList;
import java.util.List;

public class FramedImageProducer implements ImageProducer,
		FrameConsumer {

	private FrameProducer frameProducer;
	private RGBBitmap bitmap;
	private boolean multiframe;

	/**
	 * This model has no alpha mask, so pixels sent with it are treated as opaque.
	 */
	public static final ColorModel direct24bit = new DirectColorModel(
			24,
			0x00FF0000, //Red
			0x0000FF00, //Green
			0x000000FF  //Blue
			);

	public static final ColorModel direct32bit = new DirectColorModel(
			32,
			0x00FF0000, //Red
			0x0000FF00, //Green
			0x000000FF, //Blue
			0xFF000000/*Alpha*/ );

	/**
	 * Used both in setColorModel and in setPixels, so it must describe the int layout of the
	 * bitmap's pixels.
	 */
	ColorModel colorModel = direct32bit;

	final List<ImageConsumer> consumers = new ArrayList<ImageConsumer>();

	/**
	 * Consumers that have already received the header calls. removeConsumer clears a consumer's
	 * entry, so a returning consumer gets the header again.
	 */
	private List<ImageConsumer> initializedConsumers = new ArrayList<ImageConsumer>();

	public FramedImageProducer(boolean multiframe, FrameProducer frameProducer) {
	    this.frameProducer = frameProducer;
	    this.multiframe = multiframe;

	}

	public FramedImageProducer(FrameProducer frameProducer) {
	    this(false, frameProducer);
	}

	public FramedImageProducer(RGBBitmap bitmap) {
	    this(false, new SimpleFrameProducer(bitmap));
	}

	public void updateFrame(RGBBitmap frame) {
	    if (frame == null) {
	      ImageConsumer[] failed;
	      synchronized (consumers) {
	        failed = consumers.toArray(new ImageConsumer[consumers.size()]);
	      }
	      for (ImageConsumer c : failed) {
	        if (isConsumer(c)) c.imageComplete(ImageConsumer.IMAGEERROR);
	        removeConsumer(c);
	      }
	      return;
	    }
	    bitmap = frame;
	    ImageConsumer[] ic;
	    boolean stoppedFlag = true;
	    synchronized (consumers) {
	      ic = new ImageConsumer[consumers.size()];
	      ic = consumers.toArray(ic);
	    }
	    // Consumers are served newest first from a copy of the list, and the rest are skipped once
	    // the abort flag is seen.
	    for (int i = ic.length - 1; i >= 0; --i) {
	      if (stoppedFlag) updateConsumer(ic[i]);
	      stoppedFlag = !RGBBitmap.abortFlag;
	    }
	}

	protected void updateConsumer(ImageConsumer c) {
		try {
	        boolean initialize = false;

	        synchronized(consumers){
	        	if (!initializedConsumers.contains(c)) {
		            initializedConsumers.add(c);
		            initialize = true;
		          }
	        }


	        // Dimensions come from the frame that is current at first delivery and are not sent
	        // again for later frames.
	        if (initialize) {
	          if (isConsumer(c))
	            c.setDimensions(bitmap.width(), bitmap.height());

	          if (isConsumer(c))
	            c.setColorModel(colorModel);

	          if (isConsumer(c))
	            c.setHints(multiframe ?
	                             (ImageConsumer.TOPDOWNLEFTRIGHT
	                              | ImageConsumer.SINGLEPASS
	                              | ImageConsumer.COMPLETESCANLINES) :
	                             (ImageConsumer.TOPDOWNLEFTRIGHT
	                              | ImageConsumer.SINGLEPASS
	                              | ImageConsumer.COMPLETESCANLINES |
	                              ImageConsumer.SINGLEFRAME));
	        }

	        if (isConsumer(c)) {
	          sendPixels(c);
	          c.imageComplete(multiframe ?
	                          ImageConsumer.SINGLEFRAMEDONE :
	                          ImageConsumer.STATICIMAGEDONE);
	        }

	        // In single-frame mode a consumer that is still registered gets IMAGEERROR and is
	        // removed, which ends its session after the finished image.
	        if (isConsumer(c) && !multiframe) {
	          c.imageComplete(ImageConsumer.IMAGEERROR);
	          removeConsumer(c);
	        }
		}catch(Exception e){
			 System.err.println("FramedImageProducer error: " + e);
			if (isConsumer(c)) {
				removeConsumer(c);
				c.imageComplete(ImageConsumer.IMAGEERROR);
			}
		}

	}

	public void setMultiframe(boolean isMultiFrame) {
	    this.multiframe = isMultiFrame;
	}

	public void setColorModel(ColorModel colorModel) {
	    this.colorModel = colorModel;
	}

	public boolean isConsumer(ImageConsumer ic) {
		synchronized (consumers) {
	        return consumers.contains(ic);
		}
	}

	public void addConsumer(ImageConsumer c) {
		synchronized (consumers) {
			if (consumers.contains(c))
				return;
			consumers.add(c);
		}

	    // A cached bitmap is served at once. In single-frame mode that completes the request
	    // without touching the frame producer.
	    if (bitmap != null) {
	      updateConsumer(c);
	      if (!multiframe) return;
	    }

	    frameProducer.addConsumer(this);
	}

	public void removeConsumer(ImageConsumer c) {
		synchronized (consumers) {
	    initializedConsumers.remove(c);
	    consumers.remove(c);
	    // When the last consumer leaves, the producer unsubscribes from its source. A multiframe
	    // producer also drops its bitmap, so a later consumer waits for a fresh frame.
	    if (consumers.isEmpty()) {
	      frameProducer.removeConsumer(this);
	      if (multiframe)
	        bitmap = null;
	    }
		}
	}

	public void startProduction(ImageConsumer c) {
	    addConsumer(c);
	}

	public void requestTopDownLeftRightResend(ImageConsumer c) {
	}

	private void sendPixels(ImageConsumer consumer) {
		if (isConsumer(consumer))
			consumer.setPixels(0, 0, bitmap.width(), bitmap.height(),
							   colorModel, bitmap.pixels(), 0, bitmap.width());
	}

}
