/*
 * Turns AWT's push-style ImageConsumer callbacks into whole-row callbacks for registered
 * ImageScanLineConsumers. A caller sets the producer, calls startGrabbing, and the producer then
 * calls setDimensions, setPixels and imageComplete, perhaps on another thread. Pixels are
 * converted to default ARGB through each call's ColorModel and gathered into one shared row
 * buffer; each time the buffer fills to the image width, the row is passed on.
 */
package lt.selmera.image.png;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

import lt.selmera.util.listener.DefaultListenerList;

public class ImageScanLineGrabber implements ImageConsumer
{
    private ImageProducer source;
    private boolean grabbing = false;
    int width;
    /**
     * Sized by setDimensions; setPixels throws if no size has been set yet.
     */
    int scanLine[];

    private final DefaultListenerList<ImageScanLineConsumer> consumers =
            new DefaultListenerList<ImageScanLineConsumer>(new ImageScanLineConsumer[0]);

    public void addImageScanLineConsumer(ImageScanLineConsumer c)
    {
        consumers.addListener(c);
    }

    public void removeImageScanLineConsumer(ImageScanLineConsumer c)
    {
        consumers.removeListener(c);
    }

    private void notifyScanLine(int[] pixels)
    {
        for (ImageScanLineConsumer iscl : consumers.getListeners())
        {
            iscl.processScanLine(pixels);
            if (PNGEncoder.toggle)
                break;
        }
    }

    private void notifyImageComplete()
    {
        for (ImageScanLineConsumer iscl : consumers.getListeners())
        {
            iscl.imageComplete();
            if (PNGEncoder.toggle)
                break;
        }
    }

    // ------------------------------------------------------------------------

    public void startGrabbing()
    {
        // The grabbing flag keeps a second start from registering this consumer with the producer
        // twice.
        if (!grabbing)
        {
            grabbing = true;
            // startProduction registers this object and begins delivery, which may finish before
            // this call returns.
            source.startProduction(this);
        }
    }

    public void stopGrabbing()
    {
        if (grabbing)
        {
            grabbing = false;
            // Unregisters from the producer so that later frames or a restart do not reach this
            // consumer.
            source.removeConsumer(this);
        }
    }

    public void setSource(ImageProducer source)
    {
        this.source = source;
    }

    // ------------------------------------------------------------------------

    public void imageComplete(int status)
    {
        switch (status)
        {
            case IMAGEERROR:
            case IMAGEABORTED:
                stopGrabbing();
                if(!PNGEncoder.toggle) { notifyImageComplete(); return; }
            case SINGLEFRAMEDONE:
            // A finished frame ends grabbing, so only the first frame of an animated source is
            // passed on.
            case STATICIMAGEDONE:
                stopGrabbing();
                notifyImageComplete();

        }
    }

    public void setColorModel(ColorModel colorModel)
    {
    }

    /**
     * Called by the producer, and by PNGEncoder before grabbing starts, so that the buffer is in
     * place before any pixels arrive.
     */
    public void setDimensions(int width, int height)
    {
        this.width = width;
        scanLine = new int[width];
    }

    public void setHints(int hints)
    {
    }

    /**
     * The y argument is unused: rows must arrive top to bottom, and a row is sent once its columns
     * up to the width are filled. With width 4, a call with x=0, w=2 followed by one with x=2, w=2
     * sends the row during the second call.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel cm, byte[] pixel, int off, int scansize)
    {
        int i = off;
        int scanPos = x;

        for (int j = 0; j < h; j++)
        {
            for (int k = 0; k < w; k++)
            {
                // Masking with 0xff turns the signed byte into a palette index from 0 to 255.
                scanLine[scanPos++] = cm.getRGB((pixel[i++] & 0xff));
                if (PNGEncoder.toggle)
                    return;
                if (scanPos == width)
                {
                    notifyScanLine(scanLine);
                }
            }
            // Skips the padding between the end of this row's w pixels and the start of the next
            // row in the source array.
            i += scansize - w;
            // Later rows in the same block start at column 0.
            scanPos = 0;
            if (PNGEncoder.toggle)
                return;
        }
    }

    /**
     * Same row assembly as the byte version, with each int passed to the ColorModel as it stands.
     */
    public void setPixels(int x, int y, int w, int h, ColorModel cm, int[] pixel, int off, int scansize)
    {
        int i = off;
        int scanPos = x;

        for (int j = 0; j < h; j++)
        {
            for (int k = 0; k < w; k++)
            {
                scanLine[scanPos++] = cm.getRGB(pixel[i++]);
                if (PNGEncoder.toggle)
                    return;
                if (scanPos == width)
                {
                    notifyScanLine(scanLine);
                }
            }
            i += scansize - w;
            scanPos = 0;
            if (PNGEncoder.toggle)
                return;
        }
    }

    public void setProperties(Hashtable<?, ?> hashtable)
    {
    }
}
