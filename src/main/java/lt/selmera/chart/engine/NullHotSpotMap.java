/*
 * Provides a HotSpotMap whose mapping and clearing calls do nothing and whose shape lookups return
 * null, shared through the public static instance field.
 */
package lt.selmera.chart.engine;

import java.awt.Shape;

import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Rectangle2D;

public class NullHotSpotMap extends HotSpotMap {

	public static final NullHotSpotMap instance = new NullHotSpotMap();

	public void clearEntity(ChartEntity entity) {

	}

	public void mapEntity(ChartEntity entity, Shape area) {

	}

	public void mapEntity(ChartEntity entity, Rectangle2D area) {

	}

	public Shape getEntityShape(Point2D p) {
		return null;
	}

	public Shape getEntityShape(ChartEntity entity) {
		return null;
	}
}
