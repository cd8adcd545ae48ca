/*
 * Change event that adds the first and last index of the affected point range. It optionally
 * carries the changed values.
 */
package lt.selmera.chart.models;

public class ArrayDataModelChangeEvent extends DataModelChangeEvent
{

	protected int firstIndex, lastIndex;

	public ArrayDataModelChangeEvent(DataModel src,
			DataModelEvent evt,
			int firstIndex,
			int lastIndex,
			Object[] values)
	{
		super(src, evt, values);
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}

	public ArrayDataModelChangeEvent(DataModel src,
			DataModelEvent evt,
			int firstIndex,
			int lastIndex)
	{
		// The super call here omits the values array.
		super(src, evt);
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}

	public int getFirstIndex()
	{
		return firstIndex;
	}

	public int getLastIndex()
	{
		return lastIndex;
	}

}
