/*
 * Applies a style file to a chart panel and the objects inside it. Lines are read from a file or a
 * stream, sorted so that lines containing a "!*" wildcard come first, and then offered one by one
 * to the view tree. Walking down from the JChartPanel, the code builds a path prefix of
 * "className!index#" segments for every node it reaches. When a line starts with that prefix
 * followed by ";", the rest is parsed into a style id, a key and a typed value, which are stored
 * in that node's Style. If an undo stack is given, an EditStyleAction is pushed before each stored
 * value; parse failures are printed and do not stop later lines.
 */
package lt.selmera.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
 * Class used to load chart styles from style files and apply them to a
 * {@link ViewContainer}
 */
public class StyleLoader extends StylePersistence {

	/**
	 * Parses a line whose path prefix has already been stripped, e.g. ";a;font;title; =
	 * java.awt.Font[Arial;1;12;true]". The first regex takes the second and third ";" fields as
	 * styleId "font" and key "title" and does not use the first field. The second regex takes
	 * "java.awt.Font" between "=" and "[", and the third takes "Arial;1;12;true" from inside the
	 * first brackets. Nothing is stored unless all four parts were found.
	 */
	private void applyStyleValue(Style style, String s, Stack<EditStyleAction> undoStack) {
		String styleId = null;
		String key = null;

		Pattern p = Pattern.compile("^;([^;]*);([^;]*);([^;]*); = .*");
		Matcher m = p.matcher(s);

		if (m.find()) {
			styleId = m.group(2).trim();
			key = m.group(3).trim();
		}
		
		String className = null;
		p = Pattern.compile("=([^=\\[]*)\\[");
		m = p.matcher(s);

		if (m.find()) {
			className = m.group(1).trim();
		}
		
		String paramValueString = null;
		p = Pattern.compile("\\[([^\\[\\]]*)\\]");
		m = p.matcher(s);

		if (m.find()) {
			paramValueString = m.group(1).trim();
		}

		if (styleId != null && key != null && className != null && paramValueString != null) {
			try {
				Key edittedKey = new Key(styleId, key);
				Object newValue = null;
				// Class.forName needs a fully qualified name; an unknown one throws
				// ClassNotFoundException, which is caught below, so the line is dropped.
				Class<?> paramClass = Class.forName(className);
				if (Color.class.equals(paramClass)) {
					// Several ";"-separated parts name a color space: "cmyk;c;m;y;k" goes through
					// ColorSpaceCMYK, and "rgb;1;0.5;0" builds a Color from floats in the 0..1
					// range. A single part is read as a packed integer, so "16711680" gives red
					// 255.
					String[] params = paramValueString.split(";");
					if (params.length > 1) {
						if (params.length == 5 && "cmyk".equals(params[0])) {
							float c = Float.parseFloat(params[1]);
							float m1 = Float.parseFloat(params[2]);
							float y = Float.parseFloat(params[3]);
							float k = Float.parseFloat(params[4]);

							newValue = new ColorSpaceCMYK().createColor(c, m1, y, k);
						} else if (params.length == 4 && "rgb".equals(params[0])) {
							float r = Float.parseFloat(params[1]);
							float g = Float.parseFloat(params[2]);
							float b = Float.parseFloat(params[3]);

							newValue = new Color(r, g, b);
						}
					} else {
						newValue = new Color(Integer.parseInt(paramValueString));
					}
				} else if (Font.class.equals(paramClass)) {
					String[] params = paramValueString.split(";");
					// A font needs at least a name, a style and a size, so "Arial;1;12" is
					// 12-point bold (style 1 is Font.BOLD). Fewer parts throw
					// ArrayIndexOutOfBoundsException, which the generic catch prints.
					Font font = new Font(params[0], Integer.parseInt(params[1]), Integer.parseInt(params[2]));
					// An optional fourth part "true" adds underline through a derived font; any
					// other text leaves the plain font.
					if (params.length > 3) {
						boolean isUnderlined = Boolean.parseBoolean(params[3]) == true;
						if (isUnderlined) {
							Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
							attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
							font = font.deriveFont(attributes);
						}
					}
					newValue = font;
				} else if (PaintMode.class.equals(paramClass)) {
					// The enum is matched by its toString text, so "null" or an unknown name
					// stores null.
					newValue = parseEnum(paramValueString, PaintMode.class);
				} else if (BasicStroke.class.equals(paramClass)) {
					// Only the first part, the line width, is used: "2.5" becomes new
					// BasicStroke(2.5f), which has the default cap and join.
					String[] args = paramValueString.split(";");
					if (args.length > 0) {
						float newWidth = Float.parseFloat(args[0]);
						newValue = new BasicStroke(newWidth);
					}
				} else if (Object.class.equals(paramClass)) {
					// A declared type of java.lang.Object stores null under the key.
					newValue = null;
				} else {
					// Clearing the key skips both the undo entry and setObject, so an unsupported
					// type leaves the style unchanged.
					edittedKey = null;
					System.out.println("Unsupported parameter type: " + paramClass);
				}
				if (edittedKey != null) {
					// The undo entry is built before setObject, while the style still holds the
					// value being replaced. With a null stack the change is not recorded.
					if (undoStack != null) {
						undoStack.add(new EditStyleAction(style, edittedKey));
					}
					style.setObject(styleId, key, newValue);
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finds an enum constant by comparing value with the constants' toString(). It returns null
	 * for a null value, for the text "null" and when nothing matches.
	 */
	private Object parseEnum(String value, Class<? extends Enum<?>> enumClass) {
		int sleepWell2 = EditStyleAction.switchFlag;
		if (value == null || value.equals("null")) {
			return null;
		}
		for (Enum<?> e : enumClass.getEnumConstants()) {
			if (value.equals(e.toString())) {
				return e;
			}
			if (sleepWell2 != 0) {
				break;
			}
		}
		return null;
	}

	
	/**
	 * A line applies to a node only if it starts with that node's exact prefix and the rest, once
	 * trimmed, starts with ";". A line such as "A!0#B!0# ;..." therefore does not match the prefix
	 * "A!0#", because its rest starts with "B".
	 */
	private void applyIfPrefixMatches(String prefix, Style style, String line, Stack<EditStyleAction> undoStack) {
		if (line.startsWith(prefix)) {
			String currentLine = line.substring(prefix.length()).trim();
			if (currentLine.startsWith(";")) {
				applyStyleValue(style, currentLine, undoStack);
			}
		}
	}

	/**
	 * Only a JChartPanel is styled; other containers are ignored. The panel's own style uses its
	 * runtime class name, while the views below it are addressed under JChartPanel's own name, so
	 * panel subclasses share view paths. That root segment is "swing.JChartPanel!0#".
	 */
	private void applyToContainer(ViewContainer container, String path, Stack<EditStyleAction> undoStack) {
		if (container == null) {
			return;
		}
		if (container instanceof JChartPanel) {
			JChartPanel cp = (JChartPanel) container;
			String currentPath = getClassName(container) + "!0#";
			String chartPanelPath = getClassName(JChartPanel.class) + "!0#";
			applyIfPrefixMatches(currentPath, cp.style, path, undoStack);
			View root = ((JChartPanel) container).getView();
			applyToView(chartPanelPath, root, path, undoStack, 0);
		}
	}

	/**
	 * Recursively extends currentPath with "className!index#" for view and for the objects it
	 * holds, and applies path to each style whose prefix matches. viewIndex is the view's position
	 * in its parent. A view that passes several of the instanceof checks below is styled under
	 * several paths.
	 */
	private void applyToView(String currentPath, View view, String path, Stack<EditStyleAction> undoStack,
			int viewIndex) {
		int sleepWell4 = EditStyleAction.switchFlag;
		
		if (view == null) {
			return;
		}
		
otherViews:
		{
			// LabeledChart and DecoratedView segments use the declared class name rather than the
			// runtime one, and their children are visited with index 0.
			if (view instanceof LabeledChart) {
				LabeledChart c = (LabeledChart) view;
				String newPath = currentPath + getClassName(LabeledChart.class) + "!" + viewIndex + "#";
				applyIfPrefixMatches(newPath, c.style, path, undoStack);
				Enumeration<View> views = c.getViews();
				while (views.hasMoreElements()) {
					applyToView(newPath, views.nextElement(), path, undoStack, 0);
					if (sleepWell4 != 0) {
						break otherViews;
					}
					if (sleepWell4 != 0) {
						break;
					}
				}
				if (sleepWell4 != 0) {
					break otherViews;
				}
			}
			else if (view instanceof DecoratedView) {
				DecoratedView c = (DecoratedView) view;
				String newPath = currentPath + getClassName(DecoratedView.class) + "!" + viewIndex + "#";
				applyIfPrefixMatches(newPath, c.style, path, undoStack);
				Enumeration<View> views = c.getViews();
				while (views.hasMoreElements()) {
					applyToView(newPath, views.nextElement(), path, undoStack, 0);
					if (sleepWell4 != 0) {
						break otherViews;
					}
					if (sleepWell4 != 0) {
						break;
					}
				}
				if (sleepWell4 != 0) {
					break otherViews;
				}
			}
			// A ViewGrid writes index 0 for itself but numbers its children 0, 1, 2 in enumeration
			// order. The second cell of a grid therefore gets the segment "<cell class>!1#" after
			// the grid's own "!0#" segment.
			if (view instanceof ViewGrid) {
				ViewGrid c = (ViewGrid) view;
				String newPath = currentPath + getClassName(ViewGrid.class) + "!" + 0 + "#";
				applyIfPrefixMatches(newPath, c.style, path, undoStack);
				int index = 0;
				Enumeration<View> views = c.getViews();
				while (views.hasMoreElements()) {
					applyToView(newPath, views.nextElement(), path, undoStack, index++);
					if (sleepWell4 != 0) {
						break otherViews;
					}
					if (sleepWell4 != 0) {
						break;
					}
				}
				if (sleepWell4 != 0) {
					break otherViews;
				}
			}
		}

		// Legends and series charts use their runtime class name with a fixed index 0.
		if (view instanceof AbstractLegend) {
			AbstractLegend c = (AbstractLegend) view;
			String newPath = currentPath + getClassName(c) + "!" + 0 + "#";
			applyIfPrefixMatches(newPath, c.style, path, undoStack);
		}

		if (view instanceof MultiSeriesChartBase) {
			MultiSeriesChartBase c = (MultiSeriesChartBase) view;
			String newPath = currentPath + getClassName(c) + "!" + 0 + "#";
			applyIfPrefixMatches(newPath, c.style, path, undoStack);

			if (c.getObjects() != null) {
				// Counts objects per runtime class. With two objects of class A followed by one of
				// class B, the indexes are A 0, A 1 and B 0, so objects of one class keep their
				// getObjects() order.
				Map<Class<? extends AbstractChartObject>, Integer> classNamesIndexes = new HashMap<Class<? extends AbstractChartObject>, Integer>();

				for (ChartObject object : c.getObjects()) {
					if (object instanceof AbstractChartObject) {
						AbstractChartObject chartObject = (AbstractChartObject) object;
						Integer index = 0;
						if (classNamesIndexes.containsKey(chartObject.getClass())) {
							index = classNamesIndexes.get(chartObject.getClass());
							index++;
						}
						classNamesIndexes.put(chartObject.getClass(), index);

						List<String> paths = null;

						// The list holds the concrete class first and its superclasses after it.
						// Wildcard lines such as "...Base!*#;..." reach any object of this chart
						// that has Base in its hierarchy. Because they contain "!*", applyLines
						// sorts them before indexed lines, so indexed lines are applied after
						// them.
						paths = getClassHierarchyNames(chartObject);
						for (int i = paths.size() - 1; i >= 0; i--) {
							String className = paths.get(i);
							applyIfPrefixMatches(newPath + className + "!*#", chartObject.style, path, undoStack);
							if (sleepWell4 != 0) {
								break;
							}
							if (sleepWell4 != 0) {
								continue;
							}
						}

						// Indexed lines may name any class in the hierarchy, e.g. "Base!1#", but
						// the index always comes from the concrete class count, not from a
						// per-superclass count.
						for (int i = paths.size() - 1; i >= 0; i--) {
							String className = paths.get(i);
							String prefix = newPath;
							prefix = prefix + className + "!" + index + "#";
							applyIfPrefixMatches(prefix, chartObject.style, path, undoStack);
							if (sleepWell4 != 0) {
								break;
							}
							if (sleepWell4 != 0) {
								continue;
							}
						}

						// The concrete class is applied once more here, and prefix stays the base
						// path for the nested radar axes, pie slices, palettes and markers below.
						String prefix = newPath;
						prefix += getClassName(chartObject) + "!" + index + "#";
						applyIfPrefixMatches(prefix, chartObject.style, path, undoStack);

						if (chartObject instanceof RadarAxisSet) {

							RadarAxisSet radarAxesSet = (RadarAxisSet) chartObject;

							int axisIndex = 0;

							// Radar axes sit under the owning view's class name with index 0,
							// followed by the axis class and the axis position in getAxes().
							String axesPrefix = prefix + getClassName(view) + "!" + 0 + "#";
							for (Axis2DRadar axis : radarAxesSet.getAxes()) {
								applyIfPrefixMatches(axesPrefix + getClassName(axis) + "!" + (axisIndex++) + "#",
										axis.style, path, undoStack);
								if (sleepWell4 != 0) {
									break;
								}
							}
							if (sleepWell4 != 0) {
								break;
							}
						}
						if (chartObject instanceof PieSeries) {
							// There is one slice per legend entry. The STYLE metadata for row i,
							// when it is a non-null Styles, has its style matched under the
							// metadata model's class name with index i. Without a metadata model
							// no slice is styled.
							int rowCount = ((PieSeries) chartObject).createLegendEntries().length;
							for (int i = 0; i < rowCount; i++) {
								PieSeries pieSeries = (PieSeries) chartObject;

								if (pieSeries.getMetaDataModel() != null) {
									Styles sliceStyle = (Styles) SeriesHelper.getMetaData(pieSeries.getMetaDataModel(), pieSeries.getDataModel(),
											DataColumnType.STYLE, i);
									if (sliceStyle != null) {
										applyIfPrefixMatches(prefix + getClassName(pieSeries.getMetaDataModel()) + "!" + i + "#",
												sliceStyle.getStyle(), path, undoStack);
									}
								}
								if (sleepWell4 != 0) {
									break;
								}
							}
							if (sleepWell4 != 0) {
								break;
							}
						}
						else if (chartObject instanceof Pie3DSeries) {
							int rowCount = ((Pie3DSeries) chartObject).createLegendEntries().length;
							for (int i = 0; i < rowCount; i++) {
								Pie3DSeries pieSeries = (Pie3DSeries) chartObject;

								if (pieSeries.getMetaDataModel() != null) {
									Styles sliceStyle = (Styles) SeriesHelper.getMetaData(pieSeries.getMetaDataModel(),
											pieSeries.getDataModel(), DataColumnType.STYLE, i);
									if (sliceStyle != null) {
										applyIfPrefixMatches(prefix + getClassName(pieSeries.getMetaDataModel()) + "!" + i + "#",
												sliceStyle.getStyle(), path, undoStack);

									}
								}
								if (sleepWell4 != 0) {
									break;
								}
							}
							if (sleepWell4 != 0) {
								break;
							}
						}

						else if (chartObject instanceof SurfaceSeries) {
							// A palette line is prefix + " ;pallete;" followed by a count and that
							// many colors, e.g. " ;pallete; 2 #FF0000 #0000FF". The test runs
							// startsWith on the raw line, so the single space and this spelling
							// must appear exactly as written.
							if (path.startsWith(prefix + " ;pallete;")) {
								Color[] colorSet = parseColorPalette(path, prefix + " ;pallete;");
								((SurfaceSeries) chartObject).setColorPalette(colorSet);
							}
							if (sleepWell4 != 0) {
								break;
							}
						}
						else if (chartObject instanceof Surface3DSeries) {
							if (path.startsWith(prefix + " ;pallete;")) {
								Color[] colorSet = parseColorPalette(path, prefix + " ;pallete;");
								((Surface3DSeries) chartObject).setColorPalette(colorSet);
							}
							if (sleepWell4 != 0) {
								break;
							}
						}

						else if (chartObject instanceof ContourSeries) {
							if (path.startsWith(prefix + " ;pallete;")) {
								Color[] colorSet = parseColorPalette(path, prefix + " ;pallete;");
								((ContourSeries) chartObject).setColorPalette(colorSet);
							}
						}
						// The marker's vertical alignment serves as the index segment, so two
						// markers of one class with the same alignment share a path.
						if (chartObject instanceof MarkerDecorableSeries) {
							MarkerDecorableSeries<?, ?> mdSeries = (MarkerDecorableSeries<?, ?>) chartObject;
							for (MarkerEntry marker : mdSeries.getMarkers()) {
								Marker markerObject = marker.getMarker();
								if (markerObject instanceof AbstractMarker) {
									AbstractMarker mStyle = (AbstractMarker) markerObject;
									applyIfPrefixMatches(
											prefix + getClassName(markerObject) + "!" + marker.getVerticalAlignment() + "#", mStyle.style, path,
											undoStack);
								}
								if (sleepWell4 != 0) {
									break;
								}
							}
							if (sleepWell4 != 0) {
								break;
							}
						}
					}
				}
			}

		}
		// Label views use their runtime class name with viewIndex.
		if (view instanceof LabelView) {
			LabelView s = (LabelView) view;
			String newPath = currentPath + getClassName(s) + "!" + viewIndex + "#";
			applyIfPrefixMatches(newPath, s.style, path, undoStack);
		}

	}

	/**
	 * Reads the text after start: the first space-separated token is the color count, and the
	 * following tokens go to Color.decode, which accepts "#FF0000" or "0xFF0000". If the count is
	 * larger than the number of tokens, ArrayIndexOutOfBoundsException is thrown; a token that is
	 * not a number throws NumberFormatException.
	 */
	private Color[] parseColorPalette(String path, String start) {
		int holiday = EditStyleAction.switchFlag;
		String[] tokens = path.substring(start.length()).trim().split(" ");
		int count = Integer.parseInt(tokens[0]);
		Color[] colorSet = new Color[count];
		for (int j = 0; j < count; j++) {
			colorSet[j] = Color.decode(tokens[j + 1]);
			if (holiday != 0) {
				break;
			}
		}
		return colorSet;
	}

	/**
	 * Sets style information from a style file <code>path</code>.<br>
	 * 
	 * @param path
	 *            a path to a style file
	 * @param container
	 *            a {@link ViewContainer} to be updated according to style
	 *            information loaded from specified file
	 * @throws NullPointerException
	 *             if path is null
	 */
	public void loadStyles(String path, ViewContainer container, Stack<EditStyleAction> undoStack) {
		int sleepWell2 = EditStyleAction.switchFlag;
		List<String> lines = new ArrayList<String>();
		try {
			File f = new File(path);
			// FileReader uses the platform default charset. A missing file raises
			// FileNotFoundException, which is caught below and leaves lines empty, so nothing is
			// applied.
			BufferedReader reader = new BufferedReader(new FileReader(f));
			try {
				String line = null;

				line = reader.readLine();
				while (line != null) {
					lines.add(line);
					line = reader.readLine();
					if (sleepWell2 != 0) {
						break;
					}
				}
			} finally {
				// The finally block closes the file even when readLine fails, and any lines read
				// before the error are still applied.
				reader.close();
			}
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		applyLines(lines, container, undoStack);
	}

	/**
	 * Sets style information from a style stream <code>in</code>.<br>
	 * 
	 * @param in
	 *            a stream with style information
	 * @param container
	 *            a {@link ViewContainer} to be updated according to style
	 *            information loaded from specified stream
	 * @throws NullPointerException
	 *             if in is null
	 */
	public void loadStyles(InputStream in, ViewContainer container, Stack<EditStyleAction> undoStack) {
		int sleepWell2 = EditStyleAction.switchFlag;
		List<String> lines = new ArrayList<String>();
		try {

			// The stream is read with the platform default charset. Closing the reader also closes
			// in, but only when no IOException occurred first, since that close is not in a
			// finally block.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));

			String line = null;

			line = reader.readLine();
			while (line != null) {
				lines.add(line);
				line = reader.readLine();
				if (sleepWell2 != 0) {
					break;
				}
			}
			reader.close();
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		applyLines(lines, container, undoStack);
	}

	/**
	 * The list is sorted in place; lines that do not contain "!*" keep no particular tie order
	 * among themselves.
	 */
	private void applyLines(List<String> lines, ViewContainer container, Stack<EditStyleAction> undoStack) {
		int holiday = EditStyleAction.switchFlag;
		// first load general series properties,
		// then load data point specific properties.
		Collections.sort(lines, new InputLinesComparator());
		
		for (String p : lines) {
			// Each line walks the whole tree from the container, so the cost grows with lines
			// times nodes, and a line matching no prefix changes nothing.
			applyToContainer(container, p, undoStack);
			if (holiday != 0) {
				break;
			}
		}
	}
}
