/*
 * Keeps chart text, line widths and marker sizes in proportion to the width of the chart's AWT
 * component. activate records the component's size as the reference, and each resize computes
 * reference width divided by current width. Every font size, stroke width and marker size is then
 * the original value divided by that factor and clamped to the configurable bounds. Originals are
 * stored in the caches the first time an object is seen, so later resizes start from them rather
 * than from already scaled values. Chart objects come from the chart's object array, and titles,
 * label views and legends from the views of a JChartPanel's DecoratedView.
 */
package lt.selmera.chart.plugins;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart2D.MarkerLine;
import lt.selmera.chart.chart2D.MarkerRange;
import lt.selmera.chart.chart2D.series.MarkerDecorableSeries;
import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.AbstractLegend;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.MarkerEntry;
import lt.selmera.chart.engine.View;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.marker.AbstractTextMarker;
import lt.selmera.chart.marker.ImageMarker;
import lt.selmera.chart.marker.SimpleCachableMarker;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.TextStyle;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.LegendPaintTags;
import lt.selmera.chart.swing.JChartPanel;
import lt.selmera.chart.view.DecoratedView;
import lt.selmera.chart.view.LabelView;
import lt.selmera.chart.view.LabeledChart;

public class ChartResizer extends AbstractChartPlugin implements ComponentListener {
	private static final long serialVersionUID = 3468925405291013545L;

	/**
	 * Reference size that every scale factor is measured against. It is set in activate, and while
	 * its width is zero a resize replaces it with the size that resize reports.
	 */
	private Dimension originalSize;

	// cache
	private Hashtable<String, Font> fontCache = new Hashtable<String, Font>();
	/**
	 * Original strokes keyed by the object's toString plus an annotation. The font cache above
	 * works the same way with its own suffixes. An entry is filled on first use and read back on
	 * every later resize.
	 */
	private Hashtable<String, Stroke> strokeCache = new Hashtable<String, Stroke>();
	/**
	 * Original marker sizes. Image markers store width and height under separate keys, ending in
	 * markerWidth or markerHeight plus the list index.
	 */
	private Hashtable<String, Double> markerSizeCache = new Hashtable<String, Double>();

	/**
	 * Clamp bounds applied after dividing by the scale. Setters store values unchecked, and new
	 * values are read on the next resize event.
	 */
	private int minFontSize = 2;
	private int maxFontSize = 32;
	
	private float minThickness = .1f;
	private float maxThickness = 3f;

	private double minMarkerSize = 1;
	private double maxMarkerSize = 30;
	
	/**
	 * When the container has no AWT component, nothing is registered and originalSize stays unset,
	 * so no resize scaling takes place.
	 */
	@Override
	public void activate() {
		if (chart().container().getComponent() != null) {
			chart().container().getComponent().addComponentListener(this);
			originalSize = chart().container().getComponent().getSize();
		}
	}

	/**
	 * Only stops listening: styles keep their last scaled values and the caches of originals are
	 * kept.
	 */
	@Override
	public void deactivate() {
		if (chart().container().getComponent() != null) {
			chart().container().getComponent().removeComponentListener(this);
		}
	}

	@Override
	public void paint(AbstractGraphics g) {}

