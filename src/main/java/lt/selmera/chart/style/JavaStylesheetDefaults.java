/*
 * Populates a Stylesheet with its built-in look. One static fill call writes fonts, colors,
 * strokes, composites, rendering hints, integer flags and enum or object properties, each under a
 * tag such as ".", axis.title or pie3D and an attribute name. The attribute names and value types
 * match what the style views read back, such as the Float gradient entries GradientStyle casts and
 * the hatch and imageMode properties. A deprecated helper exposes the sheet's values table.
 */
package lt.selmera.chart.style;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Hashtable;

import lt.selmera.chart.chart2D.axis.layouters.DefaultLinearLabelLayouter;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.HatchFillPalette;
import lt.selmera.chart.style.enums.HatchFills;
import lt.selmera.chart.style.enums.ImagePaintMode;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.TextPaintMode;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.enums.TitlePosition;

public abstract class JavaStylesheetDefaults {

	public static void fill(Stylesheet s) {

		// these are a set of simple colors for plots
		Color[] colors = new Color[] {
			Color.red,
			Color.green,
			Color.blue,
			Color.yellow,
			Color.cyan,
			Color.orange,
			Color.magenta,
			Color.pink
	};

		// The base font is Verdana 12; Font keeps the requested name, and if that family is not
		// installed AWT renders with its default logical font.
		s.setFont(".", new Font("Verdana", Font.PLAIN, 12));
		s.setBackground(".", null);
		s.setForeground(".", Color.black);
		// A one-unit stroke with BasicStroke's default square caps and miter joins.
		s.setStroke(".", new BasicStroke(1f));

		// Starts from an empty map, so antialiasing is the only hint; the same hints object is
		// passed again for chart.title below.
		RenderingHints hints = new RenderingHints(new HashMap());

		hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		s.setRenderingHints(".", hints);
		// SRC_OVER with 0.4 alpha draws the shadow at 40 percent opacity over whatever is already
		// painted.
		s.setObject(".", "shadow", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));

		// Default drop shadow
		s.setBackground("shadow", null);
		s.setForeground("shadow", null);
		s.setFlag("shadow", "xoffset", 2);
		s.setFlag("shadow", "yoffset", -2);

		// With a hatch fill set, HatchStyle.getPaint builds the paint from color1 and color2
		// instead of returning the stored paint, so a legend selector gets the dot pattern.
		s.setProperty("legend", "hatch", HatchFills.DOT_PAINT);
		s.setProperty(".", "imageMode", ImagePaintMode.STRETCH);

