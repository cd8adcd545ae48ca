/*
 * Holds the switches shared by model validators: whether validation runs, whether sorting is on,
 * the sort direction and the key column. Subclasses supply the actual sortedness, stack and
 * validation checks. Defaults are validation on, sorting off, ascending, no key.
 */
package lt.selmera.chart.models;

import java.io.Serializable;

abstract public class AbstractModelValidator implements Serializable
{
	protected boolean validate = true;
	protected boolean sortEnabled = false;
	protected SortDirection sortDirection = SortDirection.ASCENDING;
	/**
	 * Null until set; nothing here requires it before validate is called.
	 */
	protected DataColumnType keyType = null;

	public abstract boolean isSorted(DataColumnType axis, SortDirection sort);

	public abstract boolean isStackConsistent();

	public abstract void validate(DataColumnType key);

	public void setValidationEnabled(boolean v)
	{
		validate = v;
	}

	public boolean isValidationEnabled()
	{
		return validate;
	}

	public SortDirection getSortDirection()
	{
		return sortDirection;
	}

	public void setSortDirection(SortDirection sortDirection)
	{
		this.sortDirection = sortDirection;
	}

	public boolean isSortEnabled()
	{
		return sortEnabled;
	}

	public void setSortEnabled(boolean sortEnabled)
	{
		this.sortEnabled = sortEnabled;
	}

	public DataColumnType getKeyType()
	{
		return keyType;
	}

	public void setKeyType(DataColumnType type)
	{
		this.keyType = type;
	}
}
