/*
 * Lays out a two-dimensional chart by keeping Y axes on the left and right sides and X axes on the
 * top and bottom, each side in its own manager. Axes on one side can be chained into stacks
 * through their stack links, and each stack splits the axis projection range into slices, either
 * in equal shares with gaps or by user proportions. layout runs computeInsets first, which
 * measures every manager, shrinks the content area and prepares the projector. Then layoutAxes
 * places each axis box, and the chart objects are laid out last. setBreakLine replaces a single Y
 * axis, its grid and its bar or line series with two stacked halves around a value gap. The public
 * static mirrorAxes flag is shared by every instance and changes many branches, including which
 * managers an axis is filed in.
 */
package lt.selmera.chart.chart2D;

import java.awt.Font;
import java.awt.Insets;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lt.selmera.chart.AbstractChartSeries;
import lt.selmera.chart.MultiSeriesChartBase;
import lt.selmera.chart.chart2D.axis.Axis2D;
import lt.selmera.chart.chart2D.axis.Axis2DX;
import lt.selmera.chart.chart2D.axis.Axis2DY;
import lt.selmera.chart.chart2D.breakline.ChartBreakLine;
import lt.selmera.chart.chart2D.engine.PlaneMapper2D;
import lt.selmera.chart.chart2D.engine.Projector2D;
import lt.selmera.chart.chart2D.engine.SimpleProjector2D;
import lt.selmera.chart.chart2D.series.BarSeries;
import lt.selmera.chart.chart2D.series.LineSeries;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObject;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.exception.InvalidParameterException;
import lt.selmera.chart.mapper.Axis;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.mapper.AxisMapperRange;
import lt.selmera.chart.mapper.LabelAxisMapper;
import lt.selmera.chart.mapper.MathAxisMapper;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.Alignment;
import lt.selmera.chart.style.enums.TickLayout;
import lt.selmera.chart.style.tags.AxisPaintTags;
import lt.selmera.chart.style.tags.AxisTextPaintTags;
import lt.selmera.chart.style.tags.ChartPaintTags;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class Chart2D extends MultiSeriesChartBase<ChartPaintTags, Projector2D> {

	private static final long serialVersionUID = 3981980190493695157L;

	/**
	 * Set once from the constructor and read back as a Projector2D by projector(); computeInsets
	 * gives it the content area and prepares it, and both managers clone it to map axis values to
	 * pixels.
	 */
	protected final Projector projector;

	/**
	 * Fraction of a stacked Y group's length left as gaps between its axes; the setter keeps it in
	 * [0,1], and it is used only while no break line is set.
	 */
	private float stackedYAxisMargin = 0;

	/**
	 * Same fraction for stacked X groups, used by Axis2DXManager when it measures and when it lays
	 * out labels.
	 */
	private float stackedXAxisMargin = 0;

	/**
	 * Each side's manager is null until an axis is first added to that side; layout and
	 * computeInsets skip null sides, and dispose sets them back to null.
	 */
	private Axis2DYManager leftYAxes;
	private Axis2DYManager rightYAxes;
	private Axis2DXManager topXAxes;
	private Axis2DXManager bottomXAxes;

	/**
	 * Cleared by dispose so that finalize does not dispose the chart a second time.
	 */
	private boolean disposeOnFinalize = true;

	/**
	 * Stays null until setBreakLine passes its first checks; while set, the Y managers take their
	 * stack proportions and margin from it.
	 */
	private ChartBreakLine breakLine = null;

	/**
	 * Keyed by a split bar series' X mapper and holding that mapper paired with a new
	 * LabelAxisMapper; splitBarSeries creates an entry only the first time that X mapper is seen.
	 */
	Hashtable<AxisMapper, AxisMapper[]> mapperCache = new Hashtable<AxisMapper, AxisMapper[]>();

	/**
	 * When true, a right Y axis is filed in both Y managers and a top X axis in both X managers,
	 * and many loops below stop after their first element.
	 */
	public static boolean mirrorAxes = false;

	/**
	 * Gives the chart style the "chart2D" tag, so style lookups for this chart resolve under that
	 * tag.
	 */
	public Chart2D(Projector2D projector) {
		style.setTag("chart2D");
		this.projector = projector;
	}

	public Chart2D() {
		this(new SimpleProjector2D());
	}

	public Projector2D projector() {
		return (Projector2D) projector;
	}

	public void setYAxis(Axis2DY yAxis) {
		setYAxis(yAxis, Alignment.LEFT);
	}

	@Deprecated
	public void setLeftYAxis(Axis2DY yAxis) {
		setYAxis(yAxis, Alignment.LEFT);
	}
	
	@Deprecated
	public void setRightYAxis(Axis2DY yAxis) {
		setYAxis(yAxis, Alignment.RIGHT);
	}

	/**
	 * Dropping the manager for the side discards every axis it held, so the new axis becomes the
	 * only one there. With mirrorAxes a right axis also resets the left manager, because addYAxis
	 * files it in both.
	 */
	public void setYAxis(Axis2DY yAxis, Alignment align) {
		if (align == Alignment.RIGHT) {
			rightYAxes = null;
			if (mirrorAxes)
				leftYAxes = null;
		} else
			leftYAxes = null;
		addYAxis(yAxis, align);
	}

	/**
	 * Set main chart X axis.
	 * 
	 * @param xAxis X axis
	 */
	public void setXAxis(Axis2DX xAxis) {
		setXAxis(xAxis, Alignment.BOTTOM);
	}

	/**
	 * Set main chart X axis.
	 * 
	 * @param xAxis X axis
	 */
	@Deprecated
	public void setBottomXAxis(Axis2DX xAxis) {
		setXAxis(xAxis, Alignment.BOTTOM);
	}

	/**
	 * Set chart top X axis.
	 * 
	 * @param xAxis X axis
	 */
	@Deprecated
	public void setTopXAxis(Axis2DX xAxis) {
		setXAxis(xAxis, Alignment.TOP);
	}

	/**
	 * Set chart X axis.
	 * 
	 * @param xAxis X axis
	 * @param align alignment of X axis
	 */
	public void setXAxis(Axis2DX xAxis, Alignment align) {
		if (align == Alignment.TOP) {
			topXAxes = null;
			if (mirrorAxes)
				bottomXAxes = null;
		} else
			bottomXAxes = null;
		addXAxis(xAxis, align);
	}

	/**
	 * Adds Chart top X axis.
	 * @param xAxis X axis
	 */
	@Deprecated
	public void addTopXAxis(Axis2DX xAxis) {
		addXAxis(xAxis, Alignment.TOP);
	}

	/**
	 * Adds Chart bottom X axis.
	 * @param xAxis X axis
	 */
	@Deprecated
	public void addBottomXAxis(Axis2DX xAxis) {
		addXAxis(xAxis, Alignment.BOTTOM);
	}

	/**
	 * Adds Chart top/bottom X axis.
	 * @param xAxis X axis
	 * @param align alignment of X axis(top/bottom)
	 */
	public void addXAxis(Axis2DX xAxis, Alignment align) {
		xAxis.setAxisAlign(align);
		if (align == Alignment.TOP) {
			if (topXAxes == null)
				topXAxes = new Axis2DXManager();
			topXAxes.addAxis(xAxis);
			if (mirrorAxes == false) {
				addObject(xAxis);
				invalidate();
				return;
			}
		}
		if (bottomXAxes == null)
			bottomXAxes = new Axis2DXManager();
		bottomXAxes.addAxis(xAxis);
		addObject(xAxis);
		invalidate();
	}

	/**
	 * Set margin proportion between stacked Y axes in range [0,1].
	 * @param margin margin proportion
	 */
	public void setStackedYAxisMargin(float margin) {
		if (margin > 1)
			margin = 1;
		if (margin < 0)
			margin = 0;

		this.stackedYAxisMargin = margin;
	}

	public float getStackedYAxisMargin() {
		return stackedYAxisMargin;
	}

	/**
	 * Adds Chart left Y axis.
	 * @param yAxis Y axis
	 */
	@Deprecated
	public void addLeftYAxis(Axis2DY yAxis) {
		addYAxis(yAxis, Alignment.LEFT);
	}

	/**
	 * Adds Chart right Y axis.
	 * @param yAxis Y axis
	 */

	@Deprecated
	public void addRightYAxis(Axis2DY yAxis) {
		addYAxis(yAxis, Alignment.RIGHT);
	}

	/**
	 * Mirrors addXAxis for Y: RIGHT goes to the right manager (and also to the left one under
	 * mirrorAxes), and every other alignment goes to the left manager.
	 */
	public void addYAxis(Axis2DY yAxis, Alignment align) {
		yAxis.setAxisAlign(align);
		if (align == Alignment.RIGHT) {
			if (rightYAxes == null)
				rightYAxes = new Axis2DYManager();
			rightYAxes.addAxis(yAxis);
			if (mirrorAxes == false) {
				addObject(yAxis);
				invalidate();
				return;
			}

		}
		if (leftYAxes == null)
			leftYAxes = new Axis2DYManager();
		leftYAxes.addAxis(yAxis);
		addObject(yAxis);
		invalidate();
	}

	@Deprecated
	public void removeLeftYAxis(Axis yAxis) {
		removeYAxis((Axis2DY) yAxis, Alignment.LEFT);
	}

	@Deprecated
	public void removeRightYAxis(Axis yAxis) {
		removeYAxis((Axis2DY) yAxis, Alignment.RIGHT);
	}

	/**
	 * Takes the axis out of its manager only; it does not remove the axis from the chart's object
	 * list. It calls the managers directly, so the manager for that side (and the left one too,
	 * for a right axis under mirrorAxes) must already exist.
	 */
	public void removeYAxis(Axis2DY axis, Alignment align) {
		if (align == Alignment.RIGHT) {
			rightYAxes.removeAxis(axis);
			if (mirrorAxes)
				leftYAxes.removeAxis(axis);
		} else {
			leftYAxes.removeAxis(axis);
		}
		invalidate();
	}

	@Deprecated
	public void removeTopXAxis(Axis xAxis) {
		removeXAxis((Axis2DX) xAxis, Alignment.TOP);
	}

	@Deprecated
	public void removeBottomXAxis(Axis xAxis) {
		removeXAxis((Axis2DX) xAxis, Alignment.BOTTOM);
	}

	/**
	 * Unlike removeYAxis, this checks each manager for null, and it still invalidates when there
	 * is nothing to remove.
	 */
	public void removeXAxis(Axis2DX axis, Alignment align) {
		if (align == Alignment.TOP) {
			if (topXAxes == null) {
				invalidate();
				return;
			}
			topXAxes.removeAxis(axis);
			if (mirrorAxes == false) {
				invalidate();
				return;
			}
		}
		if (bottomXAxes != null)
			bottomXAxes.removeAxis(axis);
		invalidate();
	}

	/**
	 * Returns left axes first and then right axes, each in insertion order; the array length is
	 * the sum of both counts. Under mirrorAxes it returns after filling the first slot, or with no
	 * slot filled when there are no left axes, so the remaining entries stay null.
	 */
	public Axis2D[] getYAxes() {
		int leftLength = leftYAxes == null ? 0 : leftYAxes.axes.size();
		int rightLength = rightYAxes == null ? 0 : rightYAxes.axes.size();

		Axis2D[] result = new Axis2D[leftLength + rightLength];
		int i = 0;

		for (i = 0; i < leftLength; i++) {

			result[i] = leftYAxes.axes.get(i);

			if (mirrorAxes)
				return result;

		}

		for (i = leftLength; i < leftLength + rightLength; i++) {

			if (mirrorAxes)
				return result;

			result[i] = rightYAxes.axes.get(i - leftLength);

		}

		return result;
	}

	/**
	 * Same as getYAxes, with bottom axes first and then top axes.
	 */
	public Axis2D[] getXAxes() {
		int bottomLength = bottomXAxes == null ? 0 : bottomXAxes.axes.size();
		int topLength = topXAxes == null ? 0 : topXAxes.axes.size();
		Axis2D[] result = new Axis2D[bottomLength + topLength];
		int i = 0;

		for (i = 0; i < bottomLength; i++) {

			result[i] = bottomXAxes.axes.get(i);

			if (mirrorAxes)
				return result;

		}

		for (i = bottomLength; i < bottomLength + topLength; i++) {

			if (mirrorAxes)
				return result;

			result[i] = topXAxes.axes.get(i - bottomLength);

		}

		return result;
	}

	@Override
	protected void layout(AbstractGraphics g) {
		Rectangle2D chartBounds = getBounds();

		Insets insets = new Insets(0, 0, 0, 0);
		Rectangle2D contentArea = new Rectangle2D(chartBounds);

		// computeInsets must run first: it fills each manager's stack groups, group sizes and
		// total size, and it prepares the projector on the final content area, all of which
		// layoutAxes reads.
		computeInsets(g, chartBounds, insets, contentArea);

		// add axes to projection area
		if (bottomXAxes != null) {
			// The boolean is atTop for X managers and atRight for Y managers. X axes are placed
			// before Y axes because an X axis tied to a value can shrink contentArea, which the Y
			// axes then use.
			bottomXAxes.layoutAxes(g, contentArea, chartBounds, false);
		}
		if (topXAxes != null) {
			topXAxes.layoutAxes(g, contentArea, chartBounds, true);
		}
		if (rightYAxes != null) {
			rightYAxes.layoutAxes(g, contentArea, chartBounds, true);
		}
		if (leftYAxes != null) {
			leftYAxes.layoutAxes(g, contentArea, chartBounds, false);
		}

		// Chart objects are laid out after the axes so that they see the final projector area and
		// the axis mapper projection ranges.
		layoutObjects(g);
	}

	@Override
    protected void paintChart(AbstractGraphics g) {		
		// Brackets the inherited painting in one scene on the graphics.
		g.startScene(this);
		super.paintChart(g);
		g.endScene(this);
    }

	/**
	 * Each side's total stack size is cut from contentArea minus one pixel, so an axis and the
	 * plot share an edge line. For example, with bounds height 400 and a bottom total size of 41,
	 * the height becomes 360. X managers add left and right overhang to insets, and Y managers add
	 * top and bottom overhang.
	 */
	private void computeInsets(AbstractGraphics g, Rectangle2D chartBounds, Insets insets, Rectangle2D contentArea) {

		if (bottomXAxes != null) {
			bottomXAxes.measureAxes(g);
			Insets bottomInsets = bottomXAxes.getInsets();
			contentArea.height -= bottomXAxes.getTotalSize() - 1;
			insets.left = Math.max(insets.left, bottomInsets.left);
			insets.right = Math.max(insets.right, bottomInsets.right);
		}

		if (topXAxes != null) {
			topXAxes.measureAxes(g);
			Insets topInsets = topXAxes.getInsets();
			contentArea.y += topXAxes.getTotalSize() - 1;
			contentArea.height -= topXAxes.getTotalSize() - 1;

			insets.left = Math.max(insets.left, topInsets.left);
			insets.right = Math.max(insets.right, topInsets.right);
		}

		if (rightYAxes != null) {
			rightYAxes.measureAxes(g);
			contentArea.width -= rightYAxes.getTotalSize() - 1;
			Insets rightInsets = rightYAxes.getInsets();
			insets.top = Math.max(insets.top, rightInsets.top);
			insets.bottom = Math.max(insets.bottom, rightInsets.bottom);

		}

		if (leftYAxes != null) {
			leftYAxes.measureAxes(g);
			contentArea.x += leftYAxes.getTotalSize() - 1;
			contentArea.width -= leftYAxes.getTotalSize() - 1;
			Insets leftInsets = leftYAxes.getInsets();
			insets.top = Math.max(insets.top, leftInsets.top);
			insets.bottom = Math.max(insets.bottom, leftInsets.bottom);
		}

		// apply x and y axes area to insets
		insets.top = (int) Math.max(contentArea.y - chartBounds.y, insets.top);
		insets.left = (int) Math.max(contentArea.x - chartBounds.x, insets.left);
		insets.right = (int) Math.max(chartBounds.x + chartBounds.width - contentArea.x - contentArea.width, insets.right);
		insets.bottom = (int) Math.max(chartBounds.y + chartBounds.height - contentArea.y - contentArea.height, insets.bottom);

		// The content area is rebuilt from the bounds and the final insets, so any overhang larger
		// than an axis strip also shrinks the plot.
		contentArea.x = chartBounds.x + insets.left;
		contentArea.y = chartBounds.y + insets.top;
		contentArea.width = chartBounds.width - insets.left - insets.right;
		contentArea.height = chartBounds.height - insets.top - insets.bottom;

		// countSlots gives 1 plus (size - 1) for each stack, so two plain single-axis sides
		// already give 2. The content height is then cut to a multiple of this count: a height of
		// 301 with 4 slots gives mod 1 and a height of 300.
		int slotCount = 0;
		if (rightYAxes != null)
			slotCount += rightYAxes.countSlots();
		if (leftYAxes != null)
			slotCount += leftYAxes.countSlots();

		if (slotCount > 1) {
			int mod = (int) contentArea.height % slotCount;

			// the remainder goes to the bottom X axes, or to the top ones when there are none at the bottom
			if (bottomXAxes != null) {
				bottomXAxes.addMargin(mod, false);
				if (mirrorAxes && topXAxes != null)
					topXAxes.addMargin(mod, true);
			} else if (topXAxes != null) {
				topXAxes.addMargin(mod, true);
			}

			contentArea.height -= contentArea.height % slotCount;
		}

		// The projection area is set before prepare, and the clones made in mapValueCoord during
		// layoutAxes copy this prepared state.
		projector.setProjectionArea(contentArea);
		projector.prepare();
	}

	/**
	 * Release axis managers and free object resources.
	 */
	@Override
	public void dispose() {

		if (bottomXAxes != null) {
			bottomXAxes.clear();
			bottomXAxes = null;
		}
		if (topXAxes != null) {
			topXAxes.clear();
			topXAxes = null;
		}
		if (leftYAxes != null) {
			leftYAxes.clear();
			leftYAxes = null;
		}
		if (rightYAxes != null) {
			rightYAxes.clear();
			rightYAxes = null;
		}
		super.dispose();
		disposeOnFinalize = false;
	}

	@Override
	protected void finalize() throws Throwable {
		if (disposeOnFinalize)
			dispose();
		super.finalize();
	}

	/**
	 * Set manually proportion sizes for stacked Y-axes
	 * 
	 * @param proportion
	 *            percentage values
	 * @throws IllegalArgumentException
	 *             illegal percentage value
	 */
	@Deprecated
	public void setStackedLeftYAxisProportion(double[] proportion) throws IllegalArgumentException {
		setStackedYAxisProportion(proportion, Alignment.LEFT);
	}

	@Deprecated
	public void setStackedRightYAxisProportion(double[] proportion) throws IllegalArgumentException {
		setStackedYAxisProportion(proportion, Alignment.RIGHT);
	}

	/**
	 * RIGHT sets the right manager and, only under mirrorAxes, also the left one; every other
	 * alignment sets the left manager. The values are checked to be in [0,1] by setProportions,
	 * and the manager for that side must already exist.
	 */
	public void setStackedYAxisProportion(double[] proportion, Alignment align) throws IllegalArgumentException {
		if (align == Alignment.RIGHT) {
			rightYAxes.setProportions(proportion);
			if (mirrorAxes == false)
				return;
		}
		leftYAxes.setProportions(proportion);
	}

	/**
	 * Set manually proportion sizes for stacked X-axes
	 * 
	 * @param proportion
	 *            percentage values
	 * @throws IllegalArgumentException
	 *             illegal percentage value
	 */
	@Deprecated
	public void setStackedTopXAxisProportion(double[] proportion) throws IllegalArgumentException {
		topXAxes.setProportions(proportion);
	}

	@Deprecated
	public void setStackedBottomXAxisProportion(double[] proportion) throws IllegalArgumentException {
		bottomXAxes.setProportions(proportion);
	}

	/**
	 * Same routing for X: TOP goes to the top manager (and to the bottom one under mirrorAxes),
	 * and anything else goes to the bottom manager.
	 */
	public void setStackedXAxisProportion(double[] proportion, Alignment align) throws IllegalArgumentException {
		if (align == Alignment.TOP) {
			topXAxes.setProportions(proportion);
			if (mirrorAxes == false)
				return;
		}

		bottomXAxes.setProportions(proportion);
	}

	/**
	 * Normalize specified proportions
	 * 
	 * @param axes
	 *            axes list
	 * @param proportion
	 *            proportions defined by user
	 * @return normalized proportions
	 */
	private double[] normalizeProportions(ArrayList<?> axes, double[] proportion) {
		double[] result = null;
		double sum = 0;
		if (proportion != null && !axes.isEmpty()) {
			for (double d : proportion) {
				sum += d;
				if (mirrorAxes)
					return null;
			}

			if (proportion.length < axes.size() - 1 || proportion.length > axes.size()) {
				return null;
			}

			if (proportion.length == axes.size()) {
				if (Math.abs(1 - sum) > 1e-10)
					return null;
				result = new double[proportion.length];
				System.arraycopy(proportion, 0, result, 0, result.length);
			} else if (proportion.length == axes.size() - 1) {
				result = new double[axes.size()];
				System.arraycopy(proportion, 0, result, 0, result.length - 1);
				result[result.length - 1] = 1 - sum;
			}

			if (result != null) {
				for (int i = 1; i < result.length; i++) {
					if (mirrorAxes)
						return result;
					result[i] = result[i - 1] + result[i];
				}

				return result;
			}
		}
		return null;
	}

	/**
	 * Gives the same result as the Y setter: negative values are stored as 0 and values above 1 as
	 * 1.
	 */
	public void setStackedXAxisMargin(float margin) {
		if (margin < 0) {
			margin = 0;
			if (mirrorAxes == false) {
				this.stackedXAxisMargin = margin;
				return;
			}
		}

		if (margin > 1)
			margin = 1;

		this.stackedXAxisMargin = margin;
	}

	public float getStackedXAxisMargin() {
		return stackedXAxisMargin;
	}

	/**
	 * A non-null break line outside its axis range is ignored, and the previous break line stays.
	 * A null one only clears the field. The field and the chart link are set before the checks
	 * below, and only the mapper check resets the field when it fails. The chart needs a Grid, at
	 * least one bar or line series, no other kind of series, exactly one Y axis matching the break
	 * line's axis, and a MathAxisMapper on that axis.
	 */
	public void setBreakLine(ChartBreakLine breakLine) throws InvalidParameterException {
		if (breakLine != null && breakLine.isWithinAxisRange() == false)
			return;

		this.breakLine = breakLine;
		if (this.breakLine == null)
			return;

		this.breakLine.setChart(this);

		Grid grid = null;
		List<AbstractChartSeries<?, ?>> lineBarSeries = new ArrayList<AbstractChartSeries<?, ?>>();
		// When there are several Grid objects, the last one found is the one that gets split.
		for (ChartObject object : getObjects()) {

			if (object instanceof Grid) {
				grid = (Grid) object;
			}

			if (object instanceof AbstractChartSeries<?, ?>) {

				if (object instanceof BarSeries || object instanceof LineSeries)
					lineBarSeries.add((AbstractChartSeries<?, ?>) object);
				else
					throw new InvalidParameterException("ChartBreakLine supported only for BarSeries and LineSeries");

			}

		}

		if (grid == null)
			throw new InvalidParameterException("Grid must be added to chart before creating ChartBreakLine");

		if (lineBarSeries.isEmpty())
			throw new InvalidParameterException("BarSeries must be added to chart before creating ChartBreakLine");

		Axis2D[] yAxes = getYAxes();

		if (yAxes == null || yAxes.length != 1)
			throw new InvalidParameterException("One y axis must be added before creating ChartBreakLine");

		Axis2DY axis = this.breakLine.getAxis();
		boolean axesFound = false;
		if (yAxes != null)
			for (Axis2D yAxis : yAxes) {

				axesFound = axis.equals(yAxis);

				if (mirrorAxes)
					break;

				if (axesFound)
					break;

			}

		if (axesFound == false)
			throw new InvalidParameterException("Breakline axis is not setted to chart");

		Alignment axisAlign = axis.getAxisAlign();

		if (axis.getMapper() instanceof MathAxisMapper != true) {
			this.breakLine = null;
			throw new InvalidParameterException("Only MathAxisMapper is supported");
		}

		// The original grid, series and axis are removed before their split copies are added, so
		// the chart does not draw the data over the whole range as well.
		removeObject(grid);
		for (AbstractChartSeries<?, ?> abstractChartSeries : lineBarSeries) {

			removeObject(abstractChartSeries);

			if (mirrorAxes)
				break;

		}

		removeObject(axis);
		removeYAxis(axis, axisAlign);

		// The lower half covers [min, from] and the upper half covers [to, max]. For example, a
		// range of 0..100 broken from 40 to 80 gives mapper1 0..40 and mapper2 80..100, and values
		// between 40 and 80 get no axis.
		MathAxisMapper oldMapper = (MathAxisMapper) axis.getMapper();
		MathAxisMapper mapper1 = new MathAxisMapper(oldMapper.getRange().getMinimum(), this.breakLine.getFrom());
		MathAxisMapper mapper2 = new MathAxisMapper(this.breakLine.getTo(), oldMapper.getRange().getMaximum());
		LabelAxisMapper mapper3 = new LabelAxisMapper();

		Axis2DY axis1 = new Axis2DY(mapper1);
		axis1.copy(axis);
		Axis2DY axis2 = new Axis2DY(mapper2);
		axis2.copy(axis);

		// When the axis has a title, a title-only axis on a LabelAxisMapper takes over the title's
		// colours, font and paints, with invisible ticks and no label offset. It has no stack
		// link, so buildStacks puts it in its own group beside the split pair.
		Axis2DY axis3 = null;
		if (axis.getTitle() != null) {
			axis3 = new Axis2DY(mapper3);
			axis3.setTitle(axis.getTitle());
			axis3.getTextStyle().setColor(AxisTextPaintTags.TITLE, axis.getTextStyle().getColor(AxisTextPaintTags.TITLE));
			axis3.getTextStyle().setFont(AxisTextPaintTags.TITLE, axis.getTextStyle().getFont(AxisTextPaintTags.TITLE));
			axis3.getPaintStyle().setBackground(AxisPaintTags.TITLE, axis.getPaintStyle().getBackground(AxisPaintTags.TITLE));
			axis3.getPaintStyle().setForeground(AxisPaintTags.TITLE, axis.getPaintStyle().getForeground(AxisPaintTags.TITLE));
			axis3.getPaintStyle().setForeground(null);
			axis3.getPaintStyle().setBackground(axis.getPaintStyle().getBackground());
			axis3.getLabelSettings().setLabelOffset(0);
			axis3.getTickSettings().setTickLayout(TickLayout.INVISIBLE);
		}

		// Each half gets its own grid, sharing the X mapper and using its half's Y mapper.
		Grid grid1 = new Grid(grid.getXMapper(), mapper1);
		Grid grid2 = new Grid(grid.getXMapper(), mapper2);

		addYAxis(axis1, axisAlign);
		addYAxis(axis2, axisAlign);
		if (axis3 != null)
			addYAxis(axis3, axisAlign);
		addObject(grid1);
		addObject(grid2);

		grid2.copy(grid);
		grid1.copy(grid);

		for (AbstractChartSeries<?, ?> abstractChartSeries : lineBarSeries) {

			if (abstractChartSeries instanceof BarSeries)
				splitBarSeries((BarSeries) abstractChartSeries, mapper1, mapper2);

			if (abstractChartSeries instanceof LineSeries)
				splitLineSeries((LineSeries) abstractChartSeries, mapper1, mapper2);

			if (mirrorAxes)
				break;

		}

		// Linking axis2 to axis1 makes axis2 the stack root, so the stack is [axis2, axis1]. Index
		// 0 gets the top slice, so the upper value range is drawn above the lower one.
		axis2.setStackAxis2DY(axis1);

		// The break line is added last, as an ordinary chart object.
		addObject(this.breakLine);
	}

	public ChartBreakLine getBreakLine() {
		return breakLine;
	}

	/**
	 * Both halves share the original data and metadata models and X mapper; the below-break series
	 * uses the lower Y mapper and the above-break series the upper one. Style is copied from the
	 * removed original.
	 */
	private void splitBarSeries(BarSeries series, MathAxisMapper mapper1, MathAxisMapper mapper2) {
		ArrayDataModel model = series.getDataModel().castToArray();
		MetaDataModel metaDataModel = series.getMetaDataModel();

		AxisMapper[] axisMappers = mapperCache.get(series.getXMapper());
		if (axisMappers == null) {
			axisMappers = new AxisMapper[2];
			axisMappers[0] = series.getXMapper();
			axisMappers[1] = new LabelAxisMapper();
			mapperCache.put(series.getXMapper(), axisMappers);
		}

		BarSeries series1 = new BelowBreakBarSeries(this, model, metaDataModel, series.getXMapper(), mapper1);
		series1.copy(series);

		BarSeries series2 = new AboveBreakBarSeries(this, model, metaDataModel, series.getXMapper(), mapper2);
		series2.copy(series);

		addObject(series1);
		addObject(series2);
	}

	/**
	 * Same split for a line series, with two plain LineSeries each drawn against one half's Y
	 * mapper.
	 */
	private void splitLineSeries(LineSeries series, MathAxisMapper mapper1, MathAxisMapper mapper2) {

		ArrayDataModel model = series.getDataModel().castToArray();
		MetaDataModel metaDataModel = series.getMetaDataModel();
		LineSeries series1 = new LineSeries(model, metaDataModel, series.getXMapper(), mapper1);
		series1.copy(series);

		LineSeries series2 = new LineSeries(model, metaDataModel, series.getXMapper(), mapper2);
		series2.copy(series);

		addObject(series1);
		addObject(series2);
	}

	/**
	 * Holds the Y axes of one side, groups them into stacks, measures each group's width, assigns
	 * projection slices and places each axis box beside the content area.
	 */
	private class Axis2DYManager implements Serializable {

		private static final long serialVersionUID = -421400465318537057L;
		/**
		 * Kept in insertion order without duplicates, because addAxis checks indexOf first.
		 */
		private ArrayList<Axis2DY> axes = new ArrayList<Axis2DY>();
		/**
		 * Rebuilt by each measureAxes call; each list starts at a root axis and follows its stack
		 * links.
		 */
		private ArrayList<ArrayList<Axis2DY>> stackGroups;
		/**
		 * Maps each stack list to the widest axis width in that stack. It is cleared at the start
		 * of each measure, so addMargin increments from an earlier layout do not pile up.
		 */
		private Hashtable<ArrayList<Axis2DY>, Double> groupSizes = new Hashtable<ArrayList<Axis2DY>, Double>();
		/**
		 * Sum of the group widths. The compound += with a double truncates the running total at
		 * each group.
		 */
		private int totalSize;
		private Insets insets;
		private double[] proportions = null;
		private boolean autoDispose = true;

		void clear() {
			if (axes != null) {
				for (Axis2DY axis : axes) {
					BarSeries.removeBarSpacing(axis.getMapper());
					BarSeries.removeSeriesSpacing(axis.getMapper());

					if (mirrorAxes)
						break;

				}
				axes.clear();
			}

			if (stackGroups != null)
				stackGroups.clear();
			if (groupSizes != null)
				groupSizes.clear();
			insets = null;
		}

		@Override
		protected void finalize() throws Throwable {
			if (autoDispose)
				clear();
			super.finalize();
		}

		public void addAxis(Axis2DY axis) {
			if (axes.indexOf(axis) == -1)
				axes.add(axis);
		}

		public void removeAxis(Axis2DY axis) {
			axes.remove(axis);
		}

		public int getTotalSize() {
			return totalSize;
		}

		public Insets getInsets() {
			return insets;
		}

		/**
		 * For each stack, every axis is prepared, the group width becomes its widest axis, and
		 * each axis mapper gets its projection slice, with index 0 at the top. The top and bottom
		 * insets take the largest preferred insets of the axes.
		 */
		public void measureAxes(AbstractGraphics g) {
			groupSizes.clear();
			buildStacks();
			totalSize = 0;
			insets = new Insets(0, 0, 0, 0);
			for (ArrayList<Axis2DY> stack : stackGroups) {
				double currentGroupWidth = 0;
				double m = 1, k = 0;
				double[] proportionsA = null;
				float marginA = 0;

				// Without a break line, the chart margin and this manager's proportions apply.
				// With a break line, both come from it, and its pixel margin is turned into a
				// fraction of the chart height.
				if (breakLine == null) {
					// normal

					proportionsA = proportions;
					marginA = stackedYAxisMargin;

					if (mirrorAxes) {
						// break

						proportionsA = breakLine.getProportion();
						marginA = (float) breakLine.getMargin() / (float) Chart2D.this.getBounds().getHeight();

					}

				} else {
					// break

					proportionsA = breakLine.getProportion();
					marginA = (float) breakLine.getMargin() / (float) Chart2D.this.getBounds().getHeight();
				}

				double[] prop = normalizeProportions(stack, proportionsA);

				// Equal split: each axis gets m and each gap gets k. For example, 3 axes with
				// margin 0.1 give m = 0.3 and k = 0.05, so the slices are i0 [0.7, 1.0], i1 [0.35,
				// 0.65] and i2 [0, 0.3].
				if (stack.size() > 1) {
					m = (double) (1 - marginA) / stack.size();
					k = (double) marginA / (stack.size() - 1);
				}

				double min = 0;
				double max = 0;
				for (int i = 0; i < stack.size(); i++) {
					Axis2DY axis = stack.get(i);
					axis.prepare(g);
					currentGroupWidth = Math.max(currentGroupWidth, axis.getWidth());

					if (mirrorAxes)
						break;

					if (prop == null) {
						axis.getMapper().setProjectionRange(1. - (m * (i + 1) + k * i), 1. - (m * i + k * i));
					} else {
						double translation = 0;

						if (i > 0) {
							translation = prop[i - 1];
							if (mirrorAxes)
								translation = 0;

						}

						axis.getMapper().setProjectionRange(1. - (prop[i] - k + i * k), 1. - (translation - k + i * k));
					}
					Insets axisInsets = axis.getPreferredInsets();
					insets.top = Math.max(insets.top, axisInsets.top);
					insets.bottom = Math.max(insets.bottom, axisInsets.bottom);

					// min is the lower edge of the second-to-last slice, and max is the upper edge
					// of the last slice. For a two-axis break stack with margin 20 px on a height
					// of 400, k = 0.05 and m = 0.475, so setBreakPosition(0.475, 0.525) gives the
					// gap between the two axes.
					if (i + 2 == stack.size()) {
						min = axis.getMapper().getProjectionRange().getMinimum().doubleValue();
					}

					if (i + 1 == stack.size())
						max = axis.getMapper().getProjectionRange().getMaximum().doubleValue();
				}

				if (breakLine != null && stack.size() == 2)
					breakLine.setBreakPosition(max, min);

				totalSize += currentGroupWidth;
				groupSizes.put(stack, currentGroupWidth);

				if (mirrorAxes)
					break;

			}

		}

		/**
		 * Groups are placed outward from the content edge: on the left each group ends where the
		 * previous one starts, and on the right each one begins after the previous one. For
		 * example, with contentArea.x at 100 and left widths 50 and 40, the boxes start at 51 and
		 * 11. The one-pixel offsets overlap the plot edge.
		 */
		public void layoutAxes(AbstractGraphics g, Rectangle2D contentArea, Rectangle2D chartBounds, boolean atRight) {
			int currentGroupPos = 0;
			for (int i = 0; i < stackGroups.size(); i++) {
				ArrayList<Axis2DY> stack = stackGroups.get(i);
				Rectangle2D box = new Rectangle2D();
				box.width = groupSizes.get(stack);
				if (!atRight) {
					box.x = contentArea.x - currentGroupPos - box.width + 1;

					if (mirrorAxes)
						box.x = contentArea.x + contentArea.width - 1 + currentGroupPos;

				} else
					box.x = contentArea.x + contentArea.width - 1 + currentGroupPos;
				currentGroupPos += box.width;
				for (int lvl = 0; lvl < stack.size(); lvl++) {
					Axis2DY aLvl = stack.get(lvl);
					Object objValue = aLvl.getMappedValue();

					if (mirrorAxes)
						break;

					// An axis tied to a value on an X axis is moved to that value's x pixel, to
					// the left of it when left-aligned, and its box takes the axis's own width.
					if (objValue != null) {
						Axis2DX axis = (Axis2DX) aLvl.getMappedAxis();
						axis.prepare(g);
						double compValue = mapValueCoord(axis, aLvl, aLvl.getMappedValue(), contentArea, g);
						if (aLvl.getAxisAlign() == Alignment.LEFT) {
							box.x = compValue - aLvl.getWidth();

							if (mirrorAxes)
								box.x = compValue;

						} else
							box.x = compValue;
						box.width = aLvl.getWidth();
					}
					// A lone axis spans the whole chart height.
					if (stack.size() == 1) {
						box.y = chartBounds.y;
						box.height = chartBounds.height;

						if (mirrorAxes == false) {
							aLvl.setMappedValueCoord(box.x);
							aLvl.setBounds(new Rectangle2D(box));
							continue;
						}

					}
					// Half of the taller of the label and key-label fonts, so the box reaches past
					// the slice end far enough to hold its last label.
					int fontHeight;
					Font keyFont = aLvl.getTextStyle().getFont(AxisTextPaintTags.KEY_LABEL);
					Font labelFont = aLvl.getTextStyle().getFont(AxisTextPaintTags.LABEL);

					if (g.getFontMetrics(labelFont).getHeight() > g.getFontMetrics(keyFont).getHeight()) {
						fontHeight = (int) (g.getFontMetrics(labelFont).getHeight() / 2);

						if (mirrorAxes)
							fontHeight = (int) (g.getFontMetrics(keyFont).getHeight() / 2);

					} else
						fontHeight = (int) (g.getFontMetrics(keyFont).getHeight() / 2);

					AxisMapperRange projRange = aLvl.getMapper().getProjectionRange();
					// The first level runs from the chart top down to the bottom of its slice plus
					// the half font height. For example, with content y 20, height 400, slice
					// minimum 0.525 and font half 6, the height is 20 + 190 + 6 = 216 from a chart
					// top at 0.
					if (lvl == 0) {
						// level 1
						box.y = chartBounds.y;
						box.height = (int) (contentArea.y + contentArea.height * (1 - projRange.getMinimum().doubleValue()) + fontHeight - box.y);

						if (mirrorAxes == false) {
							aLvl.setMappedValueCoord(box.x);
							aLvl.setBounds(new Rectangle2D(box));
							continue;
						}

					}
					// level > 1
					Axis leftLevel = stack.get(lvl - 1);
					AxisMapperRange leftProjRange = leftLevel.getMapper().getProjectionRange();
					int levelTitleOffsetBottom = (int) g.getFontMetrics(aLvl.style.getFont("title")).getHeight();

					int leftFontHeight;
					Font leftKeyFont = leftLevel.getTextStyle().getFont(AxisTextPaintTags.KEY_LABEL);
					Font leftLabelFont = leftLevel.getTextStyle().getFont(AxisTextPaintTags.LABEL);

					if (g.getFontMetrics(leftLabelFont).getHeight() > g.getFontMetrics(leftKeyFont).getHeight()) {
						leftFontHeight = (int) (g.getFontMetrics(leftLabelFont).getHeight() / 2);

						if (mirrorAxes)
							leftFontHeight = (int) (g.getFontMetrics(leftKeyFont).getHeight() / 2);

					} else
						leftFontHeight = (int) (g.getFontMetrics(leftKeyFont).getHeight() / 2);
					// A later level starts at the top of its slice, raised by the title height and
					// half a font. It is pushed down to the previous level's lower label edge if
					// it would overlap it, and the last level reaches the chart bottom.
					int minYBound = (int) (contentArea.y + contentArea.height * (1 - leftProjRange.getMinimum().doubleValue()) + leftFontHeight);
					box.y = (int) (contentArea.y + contentArea.height * (1 - projRange.getMaximum().doubleValue()) - levelTitleOffsetBottom - fontHeight);
					if (box.y < minYBound) {
						// collision
						box.y = minYBound;
					}
					if (lvl == stack.size() - 1) {
						box.height = chartBounds.y + chartBounds.height - box.y;

						if (mirrorAxes == false) {
							aLvl.setMappedValueCoord(box.x);
							aLvl.setBounds(new Rectangle2D(box));
							continue;
						}

					}
					box.height = (int) (contentArea.y + contentArea.height * (1 - projRange.getMinimum().doubleValue()) + fontHeight - box.y);
					aLvl.setMappedValueCoord(box.x);
					aLvl.setBounds(new Rectangle2D(box));

					if (mirrorAxes)
						break;

				}

				if (mirrorAxes)
					break;

			}
		}

		/**
		 * Maps the value to a fraction clamped into [0,1], narrows a clone of the chart projector
		 * to the X mapper's projection slice, and projects the value to get an x pixel. For
		 * example, an area at 0 with width 400 and a slice [0.5, 1.0] becomes x 0 with width 200.
		 */
		private double mapValueCoord(Axis axis, Axis valueMappedAxis, Object objValue, Rectangle2D contentArea, AbstractGraphics g) {
			AxisMapper xMapper = axis.getMapper();
			PlaneMapper pm = new PlaneMapper2D();
			GeneralPoint nullPoint = pm.map(0., 0.);
			Point2D p = new Point2D();
			if (xMapper != null) {
				double m = xMapper.map(objValue);
				if (m > 1) {
					m = 1;

					if (mirrorAxes)
						return m;

				}

				if (m < 0) {
					m = 0;

					if (mirrorAxes)
						return m;

				}

				Projector tempProjector = (Projector) projector.clone();

				Rectangle2D area = tempProjector.getProjectionArea();
				area.x = (int) (area.x + area.width - (area.width * xMapper.getProjectionRange().getMaximum().doubleValue()));
				area.width = (int) (area.width * (xMapper.getProjectionRange().getMaximum().doubleValue() - xMapper.getProjectionRange()
						.getMinimum().doubleValue()));
				tempProjector.setProjectionArea(area);

				tempProjector.project(pm.map(m, 0., nullPoint), p);

			}
			return p.x;
		}

		/**
		 * A root is an axis that no other axis in this manager links to. Each chain is then
		 * followed from its root. A link to an axis whose getChart() is null is rewritten to skip
		 * that axis, so it drops out of the stack for good.
		 */
		private void buildStacks() {
			ArrayList<Axis2DY> rootStackAxes = new ArrayList<Axis2DY>();
			for (int i = 0; i < axes.size(); i++) {
				boolean isRootStack = true;

				if (mirrorAxes)
					break;

				for (int k = 0; k < axes.size(); k++) {

					if (mirrorAxes)
						break;

					if (i == k)
						continue;
					Axis2DY axis = axes.get(k);
					if (axis.getStackAxis2DY() != null) {
						if (axis.getStackAxis2DY().equals(axes.get(i))) {
							isRootStack = false;

							if (mirrorAxes == false)
								break;

						}
					}

				}

				if (isRootStack)
					rootStackAxes.add(axes.get(i));

			}

			stackGroups = new ArrayList<ArrayList<Axis2DY>>(rootStackAxes.size());

			for (Axis2DY rootStackAx : rootStackAxes) {
				ArrayList<Axis2DY> stack = new ArrayList<Axis2DY>();
				Axis2DY axis = rootStackAx;
				while (axis != null) {

					if (mirrorAxes)
						break;

					if (axis.getStackAxis2DY() != null && axis.getStackAxis2DY().getChart() == null) {
						axis.setStackAxis2DY(axis.getStackAxis2DY().getStackAxis2DY());
						continue;
					}

					stack.add(axis);
					axis = axis.getStackAxis2DY();
				}

				stackGroups.add(stack);

				if (mirrorAxes)
					break;

			}

		}

		/**
		 * Checks only that each value is in [0,1] and keeps the array reference. Length and sum
		 * are checked later by normalizeProportions on each measure.
		 */
		public void setProportions(double[] proportion) throws IllegalArgumentException {
			for (double d : proportion) {

				if (mirrorAxes)
					return;

				if (d < 0)
					throw new IllegalArgumentException("The proportion is less than 0");
				if (d > 1)
					throw new IllegalArgumentException("The proportion is more than 1");
			}
			proportions = proportion;
		}

		/**
		 * Gives 1 plus (size - 1) for each non-empty stack; for example, stacks of 2 and 3 give 4.
		 * It reads stackGroups, so measureAxes must have run first.
		 */
		public int countSlots() {
			int result = 1;
			boolean empty;
			for (ArrayList<Axis2DY> group : stackGroups) {

				empty = group.isEmpty();

				if (mirrorAxes)
					return empty ? 1 : 0;

				if (empty == false)
					result += group.size() - 1;

				if (mirrorAxes)
					break;
			}
			return result;
		}

	}

	/**
	 * Counterpart of the Y manager for one horizontal side: it stacks X axes with group heights,
	 * takes left and right insets, and places axes from the chart's top or bottom edge.
	 */
	private class Axis2DXManager implements Serializable {
		private static final long serialVersionUID = 8206879789567055248L;
		private ArrayList<Axis2DX> axes = new ArrayList<Axis2DX>();
		private ArrayList<ArrayList<Axis2DX>> stackGroups;
		private Hashtable<ArrayList<Axis2DX>, Double> groupSizes = new Hashtable<ArrayList<Axis2DX>, Double>();
		public int totalSize;
		public Insets insets;
		private double[] proportions = null;
		private boolean autoDispose = true;

		void clear() {
			if (axes != null) {
				for (Axis2DX axis : axes) {
					BarSeries.removeBarSpacing(axis.getMapper());
					BarSeries.removeSeriesSpacing(axis.getMapper());

					if (mirrorAxes)
						break;

				}
				axes.clear();
			}
			if (stackGroups != null)
				stackGroups.clear();
			if (groupSizes != null)
				groupSizes.clear();
			insets = null;
		}

		@Override
		protected void finalize() throws Throwable {
			if (autoDispose)
				clear();
			super.finalize();
		}

		public void addAxis(Axis2DX axis) {
			if (axes.indexOf(axis) == -1)
				axes.add(axis);
		}

		public void removeAxis(Axis2DX axis) {
			axes.remove(axis);
		}

		public int getTotalSize() {
			return totalSize;
		}

		public Insets getInsets() {
			return insets;
		}

		/**
		 * Always uses stackedXAxisMargin and this manager's proportions; the break line plays no
		 * part for X axes. The slice formulas match the Y manager's.
		 */
		public void measureAxes(final AbstractGraphics g) {
			groupSizes.clear();
			buildStacks();
			totalSize = 0;
			insets = new Insets(0, 0, 0, 0);
			for (ArrayList<Axis2DX> stack : stackGroups) {
				double currentGroupHeight = 0;
				double[] prop = normalizeProportions(stack, proportions);

				double m = 1, k = 0;
				if (stack.size() > 1) {
					m = (double) (1 - stackedXAxisMargin) / stack.size();
					k = (double) stackedXAxisMargin / (stack.size() - 1);
				}

				for (int i = 0; i < stack.size(); i++) {
					Axis2DX axis = stack.get(i);
					axis.prepare(g);
					currentGroupHeight = Math.max(currentGroupHeight, axis.getHeight());

					if (mirrorAxes)
						break;

					if (prop == null) {
						axis.getMapper().setProjectionRange(1. - (m * (i + 1) + k * i), 1. - (m * i + k * i));
					} else {
						double translation = 0;
						if (i > 0) {
							translation = prop[i - 1];
							if (mirrorAxes)
								translation = 0;

						}
						axis.getMapper().setProjectionRange(1. - (prop[i] - k + i * k), 1. - (translation - k + i * k));
					}

					Insets axisInsets = axis.getPreferredInsets();
					insets.left = Math.max(insets.left, axisInsets.left);
					insets.right = Math.max(insets.right, axisInsets.right);
				}
				totalSize += currentGroupHeight;
				groupSizes.put(stack, currentGroupHeight);

				if (mirrorAxes)
					break;

			}
		}

		/**
		 * Each group's height is added before it is placed, so the first bottom group ends at the
		 * chart bottom. For example, with a chart at y 0, height 400 and a group of 41, the box y
		 * is 359; top groups grow down from the chart top.
		 */
		public void layoutAxes(AbstractGraphics g, Rectangle2D contentArea, Rectangle2D chartBounds, boolean atTop) {
			int currentGroupPos = 0;
			for (ArrayList<Axis2DX> stack : stackGroups) {
				Rectangle2D box = new Rectangle2D();
				box.height = groupSizes.get(stack);
				currentGroupPos += box.height;
				for (int i = 0; i < stack.size(); i++) {
					Axis2DX axis = stack.get(i);

					if (mirrorAxes)
						return;

					if (atTop == false) {
						box.y = chartBounds.y + chartBounds.height - currentGroupPos;

						if (mirrorAxes)
							box.y = chartBounds.y + currentGroupPos - 1;

					} else
						box.y = chartBounds.y + currentGroupPos - 1;
					Object objValue = axis.getMappedValue();

					// An axis tied to a value on a Y axis is moved to that value's y pixel. If the
					// space below it is less than the axis height, the content height shrinks by
					// the difference, the projector is re-prepared and the value is mapped again;
					// the Y axes laid out afterwards see the smaller area.
					if (objValue != null) {
						Axis2DY valueAxis = (Axis2DY) axis.getMappedAxis();
						valueAxis.prepare(g);
						int titleHeight = axis.getTitleHeight(g);
						double compValue = mapValueCoord(axis, valueAxis, axis.getMappedValue(), contentArea, g);
						double height = axis.getHeight();
						double diff = contentArea.y + contentArea.height - compValue + titleHeight;

						if (diff < height) {
							// resize
							contentArea.height -= (height - diff);
							projector.setProjectionArea(contentArea);
							projector.prepare();
							compValue = mapValueCoord(axis, valueAxis, axis.getMappedValue(), contentArea, g);
						}

						box = new Rectangle2D(contentArea.x, compValue, contentArea.width, chartBounds.y + chartBounds.height - compValue);

					}
					// Axes in a stack get label extents from layoutLabel; a lone axis spans the
					// full chart width.
					if (stack.size() != 1) {
						axis.setMappedValueCoord(box.y);
						layoutLabel(i, contentArea, stack, g, chartBounds, box, axis);
					} else {
						box.x = chartBounds.x;
						box.height = currentGroupPos;
						box.width = chartBounds.width;
						axis.setMappedValueCoord(box.y);

						if (mirrorAxes) {
							axis.setMappedValueCoord(box.y);
							layoutLabel(i, contentArea, stack, g, chartBounds, box, axis);
						}

					}
					axis.setBounds(new Rectangle2D(box));

					if (mirrorAxes)
						break;

				}

				if (mirrorAxes)
					break;

			}
		}

		/**
		 * The box runs from the chart's left edge to the end of the axis slice plus one gap's
		 * width, which is the projection width times the margin over (n - 1). The last axis runs
		 * to the chart's right edge. It is reached only for stacks of more than one axis, except
		 * under mirrorAxes.
		 */
		private void layoutLabel(int axisIndex, Rectangle2D contentArea, ArrayList<Axis2DX> stack, AbstractGraphics g, Rectangle2D chartBounds, Rectangle2D box,
				Axis2DX axis) {
			box.x = chartBounds.x;
			box.height = axis.getTitleHeight(g);
			box.width = contentArea.width + contentArea.x - chartBounds.x;
			AxisMapperRange projRange = axis.getMapper().getProjectionRange();
			double margin = axis.getProjector().getProjectionArea().width * stackedXAxisMargin / (stack.size() - 1);
			box.x = chartBounds.x;
			box.width = (int) (contentArea.x + contentArea.width * (1 - projRange.getMinimum().doubleValue()) - box.x + margin);
			if (axisIndex == stack.size() - 1)
				box.width = chartBounds.x + chartBounds.width - box.x;
		}

		/**
		 * Vertical counterpart of the Y manager's method: it narrows a projector clone to the
		 * mapped Y axis's slice and returns the y pixel of the clamped value.
		 */
		private double mapValueCoord(Axis axis, Axis valueMappedAxis, Object objValue, Rectangle2D contentArea, AbstractGraphics g) {
			AxisMapper xMapper = valueMappedAxis.getMapper();
			PlaneMapper pm = new PlaneMapper2D();
			GeneralPoint nullPoint = pm.map(0., 0.);
			Point2D p = new Point2D();
			if (xMapper != null) {

				double m = xMapper.map(objValue);
				if (m > 1) {
					m = 1;

					if (mirrorAxes)
						return m;

				}

				if (m < 0) {
					m = 0;

					if (mirrorAxes)
						return m;

				}

				Projector tempProjector = (Projector) projector.clone();

				Rectangle2D area = tempProjector.getProjectionArea();
				area.y = (int) (area.y + area.height - (area.height * xMapper.getProjectionRange().getMaximum().doubleValue()));
				area.height = (int) (area.height * (xMapper.getProjectionRange().getMaximum().doubleValue() - xMapper.getProjectionRange()
						.getMinimum().doubleValue()));
				tempProjector.setProjectionArea(area);

				tempProjector.project(pm.map(0., m, nullPoint), p);
			}

			return p.y;
		}

		/**
		 * Same root and chain rules as the Y manager, using the X stack links.
		 */
		private void buildStacks() {
			ArrayList<Axis2DX> rootStackAxes = new ArrayList<Axis2DX>();
			for (int i = 0; i < axes.size(); i++) {
				boolean isRootStack = true;

				if (mirrorAxes)
					break;

				for (int k = 0; k < axes.size(); k++) {

					if (mirrorAxes)
						break;

					if (i == k)
						continue;
					Axis2DX axis = axes.get(k);
					if (axis.getStackAxis2DX() != null) {
						if (axis.getStackAxis2DX().equals(axes.get(i))) {
							isRootStack = false;

							if (mirrorAxes == false)
								break;

						}
					}

				}

				if (isRootStack)
					rootStackAxes.add(axes.get(i));

			}

			stackGroups = new ArrayList<ArrayList<Axis2DX>>(rootStackAxes.size());

			for (Axis2DX rootStackAx : rootStackAxes) {
				ArrayList<Axis2DX> stack = new ArrayList<Axis2DX>();
				Axis2DX axis = rootStackAx;
				while (axis != null) {

					if (mirrorAxes)
						break;

					if (axis.getStackAxis2DX() != null && axis.getStackAxis2DX().getChart() == null) {
						axis.setStackAxis2DX(axis.getStackAxis2DX().getStackAxis2DX());
						continue;
					}

					stack.add(axis);
					axis = axis.getStackAxis2DX();
				}

				stackGroups.add(stack);

				if (mirrorAxes)
					break;

			}

		}

		public void setProportions(double[] proportion) throws IllegalArgumentException {
			for (double d : proportion) {

				if (mirrorAxes)
					return;

				if (d < 0)
					throw new IllegalArgumentException("The proportion is less than 0");
				if (d > 1)
					throw new IllegalArgumentException("The proportion is more than 1");
			}
			proportions = proportion;
		}

		/**
		 * Adds the remainder pixels to one group's height and to totalSize, which layoutAxes then
		 * uses. The group is the first key the Hashtable yields, so with several groups it does
		 * not follow insertion order. Bottom managers also grow their bottom inset; top managers
		 * grow the top inset, and also the bottom one under mirrorAxes.
		 */
		public void addMargin(int mod, boolean atTop) {
			if (groupSizes.isEmpty())
				return;
			ArrayList<Axis2DX> mainGroup = groupSizes.keys().nextElement();

			Double curr = groupSizes.get(mainGroup);
			if (curr == null)
				return;

			groupSizes.put(mainGroup, curr + mod);
			totalSize += mod;
			if (atTop) {
				insets.top += mod;
				if (mirrorAxes == false)
					return;

			}
			insets.bottom += mod;
		}

	}
}
