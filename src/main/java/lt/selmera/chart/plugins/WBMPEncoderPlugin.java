/*
 * Sets up the base ImagePlugin for WBMP output by installing a WBMPEncoder in the inherited
 * encoder field. Sized and unsized constructors exist for both a View and a Container source, and
 * the unsized ones leave the image size to the base class.
 */
package lt.selmera.chart.plugins;

import java.awt.Container;

import lt.selmera.chart.engine.View;
import lt.selmera.image.wbmp.WBMPEncoder;

/**
 * Classes extending base {@link ImagePlugin} are final output plug-ins which
 * provides output image file.
 */
public class WBMPEncoderPlugin extends ImagePlugin {

    public WBMPEncoderPlugin(int imageWidth, int imageHeight, View view) {
	super(imageWidth, imageHeight, view);
	encoder = new WBMPEncoder();
    }

    public WBMPEncoderPlugin(View view) {
	super(view);
	encoder = new WBMPEncoder();
    }

    public WBMPEncoderPlugin(int imageWidth, int imageHeight,
	    Container container) {
	super(imageWidth, imageHeight, container);
	encoder = new WBMPEncoder();
    }

    public WBMPEncoderPlugin(Container container) {
	super(container);
	encoder = new WBMPEncoder();
    }
}
