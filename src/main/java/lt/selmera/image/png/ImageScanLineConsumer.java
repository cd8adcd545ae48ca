/*
 * Receives an image one row at a time as packed ARGB ints, then a single end-of-image signal.
 */
package lt.selmera.image.png;

public interface ImageScanLineConsumer
{
    /**
     * The array is the sender's reusable row buffer, so its contents are overwritten by the next
     * row and must be consumed or copied during the call.
     */
    void processScanLine(int[] pixels);

    void imageComplete();
}
