package lt.selmera.chart.engine;

import java.awt.Shape;
import java.util.List;

import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;

/**
 * Mapping of chart objects and their graphics representation.
 * 
 * Caller using this map should know what manipulations must be done when item
 * is found.
 */
public interface ChartObjectsMap {

	/**
	 * Removes all (if specified) or an single object from mapping.
	 * 
	 * @param object
	 * @param objectPart
	 */
	public void clearChartObject(StyleEditorEntity object, AbstractPaintTags objectPart);

	/**
	 * Maps chart's object part to graphics path.
	 * 
	 * @param object
	 *            The object for mapping.
	 * @param objectPart
	 *            Object's part of style.
	 * @param graphics
	 *            Chart graphics path used to define shape of style for this
	 *            object.
	 */
	public void mapChartObject(StyleEditorEntity object, AbstractPaintTags objectPart, Shape graphics);

	/**
	 * Find all objects that have the input point inside their shape.
	 * 
	 * @param p
	 * @return List of chart objects.
	 */
	public List<? extends TaggedChartObject> findAllObjectsAt(Point2D p);

	/**
	 * Get all objects downstairway the hierarchy.
	 * 
	 * @return All objects in flat mapping.
	 */
	public List<? extends TaggedChartObject> getAllObjects();

	/**
	 * Finds the chart object at the given point.
	 * 
	 * @param point
	 */
	public TaggedChartObject findChartObjectAt(Point2D point);

	/**
	 * Method to get all shapes for reconstruction of graphics representation of
	 * Style.
	 * 
	 * @param object
	 *            Object that is registered with this map.
	 * @param objectPart
	 *            Single part of object.
	 * @return All beneath shapes with same key.
	 */
	public List<Shape> getChartObjectShapes(StyleEditorEntity object, AbstractPaintTags objectPart);

	public static interface TaggedChartObject {
		public StyleEditorEntity getChartObject();

		public AbstractPaintTags getPaintTag();

		public String getDescription();

		public String getDescription(int seriesIndex);
	}
}
