/*
 * Provides a ChartObjectsMap that records nothing, shared through one static instance. Mapping and
 * clearing calls are ignored, and every lookup returns null rather than an empty list. Callers
 * that may be handed this map must therefore null-check each lookup result before iterating.
 */
package lt.selmera.chart.engine;

import java.awt.Shape;
import java.util.List;

import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;

public class NullChartObjectsMap implements ChartObjectsMap {

	private static final NullChartObjectsMap instance = new NullChartObjectsMap();

	public static ChartObjectsMap getInstance() {
		return instance;
	}

	public void mapChartObject(StyleEditorEntity chartObject,
			AbstractPaintTags paintTag, Shape area) {

	}

	public void clearChartObject(StyleEditorEntity chartObject,
			AbstractPaintTags paintTag) {

	}

	public TaggedChartObject findChartObjectAt(Point2D p) {
		return null;
	}

	public List<? extends TaggedChartObject> findAllObjectsAt(Point2D p) {
		return null;
	}

	public List<? extends TaggedChartObject> getAllObjects() {
		return null;
	}

	public List<Shape> getChartObjectShapes(StyleEditorEntity chartObject,
			AbstractPaintTags paintTag) {
		return null;
	}
}
