/*
 * Receives DataModelChangeEvent objects describing additions, changes or deletions in a data
 * model, and is Serializable.
 */
package lt.selmera.chart.models;

import java.io.Serializable;

public interface ChartDataModelListener extends Serializable {

	void modelChanged(DataModelChangeEvent e);

}
