/*
 * Turns a line series that may contain null keys or values into spline polygons, splitting the
 * curve where data is missing. calculatePoints maps every point to screen coordinates, using NaN
 * where a key or value is null. It then records where the null runs lie, packs the valid points to
 * the front of the buffers and interpolates them once into a single real polygon. When null values
 * are shown, addNullSegments cuts that real polygon into alternating pieces that span a null run
 * and pieces that span real data, reusing its interpolated points. drawLineAndFill paints
 * one-point pieces as markers.
 */
package lt.selmera.chart.chart2D.series;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lt.selmera.chart.chart2D.PseudoArrayDataModel;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.AbstractSpline;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public class NullSplineStrategy<ChartProjector extends Projector>
		extends
			SplineStrategy<ChartProjector> {
	/**
	 * When true, a polygon with exactly one point is painted as a marker shape instead of going
	 * through the line drawing in the superclass.
	 */
	protected boolean dots = true;

	/**
	 * Cached two-row table, one column per entry of the null range list: row 0 holds the valid
	 * coordinate just before each null position and row 1 the one just after, NaN where no such
	 * neighbour exists.
	 */
	protected double[][] NULL = null;
	/**
	 * Screen-coordinate buffers shared by calculatePoints, indexOfX and indexOfY, reused between
	 * calls and reallocated only when the point count changes.
	 */
	protected double[] xval = null, yval = null;

	@Override
	protected List<SplinePolygon> calculatePoints(AbstractGraphics ag,
			AbstractSpline spline, ArrayDataModel dataModel,
			PseudoArrayDataModel pseudoModel) {

		// Builds the polygon list in three phases: map and count valid points, locate the null
		// boundaries, then compact the valid points and interpolate them once.
		int length = dataModel.getPointCount();
		if (this.xval == null || this.yval == null
				|| this.xval.length != length || this.yval.length != length) {
			this.xval = new double[length];
			this.yval = new double[length];
		}

		int count = 0;
		// tempPoint is handed to addPoint in createPolygon, so it must be set before any polygon
		// is built.
		tempPoint = this.mapper.map(0.0, 0.0);
		for (int i = 0; i < length; i++) {
			// A null key or value becomes NaN, so every later step treats the point as missing by
			// checking either coordinate for NaN.
			if (dataModel.getValueAt(DataColumnType.KEY, i) == null) {
				this.xval[i] = Double.NaN;
			} else {
				this.xval[i] = this.xMapper.map(dataModel.getValueAt(
						DataColumnType.KEY, i));
			}
			if (dataModel.getValueAt(DataColumnType.VALUE, i) == null) {
				this.yval[i] = Double.NaN;
			} else {
				this.yval[i] = this.yMapper.map(dataModel.getValueAt(
						DataColumnType.VALUE, i));
			}

			// count ends up as the number of valid points that differ from the point before them,
			// for example valid (1,1),(1,1),(2,3) gives 1 - 1 + 1 + 1 = 2.
			if (i > 0 && !Double.isNaN(this.xval[i]) && !Double.isNaN(this.yval[i]))
				if (DoubleComparator.equals(this.xval[i], this.xval[i - 1])
						&& DoubleComparator.equals(this.yval[i], this.yval[i - 1]))
					count--;
			count += (Double.isNaN(this.xval[i]) || Double.isNaN(this.yval[i])) ? 0
					: 1;
		}
		// No valid point yields no polygons, while count == length means every point is valid and
		// none repeats, so the buffers are interpolated directly with no compaction or null
		// handling.
		if (count == 0) {
			return Collections.emptyList();
		} else if (count == length) {
			List<SplinePolygon> polygons = new ArrayList<SplinePolygon>();
			polygons.add(createPolygon(this.xval, this.yval, false));
			return polygons;
		}
		int p = -1;
		List<Integer> range = null;

		// range lists null indices that touch a valid neighbour, framed by a first entry of 0
		// (first point null) or -1 (it is not) and a last entry of length - 1 or length, so
		// consecutive entries bound one stretch of real data.
		if (showNullValues) {
			range = new ArrayList<Integer>();
			range.add((Double.isNaN(this.yval[0]) || Double.isNaN(this.xval[0]))
					? 0
					: -1);
			for (int i = 1, max = length - 1; i < max; i++) {
				if (Double.isNaN(this.yval[i])
						|| Double.isNaN(this.xval[i])) {
					if ((!Double.isNaN(this.yval[i - 1]) && !Double.isNaN(this.xval[i - 1]))
							|| (!Double.isNaN(this.yval[i + 1]) && !Double
									.isNaN(this.xval[i + 1])))
						range.add(i);
				}
			}
			range
					.add((Double.isNaN(this.yval[length - 1]) || Double
							.isNaN(this.xval[length - 1])) ? length - 1
							: length);

			// valid neighbour coordinates before and after each null position
			if (this.NULL == null || this.NULL[0].length != range.size())
				this.NULL = new double[2][range.size()];
			Arrays.fill(this.NULL[0], Double.NaN);
			Arrays.fill(this.NULL[1], Double.NaN);

			// With horizontal line orientation the null boundaries are stored as x coordinates,
			// otherwise as y coordinates.
			boolean vertical = (lineOrientation
					.equals(Orientation.HORIZONTAL)) ? true : false;

			// For length 5 with only point 2 null, range is [-1, 2, 5], giving before values [NaN,
			// v1, v4] and after values [v0, v3, NaN], where vk is the chosen coordinate of point
			// k.
			for (int i = 0, max = range.size(); i < max; i++) {
				p = range.get(i);
				if (p > 0 && !Double.isNaN(this.xval[p - 1])
						&& !Double.isNaN(this.yval[p - 1]))
					if (vertical)
						this.NULL[0][i] = this.xval[p  - 1];
					else
						this.NULL[0][i] = this.yval[p  - 1];
				if (p < length - 1 && !Double.isNaN(this.xval[p + 1])
						&& !Double.isNaN(this.yval[p + 1]))
					if (vertical)
						this.NULL[1][i] = this.xval[p + 1];
					else
						this.NULL[1][i] = this.yval[p + 1];
			}
		}

		// Packs non-NaN points to the front of xval and yval in place, skipping any point equal to
		// the last kept one. This runs after the NULL table is filled because the table is built
		// from the original positions.
		p = -1;
		for (int i = 0; i < length; i++)
			if (!Double.isNaN(this.xval[i]) && !Double.isNaN(this.yval[i]))
				if (p == -1
						|| !DoubleComparator
								.equals(this.xval[p], this.xval[i])
						|| !DoubleComparator.equals(this.yval[p], this.yval[i])) {
					this.xval[++p] = this.xval[i];
					this.yval[p] = this.yval[i];
				}
		// Only the first count entries are passed on. The tail beyond them still holds stale
		// values that indexOfX and indexOfY can also scan.
		SplinePolygon realPolygon = createPolygon(copyOfRange(this.xval, 0, count),
				copyOfRange(this.yval, 0, count),
				false);

		if (!showNullValues) {
			List<SplinePolygon> polygons = new ArrayList<SplinePolygon>(1);
			polygons.add(realPolygon);
			return polygons;
		}

		// This list ignores null or empty polygons, so segments whose coordinates found no points
		// never reach the caller.
		ArrayList<SplinePolygon> plist = new ArrayList<SplinePolygon>(
				this.NULL[0].length) {
			@Override
			public boolean add(SplinePolygon polygon) {
				if (polygon != null && polygon.polygon.size() > 0)
					return super.add(polygon);
				return false;
			}
		};

		// Each pass handles the pair of neighbouring range entries pos and pos + 1, so the loop
		// stops one short of the table width.
		for (int x = 0, max = this.NULL[0].length - 1; x < max; x++)
			addNullSegments(plist, realPolygon, this.NULL, x);

		return plist;
	}

	/**
	 * Builds two pieces for range entry pos: a null-flagged piece from the valid coordinate before
	 * the null run to the coordinate after it, and a regular piece from there to the coordinate
	 * before the next null run. Their points are copied from realPolygon.
	 */
	private void addNullSegments(ArrayList<SplinePolygon> plist,
			SplinePolygon realPolygon, double[][] NULL,
			final int pos) {
		SplinePolygon beforePolygon = new SplinePolygon(true);
		SplinePolygon afterPolygon = new SplinePolygon(false);
		beforePolygon.start = this.NULL[0][pos];
		// If DoubleComparator does not treat the after-coordinate at pos as equal to itself, the
		// after-coordinate of the next entry is used as the end instead.
		beforePolygon.end = (DoubleComparator.equals(this.NULL[1][pos],
				this.NULL[1][pos]) ? this.NULL[1][pos]
				: this.NULL[1][pos + 1]);
		afterPolygon.start = this.NULL[1][pos];
		afterPolygon.end = this.NULL[0][pos + 1];

		double cnt1 = Double.NaN, cnt2 = Double.NaN;
		double step = Double.NaN;

		double co1 = Double.NaN, co2 = Double.NaN;
		// step is the coordinate extent per interpolated point. For example, a real polygon from 0
		// to 100 with 50 points gives step 2, and a piece from 10 to 30 gives co1 = 10.
		step = (realPolygon.end - realPolygon.start)
				/ realPolygon.polygon.size();
		co1 = (beforePolygon.end - beforePolygon.start) / step;
		co2 = (afterPolygon.end - afterPolygon.start) / step;

		// A point estimate that is NaN or below 1 is raised to 1. It only sizes the new polygons,
		// each with three spare slots.
		cnt1 = (Double.isNaN(co1) || co1 < 1) ? 1 : co1;
		cnt2 = (Double.isNaN(co2) || co2 < 1) ? 1 : co2;

		Polygon2D polygon1 = new Polygon2D((int) cnt1 + 3);
		Polygon2D polygon2 = new Polygon2D((int) cnt2 + 3);

		beforePolygon.polygon = polygon1;
		afterPolygon.polygon = polygon2;

		if (lineOrientation.equals(Orientation.HORIZONTAL)) {
			if (DoubleComparator.equals(beforePolygon.start,
					beforePolygon.start))
				addSegmentPointsX(plist, realPolygon, beforePolygon, cnt1,
						cnt2, pos);
			// In horizontal orientation, an after-start that fails the self-equality test ends
			// this entry with no regular piece.
			if (!DoubleComparator.equals(afterPolygon.start, afterPolygon.start))
				return;
			addSegmentPointsX(plist, realPolygon, afterPolygon, step, co2, pos);
		} else {
			if (DoubleComparator.equals(beforePolygon.start,
					beforePolygon.start))
				addSegmentPointsY(plist, realPolygon, beforePolygon, cnt1, cnt2);
			if (DoubleComparator.equals(afterPolygon.start, afterPolygon.start))
				addSegmentPointsY(plist, realPolygon, afterPolygon, step, co2);
		}
	}

	/**
	 * Translates the piece's start and end x coordinates into indices in the compacted xval,
	 * scales them by this.step (the value also passed to splineStrategy.setData) and copies that
	 * inclusive run of realPolygon points, rounding x up.
	 */
	private void addSegmentPointsX(List<SplinePolygon> plist,
			SplinePolygon realPolygon, SplinePolygon nullPolygon, double cnt1,
			double cnt2, int pos) {
		int start = indexOfX(nullPolygon.start);
		int end = indexOfX(nullPolygon.end);

			for (int i = start * this.step, max = end * this.step + 1; i < max; i++) {
				nullPolygon.polygon.addPoint(Math.ceil(realPolygon.polygon
						.getXpoints().get(i)), realPolygon.polygon.getYpoints()
						.get(i));
			}
		
		plist.add(nullPolygon);

	}

	/**
	 * Same as addSegmentPointsX, but matches y coordinates and rounds y up.
	 */
	private void addSegmentPointsY(List<SplinePolygon> plist,
			SplinePolygon realPolygon, SplinePolygon nullPolygon, double cnt1,
			double cnt2) {
		int start = indexOfY(nullPolygon.start);
		int end = indexOfY(nullPolygon.end);
		for (int i = start * this.step, max = end * this.step + 1; i < max; i++) {
			nullPolygon.polygon.addPoint(realPolygon.polygon.getXpoints().get(i),
					Math.ceil(realPolygon.polygon.getYpoints().get(i)));
		}
		plist.add(nullPolygon);
	}

	@Override
	protected void drawLineAndFill(AbstractGraphics ag, Projector projector,
			SplinePolygon polygon, SplinePolygon fillPolygon,
			AbstractLineSeries<ChartProjector> series) {
		// A one-point polygon cannot form a line, so it is drawn as a shape over its bounds, using
		// the NULL paint tag for null pieces. Only polygons passed to the superclass are disposed
		// afterwards.
		if (dots
				&& polygon.polygon.size() == 1) {
			SeriesPaintTags tag = SeriesPaintTags.DEFAULT;
			if (polygon.isNull)
				tag = SeriesPaintTags.NULL;
			Rectangle2D bounds = new Rectangle2D(polygon.polygon.getBounds2D());
			ShapePainter.paint(ag, tag, paintMode, bounds, style, -1);
		} else {
			super.drawLineAndFill(ag, projector, polygon, fillPolygon, series);
			polygon.dispose();
		}
	}

	private SplinePolygon createPolygon(double[] xpoints, double[] ypoints,
			boolean isNull) {
		SplinePolygon splinePolygon = new SplinePolygon(isNull);

		// The spline is fed the whole array each call, so the interpolated points reflect exactly
		// xpoints and ypoints.
		this.splineStrategy.setData(xpoints, ypoints, xpoints.length, this.step);

		Polygon2D poly = new Polygon2D(xpoints.length);
		Point2D[] points = this.splineStrategy.getLines();
		// start and end are cleared before the loop and read after it, so each polygon gets only
		// the bounds that addPoint recorded for its own points.
		start = null;
		end = null;
		for (int l = 0; l < points.length; l++) {
			addPoint(projector, tempPoint, planePoint, poly,
					points[l].getX(), points[l]
							.getY());
		}
		splinePolygon.setPolygon(poly);
		splinePolygon.start = start;
		splinePolygon.end = end;
		return splinePolygon;
	}

	/**
	 * Returns the first buffer index whose x matches under DoubleComparator, or -1 after printing
	 * to standard error when none does.
	 */
	private int indexOfX(double start) {
		for (int i = 0; i < this.xval.length; i++) {
			if (DoubleComparator.equals(this.xval[i], start)) {
				return i;
			}
		}
		System.err.println("Unreachable code");
		return -1;
	}

	private int indexOfY(double start) {
		for (int i = 0; i < this.yval.length; i++) {
			if (DoubleComparator.equals(this.yval[i], start)) {
				return i;
			}
		}
		System.err.println("Unreachable code");
		return -1;
	}

	/**
	 * Drops the cached buffers once the superclass finalizer has run.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.NULL = null;
		this.xval = null;
		this.yval = null;
	}

	/**
	 * Copies to - from elements, zero-padding when the source runs short. For example, original
	 * length 3 with from 1 and to 5 gives [o1, o2, 0, 0]. It throws IllegalArgumentException when
	 * to is less than from.
	 */
	public static final double[] copyOfRange(double[] original, int from,
			int to) {
		int newLength = to - from;
		if (newLength < 0)
			throw new IllegalArgumentException(from + " > " + to);
		double[] copy = new double[newLength];
		System.arraycopy(original, from, copy, 0, Math.min(
				original.length - from, newLength));
		return copy;
	}

}
