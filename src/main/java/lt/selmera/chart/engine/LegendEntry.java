package lt.selmera.chart.engine;

import java.io.Serializable;

/**
 * LegendEntry class represents a basic entry in the Chart Legend.
 * 
 */
public class LegendEntry implements Serializable {

	private LegendSymbol symbol;
	private String label;
	private String endLabel;
	private ChartEntity referencedEntity;

	/**
	 * Legend Entry constructor specifying a legend symbol.
	 * 
	 * @param label
	 *            The text(html) label of the legend symbol.
	 * @param symbol
	 *            The symbol held by this entry.
	 */
	public LegendEntry(String label, LegendSymbol symbol) {
		this.symbol = symbol;
		this.label = label;
	}

	/**
	 * Legend Entry constructor specifying a legend symbol.
	 * 
	 * @param beginLabel
	 *            The text(html) label of the legend symbol.
	 * @param endLabel
	 *            The label that marks end of the symbol.
	 * @param symbol
	 *            The symbol held by this entry.
	 */
	public LegendEntry(String beginLabel, String endLabel, LegendSymbol symbol) {
		this.symbol = symbol;
		this.label = beginLabel;
		this.endLabel = endLabel;
	}

	/**
	 * Sets the label of the legend symbol.
	 * 
	 * @param label
	 *            Text (html label).
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Get the legend label that marks this symbol.
	 * 
	 * @return Legend label.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Get the endLabel - part of legend label that marks end of the symbol.
	 * 
	 * @return Legend endLabel.
	 */
	public String getEndLabel() {
		return endLabel;
	}

	/**
	 * Gets the underlying legend symbol.
	 * 
	 * @return LegendSymbol for this entry.
	 */
	public LegendSymbol getSymbol() {
		return symbol;
	}

	/**
	 * Sets the entity that this legend entry refers to.
	 * 
	 * @param entity
	 *            ChartEntity that this entity refers to and its style might be
	 *            editable from this one.
	 */
	public void setReferencedEntity(ChartEntity entity) {
		this.referencedEntity = entity;
	}

	/**
	 * Gets the entity that this legend entry refers to.
	 * 
	 * @return ChartEntity shared referenced entity.
	 */
	public ChartEntity getReferencedEntity() {
		return referencedEntity;
	}

}
