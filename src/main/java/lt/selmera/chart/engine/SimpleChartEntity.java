/*
 * Holds an entity's long description, short description and optional parent as plain fields. The
 * shorter constructors delegate to the three-argument one, defaulting a missing text to "" and a
 * missing parent to null.
 */
package lt.selmera.chart.engine;

import java.util.Properties;

public class SimpleChartEntity implements ChartEntity {

	private String description;
	private String shortDescription;
	private ChartEntity parentEntity;

	public SimpleChartEntity() {
		this("", "", null);
	}

	public SimpleChartEntity(String description) {
		this(description, "", null);
	}

	public SimpleChartEntity(String description, ChartEntity parent) {
		this(description, "", parent);
	}

	public SimpleChartEntity(String description, String shortDescription,
			ChartEntity parent) {
		this.description = description;
		this.shortDescription = shortDescription;
		this.parentEntity = parent;
	}

	/**
	 * Only the long description is written. Properties rejects null values, so this throws
	 * NullPointerException after setDescription(null).
	 */
	public void fillEntitySheet(Properties properties) {
		properties.setProperty("description", description);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public String getShortDescription() {
		return shortDescription;
	}

	@Override
	public ChartEntity getParentEntity () {
		return parentEntity;
	}
}
