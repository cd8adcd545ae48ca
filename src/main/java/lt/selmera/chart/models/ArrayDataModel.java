/*
 * Models whose values are addressed by a column key and a single point index. Column descriptors
 * can be attached per key.
 */
package lt.selmera.chart.models;

public interface ArrayDataModel extends DataModel
{
	/**
	 * Gets object from column, index
	 * 
	 * @param columnType
	 *            logical column key
	 * @param index
	 * @return data at the column, index location
	 */
	public Object getValueAt(DataColumnType columnType, int index);

	/**
	 * Sets value to location.
	 * 
	 * @param columnType
	 *            logical column key
	 * @param index
	 * @param value
	 */
	public void setValueAt(DataColumnType columnType, int index, Object value);

	public int getPointCount();

	/**
	 * As an interface member this is public even without the modifier.
	 */
	void addColumn(DataColumnType columnType, DataModelColumn column);
}
