package lt.selmera.image;

/**
 * FrameProducer which makes the provided RGBBitmap available to
 * any number of clients.
 */
public class SimpleFrameProducer implements FrameProducer {
  protected RGBBitmap frame;

  public SimpleFrameProducer(RGBBitmap frame) {
    this.frame = frame;
  }

  public void addConsumer(FrameConsumer c) {
    c.updateFrame(frame);
  }

  public void removeConsumer(FrameConsumer c) {
  }

}
