/*
 * Declares no constants and is marked deprecated.
 */
package lt.selmera.chart.models;

@Deprecated
public enum DataValueType {

}
