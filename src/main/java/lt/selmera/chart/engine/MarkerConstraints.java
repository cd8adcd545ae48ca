package lt.selmera.chart.engine;

import lt.selmera.math.geom.GeneralPoint;

/**
 * MarkerConstraints " are flying objects" containing all input data. They are
 * specific to Chart implementation and can vary for each Chart.
 * 
 */
public class MarkerConstraints {

	private GeneralPoint location;
	private ChartEntity entity;

	public MarkerConstraints() {

	}

	public void applyTo(Marker marker, Projector projector) {
		marker.setEntity(entity);
		marker.setLocation(projector, location);
	}

	public GeneralPoint getLocation() {
		return location;
	}

	public void setLocation(GeneralPoint location) {
		this.location = location;
	}

	public ChartEntity getEntity() {
		return entity;
	}

	public void setEntity(ChartEntity entity) {
		this.entity = entity;
	}
}
