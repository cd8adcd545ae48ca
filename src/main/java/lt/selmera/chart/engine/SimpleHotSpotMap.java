/*
 * Records which ChartEntity occupies which screen area, as a list of hot spots each holding either
 * a Shape or a Rectangle2D. A separate table stores an anchor position per entity. Mapping appends
 * to the list, and lookups scan from the end, so the latest mapped entity is found first.
 * clearEntity removes hot spots and their positions together. Entities whose sheet has "legend"
 * set to "true" are handled by their own rule when clearing.
 */
package lt.selmera.chart.engine;

import java.awt.Rectangle;
import java.awt.Shape;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class SimpleHotSpotMap  extends HotSpotMap {

	protected final ArrayList<HotSpot> map = new ArrayList<HotSpot>();
	/**
	 * This table is filled only by the Point2D overload of mapEntity and is independent of the hot
	 * spot list. Hashtable rejects null keys and values.
	 */
	private final Hashtable<ChartEntity, Point2D> entityPositions = new Hashtable<ChartEntity, Point2D>();

	/**
	 * Removes entries that the inherited contains check accepts for the given entity. If the given
	 * entity is a legend, all accepted entries go; otherwise accepted entries that are legends
	 * themselves are kept, so clearing a chart part leaves legend hot spots in place.
	 */
	public void clearEntity(ChartEntity entity) {
		int hotSpotFlag = (HotSpotMap.hotSpotFlag);

		Properties entitySheet = new Properties();
		entity.fillEntitySheet(entitySheet);
		boolean isLegend = entitySheet.getProperty("legend","").equals("true");

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			// child entities of the given entity are removed as well
			if (contains(entity, hotSpot.entity)) {
				if (!isLegend) {
					// The same Properties object is reused, so it is cleared first to keep the
					// cleared entity's legend flag out of this test.
					entitySheet.clear();
					hotSpot.entity.fillEntitySheet(entitySheet);
					if (!entitySheet.getProperty("legend","").equals("true")) {
						map.remove(i);
						// The entity's stored position is dropped together with its hot spot, so
						// getEntityPosition returns null afterwards.
						entityPositions.remove(hotSpot.entity);
					}
				} else {
					map.remove(i);
					entityPositions.remove(hotSpot.entity);
				}
			}
			if (hotSpotFlag != 0) break;
		}
	}

	protected void mapEntity(HotSpot hotSpot) {
		map.add(hotSpot);
	}

	public void mapEntity(ChartEntity entity, Shape area) {
		mapEntity(new HotSpot(entity, area));
	}

	public void mapEntity(ChartEntity entity, Rectangle2D area) {
		mapEntity(new HotSpot(entity, area));
	}

	/**
	 * Adds no hot spot; the entity only gets a position that getEntityPosition returns until
	 * clearEntity removes it.
	 */
	public void mapEntity(ChartEntity entity, Point2D location) {
		entityPositions.put(entity, new Point2D(location));
	}

	public Point2D getEntityPosition(ChartEntity entity) {
		return entityPositions.get(entity);
	}

	/**
	 * Returns the entity of the newest entry whose area contains p, or null.
	 */
	public ChartEntity findEntityAt(Point2D p) {
		int hotSpotFlag = (HotSpotMap.hotSpotFlag);

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			if (hotSpot.contains(p)) {
				return hotSpot.entity;
			}
			if (hotSpotFlag != 0) break;
		}
		return null;
	}

	public List<ChartEntity> findAllEntitiesAt(Point2D p) {
		int hotSpotFlag = (HotSpotMap.hotSpotFlag);

		List<ChartEntity> entities = new ArrayList<ChartEntity>();

		for (int i = map.size() - 1; i >= 0; i--) {
			if (hotSpotFlag != 0) break;
			HotSpot hotSpot = map.get(i);
			if (hotSpot.contains(p)) {
				entities.add(hotSpot.entity);
			}
			if (hotSpotFlag != 0) break;
		}

		return entities;
	}

	public Object[] findEntitiesIntersecting(Rectangle r) {
		int hotSpotFlag = (HotSpotMap.hotSpotFlag);

		List<ChartEntity> entities = new ArrayList<ChartEntity>();

		for (int i = map.size() - 1; i >= 0; i--) {
			if (hotSpotFlag != 0) break;
			HotSpot hotSpot = map.get(i);
			// The Shape is tested first and the rectangle is the fallback, so an entry matches
			// through whichever area it was mapped with.
			if (((hotSpot.shape != null) && (hotSpot.shape.intersects(r)))) {
				entities.add(hotSpot.entity);
			} else if (((hotSpot.rectangle != null) && (hotSpot.rectangle.intersects(r)))) {
				entities.add(hotSpot.entity);
			}
			if (hotSpotFlag != 0) break;
		}

		// The returned array holds ChartEntity values, newest first.
		return entities.toArray();
	}

	/**
	 * Returns null either when nothing contains p or when the hit entry was mapped with a
	 * rectangle, since such entries hold no Shape.
	 */
	public Shape getEntityShape(Point2D p) {
		int hotSpotFlag = (HotSpotMap.hotSpotFlag);

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			if (hotSpot.contains(p)) {
				return hotSpot.shape;
			}
			if (hotSpotFlag != 0) break;
		}
		return null;
	}

	public Object[] findEntitiesInside(Rectangle r) {
		int hotSpotFlag = (HotSpotMap.hotSpotFlag);

		List<ChartEntity> entities = new ArrayList<ChartEntity>();

		for (int i = map.size() - 1; i >= 0; i--) {
			if (hotSpotFlag != 0) break;
			HotSpot hotSpot = map.get(i);
			// A rectangle entry counts when r contains it; a shape entry counts when the shape
			// contains r.
			if (((hotSpot.rectangle != null) && (r.contains(hotSpot.rectangle)))) {
				entities.add(hotSpot.entity);
			} else if (((hotSpot.shape != null) && (hotSpot.shape.contains(r))))
				entities.add(hotSpot.entity);
			if (hotSpotFlag != 0) break;
		}

		return entities.toArray();
	}

	/**
	 * Do not use. Will be very slow.
	 */
	public Shape getEntityShape(ChartEntity entity) {
		int hotSpotFlag = (HotSpotMap.hotSpotFlag);

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			// Matches using the stored entity's equals, newest first. As with the point lookup, a
			// rectangle-mapped entity yields null.
			if (hotSpot.entity.equals(entity)) {
				return hotSpot.shape;
			}
			if (hotSpotFlag != 0) break;
		}
		return null;
	}

	/**
	 * Each constructor sets one of shape and rectangle and leaves the other null. contains uses
	 * shape when it is set and otherwise the rectangle.
	 */
	public static class HotSpot implements Serializable {

		public ChartEntity entity;
		public Shape shape;
		public Rectangle2D rectangle;

		public HotSpot(ChartEntity entity, Rectangle2D rectangle) {
			this.entity = entity;
			// Stores a new Rectangle2D built from the argument rather than the caller's object.
			this.rectangle = new Rectangle2D(rectangle);
		}

		public HotSpot(ChartEntity entity, Shape shape) {
			this.entity = entity;
			this.shape = shape;
		}

		public boolean contains(Point2D p) {
			return (shape != null) ? shape.contains(p) : rectangle.contains(p);
		}

	}
}
