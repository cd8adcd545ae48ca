/*
 * Renders a chart View off-screen and writes it as PNG or SVG to an output stream. writePNG draws
 * into an ARGB BufferedImage scaled from screen DPI to the requested DPI, then hands it to
 * PNGEncoder with the DPI stored as the physical size. writeSVG draws into a Batik SVGGraphics2D
 * document and streams it as UTF-8. Both go through draw, which paints a white background, renders
 * through DirectChartRenderer and then reattaches the view's container. Both close the given
 * stream, also when writing fails, and pass I/O errors on as RuntimeException.
 */
package lt.selmera.image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import lt.selmera.chart.chart3D.Chart3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.GraphicsManager;
import lt.selmera.chart.engine.SVGGraphics;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.view.DirectChartRenderer;
import lt.selmera.image.png.PNGEncoder;
import lt.selmera.math.geom.Rectangle2D;

import org.apache.batik.dom.GenericDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

/**
 * Provides writing of a viewable object (view or viewTree) into image stream. <br>
 */
public class ImageWriter {
	/**
	 * Reference resolution at which a view's width and height map one to one to image pixels.
	 */
	public static final int SCREEN_DPI = 72;

	/**
	 * Writes view into PNG image stream with a resolution of {@link #SCREEN_DPI} DPI
	 *
	 * @param os output stream
	 * @param view view to write
	 * @param width image width
	 * @param height image height
	 */
	public void writePNG(OutputStream os, View view, int width, int height) {
		writePNG(os, view, width, height, SCREEN_DPI);

	}
	/**
	 * Writes view into PNG image stream
	 *
	 * @param os output stream
	 * @param view view to write
	 * @param width image width
	 * @param height image height
	 * @param dpi image resolution
	 */
	public void writePNG(OutputStream os, View view, int width, int height,
						  int dpi) {
		// The scale turns logical size into pixels: at 144 DPI the scale is 2, so a 400 x 300
		// request gives an 800 x 600 image.
		double scale = (double) dpi / (double) SCREEN_DPI;

		if(view.getSize().width != width){
		}
		int iwidth=(int)(width*scale);
		int iheight=(int)(height*scale);

		Image image = new BufferedImage(iwidth, iheight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) image.getGraphics();


		g.setColor(Color.WHITE);
		g.fillRect(0,0,iwidth, iheight);// white background
		// Flat views get a 2D transform and are drawn at the logical size. A Chart3D is instead
		// given the scale level and drawn at the full pixel size, so the branches here and below
		// must stay paired.
		if( !(view instanceof Chart3D)){
			g.scale(scale, scale);
		}
		if( view instanceof Chart3D ){
			((Chart3D)view).setScaleLevel(scale);
		}

		AbstractGraphics ag = GraphicsManager.getInstance().getGraphics(g, view);

		if( view instanceof Chart3D){ // 3D charts are scaled by themselves, so they are drawn at the full image size
            draw(ag, view, iwidth, iheight);
		}else{
		    draw(ag, view, width, height);
		}

		// Resets the 3D chart to scale 1.0 so that later drawing of the same view is not enlarged.
		if( view instanceof Chart3D ){
			((Chart3D)view).setScaleLevel(1.0);
		}

		g.dispose();
		PNGEncoder encoder = new PNGEncoder();
		encoder.setPhysicalDimension(dpi, dpi);

		try {
			encoder.encode(image, os);
		} catch(InterruptedException ex) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(ex);
		} catch(IOException ex) {
			throw new RuntimeException(ex);
		} finally {
			// The stream is closed even when encoding failed.
			try {
				os.close();
			} catch(IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Writes view into SVG image stream
	 *
	 * @param os output stream
	 * @param view view to write
	 * @param width image width
	 * @param height image height
	 */
	public void writeSVG(OutputStream os, View view, int width, int height) {
		try {
			DOMImplementation impl =
				GenericDOMImplementation.getDOMImplementation();
			String svgNS = "http://www.w3.org/2000/svg";
			Document document = impl.createDocument(svgNS, "svg", null);

			SVGGraphics2D g = new SVGGraphics2D(document);
			g.setSVGCanvasSize(new Dimension(width, height));

			AbstractGraphics ag = new SVGGraphics(g);
			draw(ag, view, width, height);

			// With useCSS set, the SVG generator writes styling as CSS style properties rather
			// than plain attributes.
			boolean useCSS = true;
			Writer out = new OutputStreamWriter(os, "UTF-8");
			try {
				g.stream(out,useCSS);
			} finally {
				g.dispose();
				try {
					out.close();
				} finally {
					os.close();
				}
			}
		} catch(IOException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void draw(AbstractGraphics g, View view, int width, int height)
	{
		// The view's container is saved here and reattached after rendering, then revalidated so
		// that its layout is recomputed.
		ViewContainer container = view.container();
		g.setColor(Color.WHITE);
		// White background in logical units. In writePNG it lies over the earlier fill of the
		// whole image.
		g.fill(new Rectangle2D(0.0, 0.0, width, height));
		DirectChartRenderer renderer = new DirectChartRenderer(view);
		renderer.setBounds(new Rectangle2D(0.0, 0.0, width, height));
		renderer.renderInto(g);
		view.setContainer(container);
		container.revalidate();
	}
}
