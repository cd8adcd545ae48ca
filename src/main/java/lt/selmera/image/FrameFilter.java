/*
 * Two-step contract: allocate an output bitmap for a source frame, then fill it.
 */
package lt.selmera.image;

public interface FrameFilter {
	RGBBitmap initialize(RGBBitmap sourceFrame);

	void filterFrame(RGBBitmap sourceFrame, RGBBitmap filteredFrame);
}
