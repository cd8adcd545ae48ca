/*
 * Serializable factory that produces the legend symbol for an entity given its index.
 */
package lt.selmera.chart.legend;

import java.io.Serializable;

import lt.selmera.chart.engine.LegendSymbol;

public interface IndexedEntityLegendSymbolFactory extends Serializable {
	
	LegendSymbol createLegendSymbol(int index);
	
}
