package lt.selmera.image;

import java.awt.image.ImageProducer;

/**
 * FrameProducer which grabs only one frame of an ImageProducer and then serves it to
 * any number of clients.
 */
public class SingleFrameGrabber extends SimpleFrameProducer {
  protected ImageProducer source;

  /**
   * Performs a synchronous grab of a single image frame.
   */
  public static RGBBitmap grab(ImageProducer source) throws InterruptedException {
    FrameGrabber grabber = new FrameGrabber(source);
    SimpleFameConsumer consumer = new SimpleFameConsumer();
    grabber.addConsumer(consumer);
    RGBBitmap frame = consumer.awaitFrame();
    grabber.removeConsumer(consumer);
    return frame;
  }

  /**
   * Constructs a SingleFrameGrabber for the given source.
   */
  public SingleFrameGrabber(ImageProducer source) {
    super(null);
    this.source = source;
  }

  /**
   * Connects the provided consumer to this producer.
   * This action will provide the consumer with the grabbed bitmap.
   */
  @Override
  public void addConsumer(FrameConsumer consumer) {
    try {
      if (frame == null) {
        frame = grab(source);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    super.addConsumer(consumer);
  }

  private static class SimpleFameConsumer implements FrameConsumer {
    RGBBitmap frame = null;
    boolean updated;

    public synchronized void updateFrame(RGBBitmap newFrame) {
      frame = newFrame;
      updated = true;
      notify();
    }

    public synchronized RGBBitmap awaitFrame() throws InterruptedException {
      while (!updated) {
        wait();
      }
      return frame;
    }

  }

}
