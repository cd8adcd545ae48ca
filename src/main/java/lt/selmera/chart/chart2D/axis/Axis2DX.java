/*
 * Lays out and paints a horizontal chart axis: its line, tick marks, labels at one or more scale
 * levels, and titles above or below it. prepare() measures the space the axis needs from the chart
 * bounds, labels, outward ticks and titles, and keeps it in preferredHeight and rightInset. When
 * drawing, drawTicksLabels() must run before drawLabels(): it walks the mapper's scale hierarchy
 * in createLabels(), paints the ticks and stores the labels in visibleLabels, and drawLabels()
 * then lays out and paints that stored array. drawTitle() places each title using totalLabelHeigth
 * from the last prepare(), so prepare() is expected to run first as well.
 */
package lt.selmera.chart.chart2D.axis;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Insets;
import java.util.ArrayList;

import lt.selmera.chart.chart2D.Chart2D;
import lt.selmera.chart.chart2D.axis.layouters.LinearLabelLayouter;
import lt.selmera.chart.chart2D.axis.layouters.MultiLevelLabelLayouter;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AnalogAxisScale;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisScale;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.PaintStyle;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.Styles;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.style.enums.StyleType;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.enums.TitlePosition;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.chart.text.AxisLabel;
import lt.selmera.chart.text.Graphics2DFallback;
import lt.selmera.chart.text.RotatedLabelPainter;
import lt.selmera.chart.util.FormulaPainter;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * Horizontal axis that measures its labels and titles in prepare() and paints them in the draw
 * methods below.
 */
public class Axis2DX extends Axis2D {

	private static final long serialVersionUID = -6104596181663271223L;

	/**
	 * Half the layouter's preferred label width, rounded up; getPreferredInsets() reports it as
	 * the top, left and right insets.
	 */
	protected double rightInset = 0;
	/**
	 * Band the axis needs beside the plot: twice the label offset, plus the label height, plus the
	 * tick length for outward ticks, plus the tallest title extent.
	 */
	protected double preferredHeight;
	/**
	 * Height of the tallest label level for a multi-level layouter, otherwise the total label
	 * height; createLabels() uses it to lift labels above a top axis and to lengthen ticks when
	 * ticks run over labels.
	 */
	protected double maxLabelHeigth;
	/**
	 * Full height of all label rows from the last prepare(); title placement steps past this
	 * height.
	 */
	protected double totalLabelHeigth;
	/**
	 * Labels built by drawTicksLabels(); null until then, in which case drawLabels() paints
	 * nothing.
	 */
	protected AbstractAxisLabel[] visibleLabels;

	/**
	 * Only stored and returned by the accessors below; nothing in this class reads it.
	 */
	private Axis2DX stackAxis;

	/**
	 * Builds an axis without meta or data models, so drawLabels() looks up per-label styles with
	 * null models.
	 */
	public Axis2DX(final AxisMapper mapper) {
		this(mapper, null, null);
	}

	/**
	 * Copies the mapper's view range, and gives both mouse handlers the direction (1, 0) so that
	 * dragging and zooming follow the horizontal axis.
	 */
	public Axis2DX(final AxisMapper mapper, MetaDataModel metaModel, DataModel dataModel) {
		super(mapper, Orientation.HORIZONTAL, metaModel, dataModel);
		range = mapper.getViewRange();

		mouseListener = new MouseListenerImpl(new Point2D(1, 0), axisOrientation);
		mouseMotionListener = new MouseMotionListenerImpl(new Point2D(1, 0), axisOrientation);
	}

	/**
	 * Returns the band height from the last prepare(), or 0 if prepare() has not run.
	 */
	public double getHeight() {
		return preferredHeight;
	}

	/**
	 * Recomputes preferredHeight, maxLabelHeigth, totalLabelHeigth and rightInset from the current
	 * settings; returns without changing them when the axis has no chart.
	 */
	@Override
	public void prepare(AbstractGraphics g) {
		if (getChart() == null) {
			return;
		}
		int tickLength = getTickLength();
		int labelOffset = labelSettings.getLabelOffset();

		Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());

		preferredHeight = 0;
		Color labelColor = textStyle.getColor(AxisTextPaintTags.LABEL);
		final Rectangle2D bounds = getChart().getBounds();
		final SimpleProjector2D projector = new SimpleProjector2D();
		projector.setProjectionArea(bounds);

