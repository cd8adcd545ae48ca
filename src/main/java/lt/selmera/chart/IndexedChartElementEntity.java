/*
 * Identifies a single data item of a parent chart entity by its index in a data model, for hints
 * and labels. Two instances are equal when they share the same parent object and index. The
 * descriptions read the date format, number format and label or hint from the metadata for that
 * index. They then format the text with a LabelFormatter bound to the data model.
 */
package lt.selmera.chart;

import java.io.Serializable;
import java.util.Properties;

import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.engine.ChartEntity;
import lt.selmera.chart.marker.LabelFormatter;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;

/**
 * Class that represents an indexed item of a chart object.<br>
 * The parentEntity holds the entity which the item belongs to.<br>
 * The dataModel should be filled with something as well.
 */
public class IndexedChartElementEntity implements ChartEntity, Serializable {

    private final ChartEntity parentEntity;

    private final DataModel dataModel;

    private final MetaDataModel metaDataModel;

    private int index;

    private LabelFormatter labelFormatter;

    /** Parameters will be stored. No copies will be made. */
    public IndexedChartElementEntity(ChartEntity chartEntity,
            MetaDataModel metaDataModel, DataModel dataModel, int index) {
        this.dataModel = dataModel;
        this.parentEntity = chartEntity;
        this.index = index;
        this.metaDataModel = metaDataModel;
        this.labelFormatter = new LabelFormatter(dataModel);
    }

    @Override
	public int hashCode() {
        // Consistent with equals, because equal instances share the same parent object and index;
        // the data models play no part.
        return parentEntity.hashCode() + index + 1;
    }

    @Override
	public boolean equals(Object object) {

        if (null == object)
            return false;

        if (getClass() != object.getClass())
            return false;

        IndexedChartElementEntity other = (IndexedChartElementEntity) object;

        // Parents are compared by identity, not equals, so items of two equal but distinct parents
        // never match.
        return ((parentEntity == other.parentEntity) && (index == other.index));
    }

    /**
     * Returns null unless both models are present. The formatter's date and number formats are
     * reset from the item's metadata on each call before the LABEL value is formatted, so earlier
     * calls leave no formats behind.
     */
    public String getShortDescription() {

        if ((dataModel == null) || (metaDataModel == null))
            return null;

        Object dateFormat = SeriesHelper.getMetaData(metaDataModel, dataModel,
                DataColumnType.DATE_FORMAT, index);
        // The metadata value is cast to String, so a non-string format value throws
        // ClassCastException.
        labelFormatter.setDateFormat((String) dateFormat);

        Object numberFormat = SeriesHelper.getMetaData(metaDataModel,
                dataModel, DataColumnType.NUMBER_FORMAT, index);
        labelFormatter.setNumberFormat((String) numberFormat);

        Object labelString = SeriesHelper.getMetaData(metaDataModel, dataModel,
                DataColumnType.LABEL, index);
        return labelFormatter.format(labelString, index);
    }

    /**
     * Works like getShortDescription but formats the HINT metadata, and returns null when the item
     * has no hint.
     */
    public String getDescription() {

        if ((dataModel == null) || (metaDataModel == null))
            return null;

        Object numberFormat = SeriesHelper.getMetaData(metaDataModel,
                dataModel, DataColumnType.NUMBER_FORMAT, index);
        Object dateFormat = SeriesHelper.getMetaData(metaDataModel, dataModel,
                DataColumnType.DATE_FORMAT, index);
        labelFormatter.setDateFormat((String) dateFormat);
        labelFormatter.setNumberFormat((String) numberFormat);

        String hintString = (String) SeriesHelper.getMetaData(metaDataModel,
                dataModel, DataColumnType.HINT, index);

        if (hintString == null) {
            return null;
        }
        return labelFormatter.format(hintString, index);
    }

    /**
     * Return the parent chart object (as given in the constructor)
     */
    public ChartEntity getParentEntity() {
        return parentEntity;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Fills a Properties-Object with infos about this IndexedChartEntity. It
     * simply contains the index. To get more information, you should get the
     * parent entity
     *
     */
    public void fillEntitySheet(Properties p) {
        // Only the index is written; details about the item come from the parent entity.
        p.setProperty("index", Integer.toString(index));
    }

    protected MetaDataModel getMetaDataModel() {
        return metaDataModel;
    }

    protected DataModel getDataModel() {
        return dataModel;
    }

}
