/*
 * Middle link of a frame pipeline: it takes frames from a source producer, runs them through a
 * FrameFilter and forwards the result to its own consumers. It subscribes to the source only while
 * it has consumers. It caches the latest filtered frame for consumers that join late and drops
 * that cache when the last consumer leaves.
 */
package lt.selmera.image;

public class FilteredFrameProducer extends AbstractFrameProducer implements
		FrameConsumer, FrameProducer {

	protected FrameProducer sourceProducer;
	protected FrameFilter frameFilter;
	private RGBBitmap sourceFrame = null;
	private RGBBitmap filteredFrame = null;

	public FilteredFrameProducer(FrameProducer sourceProducer,
			FrameFilter frameFilter) {
		this.sourceProducer = sourceProducer;
		this.frameFilter = frameFilter;
	}

	public void addConsumer(FrameConsumer consumer) {
		if (isConsumer(consumer)) return;
		super.addConsumer(consumer);

		synchronized (this) {
			if (this.filteredFrame != null) {
				consumer.updateFrame(this.filteredFrame);
				return;
			}
		}
		sourceProducer.addConsumer(this);
	}

	public void removeConsumer(FrameConsumer consumer) {
		synchronized (this.frameConsumers) {
			super.removeConsumer(consumer);
			if (this.frameConsumers.isEmpty()) {
				sourceProducer.removeConsumer(this);
                this.filteredFrame = null;
			}
		}
	}

	public synchronized void updateFrame(RGBBitmap frame) {
		this.sourceFrame = frame;
		// initialize runs for every source frame, so the output can follow that frame's size.
		// refresh re-filters the current source frame into this output and depends on updateFrame
		// having run first.
		this.filteredFrame = frameFilter.initialize(sourceFrame);
		refresh();
	}

	public synchronized void refresh() {
		frameFilter.filterFrame(sourceFrame, filteredFrame);
		updateConsumers(filteredFrame);
	}

}
