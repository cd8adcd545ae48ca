/*
 * Adapts a Batik SVGGraphics2D to the JavaGraphics wrapper and adds SVG canvas sizing and
 * streaming. Both SVG-only methods cast to SVGGraphics2D, so they throw ClassCastException on an
 * instance built from any other Graphics2D.
 */
package lt.selmera.chart.engine;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.Writer;

import org.apache.batik.svggen.SVGGraphics2D;
import org.apache.batik.svggen.SVGGraphics2DIOException;

public class SVGGraphics extends JavaGraphics 
{

	public SVGGraphics(SVGGraphics2D batik) {
		super(batik);
	}

	public SVGGraphics(Graphics2D graphics2D) {
		super(graphics2D);
	}

	public void setSVGCanvasSize(Dimension size) 
	{
		((SVGGraphics2D)g).setSVGCanvasSize(size);
	}

	public void stream(Writer out, boolean useCSS) throws SVGGraphics2DIOException 
	{
		((SVGGraphics2D)g).stream(out, useCSS);
	}
}
