/*
 * Declares no fields or methods, so instances hold no column data.
 */
package lt.selmera.chart.models;

public class ArrayDataModelColumn
{
}
