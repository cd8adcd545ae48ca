package lt.selmera.image;

/**
 * FrameProducer is a class capable to update data to the object that implements <code>FrameConsumer</code>
 * @see FrameProducer
 */

public interface FrameConsumer {

	/**
	 * Updates the frame to be consumed.
	 * @param frame new frame to be consumed.
	 */
	void updateFrame(RGBBitmap frame);
}