		if (labelColor != null) {
			// Measuring works on a clone of the configured layouter rather than on the layouter
			// itself.
			LinearLabelLayouter labelLayouter = (LinearLabelLayouter) labelSettings.getLabelLayouter().clone();
			if (labelLayouter != null) {
				// update is false, so labels are built without painting ticks, and they are
				// projected onto the whole chart bounds because the axis bounds are not fixed yet.
				AxisLabel[] labels = createLabels(g, labelLayouter, projector, bounds, false);
				labelLayouter.setVisibleRange(bounds.x, bounds.x + bounds.width);
				if (labelLayouter instanceof MultiLevelLabelLayouter) {
					((MultiLevelLabelLayouter) labelLayouter).setAxisParams(axisOrientation, axisAlign);
				}
				labelLayouter.prepare(labels);
				totalLabelHeigth = labelLayouter.getPreferredHeight();
				if (labelLayouter instanceof MultiLevelLabelLayouter) {
					maxLabelHeigth = ((MultiLevelLabelLayouter) labelLayouter).getMaxLevelLabelSize();
					if (Axis2D.guardCounter != 0) {
						maxLabelHeigth = totalLabelHeigth;
					}
				} else {
					maxLabelHeigth = totalLabelHeigth;
				}
				// For example, a preferred width of 37 gives 18.5, which rounds up to 19.
				rightInset = Math.ceil(labelLayouter.getPreferredWidth() / 2.0D);
				if (Axis2D.guardCounter != 0) {
					totalLabelHeigth = 0;
					maxLabelHeigth = 0;
					rightInset = 0;
				}
			} else {
				totalLabelHeigth = 0;
				maxLabelHeigth = 0;
				rightInset = 0;
			}

			// For example, a label offset of 3 and a label height of 14 give 20, and outward ticks
			// of length 5 then make it 25; a negative offset larger than the labels is clamped to
			// 0.
			preferredHeight = (2 * labelOffset + totalLabelHeigth);
			if (preferredHeight < 0) {
				preferredHeight = 0;
			}
			if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
				preferredHeight += tickLength;
			}
		}

		// Without visible labels only the ticks take up space
		if ((labelColor == null || Axis2D.guardCounter != 0)
				&& (tickSettings.getTickLayout() == TickLayout.OUTSIDE)) {
			// With no label colour, outward ticks alone set the height, replacing the label-based
			// value.
			preferredHeight = tickLength;
		}

		// Titles get default alignments before measuring, because measureTitle() passes those
		// alignments to the painter.
		for (AxisTitle title : getTitles()) {
			initTitleAlignment(g, title);
			if (Axis2D.guardCounter != 0) {
				break;
			}
		}

		// Only the tallest title counts, because all titles share the same band.
		double titleExtent = 0;
		for (AxisTitle title : getTitles()) {
			double e = getTitleExtent(g, title);
			titleExtent = Math.max(titleExtent, e);
			if (Axis2D.guardCounter != 0) {
				return;
			}
			if (Axis2D.guardCounter != 0) {
				break;
			}
		}
		preferredHeight += titleExtent;
	}

	/**
	 * Fills only alignments that are still null, and stores them in the title settings, so later
	 * calls keep them: inline titles default to right alignment, other positions to centre, and
	 * the vertical alignment always defaults to centre.
	 */
	private void initTitleAlignment(AbstractGraphics g, AxisTitle title) {
		TitleSettings titleSettings = title.getTitleSettings();
		if (titleSettings.getHorizontalAlignment() == null) {
			if (titleSettings.getPosition() == TitlePosition.INLINE) {
				titleSettings.setHorizontalAlignment(Alignment.RIGHT);
				if (Axis2D.guardCounter != 0) {
					titleSettings.setHorizontalAlignment(Alignment.CENTER);
				}
			} else {
				titleSettings.setHorizontalAlignment(Alignment.CENTER);
			}
		}
		if (titleSettings.getVerticalAlignment() == null) {
			titleSettings.setVerticalAlignment(Alignment.CENTER);
		}
	}

	/**
	 * An inline title sits beside the labels, so it adds only the part taller than the labels plus
	 * the label offset; for example, a 20 px title beside 14 px labels with offset 3 adds 3. Other
	 * positions add the full measured size.
	 */
	private double getTitleExtent(AbstractGraphics g, AxisTitle title) {
		TitleSettings titleSettings = title.getTitleSettings();
		double preferred = measureTitle(g, title);
		if (titleSettings.getPosition() == TitlePosition.INLINE) {
			double labelOffset = totalLabelHeigth;
			labelOffset += labelSettings.getLabelOffset();
			if (labelOffset >= 0) {
				return Math.max(0.0D, preferred - totalLabelHeigth
						- labelSettings.getLabelOffset());
			}
			return Math.max(0.0D, preferred);
		}
		return preferred;
	}

	/**
	 * Clears this axis's earlier label entries in the object map and hot-spot map, validates the
	 * chart, lays out the stored labels inside the axis bounds, and then paints the background and
	 * text of each labelled area and maps it again.
	 */
	@Override
	protected void drawLabels(AbstractGraphics g, LinearLabelLayouter labelLayouter) {
		if (visibleLabels == null) {
			return;
		}
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		objectsMap.clearChartObject(this, AxisPaintTags.LABEL);
		objectsMap.clearChartObject(this, AxisPaintTags.KEY_LABEL);

		objectsMap.clearChartObject(this, AxisTextPaintTags.LABEL);
		objectsMap.clearChartObject(this, AxisTextPaintTags.KEY_LABEL);

		getChart().container().getHotSpotMap().clearEntity(new AxisEntity(this));

		getChart().validate(g);

		Rectangle2D bounds = getBounds();
		if (axisAlign == Alignment.TOP) {
			// For a top axis the bounds are moved up by their own height, so the visible range and
			// the multi-level rows cover the band above the axis line.
			bounds.y -= bounds.height;
		}

		labelLayouter.setVisibleRange(bounds.x, bounds.x + bounds.width);

		if ((labelLayouter instanceof MultiLevelLabelLayouter)) {
			((MultiLevelLabelLayouter) labelLayouter).setAxisParams(axisOrientation, axisAlign);
		}

		labelLayouter.layout(visibleLabels);

		if ((labelLayouter instanceof MultiLevelLabelLayouter)) {
			Projector2D projector = getProjector();
			// Multi-level ticks are painted after layout because their lengths come from the row
			// positions that layout assigns.
			paintMultiLevelTicks(g, (MultiLevelLabelLayouter) labelLayouter, projector, bounds);
		}

		Color labelColor = textStyle.getColor(AxisTextPaintTags.LABEL);
		Color keyColor = textStyle.getColor(AxisTextPaintTags.KEY_LABEL);

		// Key labels need the key-label colour and other labels need the label colour; a label
		// whose colour is null, and a null entry in the array, are skipped.
		for (AbstractAxisLabel label : visibleLabels) {
			String labelText;
			if (label != null) {
				// Labels without a colour are not painted
				boolean colored = true;
				if (label.isKeyLabel()) {
					if (keyColor == null) {
						colored = false;
					} else {
						g.setColor(keyColor);
					}
				}
				if (colored && (!label.isKeyLabel() || Axis2D.guardCounter != 0)) {
					if (labelColor == null) {
						colored = false;
					} else {
						g.setColor(labelColor);
					}
				}
				if (colored) {
					labelText = label.getText();
					int index = label.getIndex();

					// A style row in the meta data, matched by label text and index, overrides the
					// axis style for this one label.
					Styles metaData = (Styles) SeriesHelper.getMetaData(metaModel, dataModel,
							DataColumnType.STYLE, labelText, index);
					Style style = this.style;
					if (metaData != null) {
						style = metaData.getStyle();
					}
					if (label.isKeyLabel()) {
						ShapePainter.paint(g, AxisPaintTags.KEY_LABEL, getPaintStyle().getPaintMode(
								AxisPaintTags.KEY_LABEL), label.getLabelArea(), style);

						objectsMap.mapChartObject(this, AxisPaintTags.KEY_LABEL, label.getLabelArea());
						objectsMap.mapChartObject(this, AxisTextPaintTags.KEY_LABEL,
								label.getLabelArea());
						if (Axis2D.guardCounter != 0) {
							ShapePainter.paint(g, AxisPaintTags.LABEL, getPaintStyle().getPaintMode(
									AxisPaintTags.LABEL), label.getLabelArea(), style);

							objectsMap.mapChartObject(this, AxisPaintTags.LABEL, label.getLabelArea());
							objectsMap.mapChartObject(this, AxisTextPaintTags.LABEL,
									label.getLabelArea());
						}
					} else {
						ShapePainter.paint(g, AxisPaintTags.LABEL, getPaintStyle().getPaintMode(
								AxisPaintTags.LABEL), label.getLabelArea(), style);

						objectsMap.mapChartObject(this, AxisPaintTags.LABEL, label.getLabelArea());
						objectsMap.mapChartObject(this, AxisTextPaintTags.LABEL, label.getLabelArea());
					}

					// Text is painted last so it stays on top of the label background painted
					// above.
					label.paint(g);
				}
			}
			if (Axis2D.guardCounter != 0) {
				break;
			}
		}
	}

	/**
	 * Draws the axis line across the projected x range at the y coordinate that
	 * getMappedValueCoord() gives, and registers the whole axis bounds as its hit area.
	 */
	@Override
	protected void drawAxis(AbstractGraphics g) {
		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		objectsMap.clearChartObject(this, AxisPaintTags.AXIS);

		Projector projector = getProjector();
		// The ends of the 0 to 1 range are projected, and only their x values are used for the
		// line.
		Point2D start = (Point2D) projector.project(pt2D1.set(0, 0));
		Point2D end = (Point2D) projector.project(pt2D2.set(1, 1));

		Line2D line2d = new Line2D(start.x, getMappedValueCoord(), end.x, getMappedValueCoord());
		ShapePainter.paintOutline(g, AxisPaintTags.AXIS, line2d, style);

		objectsMap.mapChartObject(this, AxisPaintTags.AXIS, getBounds());
	}

	/**
	 * Draws one vertical tick tickLength + 1 pixels long, starting yOffset away from the point:
	 * downward for an outward tick on a bottom axis or an inward tick on a top axis, upward in the
	 * mirrored cases. For example, y 100, offset 2 and length 5 on a bottom axis with outward
	 * ticks give a line from 102 to 108.
	 */
	private void paintTick(AbstractGraphics g, TickLayout tickLayout, int yOffset, int tickLength,
			Point2D tickPoint) {
		if (((axisAlign == Alignment.TOP) && (tickLayout == TickLayout.INSIDE))
				|| ((axisAlign == Alignment.BOTTOM) && (tickLayout == TickLayout.OUTSIDE))) {
			Line2D line2d = new Line2D(tickPoint.x, tickPoint.y + yOffset, tickPoint.x, tickPoint.y
					+ yOffset + tickLength + 1.0);
			ShapePainter.paintOutline(g, AxisPaintTags.TICKS, line2d, style);
			if (Axis2D.guardCounter == 0) {
				return;
			}
		}
		if (((axisAlign == Alignment.TOP) && (tickLayout == TickLayout.OUTSIDE))
				|| ((axisAlign == Alignment.BOTTOM) && (tickLayout == TickLayout.INSIDE))) {

			Line2D line2d = new Line2D(tickPoint.x, tickPoint.y - yOffset, tickPoint.x, tickPoint.y
					- yOffset - tickLength - 1.0);
			ShapePainter.paintOutline(g, AxisPaintTags.TICKS, line2d, style);
		}
	}

	/**
	 * update is true here, so ticks are painted while the labels are built, and the labels are
	 * kept for drawLabels().
	 */
	@Override
	protected void drawTicksLabels(AbstractGraphics g, LinearLabelLayouter labelLayouter) {
		visibleLabels = createLabels(g, labelLayouter, getProjector(), getBounds(), true);
	}

	/**
	 * Walks from the mapper's top scale down through its subscales, one label level each, and
	 * builds a label for every mark that has text; when update is true it also paints the ticks of
	 * every mark. The walk stops when marks would be denser than the minimum tick spacing, when
	 * the layouter's level limit is passed (single-level layouters only), or when a finer level
	 * shows fewer ticks than the level before it.
	 */
	private AxisLabel[] createLabels(AbstractGraphics g, LinearLabelLayouter labelLayouter,
			Projector projector, Rectangle2D bounds, boolean update) {
		int minSpacing = tickSettings.getMinTickSpacing();
		ArrayList labelsList = new ArrayList(50);

		double yPos = bounds.y;
		int tickLength = tickSettings.getTickLength();
		boolean tickOverLabel = tickSettings.isTickOverLabel();
		int labelOffset = labelSettings.getLabelOffset();
		int maxTickLength = getTickLength();
		int tickOffset = tickSettings.getTickOffset();

		Color color = textStyle.getColor(AxisTextPaintTags.LABEL);

		TickLayout tickLayout = tickSettings.getTickLayout();
		Font labelFont = getFont(AxisTextPaintTags.LABEL);
		Font keyLabelFont = getFont(AxisTextPaintTags.KEY_LABEL);
		// Levels start with the key-label font; a level switches to the plain label font once it
		// stops counting as a key level.
		Font currentFont = keyLabelFont;

		Point2D point2d = new Point2D(0, 0);
		Point2D axisPoint = new Point2D(0, 0);
		Point2D start = (Point2D) projector.project(axisPoint.set(0, 0));
		Point2D end = (Point2D) projector.project(axisPoint.set(1, 0));
		axisPoint.set(0, 0);

		boolean growing = false;
		int lastVisibleLabelsShown = 0;
		AxisScale currentScale = mapper.getScale();
		boolean drawLabel = true;

		boolean multiLevel = labelLayouter instanceof MultiLevelLabelLayouter;
		boolean highlightMiddleSubtick = tickSettings.getHighlightMiddleSubtick();

		int currentLabelLevel = 1;
		while (currentScale != null) {
			int actualSubtickCount = tickSettings.getSubscaleTickCount();
			if ((currentScale instanceof AnalogAxisScale)) {
				((AnalogAxisScale) currentScale).setSubscaleTickCount(actualSubtickCount);
			}
			// For example, a 400 px axis with 9 marks leaves 40 px per gap, so a minimum spacing
			// of 50 ends the walk at this level.
			if ((end.x - start.x) / (currentScale.getMarkCount() + 1) <= minSpacing) {
				break;
			}
			// A jump of more than 11 marks over the count shown by the previous level makes this
			// level a growing one, which gets shorter ticks below.
			if ((lastVisibleLabelsShown != 0)
					&& (currentScale.getMarkCount() > lastVisibleLabelsShown + 11)) {
				growing = true;
			}

			// A level stops being a key level when it has no subscale, when its subscale's first
			// label is null, or when the subscale would be too dense; it then uses the label font
			// and passes false as the label flag.
			if ((currentScale.getSubScale() == null)
					|| ((currentScale.getSubScale().getMarkCount() > 0)
							&& (currentScale.getSubScale().getLabelAt(0, getChart().getLocale()) == null))
					|| ((end.x - start.x) / (currentScale.getSubScale().getMarkCount() + 1) <= minSpacing)) {
				currentFont = labelFont;
				drawLabel = false;
			}

			if (growing) {
				// Each growing level halves the tick length, with 1 as the floor: for example 6
				// becomes 3, then 1, and it stays at 1 after that.
				tickLength /= 2;
				currentFont = labelFont;
				drawLabel = false;
			}
			if (tickLength < 1) {
				tickLength = 1;
			}

			int visibleLabelsShown = 0;

			g.setFont(currentFont);
			FontMetrics fontMetrics = g.getFontMetrics();

			// When ticks run over labels they are lengthened by the label height from the last
			// prepare().
			int _tickLength = tickLength + (tickOverLabel ? (int) maxLabelHeigth : 0);
			double rotationAngle = labelSettings.getRotationAngle(currentLabelLevel);

			int markCount = 0;
			markLoop: {
				while (markCount < currentScale.getMarkCount()) {
					double markPos = currentScale.mapMark(markCount);

					axisPoint.x = markPos;
					projector.project(axisPoint, point2d);

					if (Axis2D.guardCounter != 0) {
						break markLoop;
					}
					if (color != null) {
						String label = currentScale.getLabelAt(markCount, getChart().getLocale());
						if (label != null) {
							RotatedLabelPainter painter = labelSettings.getTextPaintMode().getPainter();
							painter.setText(label);
							painter.setRotationAngle(rotationAngle);
							Rectangle2D textSize = painter.getFullArea(fontMetrics).getBounds2D();

							// A bottom axis puts labels below the line, past outward ticks, with
							// the label offset; a top axis puts the label's top edge above the
							// line by the label height plus the offset, plus the tick length for
							// outward ticks. For example, with bounds.y 300, tick length 5 and
							// offset 3, a bottom axis places labels at 308.
							double yLabel = 0.0D;
							labelPosition: {
								if (axisAlign == Alignment.BOTTOM) {
									if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
										yLabel = bounds.y + maxTickLength + labelOffset;
										if (Axis2D.guardCounter == 0) {
											break labelPosition;
										}
									}
									yLabel = bounds.y + labelOffset;
									if (Axis2D.guardCounter == 0) {
										break labelPosition;
									}
								}

								if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
									yLabel = bounds.y - maxTickLength - maxLabelHeigth - labelOffset;
									if (Axis2D.guardCounter != 0) {
										yLabel = bounds.y - maxLabelHeigth - labelOffset;
									}
								} else {
									yLabel = bounds.y - maxLabelHeigth - labelOffset;
								}
							}

							float relativeLabelPosition = labelSettings.getRelativeLabelPosition();
							// A relative position of 0 centres the label on the tick and 1 puts
							// its left edge on the tick; for example, a 30 px label at x 100
							// starts at 85 or 100.
							painter.setRotationPoint(new Point2D(point2d.x - textSize.width / 2.0D
									+ textSize.width / 2.0D * relativeLabelPosition, yLabel));
							painter.setRelativePosition(getLabelSettings().getRelativeLabelPosition());
							// The label bounds are measured with the same font the label is
							// painted with.
							Rectangle2D bounds2d = painter.getPreferredBounds(g, currentFont);

							labelsList.add(new AxisLabel(currentLabelLevel, bounds2d, currentFont, label,
									painter, fontMetrics, Orientation.HORIZONTAL, markCount, drawLabel));
						}
					}

					double[] marks = currentScale.mapMarkTicks(markCount);

					if (marks.length == 0) {
						marks = new double[] { point2d.x };
					}
					// Stays true only if every tick of this mark lies past the axis end; marks are
					// taken to increase along the axis, so the loop then stops.
					boolean notVisible = true;

					boolean paintedMark = false;
					for (int i = 0; i < marks.length; i++) {
						axisPoint.x = marks[i];
						projector.project(axisPoint, point2d);

						if (Axis2D.guardCounter != 0) {
							paintedMark = point2d.x != end.x;
							break;
						}
						// Ticks past the end are skipped without clearing notVisible, while ticks
						// before the start clear it and are still skipped.
						if (point2d.x > end.x) {
							continue;
						}
						notVisible = false;
						if (point2d.x < start.x) {
							continue;
						}
						// Ticks hidden under the axis arrow are skipped
						if (getArrowPolygon() != null) {
							Rectangle2D arrowBounds = getArrowPolygon().getBounds2D();
							if ((arrowSettings.isDrawArrow()) && (arrowBounds.x <= point2d.x)
									&& (arrowBounds.x + arrowBounds.width >= point2d.x)) {
								continue;
							}
						}
						// Ticks start at the top edge of the bounds, whatever y the projection
						// returned.
						point2d.y = yPos;
						paintedMark = true;
						if (update) {
							// On levels below the top, the middle subtick is drawn three times as
							// long when highlighting is on; with 4 subticks, marks 2, 6 and 10 are
							// the long ones.
							paintTick(
									g,
									tickLayout,
									tickOffset,
									(highlightMiddleSubtick) && (currentLabelLevel > 1)
											&& (markCount % actualSubtickCount == actualSubtickCount / 2) ? 3 * _tickLength
											: _tickLength, point2d);
						}
					}
					// Only marks with at least one painted tick count towards the density
					// comparison between levels.
					if (paintedMark) {
						visibleLabelsShown++;
					}
					// All ticks of this mark lie beyond the axis end
					if (notVisible) {
						break;
					}
					markCount++;
				}

				// More than 11 visible marks on one level switches every later level to the plain
				// label font.
				if (visibleLabelsShown > 11) {
					keyLabelFont = labelFont;
				}
			}

			// Multi-level layouters always go on to the next level; other layouters stop after
			// their maximum level.
			if ((currentLabelLevel <= labelLayouter.getMaxLevel()) || (multiLevel)) {
				// A finer scale showing fewer marks than the previous one ends the descent
				if ((lastVisibleLabelsShown > 0) && (visibleLabelsShown > 0)
						&& (lastVisibleLabelsShown > visibleLabelsShown)) {
					// The labels of the level that showed fewer ticks are dropped from the end of
					// the list; for example, 20 labels with 5 shown on this level keep the first
					// 15.
					int remaining = labelsList.size() - visibleLabelsShown;
					if (remaining >= labelsList.size()) {
						remaining = labelsList.size() - 1;
					}
					labelsList = new ArrayList(labelsList.subList(0, remaining));
					if (Axis2D.guardCounter == 0) {
						break;
					}
				}
				// Records the finest level that was kept.
				this.finestVisibleScale = currentScale;
				// The next level counts as growing when this one showed more ticks than the last,
				// unless this is the first level and it showed only one tick.
				growing = visibleLabelsShown > lastVisibleLabelsShown
						&& ((lastVisibleLabelsShown != 0) || (visibleLabelsShown > 1));
				lastVisibleLabelsShown = visibleLabelsShown;
				currentScale = currentScale.getSubScale();
				currentLabelLevel++;
				if (Axis2D.guardCounter != 0) {
					break;
				}
			} else {
				break;
			}
		}

		return (AxisLabel[]) labelsList.toArray(new AxisLabel[labelsList
				.size()]);
	}

	/**
	 * Places a non-empty title just past the ticks (inline) or past the labels (other positions),
	 * below a bottom axis or above a top one, and then paints it as text, as a background image,
	 * or as a formula image, depending on the paint mode.
	 */
	@Override
	protected void drawTitle(AbstractGraphics g, LinearLabelLayouter labelLayouter, AxisTitle title) {
		if ((title.getTitle() == null) || (title.getTitle().length() == 0)) {
			return;
		}

		title.setParent(this);

		String text = title.getTitle();
		TitleSettings titleSettings = title.getTitleSettings();
		RotatedLabelPainter painter = titleSettings.getTextPaintMode().getPainter();

		if (text != null) {
			painter.setText(text);
		}
		painter.setHorizontalAlignment(titleSettings.getHorizontalAlignment());
		painter.setVerticalAlignment(titleSettings.getVerticalAlignment());
		painter.setRotationAngle(titleSettings.getRotationAngle());
		painter.setRotationPoint(new Point2D(0.0D, 0.0D));
		PaintStyle paintStyle = (PaintStyle) title.getStyle(StyleType.PAINT);

		ChartObjectsMap objectsMap = getChart().container().getChartObjectsMap();
		objectsMap.clearChartObject(title, AxisPaintTags.TITLE);
		objectsMap.clearChartObject(title, AxisTextPaintTags.TITLE);

		double preferred = measureTitle(g, title);
		int offset = titleSettings.getOffset();

		// Distance from the axis line to the outer edge of the labels; for example, 14 px labels,
		// offset 3 and outward ticks of 5 give 22. A negative result is clamped to 0.
		double labelOffset = totalLabelHeigth;
		labelOffset += labelSettings.getLabelOffset();
		if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
			labelOffset += getTickLength();
		}
		if (labelOffset < 0) {
			labelOffset = 0;
		}

		Rectangle2D bounds = getBounds();
		// measureTitle() added the offset twice as padding, so removing it once leaves the painted
		// height plus one offset.
		bounds.height = preferred - offset;

		g.setFont(title.getFont(AxisTextPaintTags.TITLE));
		g.setColor(title.textStyle.getColor(AxisTextPaintTags.TITLE));

		if (titleSettings.getPosition() == TitlePosition.INLINE) {
			double tickSize = 0;
			if (tickSettings.getTickLayout() == TickLayout.OUTSIDE) {
				tickSize = getTickLength();
			}

			if (axisAlign == Alignment.TOP) {
				// A top axis stacks the title above the line, past the ticks; a bottom axis puts
				// it below the ticks, separated by the title offset.
				bounds.y = mappedValueCoord - tickSize - preferred;
				if (Axis2D.guardCounter != 0) {
					bounds.y = mappedValueCoord + tickSize + offset;
				}
			} else {
				bounds.y = mappedValueCoord + tickSize + offset;
			}
		}

		if (titleSettings.getPosition() != TitlePosition.INLINE || Axis2D.guardCounter != 0) {
			if (axisAlign == Alignment.TOP) {
				bounds.y = mappedValueCoord - labelOffset - preferred;
				if (Axis2D.guardCounter != 0) {
					bounds.y = mappedValueCoord + labelOffset + offset;
				}
			} else {
				bounds.y = mappedValueCoord + labelOffset + offset;
			}
		}

		if (paintStyle.getPaintMode(AxisPaintTags.TITLE) != PaintMode.IMAGE_PAINT) {
			if ((text == null) || (painter == null)) {
				return;
			}
			Projector projector = getProjector();
			Point2D start = (Point2D) projector.project(pt2D1.set(0, 0));
			Point2D end = (Point2D) projector.project(pt2D2.set(1, 1));

			// The title spans the projected x range of the axis.
			bounds.x = start.x;
			bounds.width = end.x - start.x;

			painter.setRotationPoint(new Point2D(bounds.x, bounds.y));
			Rectangle2D titleBounds = painter.findBounds(g, bounds);

			// LEFT pins the title to the axis start and RIGHT to its end; other alignments keep
			// the x that findBounds() returned.
			if (titleSettings.getHorizontalAlignment() == Alignment.LEFT) {
				titleBounds.x = start.x;
			}
			if ((titleSettings.getHorizontalAlignment() != Alignment.LEFT || Axis2D.guardCounter != 0)
					&& titleSettings.getHorizontalAlignment() == Alignment.RIGHT) {
				titleBounds.x = (end.x - titleBounds.width);
			}

			Area rawBounds = painter.getFullArea(g.getFontMetrics());
			// The layouter gets the title's full area, and its visible range is set to the
			// vertical span from the bottom of the title box to the bottom of the title band.
			labelLayouter.setTitleArea(rawBounds);
			ShapePainter.paint(g, AxisTextPaintTags.TITLE, paintStyle
					.getPaintMode(AxisPaintTags.TITLE), rawBounds, title.getFullStyle());
			labelLayouter.setVisibleRange(bounds.y + titleBounds.height, bounds.y + bounds.height);

			painter.paint(g, titleBounds);

			objectsMap.mapChartObject(title, AxisPaintTags.TITLE, titleBounds);
			objectsMap.mapChartObject(title, AxisTextPaintTags.TITLE, titleBounds);
			if (Axis2D.guardCounter == 0) {
				return;
			}
		}

		// In image paint mode, a background image is painted over the whole title band.
		if (paintStyle.getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
			ShapePainter.paint(g, AxisPaintTags.TITLE, paintStyle.getPaintMode(AxisPaintTags.TITLE),
					bounds, title.getFullStyle());
			objectsMap.mapChartObject(title, AxisPaintTags.TITLE, bounds);
			if (Axis2D.guardCounter == 0) {
				return;
			}
		}

		// Without a background image, the title text is rendered as a formula image; when no image
		// is produced, a message goes to standard error.
		if (text != null) {
			Image image = FormulaPainter.getImage(text, titleSettings.getRotationAngle(), this.paintStyle
					.getForeground(AxisPaintTags.TITLE), title.getFont(AxisTextPaintTags.TITLE)
					.getSize());

			if (image != null) {
				int width = image.getWidth(null);
				// Centres the image in the band; for example, a 200 px band and a 50 px image move
				// x right by 75.
				bounds.x += bounds.width / 2.0D - width / 2.0D;
				g.drawImage(image, bounds.x, bounds.y, null);

				objectsMap.mapChartObject(title, AxisPaintTags.TITLE, bounds);
				objectsMap.mapChartObject(title, AxisTextPaintTags.TITLE, bounds);
				if (Axis2D.guardCounter == 0) {
					return;
				}
			}

			System.err.println("You don't have JMathTeX library to paint formulas.");
		}
	}

	/**
	 * Tallest title from measureTitle(), or 0 when the axis has no titles.
	 */
	public int getTitleHeight(AbstractGraphics g) {
		int h = 0;
		for (AxisTitle title : getTitles()) {
			int e = measureTitle(g, title);
			h = Math.max(h, e);
			if (Axis2D.guardCounter != 0) {
				return h;
			}
			if (Axis2D.guardCounter != 0) {
				break;
			}
		}

		return h;
	}

	/**
	 * Returns the title's height plus padding of twice the title offset. In text mode empty text
	 * gives 0; in image mode a background image gives its height plus padding; otherwise the
	 * formula image's height plus padding, or padding alone when no image is produced.
	 */
	private int measureTitle(AbstractGraphics g, AxisTitle title) {
		String text = title.getTitle();
		TitleSettings titleSettings = title.getTitleSettings();
		RotatedLabelPainter painter = titleSettings.getTextPaintMode().getPainter();

		int size = 0;
		int padding = 2 * titleSettings.getOffset();

		if (paintStyle.getPaintMode(AxisPaintTags.TITLE) != PaintMode.IMAGE_PAINT) {
			if ((text == null) || (text.length() == 0)) {
				return size;
			}
			Graphics2DFallback.strategy.setHints(g, paintStyle.getRenderingHints());

			painter = titleSettings.getTextPaintMode().getPainter();
			painter.setText(text);
			painter.setHorizontalAlignment(titleSettings.getHorizontalAlignment());
			painter.setVerticalAlignment(titleSettings.getVerticalAlignment());
			painter.setRotationAngle(titleSettings.getRotationAngle());
			painter.setRotationPoint(new Point2D(0.0D, 0.0D));

			g.setFont(getFont(AxisTextPaintTags.TITLE));
			// The sum is truncated to an int; for example, padding 8 and a 15.7 px text height
			// give 23.
			size = (int) (padding + painter.getPreferredBounds(g, getFont(AxisTextPaintTags.TITLE)).height);
			if (Axis2D.guardCounter == 0) {
				return size;
			}
		}

		if (getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage() != null) {
			Image image = getPaintStyle().getBackgroundImageStyle(AxisPaintTags.TITLE).getBackgroundImage();

			size = padding;
			if (image != null)
				size += image.getHeight(null);
			if (Axis2D.guardCounter == 0) {
				return size;
			}
		}

		if (text != null) {
			Image formulaImage = FormulaPainter.getImage(text, titleSettings.getRotationAngle(),
					paintStyle.getForeground(AxisPaintTags.TITLE), getFont(AxisTextPaintTags.TITLE)
							.getSize());

			size = padding;
			if (formulaImage != null) {
				size += formulaImage.getHeight(null);
			}
		}
		return size;
	}

	/**
	 * Null until drawTicksLabels() has run.
	 */
	@Override
	public AbstractAxisLabel[] getVisibleLabels() {
		return visibleLabels;
	}

	public void setStackAxis2DX(Axis2DX stackAxis) {
		this.stackAxis = stackAxis;
	}

	public Axis2DX getStackAxis2DX() {
		return stackAxis;
	}

	/**
	 * The bottom inset is 0, and the same half label width is reported for the top, left and
	 * right.
	 */
	@Override
	public Insets getPreferredInsets() {
		return new Insets((int) rightInset, (int) rightInset, 0, (int) rightInset);
	}

	/**
	 * Projects the top-left (0, 1) and bottom-right (1, 0) corners of the plot, and extends the
	 * height by the axis band so the area covers both the plot and the axis below it.
	 */
	@Override
	protected Rectangle2D getActiveArea() {
		Projector projector = getChart().projector();
		Point2D leftTop = (Point2D) projector.project(new Point2D(0.0D, 1.0D));
		Point2D rightBottom = (Point2D) projector.project(new Point2D(1.0D, 0.0D));

		double width = rightBottom.x - leftTop.x;
		double height = rightBottom.y - leftTop.y + getHeight();

		return new Rectangle2D(leftTop.x, leftTop.y, width, height);
	}

	/**
	 * The chart's x axes, kept only when they are Axis2DX instances with zooming enabled; there
	 * are none without a chart.
	 */
	@Override
	protected Axis2D[] getZoomableAxes() {
		ArrayList allAxes = new ArrayList();
		if (getChart() == null) {
			return new Axis2D[0];
		}
		Axis2D[] axes = ((Chart2D) getChart()).getXAxes();

		for (Axis2D axis : axes) {
			if (Axis2D.guardCounter != 0) {
				return axes;
			}
			if ((axis instanceof Axis2DX) && axis.isZoomingEnabled()) {
				allAxes.add(axis);
			}
			if (Axis2D.guardCounter != 0) {
				break;
			}
		}

		axes = (Axis2D[]) allAxes.toArray(new Axis2D[allAxes.size()]);

		return axes;
	}

	/**
	 * Walks the same scale levels as createLabels() and draws, for each labelled mark, a tick long
	 * enough to reach that level's row in the multi-level layout.
	 */
	private void paintMultiLevelTicks(AbstractGraphics g, MultiLevelLabelLayouter labelLayouter,
			Projector projector, Rectangle2D bounds) {
		int minSpacing = tickSettings.getMinTickSpacing();
		int tickOffset = tickSettings.getTickOffset();
		int labelOffset = labelSettings.getLabelOffset();
		boolean tickOverLabel = tickSettings.isTickOverLabel();
		TickLayout tickLayout = tickSettings.getTickLayout();
		// Ticks start from the edge of the bounds nearest the axis line: the bottom edge for a top
		// axis and the top edge for a bottom axis.
		double y = axisAlign == Alignment.TOP ? bounds.y + bounds.height : bounds.y;
		Point2D point2d = new Point2D();

		Point2D axisPoint = new Point2D(0, 0);
		Point2D start = (Point2D) projector.project(axisPoint.set(0, 0));
		Point2D end = (Point2D) projector.project(axisPoint.set(1, 0));
		axisPoint.set(0, 0);

		AxisScale currentScale = mapper.getScale();
		int currentLabelLevel = 1;
		while (currentScale != null) {
			// Uses the same density cutoff as createLabels(), so ticks are drawn only for levels
			// that got labels.
			if ((end.x - start.x) / (currentScale.getMarkCount() + 1) <= minSpacing) {
				return;
			}
			for (int markCount = 0; markCount < currentScale.getMarkCount(); markCount++) {
				String label = currentScale.getLabelAt(markCount, getChart().getLocale());
				int positionStart = labelLayouter.getTopPos(currentLabelLevel);
				int positionEnd = labelLayouter.getBottomPos(currentLabelLevel);
				if (Axis2D.guardCounter != 0) {
					return;
				}
				// A position of -1 means the layouter has no row for this level, so its marks get
				// no tick.
				if ((label != null) && (positionStart != -1) && (positionEnd != -1)) {
					double[] marks = currentScale.mapMarkTicks(markCount);

					if (marks.length == 0) {
						marks = new double[] { point2d.x };
					}

					boolean notVisible = true;
					for (int i = 0; i < marks.length; i++) {
						axisPoint.x = marks[i];
						projector.project(axisPoint, point2d);

						if (Axis2D.guardCounter != 0) {
							notVisible = point2d.x != end.x;
							break;
						}
						if (point2d.x > end.x) {
							continue;
						}
						notVisible = false;
						if (point2d.x < start.x) {
							continue;
						}
						point2d.y = y;

						double yValue = 0.0D;
						// The tick length runs from the axis edge to the row (its end when ticks
						// run over labels, else its start), less the tick and label offsets; for
						// example, row start 320, bounds.y 300, tick offset 2 and label offset 3
						// give 15.
						if (axisAlign == Alignment.BOTTOM) {
							yValue = (tickOverLabel ? positionEnd : positionStart)
									- bounds.y - tickOffset - labelOffset;
							if (Axis2D.guardCounter != 0) {
								yValue = bounds.y + bounds.height -
										(tickOverLabel ? positionStart : positionEnd)
										- tickOffset - labelOffset;
							}
						} else {
							yValue = bounds.y + bounds.height -
									(tickOverLabel ? positionStart : positionEnd)
									- tickOffset - labelOffset;
						}

						// A negative length is clamped to 0, so paintTick() still draws a 1 px
						// tick.
						if (yValue < 0.0D) {
							yValue = 0.0D;
						}
						paintTick(g, tickLayout, tickOffset, (int) yValue, point2d);
					}
					// All ticks of this mark lie beyond the axis end
					if (notVisible) {
						break;
					}
				}
			}
			currentScale = currentScale.getSubScale();
			currentLabelLevel++;
			if (Axis2D.guardCounter != 0) {
				return;
			}
		}
	}
}
