/*
 * Sets up the base ImagePlugin for TIFF output by placing a TIFFEncoder in the inherited encoder
 * field. Constructors take either a View or a Container as the source, with or without an explicit
 * image size. Each variant without a TIFF type delegates with TIFFType.RGB.
 */
package lt.selmera.chart.plugins;

import java.awt.Container;

import lt.selmera.chart.engine.View;
import lt.selmera.image.tiff.TIFFEncoder;
import lt.selmera.image.tiff.TIFFType;

/**
 * Classes extending base {@link ImagePlugin} are final output plug-ins which
 * provides output image file.
 */
public class TIFFEncoderPlugin extends ImagePlugin {

    private static final long serialVersionUID = 7983603588836733054L;

    public TIFFEncoderPlugin(TIFFType tiffType, int imageWidth, int imageHeight,
	    View view) {
	super(imageWidth, imageHeight, view);
	// setTiffType later casts this field back to TIFFEncoder, so it has to remain a TIFFEncoder.
	encoder = new TIFFEncoder(tiffType);
    }

    public TIFFEncoderPlugin(int imageWidth, int imageHeight, View view) {
	this(TIFFType.RGB, imageWidth, imageHeight, view);
    }

    public TIFFEncoderPlugin(TIFFType tiffType, View view) {
	super(view);
	encoder = new TIFFEncoder(tiffType);
    }

    public TIFFEncoderPlugin(View view) {
	this(TIFFType.RGB, view);
    }

    /**
     * The Container variants mirror the View ones, passing the component to the base class in
     * place of a view.
     */
    public TIFFEncoderPlugin(TIFFType tiffType, int imageWidth,
	    int imageHeight, Container container) {
	super(imageWidth, imageHeight, container);
	encoder = new TIFFEncoder(tiffType);
    }

    public TIFFEncoderPlugin(int imageWidth, int imageHeight, Container container) {
	this(TIFFType.RGB, imageWidth, imageHeight, container);
    }

    public TIFFEncoderPlugin(TIFFType tiffType, Container container) {
	super(container);
	encoder = new TIFFEncoder(tiffType);
    }

    public TIFFEncoderPlugin(Container container) {
	this(TIFFType.RGB, container);
    }

    /**
     * Sets tiff type.
     * 
     * @param tiffType
     *            output tiff type.
     */
    public void setTiffType(TIFFType tiffType) {
	((TIFFEncoder) encoder).setTiffType(tiffType);
    }
}
