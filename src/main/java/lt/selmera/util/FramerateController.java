package lt.selmera.util;

/**
 * FPS Control and Framerate rate controller.
 *
 */
public class FramerateController {
	long framePeriodMillis;
	long lastFrameTime;

	/**
	 * ctor.
	 * 
	 * @param fps Desired framerate
	 */
	public FramerateController(float fps) {
		this.framePeriodMillis = (long) (1000.0 / fps);
		this.startFrame();
	}
	
	/**
	 * Marks the current frame time.
	 */
	public void startFrame() {
		this.lastFrameTime = System.currentTimeMillis();
	}
	
	/**
	 * Waits for the end of the framerate controlled frame
	 * @param sync object to use for synchronization
	 * @throws InterruptedException if any interruption occurs.
	 */
	public void waitForNextFrame( Object sync ) throws InterruptedException {
		long currentTimeMillis = System.currentTimeMillis();
		long waitTimeMillis = (this.lastFrameTime + this.framePeriodMillis) - currentTimeMillis;
		if (waitTimeMillis > 0L) {
			synchronized(sync) {
				sync.wait(waitTimeMillis);
			}
		} 
		this.lastFrameTime = System.currentTimeMillis();
	}
	
	/**
	 * Waits for the end of the framerate controlled frame
	 * @throws InterruptedException if any interruption occurs.
	 */
	public void waitForNextFrame() throws InterruptedException{
		this.waitForNextFrame(this);
	}
}
