/*
 * Writes the local, non-default style entries of a chart component tree as text lines to a file or
 * an output stream. saveStyles opens a buffered writer and passes it to writeContainer, which
 * handles only a JChartPanel and then descends into its view. writeView recurses through labeled,
 * decorated and grid views. It writes legends, charts and each chart object, including radar axes,
 * pie slice styles, surface and contour palettes, and markers. Every entry is prefixed by a path
 * built by joining getClassName results with "!index#" segments, so each line records where in the
 * tree its style sits.
 */
package lt.selmera.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart2D.axis.Axis2DRadar;
import lt.selmera.chart.chart2D.axis.RadarAxisSet;
import lt.selmera.chart.chart2D.series.ContourSeries;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.chart2D.series.PieSeries;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart2D.series.SurfaceSeries;
import lt.selmera.chart.chart3D.series.Pie3DSeries;
import lt.selmera.chart.chart3D.series.Surface3DSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Marker;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.engine.ViewContainer;
import lt.selmera.chart.marker.AbstractMarker;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Key;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;
import lt.selmera.chart.view.ViewGrid;

/**
 * StyleWriter class, serializes styles and save them into the file
 */
public class StyleWriter extends StylePersistence {

	/**
	 * Produces one "path ;context;tag;attribute; = value" line per kept entry. An entry is kept
	 * only if its value is non-null, its key is not default, and its attribute does not end in
	 * color1 or color2. Hashtable enumeration order is unspecified, so the order of the lines is
	 * not fixed.
	 */
	private String serializeStyle(Style style, String path) {

		// 拿到所有样式项
		Hashtable layout = style.getLocalStyle();
		StringBuffer buf = new StringBuffer(5000);
		for (Enumeration en = layout.keys(); en.hasMoreElements();) {
			Key key = (Key) en.nextElement();

			Object o = layout.get(key);

			if (style.isDefault(key)) {
				continue;
			}
			if (o != null) {
				if ((key.getAttribute().endsWith("color1")) || (key.getAttribute().endsWith("color2"))) {
					// color1 and color2 attributes are not saved
					continue;
				}

				String line = String.format("%s ;%s;%s;%s; = ", path, style.getContext(), key.getTag(), key.getAttribute());
				if (o instanceof Color) {

					Color c = (Color) o;
					// A color in ColorSpaceCMYK is written as the four floats from
					// getColorComponents. Any other color is written as its packed getRGB int, for
					// example opaque red as -65536.
					if (c.getColorSpace() != null && c.getColorSpace() instanceof ColorSpaceCMYK) {
						float rgb[] = c.getColorComponents(null);

						if (rgb.length == 4) {
							// its CYMK color
							line += "java.awt.Color[cmyk;" + rgb[0] + ";" + rgb[1] + ";" + rgb[2]
									+ ";" + rgb[3] + "]";
						}
					} else {
						line += "java.awt.Color[" + ((Color) o).getRGB() + "]";
					}
				} else if (o instanceof Font) {
					Font fnt = (Font) o;
					// Font: name, style, size, underline
					boolean underline = false;

					// The underline flag becomes true only when the font's attribute map holds
					// UNDERLINE set to UNDERLINE_ON. The style field is Font's bit mask, for
					// example 3 for bold plus italic.
					if (fnt.getAttributes().containsKey(TextAttribute.UNDERLINE)
							&& TextAttribute.UNDERLINE_ON == ((Integer) fnt.getAttributes()
									.get(TextAttribute.UNDERLINE))) {

						underline = true;
					}
					line += "java.awt.Font[" + fnt.getFontName() + ";" + fnt.getStyle() + ";" + fnt.getSize()
							+ ";" + underline + ";]";

				} else if (o instanceof PaintMode) {
					line += PaintMode.class.getName() + "[" + o.toString() + "]";
				} else if (line.contains("background") || line.contains("foreground")) {
					// other values are only written as NULL for background and foreground
					line += Object.class.getName() + "[NULL]";
				} else {
					// A null line marks a value type that has no text form, and the entry is
					// dropped.
					line = null;
				}

				if (line != null) {
					buf.append(line);
					buf.append("\n");
				}

			}
		}
		return buf.toString();
	}

	private void writeStyle(String path, BufferedWriter bw, Style style) throws IOException {
		bw.write(serializeStyle(style, path));
	}