		s.setBackground("focus", null);
		s.setForeground("focus", Color.red);
		// Alpha 1f under SRC_OVER is fully opaque, so focus drawing covers what lies beneath.
		s.setComposite("focus", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		
		s.setProperty(".", "paintMode", PaintMode.FILL_PAINT);

		// Defaults for basic gradient control
		s.setColor(".", "color1", Color.white);
		s.setColor(".", "color2", Color.blue);
		// Boxed as Float and Boolean because GradientStyle casts the fetched objects to exactly
		// those types; a Double stored here would make its getters throw ClassCastException. Start
		// (0,1) and end (1,0) come back as the float pairs from getGradientStart and
		// getGradientEnd.
		s.setObject(".", "starthalign", Float.valueOf(0f));
		s.setObject(".", "startvalign", Float.valueOf(1f));
		s.setObject(".", "endhalign", Float.valueOf(1f));
		s.setObject(".", "endvalign", Float.valueOf(0f));
		s.setObject(".", "factor", Float.valueOf(1f));
		s.setObject(".", "cyclic", Boolean.valueOf(false));

		// A null hatch makes HatchStyle.getPaint skip the pattern and return the paint stored by
		// setPaint.
		s.setProperty(".", "hatch", null);
		s.setColor(".", "shadow", Color.darkGray);

		// paint colors for start, center and end
		s.setColor("start", "paint", null);
		s.setColor("center", "paint", null);
		s.setColor("end", "paint", null);

		// null style
		s.setForeground("null", null);
		s.setBackground("null", null);

		// defaults for the title text
		s.setForeground("title", null);
		s.setBackground("title", null);
		s.setFont("title", new Font("Tahoma", Font.BOLD, 11));
		s.setProperty("title", "paintMode", PaintMode.FILL_PAINT);

		// global DecorateView modifiers
		s.setForeground("decoratedView", null);

		// defaults for the chart title
		s.setFont("chart.title", new Font("Tahoma", Font.BOLD, 18));
		s.setRenderingHints("chart.title", hints);
		// This color sits under tag chart with attribute title, whose Key prints as chart.title,
		// whereas the neighbouring calls use chart.title as the tag itself.
		s.setColor("chart", "title", Color.black);
		s.setForeground("chart.title", null);
		s.setBackground("chart.title", null);
		s.setProperty("chart.title", "paintMode", PaintMode.FILL_PAINT);

		// global movement modifiers
		s.setFlag(".", "zoomModifiers", 17);
		// Zoom and x-zoom share one modifier value, y-zoom and the axis marker another, and
		// scrolling a third.
		s.setFlag(".", "xZoomInModifiers", 17);
		s.setFlag(".", "xZoomOutModifiers", 17);
		s.setFlag(".", "yZoomInModifiers", 18);
		s.setFlag(".", "yZoomOutModifiers", 18);
		s.setFlag(".", "axisMarkerModifiers", 18);
		s.setFlag(".", "scrollModifiers", 16);

		// marker points
		s.setColor("marker", "label", Color.black);
		s.setBackground("marker", Color.white);
		s.setForeground("marker", Color.black);
		s.setFont("marker", new Font("Verdana", Font.PLAIN, 9));

		// marker points and labels
		s.setBackground("marker.focus", Color.cyan);
		s.setStroke("marker.focus", new BasicStroke(1f));
		s.setComposite("marker.focus", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

		// chart3D style attributes
		s.setFont("chart3D.axis.label", new Font("Verdana", Font.PLAIN, 9));

		// common default for axis labels
		s.setFont("axis.label", new Font("Tahoma", Font.PLAIN, 11));

		// axis key labels
		s.setFont("axis.keyLabel", new Font("Verdana", Font.BOLD, 10));

		// Axis titles
		s.setFont("axis.title", new Font("Tahoma", Font.BOLD, 11));
		// chart2D.axis.title gets its own BELOW position besides the general axis.title one set
		// further down.
		s.setProperty("chart2D.axis.title", "position", TitlePosition.BELOW);

		// Axis color settings
		s.setForeground("axis", Color.black);
		s.setBackground("axis", null);

		// colors for the axis labels
		s.setForeground("axis.labels", Color.black);

		// Colors for axis labels and titles
		s.setForeground("axis.label", null);
		s.setBackground("axis.label", null);

		s.setForeground("axis.arrow", Color.black);
		s.setBackground("axis.arrow", Color.black);

		s.setForeground("axis.keyLabel", null);
		s.setBackground("axis.keyLabel", null);

		s.setForeground("axis.title", null);
		s.setBackground("axis.title", null);

		// Axis zoom background
		s.setBackground("axis.zoomWhiteInvert", Color.black);

		// Axis specific String rendering parameters
		s.setProperty("axis", "paintMode", PaintMode.FILL_PAINT);
		s.setProperty("axis.title", "halign", null);
		s.setProperty("axis.title", "valign", null);
		s.setProperty("axis.title", "position", TitlePosition.BELOW);
		s.setProperty("axis.title", "mode", TextPaintMode.NORMAL_PAINT);
		s.setObject("axis.title", "rotation", Double.valueOf(0.0));
		s.setFlag("axis.title", "offset", 4);
		s.setFlag("axis.label", "offset", 4);
		s.setProperty("axis.title", "imageMode", ImagePaintMode.SIMPLE_SOUTH);

		// Tick specific attributes
		s.setFlag("axis.tick", "spacing", 4);
		s.setFlag("axis.tick", "offset", 0);
		s.setProperty("axis.tick", "layout", TickLayout.OUTSIDE);
		s.setFlag("axis.tick", "length", 2);
		s.setFlag("axis.tick", "count", 10);

		// Default arrow dimension
		s.setObject("axis.arrow", "dimension", new Dimension(10, 2));
		s.setObject("axis.arrow", "draw", Boolean.FALSE);

		s.setObject("axis.label", "relativePosition", Float.valueOf(0f));
		s.setObject("axis.label", "mode", TextPaintMode.NORMAL_PAINT);
		s.setObject("axis.label", "rotation", Double.valueOf(0.0));
		// Each fill call creates a new DefaultLinearLabelLayouter, so separate fill calls never
		// share one layouter object.
		s.setObject("axis.label", "layouter", new DefaultLinearLabelLayouter());
		

		// Grid backgrounds & colors
		s.setForeground("grid", Color.lightGray);
		s.setForeground("grid.outline", Color.lightGray);
		s.setBackground("grid", null);
		s.setBackground("grid.vertical", null);
		s.setBackground("grid.horizontal", null);

		s.setForeground("chart3D.grid", Color.lightGray);
		s.setForeground("chart3D.grid.outline", Color.lightGray);
		// Under SRC_OVER an extra alpha of 0 leaves the destination unchanged, so drawing with
		// this composite shows none of the 245 gray background until the alpha is raised.
		s.setBackground("chart3D.grid", new Color(245, 245, 245));
		s.setComposite("chart3D.grid", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0f));
		s.setProperty("grid", "paintMode", PaintMode.FILL_PAINT);

		// Markers
		s.setFont("markerLine", new Font("Verdana", Font.BOLD, 12));

		s.setBackground("markerLine.label", null);
		s.setForeground("markerLine.label", null);

		s.setForeground("markerLine.labels", Color.black);
		// The same label orientation is written again near the end of fill, so both calls need
		// editing to change it reliably.
		s.setProperty("label", "orientation", Orientation.HORIZONTAL);
		// position holds a Double here but an Alignment for bar2D.label and a TitlePosition for
		// axis titles, so its value type depends on the tag.
		s.setObject("markerLine.label", "position", Double.valueOf(0.2));
		s.setProperty("markerLine.label", "alignment", Alignment.RIGHT);

		s.setForeground("markerLine", Color.red);
		s.setStroke("markerLine", new BasicStroke(1.5f));
		s.setComposite("markerLine", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		s.setProperty("markerLine", "paintMode", PaintMode.FILL_PAINT);

		s.setFont("markerRange", new Font("Verdana", Font.BOLD, 12));
		s.setBackground("markerRange.label", null);
		s.setForeground("markerRange.label", null);

		s.setForeground("markerRange.labels", Color.black);
		s.setObject("markerRange.label", "position", Double.valueOf(0.2));
		s.setProperty("markerRange.label", "alignment", Alignment.RIGHT);

		s.setForeground("markerRange", Color.red);
		s.setStroke("markerRange", new BasicStroke(1.5f));
		// markerRange draws at 0.3 alpha, so ranges are 30 percent opaque over what lies beneath,
		// while markerLine above is fully opaque.
		s.setComposite("markerRange", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f));
		s.setProperty("markerRange", "paintMode", PaintMode.FILL_PAINT);

		// Special style attributes for Bar Charts
		s.setProperty("bar2D", "orientation", Orientation.VERTICAL);
		s.setProperty("bar2D.label", "position", Alignment.TOP);
		s.setFont("bar2D.label", new Font("Verdana", Font.BOLD, 12));
		s.setProperty("bar2D", "paintMode", PaintMode.FILL_PAINT);

		// Basic 2D line appearance
		s.setBackground("line2D", null);
		s.setForeground("line2D", Color.blue);
		// A 2-unit stroke with round caps and joins, composited at 0.7 alpha, gives line2D
		// rounded, 70 percent opaque lines.
		s.setStroke("line2D", new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		s.setComposite("line2D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		s.setProperty("line2D", "paintMode", PaintMode.FILL_PAINT);

		// basic contour lines
		s.setProperty("contour", "paintMode", PaintMode.FILL_PAINT);

		// Basic 2D vector appearance
		s.setBackground("vector2D", Color.blue);
		s.setForeground("vector2D", Color.blue);
		s.setStroke("vector2D", new BasicStroke(0.75f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		s.setComposite("vector2D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		s.setProperty("vector2D", "paintMode", PaintMode.FILL_PAINT);

		// Basic 2D bubble chart appearance
		s.setBackground("bubble", null);
		s.setForeground("bubble", null);
		s.setStroke("bubble", new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		s.setComposite("bubble", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		s.setProperty("bubble", "paintMode", PaintMode.FILL_PAINT);

		// Basic 2D Pie chart appearance
		s.setObject("pie2D", "toFill", colors);
		s.setProperty("pie", "paintMode", PaintMode.FILL_PAINT);

		// Basic 3D Pie chart appearance
		s.setObject("pie3D", "toFill", colors);
		s.setStroke("pie3D", new BasicStroke(0.7f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		s.setComposite("pie3D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.55f));

		// 3D surface specific
		s.setRenderingHints("surface", null);
		s.setStroke("surface", new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));
		s.setComposite("surface", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
		s.setProperty("surface", "paintMode", PaintMode.FILL_PAINT);
		s.setRenderingHints("surface3D", null);
		s.setStroke("surface3D", new BasicStroke(0.5f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

		// Candle and Stock colors
		s.setForeground("up_stock", Color.black);
		s.setForeground("down_stock", Color.red);
		s.setBackground("up_candle", Color.white);
		s.setBackground("down_candle", Color.red);
		s.setForeground("up_candle", Color.black);
		s.setForeground("down_candle", Color.black);
		

		// line3D gets its stroke here and its 0.4 alpha composite further down, so its settings
		// are split across two places.
		s.setStroke("line3D", new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

		// The main charts default label orientation settings
		s.setProperty("label", "orientation", Orientation.HORIZONTAL);

		s.setBackground("noData", Color.BLACK);
		s.setForeground("noData", Color.BLACK);
		s.setBackground("noData.label", Color.white);
		s.setForeground("noData.label", Color.black);
		// setPaint takes the paint first and the tag second, unlike the other setters, which lead
		// with the tag.
		s.setPaint(HatchFillPalette.create75LinePaint(Color.white, Color.black), "noData");
		s.setFont("noData", new Font("Verdana", Font.BOLD, 10));

		s.setBackground("legend", null);
		// Legends are composited at 0.8 alpha, so they stay slightly see-through over what they
		// cover.
		s.setComposite("legend", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
		s.setFont("legend", new Font("Tahoma", Font.PLAIN, 11));
		s.setForeground("legend", null);

		s.setForeground("labels", Color.black);

		// Colors for legend labels
		s.setForeground("legend.label", null);
		s.setBackground("legend.label", null);

		// legend focus
		s.setForeground("legend.focus", Color.red);
		s.setStroke("legend.focus", new BasicStroke(2f));

		s.setComposite("ribbon3D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f));
		s.setComposite("line3D", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
		s.setComposite("radarArea", AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));

		// Special stroke attributes for certain chart types
		s.setStroke("radarArea", new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		s.setStroke("contourMap", new BasicStroke(0.8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		s.setStroke("ribbon3D", new BasicStroke(0.9f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL));

	}

	/**
	 * Returns the Hashtable containing the default values, mapped by a key.
	 */
	@Deprecated
	public static Hashtable<Key, Object> getUseDefaultValues(Stylesheet s) {
		// Returns the stylesheet's own values table rather than a new one, so changes made through
		// it alter the sheet.
		return s.values;
	}

}
