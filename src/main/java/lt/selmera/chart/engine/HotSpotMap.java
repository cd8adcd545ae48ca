package lt.selmera.chart.engine;

import java.awt.Shape;
import java.io.Serializable;
import java.util.List;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * 
 * HotSpotMap collects all entity graphics on the chart into a graphical map.
 * Given a point on chart it should map it to correct entity object to get all
 * information that is available.
 * 
 */
public abstract class HotSpotMap implements Serializable {

    public static int controlFlag;

	// shared flag consulted by the drawing code to choose its path
	public static int hotSpotFlag = 0;
	/**
	 * Clear entity from the whole mapping.
	 * 
	 * @param entity
	 *            Entity to be removed.
	 */
	public abstract void clearEntity(ChartEntity entity);

	/**
	 * Maps chart's object part to graphics path.
	 * 
	 * @param entity
	 *            The entity for mapping.
	 * @param positionInChart
	 *            The path for entity placed in chart
	 */
	public abstract void mapEntity(ChartEntity entity, Shape positionInChart);
	
	public abstract void mapEntity( ChartEntity entity, Rectangle2D rectangle2D) ;

	public void mapEntity(ChartEntity entity, Point2D point) {
	}

	/**
	 * Get final shape for given entity.
	 * 
	 * @param position
	 *            Position on chart. like last mouse click.
	 * @return Entity shape or null if not found at position.
	 */
	public abstract Shape getEntityShape(Point2D position) ;

	/**
	 * Get final shape for given entity.
	 * 
	 * @param entity
	 *            Entity to search for.
	 * @return Entity shape or null if not found.
	 */
	public abstract Shape getEntityShape(ChartEntity entity) ;

	/**
	 * Find a topmost entity in a point.
	 * 
	 * @param position
	 *            Position of the point.
	 * @return The topmost entity in erea. null if not found.
	 */
	public ChartEntity findEntityAt(Point2D position) {
		return null;
	}

	/**
	 * Get position of the entity on the chart.
	 * 
	 * @param entity
	 *            Entity to search for.
	 * @return position of the entity on chart
	 */
	public Point2D getEntityPosition(ChartEntity entity) {

		return null;
	}

	protected boolean contains(ChartEntity entity, ChartEntity check) {
		int flag = HotSpotMap.hotSpotFlag;
		ChartEntity c = check;
		while (c != null) {
			boolean b =  entity.equals(c);
			if (flag != 0)
				return b;
			if (b)
				return true;
			c = c.getParentEntity();
			if (flag != 0)
				return false;

		}
		return false;
	}

	/**
	 * Finds all entities in point in original order they are placed.
	 * 
	 * @param position
	 */
	public List<ChartEntity> findAllEntitiesAt(Point2D position) {
		return null;
	}
}
