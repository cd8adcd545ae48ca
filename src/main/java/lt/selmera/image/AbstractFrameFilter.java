/*
 * Default FrameFilter allocation: a blank bitmap sized like the source frame.
 */
package lt.selmera.image;

public abstract class AbstractFrameFilter implements FrameFilter {

	public RGBBitmap initialize(RGBBitmap sourceFrame) {
		return new RGBBitmap(sourceFrame.width(), sourceFrame.height());
	}

}
