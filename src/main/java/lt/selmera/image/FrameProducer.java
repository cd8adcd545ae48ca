package lt.selmera.image;

/**
 * FrameProducer is a class capable to produce pixel data to the object that implements <code>FrameConsumer</code>
 * @see FrameConsumer
 */

public interface FrameProducer {

	/**
	 * Adds consumer to this <code>FrameProducer</code> and starts bitmap production for this consumer
	 * @param consumer the FrameConsumer to add
	 */
	void addConsumer(FrameConsumer consumer);

	/**
	 * Removes consumer from this <code>FrameProducer</code>
	 * @param consumer the FrameConsumer to remove
	 */
	void removeConsumer(FrameConsumer consumer);
}
