package lt.selmera.chart.mapper;

import java.util.ArrayList;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.models.AbstractDataModel;
import lt.selmera.chart.text.AbstractTextPainter;
import lt.selmera.math.geom.PolarPoint;

/**
 * <p>
 * Class is used for radar chart calculations. Mapping categories table values
 * to Polar point is performed here. This class will provide AxisMapper
 * abilities to map values to Cartesian coordinates.
 *
 */
public abstract class AbstractRadarMapper extends AbstractAxisMapper {

    public final double radius = 6.0 / 15;
    protected final AxisMapper axisMapper;
    protected ArrayList<AbstractDataModel> models = new ArrayList<AbstractDataModel>();
    protected int axisCount = 1;
    protected double initAngle = 0;

    public AbstractRadarMapper(AxisMapper axisMapper) {
        this.axisMapper = axisMapper;
    }

    @Override
    public String formatKey(Object obj) {
        return axisMapper.formatKey(obj);
    }

    @Override
    public double getPreferredHeight(AbstractGraphics graphics, AbstractTextPainter paint) {
        return axisMapper.getPreferredHeight(graphics, paint);
    }

    @Override
    public double getPreferredWidth(AbstractGraphics graphics, AbstractTextPainter paint) {
        return axisMapper.getPreferredWidth(graphics, paint);
    }

    @Override
    public AxisScale getScale() {
        return axisMapper.getScale();
    }

    @Override
    public AxisMapperRange getViewRange() {
        return axisMapper.getViewRange();
    }

    @Override
    @Deprecated
    public double map(Object key) {
        return -1;
    }

    /**
     * Change axis count on field [0.. N],
     * @param count axis count
     */
    public void setAxisCount(int count) {
        this.axisCount = count;
    }

    /**
     * Returns axis count.
     * @return axis count
     */
    public int getAxisCount() {
        return axisCount;
    }

    /**
     * Init axis position in field [0 to 2*PI I mean in RAD]. Where
     * initialized concrete gravity point -> polar center.
     *
     * @param init
     */
    public void setInitAxisPosition(double init) {
        this.initAngle = init;
    }

    /**
     * Returns axis position in radians.
     * @return axis position
     */
    public double getInitAxisPosition() {
        return initAngle;
    }

    /**
     * Will map same value(s) from viewable range(s) to given axis. In result
     * will be adequate Polar point(s) for current chart gravity and symmetry
     * properties.
     *
     * @param obj
     *            value to map
     * @param axisId
     *            axis id to map
     * @return Polar point
     */
    public abstract PolarPoint map(Double obj, Object axisId);

    /**
     * Will map only one value from viewable range to given axis. In result will
     * be adequate Polar point(s) for current chart gravity and symmetry
     * properties.
     *
     * @param axisId
     *            axis id to map
     * @param obj
     *            value to map
     * @return Polar point
     */
    public abstract PolarPoint mapAxis(Integer axisId, Object obj);
}
