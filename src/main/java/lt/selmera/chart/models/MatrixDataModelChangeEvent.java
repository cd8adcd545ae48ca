/*
 * Describes a change to a matrix model as a row range plus one column, with optional prior values
 * passed on for listeners. The constructors without a column set it to -1, meaning the event spans
 * whole rows.
 */
package lt.selmera.chart.models;

public class MatrixDataModelChangeEvent extends DataModelChangeEvent {

	/**
	 * firstRow and lastRow are taken as given, with no ordering or range check.
	 */
	protected int firstRow;
	protected int lastRow;
	protected int column;

	public MatrixDataModelChangeEvent(DataModel source, DataModelEvent type, int fromRow, int toRow, int column) {
		// Delegates with no old values.
		this(source, type, fromRow, toRow, column, null);
	}

	public MatrixDataModelChangeEvent(DataModel source, DataModelEvent type, int fromRow, int toRow, int column, Object[] olddValues) {
		super(source, type);
		this.firstRow = fromRow;
		this.lastRow = toRow;
		this.column = column;
		this.olddValues = olddValues;
	}

	public MatrixDataModelChangeEvent(DataModel source, DataModelEvent type, int fromRow, int toRow) {
		this(source, type, fromRow, toRow, null);
	}

	public MatrixDataModelChangeEvent(DataModel source, DataModelEvent type, int fromRow, int toRow, Object[] olddValues) {
		super(source, type);
		this.firstRow = fromRow;
		this.lastRow = toRow;
		// -1 marks an event covering whole rows rather than one column.
		this.column = -1;
		this.olddValues = olddValues;
	}

	public int getColumn() {
		return column;
	}

	public int getFirstRow() {
		return firstRow;
	}

	public int getLastRow() {
		return lastRow;
	}
}
