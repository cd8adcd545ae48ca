/*
 * Keeps a duplicate-free, lock-guarded list of frame consumers and pushes each new frame to all of
 * them. Subclasses call updateConsumers whenever a frame is ready.
 */
package lt.selmera.image;

import java.util.ArrayList;

public abstract class AbstractFrameProducer implements FrameProducer {

	protected final ArrayList<FrameConsumer> frameConsumers = new ArrayList<FrameConsumer>();

	public boolean isConsumer(FrameConsumer consumer) {
		synchronized (frameConsumers) {
			return frameConsumers.contains(consumer);
		}
    }

	public void addConsumer(FrameConsumer consumer) {
		synchronized (frameConsumers) {
			if (!frameConsumers.contains(consumer))
				frameConsumers.add(consumer);
		}
	}

	public void removeConsumer(FrameConsumer consumer) {
		synchronized (frameConsumers) {
			frameConsumers.remove(consumer);
		}
	}

	protected void updateConsumers(RGBBitmap frame) {
		boolean stoppedFlag = true;
		FrameConsumer[] consumers = null;
		// The list is copied while locked, so the callbacks run without the lock and may add or
		// remove consumers without disturbing the loop.
		synchronized (frameConsumers) {
			consumers = new FrameConsumer[frameConsumers.size()];
			consumers = frameConsumers.toArray(consumers);
		}
		for (int i = consumers.length - 1; i >= 0; --i) {
			if (stoppedFlag) consumers[i].updateFrame(frame);
            // Consumers are served newest first. Once the global abort flag is seen, the remaining
            // consumers are skipped.
            stoppedFlag = !RGBBitmap.abortFlag;
		}
	}

}
