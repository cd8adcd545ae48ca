/*
 * Image plugin variants that each install a PNGEncoder as the encoder after the superclass
 * constructor sets up the view or container and the optional size.
 */
package lt.selmera.chart.plugins;

import java.awt.Container;

import lt.selmera.chart.engine.View;
import lt.selmera.image.png.PNGEncoder;

public class PNGEncoderPlugin extends ImagePlugin {

    public PNGEncoderPlugin(int width, int height, View view) {
        super(width, height, view);
        // Assigned after super(...) in every constructor, so each construction path ends with the
        // PNG encoder set.
        this.encoder = new PNGEncoder();
    }

    public PNGEncoderPlugin(View view) {
        super(view);
        this.encoder = new PNGEncoder();
    }

    public PNGEncoderPlugin(int width, int height, Container container) {
        super(width, height, container);
        this.encoder = new PNGEncoder();
    }

    public PNGEncoderPlugin(Container container) {
        super(container);
        this.encoder = new PNGEncoder();
    }
}
