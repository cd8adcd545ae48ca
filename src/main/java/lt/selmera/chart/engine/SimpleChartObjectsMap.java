/*
 * Keeps an ordered list of hot spots, each pairing a style editor entity and paint tag with the
 * Shape it was drawn in. It answers hit tests, shape lookups and removals against that list.
 * mapChartObject appends to the end, and every scan walks from the end backwards, so the most
 * recently mapped object is returned first. A stored entity or tag matches its argument when both
 * are null or when the stored value's equals accepts it. Clearing and shape lookup also cover
 * entries whose entity's parent equals the given entity.
 */
package lt.selmera.chart.engine;

import java.awt.Shape;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.style.tags.AbstractPaintTags;
import lt.selmera.math.geom.Point2D;

public class SimpleChartObjectsMap implements ChartObjectsMap {

	/**
	 * Insertion order is the only ordering, and the backward scans rely on it to put the newest
	 * entries first.
	 */
	protected final List<HotSpot> map = new ArrayList<HotSpot>();

	/**
	 * Walking from the end lets remove(i) drop an entry without shifting the indices still to be
	 * visited.
	 */
	public void clearChartObject(StyleEditorEntity chartObject,
			AbstractPaintTags paintTag) {
		// The flag is read once per call. A nonzero value ends the loop after its first pass, so
		// only the last entry is examined.
		int d = (HotSpotMap.hotSpotFlag);

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			TaggedChartObjectImpl chartObjectTag = hotSpot.chartObjectTagged;
			if (((chartObjectTag.getChartObject() == null) && (chartObject == null))
					|| ((chartObjectTag.getChartObject() != null) && (chartObjectTag
							.getChartObject().equals(chartObject)))) {

				if (((chartObjectTag.getPaintTag() == null) && (paintTag == null))
						|| ((chartObjectTag.getPaintTag() != null) && (chartObjectTag
								.getPaintTag().equals(paintTag)))) {
					map.remove(i);

				}
			}
			// we have also to check that parents were not those which were deleted

			if ((chartObjectTag.getChartObject() != null) && (chartObject != null)) {
				// This is the child case: the entry's entity must name the argument as its parent.
				// An entity that is its own parent is skipped here, since the first check already
				// covers it.
				if ((chartObjectTag.getChartObject().getParent() != null) &&
						(!chartObjectTag.getChartObject().equals(chartObjectTag.getChartObject().getParent())) &&
						(chartObjectTag.getChartObject().getParent().equals(chartObject))) {
					if (((chartObjectTag.getPaintTag() == null) && (paintTag == null))
							|| ((chartObjectTag.getPaintTag() != null) && (chartObjectTag
									.getPaintTag().equals(paintTag)))) {
						map.remove(i);
					}
				}
			}
			if (d != 0)
				break;
		}
	}

	/**
	 * Pairs an entity with a paint tag and has no setters. It is an inner class, so each instance
	 * keeps a reference to the map that created it.
	 */
	protected class TaggedChartObjectImpl implements TaggedChartObject {
		private StyleEditorEntity chartObject;
		private AbstractPaintTags paintTag;

		public TaggedChartObjectImpl(StyleEditorEntity chartObject, AbstractPaintTags paintTag) {
			this.chartObject = chartObject;
			this.paintTag = paintTag;
		}

		public StyleEditorEntity getChartObject() {
			return chartObject;
		}

		public AbstractPaintTags getPaintTag() {
			return paintTag;
		}

		/**
		 * Null parts print as "null"; for example, with both fields null the result is "null :
		 * null : null". The last part is the tag's own toString.
		 */
		public String getDescription() {
			return ((chartObject != null) ? chartObject.getClass()
					.getSimpleName() : "null")
					+ " : "
					+ ((paintTag != null) ? paintTag.getClass().getSimpleName()
							: "null") + " : " + paintTag;
		}

		/**
		 * Uses the same format with the index placed after the entity's class name; for example,
		 * index 3 gives "<entity class> 3 : <tag class> : <tag>".
		 */
		public String getDescription(int i) {
			return ((chartObject != null) ? chartObject.getClass()
					.getSimpleName() : "null")
					+ " "
					+ i
					+ " : "
					+ ((paintTag != null) ? paintTag.getClass().getSimpleName()
							: "null") + " : " + paintTag;
		}
	}

	/**
	 * Hit testing delegates to the stored Shape, so an entry mapped with a null area throws
	 * NullPointerException on contains.
	 */
	public class HotSpot implements Serializable {
		public TaggedChartObjectImpl chartObjectTagged;
		public Shape shape;

		public HotSpot(TaggedChartObjectImpl chartObjectTagged, Shape shape) {
			this.chartObjectTagged = chartObjectTagged;
			this.shape = shape;
		}

		public boolean contains(Point2D p) {
			return shape.contains(p);
		}

		public Shape getShape() {
			return shape;
		}
	}

	/**
	 * Nothing is deduplicated, so mapping the same entity and tag twice adds two entries, and both
	 * are reported by the lookups.
	 */
	public void mapChartObject(StyleEditorEntity chartObject,
			AbstractPaintTags paintTag, Shape area) {
		mapChartObject(new HotSpot(new TaggedChartObjectImpl(chartObject,
				paintTag), area));
	}

	/**
	 * This is the single point where entries are added, so a subclass overriding it changes how
	 * every mapping is stored.
	 */
	protected void mapChartObject(HotSpot hotSpot) {
		map.add(hotSpot);
	}

	/**
	 * Returns null for a null point. Otherwise it returns all entries whose shape contains p,
	 * newest first, or an empty list when none does.
	 */
	public List<? extends TaggedChartObject> findAllObjectsAt(Point2D p) {
		int d = (HotSpotMap.hotSpotFlag);

		if (p == null) {
			return null;
		}

		List<TaggedChartObject> taggedEntities = new ArrayList<TaggedChartObject>();

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			if (hotSpot.contains(p)) {
				taggedEntities.add(hotSpot.chartObjectTagged);
			}
			if (d != 0)
				break;
		}

		return taggedEntities;
	}

	public List<? extends TaggedChartObject> getAllObjects() {
		int d = (HotSpotMap.hotSpotFlag);

		List<TaggedChartObject> taggedEntities = new ArrayList<TaggedChartObject>();

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			// With a nonzero flag the loop exits before adding anything, so the returned list is
			// empty.
			if (d != 0)
				break;
			taggedEntities.add(hotSpot.chartObjectTagged);
			if (d != 0)
				break;
		}

		return taggedEntities;
	}

	/**
	 * Returns the newest entry whose shape contains p, or null when none does.
	 */
	public TaggedChartObjectImpl findChartObjectAt(Point2D p) {
		int d = (HotSpotMap.hotSpotFlag);

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);

			if (hotSpot.contains(p)) {
				return hotSpot.chartObjectTagged;
			}

			if (d != 0)
				break;
		}
		return null;
	}

	/**
	 * Uses the same matching as clearChartObject, including entries whose entity's parent equals
	 * the argument. The result is newest first, and an empty list rather than null when nothing
	 * matches.
	 */
	public List<Shape> getChartObjectShapes(StyleEditorEntity chartObject,
			AbstractPaintTags paintTag) {
		int d = (HotSpotMap.hotSpotFlag);

		List<Shape> shapes = new ArrayList<Shape>();

		for (int i = map.size() - 1; i >= 0; i--) {
			HotSpot hotSpot = map.get(i);
			TaggedChartObjectImpl chartObjectTag = hotSpot.chartObjectTagged;
			if (((chartObjectTag.getChartObject() == null) && (chartObject == null))
					|| ((chartObjectTag.getChartObject() != null) && (chartObjectTag
							.getChartObject().equals(chartObject)))) {

				if (((chartObjectTag.getPaintTag() == null) && (paintTag == null))
						|| ((chartObjectTag.getPaintTag() != null) && (chartObjectTag
								.getPaintTag().equals(paintTag)))) {
					shapes.add(hotSpot.getShape());
				}
			}
			// also include objects whose parent is the given object

			if ((chartObjectTag.getChartObject() != null) && (chartObject != null)) {
				if ((chartObjectTag.getChartObject().getParent() != null) &&
						(!chartObjectTag.getChartObject().equals(chartObjectTag.getChartObject().getParent())) &&
						(chartObjectTag.getChartObject().getParent().equals(chartObject))) {
					if (((chartObjectTag.getPaintTag() == null) && (paintTag == null))
							|| ((chartObjectTag.getPaintTag() != null) && (chartObjectTag
									.getPaintTag().equals(paintTag)))) {
						shapes.add(hotSpot.getShape());
					}
				}
			}
			if (d != 0)
				break;
		}
		return shapes;
	}
}
