package lt.selmera.chart.models;

/**
 * <p>Types of meta data</p>
 */
public enum MetaDataType {
    LABEL, HINT, STYLE, DATE_FORMAT, NUMBER_FORMAT, BAR_WIDTH,
    PIE_EXPLODE, PIE_HEIGHT
}