	public void componentResized(ComponentEvent e) {
		final Dimension size = e.getComponent().getSize();
		// A zero width would give an infinite or zero scale factor, so the event is skipped. While
		// the reference width is still zero, the current size becomes the new reference.
		if (size.width == 0 || originalSize.width == 0) {
			// remember the first non-empty size as the reference size
			if (originalSize.width == 0)
				originalSize = size;
			return;
		}
		// A factor above 1 means the component shrank. Example: reference 800 px and now 400 px
		// gives 2.0, so a 12 pt font becomes 6. At 1600 px the factor is 0.5 and the font becomes
		// 24, subject to clamping.
		final double scale = ((double) originalSize.width) / (double) size.width;

		// Only this chart type exposes an object array. Any other chart goes straight to the
		// panel-view pass below.
		if (this.chart() instanceof MultiSeriesChartBase) {
			ChartObject[] objects =
					((MultiSeriesChartBase) this.chart()).getObjects();
			for (int i = 0; i < objects.length; i++) {
				// Axes have title and label fonts plus their stroke scaled, each under its own
				// cache key.
				if (objects[i] instanceof Axis) {
					scaleAxisFonts(scale, ((Axis) objects[i]).getTextStyle(),
							((Axis) objects[i]).getPaintStyle(), objects, i);
				} else if (objects[i] instanceof AbstractChartObject) {
					// Other chart objects scale their line stroke here, with an empty annotation
					// in the cache key. Series that carry markers also scale each marker below.
					scaleStroke("", scale,
							((AbstractChartObject) objects[i]).getPaintStyle(), objects[i]);

					// marker style scale:
					if (objects[i] instanceof MarkerDecorableSeries) {
						final List markers =
								((MarkerDecorableSeries) objects[i]).getMarkers();
						// Marker cache keys include the index mi, so a marker found at a new
						// position in the list has no cache entry and is treated as seen for the
						// first time.
						for (int mi = 0; mi < markers.size(); mi++) {
							if (((MarkerEntry) markers.get(mi)).getMarker() instanceof AbstractTextMarker) {
								AbstractTextMarker marker =
										(AbstractTextMarker) ((MarkerEntry) markers.get(mi)).getMarker();
								TextStyle ts = marker.getTextStyle();
								Font font = null;
								// The first sighting stores the unscaled font. Later resizes read
								// it back, so scaling never compounds across events.
								if (fontCache.get(marker + "marker" + mi) == null) {
									font = ts.getFont();
									fontCache.put(marker + "marker" + mi, font);
								} else {
									font = fontCache.get(marker + "marker" + mi);
								}

								// The cast truncates: a 13 pt font at scale 0.7 gives 18.57, which
								// becomes 18 before clamping.
								int fontSize = (int) (((double) font.getSize()) / scale);
								if (fontSize < minFontSize) {
									fontSize = minFontSize;
								} else if (fontSize > maxFontSize)
									fontSize = maxFontSize;
								ts.setFont(new Font(font.getName(), font.getStyle(), fontSize));
							} else if (((MarkerEntry) markers.get(mi)).getMarker() instanceof SimpleCachableMarker) {
								SimpleCachableMarker marker =
										(SimpleCachableMarker) ((MarkerEntry) markers.get(mi)).getMarker();
								// The marker's outline stroke scales like any object stroke, keyed
								// by the marker with no annotation.
								scaleStroke("", scale, marker.getPaintStyle(), marker);

								double markerSize = 0;
								if (markerSizeCache.get(marker + "marker" + mi) == null) {
									markerSize = marker.getMarkerSize();
									markerSizeCache.put(marker + "marker" + mi, markerSize);
								}
								// The size is read back from the cache in both branches, so the
								// division always starts from the first recorded size.
								markerSize = markerSizeCache.get(marker + "marker" + mi).doubleValue();

								markerSize /= scale;
								if (markerSize < minMarkerSize) {
									markerSize = minMarkerSize;
								} else if (markerSize > maxMarkerSize) {
									markerSize = maxMarkerSize;
								}
								marker.setMarkerSize(markerSize);
							} else if (((MarkerEntry) markers.get(mi)).getMarker() instanceof ImageMarker) {
								ImageMarker marker =
										(ImageMarker) ((MarkerEntry) markers.get(mi)).getMarker();
								// The image's width and height are cached and scaled separately.
								Dimension dim = marker.getMarkerDimension();

								double width = dim.getWidth();
								if (markerSizeCache.get(marker + "markerWidth" + mi) == null) {
									markerSizeCache.put(marker + "markerWidth" + mi, width);
								}
								width = markerSizeCache.get(marker + "markerWidth" + mi).doubleValue();
								width /= scale;
								if (width < minMarkerSize) {
									width = minMarkerSize;
								} else if (width > maxMarkerSize) {
									width = maxMarkerSize;
								}

								double height = dim.getHeight();
								if (markerSizeCache.get(marker + "markerHeight" + mi) == null) {
									markerSizeCache.put(marker + "markerHeight" + mi, height);
								}
								height = markerSizeCache.get(marker + "markerHeight" + mi).doubleValue();
								height /= scale;
								if (height < minMarkerSize) {
									height = minMarkerSize;
								} else if (height > maxMarkerSize) {
									height = maxMarkerSize;
								}
								// Each side is clamped on its own against the marker bounds and
								// truncated to int, so clamping can change proportions: a 40x20
								// image at scale 1 becomes 30x20.
								marker.setMarkerSize((int) width, (int) height);
							}
						}
					}
				} else if (objects[i] instanceof MarkerLine) {
					// Marker lines scale their label font and stroke. Font keys use the object's
					// toString plus markerline.
					TextStyle ts = ((MarkerLine) objects[i]).getTextStyle();
					PaintStyle ps = ((MarkerLine) objects[i]).getPaintStyle();
					Font font = null;
					if (fontCache.get(objects[i] + "markerline") == null) {
						font = ts.getFont();
						fontCache.put(objects[i] + "markerline", font);
					} else {
						font = fontCache.get(objects[i] + "markerline");
					}
					int fontSize = (int) (((double) font.getSize()) / scale);
					if (fontSize < minFontSize) {
						fontSize = minFontSize;
					} else if (fontSize > maxFontSize)
						fontSize = maxFontSize;
					ts.setFont(new Font(font.getName(), font.getStyle(), fontSize));

					scaleStroke("", scale, ps, objects[i]);
				} else if (objects[i] instanceof MarkerRange) {
					// Same treatment as marker lines, with markerrange as the font key suffix.
					TextStyle ts = ((MarkerRange) objects[i]).getTextStyle();
					PaintStyle ps = ((MarkerRange) objects[i]).getPaintStyle();
					Font font = null;
					if (fontCache.get(objects[i] + "markerrange") == null) {
						font = ts.getFont();
						fontCache.put(objects[i] + "markerrange", font);
					} else {
						font = fontCache.get(objects[i] + "markerrange");
					}
					int fontSize = (int) (((double) font.getSize()) / scale);
					if (fontSize < minFontSize) {
						fontSize = minFontSize;
					} else if (fontSize > maxFontSize)
						fontSize = maxFontSize;
					ts.setFont(new Font(font.getName(), font.getStyle(), fontSize));

					scaleStroke("", scale, ps, objects[i]);
				}
			}
		}

		// JChartPanel related elements
		if (this.chart().container().getComponent() instanceof JChartPanel) {
			// Titles, labels and legends are views inside the panel's DecoratedView rather than
			// chart objects, so they are reached by enumerating its views. The cast requires the
			// panel's view to be a DecoratedView.
			Enumeration e1 =
					((DecoratedView) ((JChartPanel) this.chart().container().getComponent()).getView()).getViews();
			while (e1.hasMoreElements()) {
				Object second = e1.nextElement();

				if (second instanceof LabeledChart) {
					final LabeledChart labeledChart = (LabeledChart) second;
					// The title font is cached under the title view's toString alone, with no
					// suffix.
					if (((LabeledChart) second).getTitleView() != null) {
						TextStyle ts = labeledChart.getTitleView().getTextStyle();
						Font font = null;
						if (fontCache.get(((LabeledChart) second).getTitleView().toString()) == null) {
							font = ts.getFont();
							fontCache.put(((LabeledChart) second).getTitleView()
									.toString(), font);
						} else {
							font = fontCache.get(((LabeledChart) second).getTitleView()
									.toString());
						}
						int fontSize = (int) (((double) font.getSize()) / scale);
						if (fontSize < minFontSize) {
							fontSize = minFontSize;
						} else if (fontSize > maxFontSize)
							fontSize = maxFontSize;
						ts.setFont(new Font(font.getName(), font.getStyle(), fontSize));
					}

					// Only a LabelView in the bottom or top position is scaled. Other view types
					// there are left unchanged.
					if (labeledChart.getBottomView() != null) {
						final View view = labeledChart.getBottomView();
						if (view instanceof LabelView) {
							LabelView label = (LabelView) view;
							TextStyle ts = label.getTextStyle();
							Font font = null;
							if (fontCache.get(label.toString()) == null) {
								font = ts.getFont();
								fontCache.put(label.toString(), font);
							} else {
								font = fontCache.get(label.toString());
							}
							int fontSize = (int) (((double) font.getSize()) / scale);
							if (fontSize < minFontSize) {
								fontSize = minFontSize;
							} else if (fontSize > maxFontSize)
								fontSize = maxFontSize;
							ts.setFont(new Font(font.getName(), font.getStyle(), fontSize));
						}
					}

					if (labeledChart.getTopView() != null) {
						final View view = labeledChart.getTopView();
						if (view instanceof LabelView) {
							LabelView label = (LabelView) view;
							TextStyle ts = label.getTextStyle();
							Font font = null;
							if (fontCache.get(label.toString()) == null) {
								font = ts.getFont();
								fontCache.put(label.toString(), font);
							} else {
								font = fontCache.get(label.toString());
							}
							int fontSize = (int) (((double) font.getSize()) / scale);
							if (fontSize < minFontSize) {
								fontSize = minFontSize;
							} else if (fontSize > maxFontSize)
								fontSize = maxFontSize;
							ts.setFont(new Font(font.getName(), font.getStyle(), fontSize));
						}
					}
				}

				// legend scale
				if (second instanceof AbstractLegend) {
					final AbstractLegend abstractLegend = (AbstractLegend) second;
					PaintStyle ps = ((AbstractLegend) second).getPaintStyle();
					TextStyle ts = ((AbstractLegend) second).getTextStyle();

					Font font = null;
					if (fontCache.get(abstractLegend.toString()) == null) {
						// Legend fonts are read and written only under the DEFAULT tag, and the
						// legend stroke is scaled afterwards.
						font = ts.getFont(LegendPaintTags.DEFAULT);
						fontCache.put(abstractLegend.toString(), font);
					} else {
						font = fontCache.get(abstractLegend.toString());
					}
					int fontSize = (int) (((double) font.getSize()) / scale);
					if (fontSize < minFontSize) {
						fontSize = minFontSize;
					} else if (fontSize > maxFontSize)
						fontSize = maxFontSize;
					ts.setFont(LegendPaintTags.DEFAULT,
							new Font(font.getName(), font.getStyle(), fontSize));
					scaleStroke("", scale, ps, abstractLegend);
				}
			}
		}
	}

