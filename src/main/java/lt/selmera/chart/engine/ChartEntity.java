package lt.selmera.chart.engine;

import java.util.Properties;

/**
 * Interface used to describe chart entity: series, axis labels etc. 
 * that could be bound to Hot Spots in HotSpotMap.
 * 
 */
public interface ChartEntity {

	/**
	 * Returns short name and value of the chart entity. Labels 
	 * are used to notify user when mouse enters bounds of the 
	 * chart's hot spots bound to corresponding entity. I.e. if 
	 * it's axis entity, bar etc.   
	 * @return String containing short name and value of an entity
	 */
	String getDescription();
	
	/**
	 * If not null, this label will be used instead of {@link ChartEntity#getDescription()} in
	 * HotSpotMap label.
	 * @return  String containing short name and value of an entity
	 */
	String getShortDescription();
	
	/**
	 * Returns parent entity for current chart entity.
	 * @return parent entity or null if it is top level
	 */
	ChartEntity getParentEntity();
	
	/**
	 * Property sheet properties of an entity. Used to show 
	 * additional entity entries on HotSpot and method could be automatically 
	 * invoked to fill up sheet with data.   
	 * @param sheet to be filled up with properties
	 */
	void fillEntitySheet(Properties sheet);
	
	
}
