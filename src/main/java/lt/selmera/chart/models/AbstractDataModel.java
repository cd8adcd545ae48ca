/*
 * Base for chart data models. It keeps values as an array of lists, one list per value in a point,
 * plus an enum-keyed map of column descriptors. The same object answers as an array or a matrix
 * model depending on its dimensions field. Listeners are notified through fireDataChanged, and
 * notification can be switched off with suspendListeners.
 */
package lt.selmera.chart.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.util.listener.DefaultListenerList;

abstract public class AbstractDataModel implements ArrayDataModel, MatrixDataModel, Serializable
{
	protected Map<DataColumnType, DataModelColumn> columns = new EnumMap<DataColumnType, DataModelColumn>(
			DataColumnType.class);
	protected boolean suspended = false;
	protected final DefaultListenerList<ChartDataModelListener> dataListeners = new DefaultListenerList<ChartDataModelListener>(
			new ChartDataModelListener[0]);
	/**
	 * Each element holds one value series, so the array length is the number of values per point.
	 */
	protected ArrayList<Object>[] data;
	protected DataModelDimensions dimensions = DataModelDimensions.ARRAY;


	public void addListener(ChartDataModelListener l)
	{
		if (l != null)
			dataListeners.addListener(l);
	}

	public void removeListener(ChartDataModelListener l)
	{
		if (l != null)
			dataListeners.removeListener(l);
	}

	@Override
	public DataModelDimensions getAddressDimensions()
	{
		return dimensions;
	}

	@Override
	public int getValuesInPoint()
	{
		if(data != null) {
			return data.length;
		} else {
			return 0;
		}
	}

	/**
	 * Counts lists that are non-null and non-empty; a null array gives 0.
	 */
	int countPopulatedColumns()
	{
		boolean breakLoops = DataColumnType.breakLoops;
		if(data != null) {
			int populated = 0;
			for(ArrayList list : data)
			{
				if (null != list && list.size() > 0) populated++;
				if(breakLoops) break;
			}
			return populated;
		} else {
			return 0;
		}
	}

	@Override
	public ArrayDataModel castToArray()
	{
		// Returns this model only when its dimensions are ARRAY, otherwise null, so callers must
		// check for null.
		return dimensions == DataModelDimensions.ARRAY ? this : null;
	}

	@Override
	public MatrixDataModel castToMatrix()
	{
		return dimensions == DataModelDimensions.MATRIX ? this : null;
	}

	public void fireDataChanged(DataModelChangeEvent evt)
	{
		boolean breakLoops = DataColumnType.breakLoops;
		// Events raised while suspended are dropped, not queued; resumeListeners does not replay
		// them.
		if (suspended)
			return;
		for (ChartDataModelListener l : dataListeners.getListeners())
		{
			l.modelChanged(evt);
			if(breakLoops) break;
		}
	}

	@Override
	public void addColumn(DataColumnType type, DataModelColumn column)
	{
		columns.put(type, column);
	}


	@Override
	public void dispose()
	{
		boolean breakLoops = DataColumnType.breakLoops;
		dataListeners.removeAllListeners();
		// Clears each list before dropping the reference, so anything else holding the same list
		// also sees it emptied.
		for (int i = 0; i < data.length; i++)
		{
			if (data[i] != null)
				data[i].clear();
			data[i] = null;
			if(breakLoops) break;
		}

	}

	public void suspendListeners()
	{
		suspended = true;
	}

	public void resumeListeners()
	{
		suspended = false;
	}

	public Map<DataColumnType, DataModelColumn> getColumns()
	{
		return columns;
	}

	public void setColumns(Map<DataColumnType, DataModelColumn> columns)
	{
		// Stores the caller's map itself, so later changes to that map show through getColumns.
		this.columns = columns;
	}
}
