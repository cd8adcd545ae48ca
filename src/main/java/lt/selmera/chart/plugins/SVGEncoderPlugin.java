/*
 * Renders a chart view into an SVG document built with Batik and writes it to the given stream as
 * UTF-8 text. The output size, insets, scaling flag and optional view come from the ImagePlugin
 * base class.
 */
package lt.selmera.chart.plugins;

import java.awt.Dimension;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import lt.selmera.chart.engine.SVGGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.math.geom.Rectangle2D;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Classes extending base {@link ImagePlugin} are final output plug-ins which
 * provides output image file.
 */
public class SVGEncoderPlugin extends ImagePlugin {

	public SVGEncoderPlugin(int width, int height, View view) {
		super(width, height, view);
	}

	public SVGEncoderPlugin(View view) {
		super(view);
	}

	@Override
	public void generateImageFile(OutputStream stream) {
		try {
			DOMImplementation domImpl = GenericDOMImplementation
					.getDOMImplementation();
			Document document = domImpl.createDocument(null, "svg", null);
			SVGGraphics svgg = new SVGGraphics(new SVGGraphics2D(document));

			// if client used another View type, than intended in constructor -
			// use it.
			View view = chartView != null ? chartView : chart();
			// A view passed to the constructor takes precedence over the chart the plug-in is
			// installed on; with neither, nothing can be drawn.
			if (view == null)
				throw new NullPointerException(
						"Null view is assigned to plug-in through constructor or plug-in is not installed.");
			// A view with no on-screen component is validated against the SVG graphics first,
			// before its bounds are read below.
			if (view.container().getComponent() == null)
				view.validate(svgg);
			Rectangle2D viewBounds = view.getBounds();
			svgg.translate(-viewBounds.x + this.insets.left, -viewBounds.y
					+ this.insets.top);
			// decide is image to be scaled.
			if (scaleImage) {
				svgg.setSVGCanvasSize(new Dimension(imageWidth, imageHeight));
				// The scale fits the view into the image minus its insets. For example, an 800 px
				// wide image with 10 px insets on each side and a 390 px wide view gives 780 / 390
				// = 2.
				svgg.scale((imageWidth - this.insets.left - this.insets.right)
						/ viewBounds.width,
						(imageHeight - this.insets.top - this.insets.bottom)
								/ viewBounds.height);
			} else {
				svgg.setSVGCanvasSize(new Dimension(
						(int) (viewBounds.width + this.insets.left + this.insets.right),
						(int) (viewBounds.height + this.insets.top + this.insets.bottom)));
			}

			view.render(svgg);

			boolean useCSS = true;
			Writer outWriter;
			outWriter = new OutputStreamWriter(stream, "UTF-8");

			svgg.stream(outWriter, useCSS);

			// Closing the writer also closes the caller's stream. Any IOException is rethrown as
			// an unchecked RuntimeException.
			outWriter.close();
			stream.close();
			svgg.dispose();

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
