/*
 * AWT ImageProducer that delivers a blank image of a fixed width and height. Registering a
 * consumer, directly or through startProduction, runs the whole exchange at once. The consumer
 * gets the dimensions, an empty property table, a 32-bit ARGB color model and single-pass hints.
 * It then gets a completion signal without any pixels and is dropped again. Because each consumer
 * is removed at the end, a later startProduction for the same consumer repeats the delivery.
 */
package lt.selmera.image;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.ArrayList;
import java.util.Hashtable;

public class EmptyImageProducer implements ImageProducer{

        /**
         * The masks put alpha in the top byte and red, green and blue in the next three, matching
         * 0xAARRGGBB ints.
         */
        public static final ColorModel direct32bit = new DirectColorModel(
            32,
            0x00FF0000, //Red
            0x0000FF00, //Green
            0x000000FF, //Blue
            0xFF000000/*Alpha*/ );

    int width;
    int height;
    Hashtable<Object, Object> properties;
    /**
     * A consumer is in this list while addConsumer serves it. It is removed at the end of a
     * delivery, including one in which a callback throws an exception.
     */
    ArrayList<ImageConsumer> consumers = new ArrayList<ImageConsumer>();

    public EmptyImageProducer(int width, int height){
        this.width = width;
        this.height = height;
    }

    /**
     * Registers an ImageConsumer with this ImageProducer. If this consumer is
     * already registered, this call does nothing. After registering the
     * consumer, this ImageProducer calls its setDimensions, setProperties,
     * setColorModel and setHints methods, then signals the completion of the
     * image without sending any pixels and removes the consumer.
     *
     * @param c
     *            the ImageConsumer to register for delivery
     * @see ImageConsumer
     * @see ImageProducer#removeConsumer(java.awt.image.ImageConsumer)
     */
    public synchronized void addConsumer(ImageConsumer c) {
        // A consumer that is already registered is ignored, so a re-entrant addConsumer from one
        // of its own callbacks does nothing.
        if(consumers.contains(c)) return;
        consumers.add(c);

        try{

        // Each step checks registration again, because any callback may call removeConsumer, which
        // re-enters this synchronized object on the same thread. Once the consumer is removed, the
        // remaining calls are skipped.
        if (consumers.contains(c))
            c.setDimensions(width, height);

        if (consumers.contains(c))
            c.setProperties(new Hashtable<Object, Object>());

        if (consumers.contains(c))
            c.setColorModel(direct32bit);

        if (consumers.contains(c))
            c.setHints(ImageConsumer.TOPDOWNLEFTRIGHT
                    | ImageConsumer.COMPLETESCANLINES
                    | ImageConsumer.SINGLEFRAME | ImageConsumer.SINGLEPASS);

        if (consumers.contains(c))
              c.imageComplete(ImageConsumer.STATICIMAGEDONE);

        // A consumer still registered after the done signal gets IMAGEERROR and is removed, so it
        // does not stay attached to a producer that sends nothing more.
        if (consumers.contains(c))
        {
            c.imageComplete(ImageConsumer.IMAGEERROR);
            removeConsumer(c);
        }
        }catch(Exception e){
          // An exception from any consumer callback becomes IMAGEERROR for a consumer that is
          // still registered. In this path the consumer is removed from the list before that signal.
          if (consumers.contains(c))
          {
              removeConsumer(c);
              c.imageComplete(ImageConsumer.IMAGEERROR);
          }

        }



    }

    /**
     * Determines if an ImageConsumer is registered with this ImageProducer.
     *
     * @param ic
     *            the ImageConsumer to test
     * @return <code>true</code> if the ImageConsumer is registered with this
     *         ImageProducer; <code>false</code> otherwise.
     */
    public boolean isConsumer(ImageConsumer ic) {
        return consumers.contains(ic);
    }

    /**
     * Removes an ImageConsumer from the list of registered consumers for this
     * ImageProducer. If the consumer was not registered, this call does
     * nothing.
     *
     * @param c
     *            the ImageConsumer to remove
     * @see ImageConsumer
     * @see ImageProducer#addConsumer(java.awt.image.ImageConsumer)
     */
    public synchronized void removeConsumer(ImageConsumer c) {
        consumers.remove(c);
    }

    /**
     * Registers the ImageConsumer if it is not already registered, which
     * delivers the empty image to it.
     *
     * @param c
     *            the ImageConsumer to register for delivery
     * @see ImageConsumer
     * @see ImageProducer#addConsumer(java.awt.image.ImageConsumer)
     */
    public void startProduction(ImageConsumer c) {
        addConsumer(c);
    }

    /**
     * Does nothing.
     *
     * @param c
     *            the ImageConsumer requesting the resend
     * @see ImageConsumer
     */
    public void requestTopDownLeftRightResend(ImageConsumer c) {
    }

}
