/*
 * Contract for a bar series, parameterised by the projector type it returns from getProjector.
 * Implementations expose the data and metadata models, the X, Y and Z axis mappers plus a
 * group-key mapper, the model validator, the paint mode and the key column type. layout receives
 * the available width and height.
 */
package lt.selmera.chart;

import lt.selmera.chart.engine.ChartSeries;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.AbstractModelValidator;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.DataModel;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.enums.Orientation;
import lt.selmera.chart.style.enums.PaintMode;

/**
 * ChartProjector fixes the concrete Projector subtype, so callers of getProjector need no cast.
 */
public interface AbstractBarSeries<ChartProjector extends Projector> extends ChartSeries
{
	public void layout(int width, int height);

	public Orientation getOrientation();

	public void setOrientation(Orientation orientation);

	public AxisMapper getGroupKey();

	public DataModel getDataModel();

	public MetaDataModel getMetaDataModel();

	public AxisMapper getXMapper();

	public AxisMapper getYMapper();

	public AxisMapper getZMapper();

	public AbstractModelValidator getModelValidator();

	public ChartProjector getProjector();

	public PaintMode getPaintMode();

	public DataColumnType getKeyType();
}