	/**
	 * Scales the axis TITLE and LABEL fonts, caching each under the axis toString plus title or
	 * label. It then scales the axis stroke under the axis annotation, so that entry never
	 * collides with a plain stroke key of the same object.
	 */
	private void scaleAxisFonts(double scale, TextStyle<AxisTextPaintTags> ts, PaintStyle ps,
			Object[] objects, int i) {
		Font font = null;
		if (fontCache.get(objects[i] + "title") == null) {
			font = ts.getFont(AxisTextPaintTags.TITLE);
			fontCache.put(objects[i] + "title", font);
		} else {
			font = fontCache.get(objects[i] + "title");
		}
		int fontSize = (int) (((double) font.getSize()) / scale);
		if (fontSize < minFontSize) {
			fontSize = minFontSize;
		} else if (fontSize > maxFontSize)
			fontSize = maxFontSize;
		ts.setFont(AxisTextPaintTags.TITLE,
				new Font(font.getFontName(), font.getStyle(), fontSize));
		font = null;
		if (fontCache.get(objects[i] + "label") == null) {
			font = ts.getFont(AxisTextPaintTags.LABEL);
			fontCache.put(objects[i] + "label", font);
		} else {
			font = fontCache.get(objects[i] + "label");
		}
		fontSize = (int) (((double) font.getSize()) / scale);
		if (fontSize < minFontSize) {
			fontSize = minFontSize;
		} else if (fontSize > maxFontSize)
			fontSize = maxFontSize;
		ts.setFont(AxisTextPaintTags.LABEL, new Font(font.getName(), font
				.getStyle(), fontSize));

		scaleStroke("axis", scale, ps, objects[i]);
	}

