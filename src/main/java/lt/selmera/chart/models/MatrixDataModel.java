/*
 * Adds cell access by two indexes and per-dimension point counts to the data model.
 */
package lt.selmera.chart.models;

public interface MatrixDataModel extends DataModel {

	Object getValueAt(DataColumnType type, int dim1Address, int dim2Address);

	void setValueAt(DataColumnType type, int dim1Address, int dim2Address, Object value);

	int getPointCount(MatrixDimensions dimension);
}
