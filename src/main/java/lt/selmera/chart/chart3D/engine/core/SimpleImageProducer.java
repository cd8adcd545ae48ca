/*
 * Feeds a ready int pixel array to one ImageConsumer in a single top-down pass, so an AWT image
 * can be built from a buffer the owner keeps writing to. The array is held by reference, and
 * update re-sends its current contents to the last consumer. Only one consumer is tracked:
 * addConsumer just records it, startProduction replaces it, and removeConsumer leaves it in place.
 */
package lt.selmera.chart.chart3D.engine.core;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.util.Hashtable;

public class SimpleImageProducer implements ImageProducer {
	private ImageConsumer ic; 
    private int width; 
    private int height; 
    private ColorModel cm; 
    private int[] data; 
    private int hints; 
    private int completionStatus;
    private ImageConsumer prepared;

    public SimpleImageProducer(int width, int height, 
                     ColorModel cm, int data[]) { 
        this.width  = width; 
        this.height = height; 
        this.cm     = cm; 
        this.data   = data; 
        this.hints  = ImageConsumer.TOPDOWNLEFTRIGHT | ImageConsumer.COMPLETESCANLINES
                       | ImageConsumer.SINGLEPASS | ImageConsumer.SINGLEFRAME; 
        this.completionStatus = ImageConsumer.SINGLEFRAMEDONE; 
    } 
    public synchronized void addConsumer(ImageConsumer ic) { 
        this.ic = ic;
    } 
    public final void startProduction(ImageConsumer ic) { 
        // Dimensions, properties, colour model and hints go out only when the consumer changes;
        // repeat calls from update send just the pixels.
        this.ic = ic; 
        if (prepared != ic) { 
            prepared = ic; 
            ic.setDimensions(width, height); 
            ic.setProperties(new Hashtable<Object, Object>()); 
            ic.setColorModel(cm); 
            ic.setHints(hints); 
        } 
        // Offset 0 and scansize width mean data must hold at least width*height pixels in row
        // order.
        ic.setPixels (0, 0, width, height, cm, data, 0, width); 
        ic.imageComplete(completionStatus); 
    }
    public void update(){
    	if (ic!=null){
    		startProduction(ic);
    	}
    }
    public final void requestTopDownLeftRightResend
		 (ImageConsumer ic) { 
		// not needed since production is immediate 
	} 
    public final boolean isConsumer(ImageConsumer ic) { 
        return (this.ic == ic); 
    } 
    public final void removeConsumer(ImageConsumer ic) {
    }
};
