/*
 * Common contract of chart data models: listener registration and event firing, conversion methods
 * returning an ArrayDataModel or MatrixDataModel, a column presence check and disposal, with
 * getAddressDimensions telling whether the model is an array or a matrix.
 */
package lt.selmera.chart.models;

public interface DataModel {
	
	@SuppressWarnings("rawtypes")
	public void addListener(ChartDataModelListener listener);
	
	@SuppressWarnings("rawtypes")
	public void removeListener(ChartDataModelListener listener);
	
	/**
	 * Technical dimensions of this data model.
	 */
	public DataModelDimensions getAddressDimensions();
	
	public int getValuesInPoint();
	
	public ArrayDataModel castToArray();
	public MatrixDataModel castToMatrix();
	
	public void fireDataChanged(DataModelChangeEvent changeEvent);
	
	public void dispose();

	public boolean hasColumn(DataColumnType column);

}