	/**
	 * Containers other than JChartPanel write nothing. The panel forms the root path segment with
	 * index 0, and its view is written beneath it, also with index 0.
	 */
	private void writeContainer(BufferedWriter bw, ViewContainer con, String path, int z) throws IOException {
		if (con == null) {
			return;
		}

		if (con instanceof JChartPanel) {
			JChartPanel jcp = (JChartPanel) con;
			String containerPath = getClassName(jcp) + "!0#";

			// write styles for the container
			writeStyle(containerPath, bw, jcp.style);
			writeView(containerPath, bw, jcp.getView(), path, 0);
		}
	}

	/**
	 * The type checks are not exclusive, except LabeledChart versus DecoratedView. A view matching
	 * several types therefore writes one block for each matched type. Children of labeled and
	 * decorated views all get index 0, while grid children get 0, 1, 2 and so on in enumeration
	 * order.
	 */
	@SuppressWarnings("unchecked")
	private void writeView(String path, BufferedWriter bw, View v, String extReferencePath, int viewIndex) throws IOException {
		if (v == null) {
			return;
		}

		// all type of views
		if (v instanceof LabeledChart) {
			LabeledChart lc = (LabeledChart) v;
			String viewPath = path + getClassName(lc) + "!" + viewIndex + "#";
			writeStyle(viewPath, bw, lc.style);
			Enumeration views = lc.getViews();

			while (views.hasMoreElements()) {
				View view = (View) views.nextElement();
				writeView(viewPath, bw, view, extReferencePath, 0);
			}
		} else if (v instanceof DecoratedView) {
			DecoratedView decorated = (DecoratedView) v;
			String viewPath = path + getClassName(decorated) + "!" + viewIndex + "#";
			writeStyle(viewPath, bw, decorated.style);
			Enumeration views = decorated.getViews();

			while (views.hasMoreElements()) {
				View view = (View) views.nextElement();
				writeView(viewPath, bw, view, extReferencePath, 0);
			}
		}

		if (v instanceof LabelView) {
			LabelView lw = (LabelView) v;
			writeStyle(path + getClassName(lw) + "!" + viewIndex + "#", bw, lw.style);
		}

		if (v instanceof ViewGrid) {
			ViewGrid grid = (ViewGrid) v;
			String viewPath = path + getClassName(grid) + "!0#";
			writeStyle(viewPath, bw, grid.style);
			int id = 0;

			for (Enumeration e = grid.getViews(); e.hasMoreElements();) {
				writeView(viewPath, bw, (View) e.nextElement(), extReferencePath, id++);
			}
		}

		if (v instanceof AbstractLegend) {
			AbstractLegend legend = (AbstractLegend) v;
			writeStyle(path + getClassName(legend) + "!0#", bw, legend.style);
		}

		if (v instanceof MultiSeriesChartBase) {
			MultiSeriesChartBase chart = (MultiSeriesChartBase) v;
			String viewPath = path + getClassName(v) + "!0#";
			writeStyle(viewPath, bw, chart.style);

			if (chart.getObjects() != null) {
				// Indices are counted per concrete class. For objects of classes A, B, A the paths
				// get indices 0, 0 and 1, so same-class siblings stay distinct.
				HashMap<Class<?>, Integer> ids = new HashMap<Class<?>, Integer>();
				for (ChartObject object : chart.getObjects()) {
					if (object instanceof AbstractChartObject) {
						AbstractChartObject aco = (AbstractChartObject) object;

						Integer i = Integer.valueOf(0);
						if (ids.containsKey(aco.getClass())) {
							i = ids.get(aco.getClass()) + 1;
						}
						ids.put(aco.getClass(), i);

						String objectPath = viewPath + getClassName(object) + "!" + i + "#";
						writeStyle(objectPath, bw, aco.style);

						if (aco instanceof RadarAxisSet) {
							RadarAxisSet ras = (RadarAxisSet) aco;
							int id = 0;
							// Axis paths nest under the chart's class name with index 0, and each
							// axis then appends its own class name and a running index.
							String axesPath = objectPath + getClassName(v) + "!" + 0 + "#";

							for (Axis2DRadar axis : ras.getAxes()) {
								writeStyle(axesPath + getClassName(axis) + "!" + id++ + "#", bw, axis.style);
							}
						}

						if (aco instanceof PieSeries) {
							PieSeries piePlot = (PieSeries) aco;
							// The loop runs once per legend entry. The same j selects the row of
							// the STYLE meta data column and serves as the path index. Rows are
							// skipped when there is no meta data model or no Styles value.
							int itemCount = piePlot.createLegendEntries().length;

							for (int j = 0; j < itemCount; j++) {
								MetaDataModel metaDataModel = piePlot.getMetaDataModel();
								if (metaDataModel != null) {
									Styles styles = (Styles) SeriesHelper.getMetaData(piePlot.getMetaDataModel(),
											piePlot.getDataModel(), DataColumnType.STYLE, j);
									if (styles != null) {
										writeStyle(objectPath + getClassName(piePlot.getMetaDataModel()) + "!" + j + "#",
												bw, styles.getStyle());
									}
								}
							}
						} else if (aco instanceof Pie3DSeries) {
							Pie3DSeries piePlot = (Pie3DSeries) aco;
							int itemCount = piePlot.createLegendEntries().length;

							for (int j = 0; j < itemCount; j++) {
								MetaDataModel metaDataModel = piePlot.getMetaDataModel();
								if (metaDataModel != null) {
									Styles styles = (Styles) SeriesHelper.getMetaData(piePlot.getMetaDataModel(),
											piePlot.getDataModel(), DataColumnType.STYLE, j);
									if (styles != null) {
										writeStyle(objectPath + getClassName(piePlot.getMetaDataModel()) + "!" + j + "#",
												bw, styles.getStyle());
									}
								}
							}
						} else if (aco instanceof SurfaceSeries) {
							SurfaceSeries s = (SurfaceSeries) aco;
							// serialize the whole palette
							Color[] palette = s.getPaletteCopy();
							// Palettes bypass serializeStyle. The line is "path ;pallete;N"
							// followed by N getRGB ints. A black-and-white palette, for example,
							// gives "2 -16777216 -1 ".
							bw.write(objectPath + " ;pallete;" + palette.length + " " + paletteToString(palette));

						} else if (aco instanceof Surface3DSeries) {
							Surface3DSeries s = (Surface3DSeries) aco;
							// serialize the whole palette
							Color[] palette = s.getPaletteCopy();
							bw.write(objectPath + " ;pallete;" + palette.length + " " + paletteToString(palette));

						} else if (aco instanceof ContourSeries) {
							ContourSeries s = (ContourSeries) aco;
							// serialize the whole palette
							Color[] palette = s.getPaletteCopy();
							bw.write(objectPath + " ;pallete;" + palette.length + " " + paletteToString(palette));

						}

						if (aco instanceof MarkerDecorableSeries) {
							MarkerDecorableSeries mds = (MarkerDecorableSeries) aco;

							for (Iterator iterator = mds.getMarkers().iterator(); iterator.hasNext();) {
								MarkerEntry markerEntry = (MarkerEntry) iterator.next();

								Marker m = markerEntry.getMarker();
								if (!(m instanceof AbstractMarker)) {
									continue;
								}

								AbstractMarker akm = (AbstractMarker) m;
								// Only AbstractMarker instances are written. The path index is the
								// entry's vertical alignment rather than a counter.
								writeStyle(objectPath + getClassName(m) + "!" + markerEntry.getVerticalAlignment() + "#",
										bw, akm.style);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Each color is written as its getRGB int followed by a space. The trailing newline ends the
	 * palette line, because the caller's write adds none.
	 */
	private String paletteToString(Color[] palette) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < palette.length; i++) {
			sb.append(palette[i].getRGB());
			sb.append(" ");
		}

		sb.append("\n");
		return sb.toString();
	}

	/**
	 * FileWriter uses the platform default charset. The writer is closed in finally even when
	 * writing fails. IOException is only printed, so the caller cannot detect a failed save.
	 */
	public void saveStyles(String filename, ViewContainer container) {
		try {
			File f = new File(filename);
			BufferedWriter bw = new BufferedWriter(new FileWriter(f));
			try {
				writeContainer(bw, container, "", 0);
			} finally {
				bw.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closing the BufferedWriter also closes the caller's stream.
	 */
	public void saveStyles(OutputStream out, ViewContainer container) {
		try {
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));
			writeContainer(bw, container, "", 0);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
