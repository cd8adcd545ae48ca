/*
 * Base for 3D vector drawing strategies. The first call to draw caches the series' data model,
 * meta model, three axis mappers, style and plane mapper. Every later call refreshes only the
 * projector, paint mode, base value and null-value flag, then runs the series' model validator and
 * clears the min/max trackers. Subclasses turn data into screen points through projectPoint and
 * record ranges in minMaxValues, which series read back through getMinMaxValues.
 */
package lt.selmera.chart.chart3D.series;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.Map;

import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.ArrayDataModel;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MetaDataModel;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.enums.PaintMode;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point3D;

public abstract class AbstractVector3DStrategy<ChartProjector extends Projector> implements Serializable {

    protected AxisMapper xMapper;
    protected AxisMapper yMapper;
    protected AxisMapper zMapper;

    protected ArrayDataModel model = null;
    protected MetaDataModel metaModel;
    protected PlaneMapper3D mapper;
    protected Style style;
    protected double zoomMultiplier = 1;
    /**
     * Scratch points that callers can pass to projectPoint, so per-point drawing reuses them
     * instead of allocating new ones.
     */
    protected GeneralPoint tempPoint = new Point3D(0, 0, 0);
    protected Point3D planePoint = new Point3D(0, 0, 0);
    protected Object baseValue;
    protected Projector projector;
    protected PaintMode paintMode;
    protected boolean isConnected = false;
    protected boolean showNullValues = false;
    protected boolean dirty = true;

    /**
     * Keyed by column type; resetMinMaxValues fills only KEY, VALUE and EXTENT, and the map stays
     * empty until the first draw.
     */
    protected Map<DataColumnType, MinMaxValues> minMaxValues = new EnumMap<DataColumnType, MinMaxValues>(DataColumnType.class);

    /**
     * Puts fresh trackers in place, so ranges found in an earlier draw never leak into the next
     * one.
     */
    private void resetMinMaxValues() {
        minMaxValues.put(DataColumnType.KEY, new MinMaxValues());
        minMaxValues.put(DataColumnType.VALUE, new MinMaxValues());
        minMaxValues.put(DataColumnType.EXTENT, new MinMaxValues());
    }

    public void draw(AbstractGraphics g, Projector p, PlaneMapper3D mapper, HotSpotMap hotspotMap, boolean showNullValues, Style style, Object baseValue, Vector3DSeries series) {
        // A null model marks the first call; on later calls the style and mapper arguments are
        // ignored in favour of the cached ones.
        if (model == null) {
            model = series.getDataModel().castToArray();
            metaModel = series.getMetaDataModel();
            xMapper = series.getXMapper();
            yMapper = series.getYMapper();
            zMapper = series.getZMapper();
            this.style = style;
            this.mapper = mapper;
        }
        this.projector = p;
        this.paintMode = series.getPaintMode();
        this.baseValue = baseValue;
        // The null-value flag is read from the series, not taken from the showNullValues argument.
        this.showNullValues = series.getShowNullValues();

        if (series.getModelValidator() != null) {
            series.getModelValidator().validate(series.getKeyType());
        }

        // Trackers start empty for each draw, so min/max getters return null until a subclass
        // records values.
        resetMinMaxValues();
    }

    public abstract void dispose();

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Maps the data triple into the plane mapper's space, writing into point, then projects that
     * into res; the cast requires the projector to return a Point3D.
     */
    protected Point3D projectPoint(Projector p, GeneralPoint point, Point3D res, double xVal, double yVal, double zVal) {
        return (Point3D) p.project(mapper.map(xVal, yVal, zVal, point), res);
    }

    protected Map<DataColumnType, MinMaxValues> getMinMaxValues() {
        return minMaxValues;
    }
}
