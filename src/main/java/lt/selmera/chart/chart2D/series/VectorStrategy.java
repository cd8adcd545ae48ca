/*
 * Draws a vector series in which every data point becomes an arrow from its (KEY, VALUE) pair to
 * its (EXTENT, EXTRA) pair, skipping points where any of the four values is null. For each arrow,
 * draw projects both ends, builds a straight shaft and computes two wing points from the shaft
 * direction. calculateArrowWing and makeArrowHead turn those into a four-corner head that is
 * filled and outlined. Both the shaft and the head are registered in the chart objects map and the
 * hotspot map under the point's index. The arrow's shape is set by arrowAngle, arrowLength and
 * innerArrowHeadPosition, and the setters clamp the first and last.
 */
package lt.selmera.chart.chart2D.series;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.PlaneMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.chart.util.ShapePainter;
import lt.selmera.math.geom.Line2D;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Polygon2D;

public class VectorStrategy<ChartProjector extends Projector> extends
		AbstractVectorStrategy<ChartProjector> {

	/**
	 * Angle in degrees between the shaft and each wing. setArrowAngle keeps it within 5..45; the
	 * initial 15 already lies in that range.
	 */
	private double arrowAngle = 15;

	/**
	 * Distance, in projected units, from the tip back to each wing point. Nothing in this class
	 * changes it.
	 */
	private int arrowLength = 15;
	
	/**
	 * Where the notch corner sits, measured from the tip (0) to the midpoint between the wings
	 * (1). The setter keeps it within 0.2..1.0.
	 */
	private double innerArrowHeadPosition = 0.5;

	/**
	 * Scratch points that projectPoint overwrites for every data point, so they hold only the
	 * current arrow's tail and tip.
	 */
	protected Point2D linePt1 = new Point2D(0, 0);
	protected Point2D linePt2 = new Point2D(0, 0);
	
	protected Point2D projectedPoint = new Point2D(0, 0);

	@Override
	public void draw(AbstractGraphics graphics, ChartProjector projector,
			PlaneMapper mapper, HotSpotMap hotspotMap, Style defaultStyle,
			Object baseValue, VectorSeries series) {

		ChartObjectsMap shapeMap = series.getChart().container()
				.getChartObjectsMap();
		
		// Both tag lists are emptied before anything is mapped, so a repeated draw holds only this
		// pass's shapes.
		shapeMap.clearChartObject(series, SeriesPaintTags.DEFAULT);
		shapeMap.clearChartObject(series, SeriesPaintTags.FOCUS);
		
		super.draw(graphics, projector, mapper, hotspotMap, defaultStyle,
				baseValue, series);

		hotspotMap.clearEntity(series);
		graphics.clip(projector.getProjectionArea());
		// The key range widens by both the tail and the tip key, and the value range by both value
		// ends, so the ranges cover whole arrows.
		MinMaxValues minMaxKey = minMaxValues.get(DataColumnType.KEY);
		MinMaxValues minMaxValue = minMaxValues.get(DataColumnType.VALUE);
		for (int i = 0, n = model.getPointCount(); i < n; i++) {
			Style style = SeriesHelper.getChartObjectStyle(metaModel, model,
					defaultStyle, i);
			graphics.setColor(style.getForeground());

			Object keyValue1 = this.model.getValueAt(DataColumnType.KEY, i);
			Object valueValue1 = this.model.getValueAt(DataColumnType.VALUE, i);
			Object keyValue2 = this.model.getValueAt(DataColumnType.EXTENT, i);
			Object valueValue2 = this.model.getValueAt(DataColumnType.EXTRA, i);

			// only points with both ends fully defined are drawn
			if (keyValue1 != null && valueValue1 != null && keyValue2 != null
					&& valueValue2 != null) {
				minMaxKey.setMinMax(keyValue1);
				minMaxKey.setMinMax(keyValue2);
				minMaxValue.setMinMax(valueValue1);
				minMaxValue.setMinMax(valueValue2);

				projectPoint(projector, projectedPoint, linePt1, this.xMapper
						.map(keyValue1), this.yMapper.map(valueValue1));
				projectPoint(projector, projectedPoint, linePt2, this.xMapper
						.map(keyValue2), this.yMapper.map(valueValue2));

				// Mirrored angles put one wing on each side of the shaft.
				Point2D wingPt1 = calculateArrowWing(linePt1, linePt2,
						this.arrowAngle);
				Point2D wingPt2 = calculateArrowWing(linePt1, linePt2,
						-this.arrowAngle);

				final Line2D line = new Line2D(linePt1, linePt2);
				ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, line, style, i);

				final Polygon2D arrowHead = makeArrowHead(linePt2, wingPt1,
						wingPt2);
				ShapePainter.paintFill(graphics, SeriesPaintTags.DEFAULT, series.getPaintMode(), arrowHead, style, i);
				ShapePainter.paintOutline(graphics, SeriesPaintTags.DEFAULT, arrowHead, style, i);

				shapeMap.mapChartObject(series, SeriesPaintTags.DEFAULT, arrowHead);
				shapeMap.mapChartObject(series, SeriesPaintTags.DEFAULT, line);
				// The selection flag is looked up by the point index as a string; only a flag
				// equal to 1 adds the shapes to FOCUS.
				if (style.getFlag(i + "", "selection") == 1) {
					shapeMap.mapChartObject(series, SeriesPaintTags.FOCUS, arrowHead);
					shapeMap.mapChartObject(series, SeriesPaintTags.FOCUS, line);
				}
				
				// Head and shaft each get an entity with the same index i, so a hit on either part
				// resolves to the same data point.
				hotspotMap.mapEntity(new IndexedChartElementEntity(series, this.metaModel, this.model, i), arrowHead);
				hotspotMap.mapEntity(new IndexedChartElementEntity(series, this.metaModel, this.model, i), line);
			}
		}

	}

	/**
	 * Steps back arrowLength from the tip along the shaft's unit direction rotated by angle.
	 * Example: tail (0,0), tip (100,0), angle 15 gives x = 100 - 15*cos15 ≈ 85.51 and y =
	 * -15*sin15 ≈ -3.88; with -15 the y value is +3.88.
	 */
	private Point2D calculateArrowWing(final Point2D startLine,
			final Point2D endLine, final double angle) {
		final Point2D wingPt = new Point2D();
		// When tail and tip coincide, length is 0 and the shaft has no direction, so the wing
		// collapses onto the tip.
		final double length = Math.sqrt(StrictMath.pow(endLine.x
				- startLine.x, 2)
				+ StrictMath.pow(endLine.y - startLine.y, 2));
		if (length == 0) {
			wingPt.x = endLine.x;
			wingPt.y = endLine.y;
			return wingPt;
		}
		wingPt.x = endLine.x
				- this.arrowLength
				* (StrictMath.cos(Math.toRadians(angle))
						* (endLine.x - startLine.x) / length - StrictMath
						.sin(Math.toRadians(angle))
						* (endLine.y - startLine.y) / length);
		wingPt.y = endLine.y
				- this.arrowLength
				* (StrictMath.sin(Math.toRadians(angle))
						* (endLine.x - startLine.x) / length + StrictMath
						.cos(Math.toRadians(angle))
						* (endLine.y - startLine.y) / length);

		return wingPt;
	}

	/**
	 * Builds the corners wing1, tip, wing2, then a notch point between the wings' midpoint and the
	 * tip. With the wings from the example above, the midpoint is (85.51,0), and position 0.5 puts
	 * the notch at (92.76,0).
	 */
	private Polygon2D makeArrowHead(final Point2D linePt2,
			final Point2D wingPt1, final Point2D wingPt2) {
		final double xmidPt21 = (wingPt1.x + wingPt2.x) / 2;
		final double ymidPt21 = (wingPt1.y + wingPt2.y) / 2;
		final Polygon2D arrowHead = new Polygon2D();
		arrowHead.addPoint(wingPt1.x, wingPt1.y);
		arrowHead.addPoint(linePt2.x, linePt2.y);
		arrowHead.addPoint(wingPt2.x, wingPt2.y);
		arrowHead.addPoint(xmidPt21 * this.innerArrowHeadPosition
				+ linePt2.x * (1 - this.innerArrowHeadPosition), ymidPt21
				* this.innerArrowHeadPosition + linePt2.y
				* (1 - this.innerArrowHeadPosition));
		arrowHead.close();

		return arrowHead;
	}

	/**
	 * Out-of-range input is clamped instead of rejected: 60 becomes 45 and 2 becomes 5.
	 */
	public void setArrowAngle(double arrowAngle) {
		if (arrowAngle < 5) {
			arrowAngle = 5;
		} else if (arrowAngle > 45) {
			arrowAngle = 45;
		}
		this.arrowAngle = arrowAngle;
	}

	public double getArrowAngle() {
		return arrowAngle;
	}

	/**
	 * Clamped to 0.2..1.0; at 1.0 the notch lies on the line between the wings, so the head draws
	 * as a plain triangle.
	 */
	public void setInnerArrowHeadPosition(double innerArrowHeadPosition) {
		if (innerArrowHeadPosition < 0.2) {
			innerArrowHeadPosition = 0.2;
		} else if (innerArrowHeadPosition > 1.0) {
			innerArrowHeadPosition = 1.0;
		}
		this.innerArrowHeadPosition = innerArrowHeadPosition;
	}

	public double getInnerArrowHeadPosition() {
		return innerArrowHeadPosition;
	}

	@Override
	public void dispose() {
		// References are released only while dirty, and clearing the flag makes any later call a
		// no-op.
		if (dirty) {
			this.metaModel = null;
			this.model = null;
			this.style = null;
			this.xMapper = null;
			this.yMapper = null;
			this.linePt1 = null;
			this.linePt2 = null;
			this.projectedPoint = null;
			
			dirty = false;
		}
	}
}