	/**
	 * Rebuilds the stroke from the cached original, copying cap, join, miter limit, dash array and
	 * phase and changing only the width. The casts mean a PaintStyle holding any Stroke other than
	 * BasicStroke throws ClassCastException here.
	 */
	private void scaleStroke(String annotation, double scale, PaintStyle ps,
			Object obj) {
		Stroke stroke = null;
		if (strokeCache.get(obj + annotation) == null) {
			stroke = ((BasicStroke) ps.getStroke());
			strokeCache.put(obj + annotation, stroke);
		}
		stroke = (BasicStroke) strokeCache.get(obj + annotation);
		BasicStroke bStroke = (BasicStroke) stroke;
		int cap = bStroke.getEndCap();
		int join = bStroke.getLineJoin();
		float miterlimit = bStroke.getMiterLimit();
		float phase = bStroke.getDashPhase();
		float[] dashes = bStroke.getDashArray();
		// Example: width 1.5 at scale 2 gives 0.75. At scale 0.25 it gives 6, which is clamped to
		// the default maxThickness of 3.
		float width = (float) (bStroke.getLineWidth() / scale);
		if (width < minThickness) {
			width = minThickness;
		} else if (width > maxThickness)
			width = maxThickness;
		bStroke = new BasicStroke(width, cap, join, miterlimit, dashes, phase);
		ps.setStroke(bStroke);
	}

	public void componentHidden(ComponentEvent e) {}

	public void componentShown(ComponentEvent e) {}

	public void componentMoved(ComponentEvent e) {}

	public int getMaxFontSize() {
		return maxFontSize;
	}

	public void setMaxFontSize(int maxFontSize) {
		this.maxFontSize = maxFontSize;
	}

	public float getMaxThickness() {
		return maxThickness;
	}

	public void setMaxThickness(float maxThickness) {
		this.maxThickness = maxThickness;
	}

	public int getMinFontSize() {
		return minFontSize;
	}

	public void setMinFontSize(int minFontSize) {
		this.minFontSize = minFontSize;
	}

	public float getMinThickness() {
		return minThickness;
	}

	public void setMinThickness(float minThickness) {
		this.minThickness = minThickness;
	}

	public double getMinMarkerSize() {
		return minMarkerSize;
	}

	public void setMinMarkerSize(double minMarkerSize) {
		this.minMarkerSize = minMarkerSize;
	}

	public double getMaxMarkerSize() {
		return maxMarkerSize;
	}

	public void setMaxMarkerSize(double maxMarkerSize) {
		this.maxMarkerSize = maxMarkerSize;
	}
}
