/*
 * Empty marker interface; the style enums implement it, and it adds no methods to them.
 */
package lt.selmera.chart.style.enums;

public interface StyleObject { }
