package lt.selmera.chart.chart3D.series;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.util.List;

import lt.selmera.chart.IndexedChartElementEntity;
import lt.selmera.chart.chart2D.series.SeriesHelper;
import lt.selmera.chart.chart3D.engine.Cone3D;
import lt.selmera.chart.chart3D.engine.PlaneMapper3D;
import lt.selmera.chart.chart3D.engine.Pole3D;
import lt.selmera.chart.chart3D.engine.Projector3D;
import lt.selmera.chart.chart3D.engine.Transformation3D;
import lt.selmera.chart.chart3D.engine.vecmath.Matrix4x4;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;
import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.AbstractStyles;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.Style;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.chart.style.tags.VectorPaintTags;
import lt.selmera.chart.util.DoubleComparator;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Area;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Polygon3D;

/**
 * Strategy for the vector 3D drawing
 */
public class Vector3DStrategy extends AbstractVector3DStrategy<Projector> {

    /**
     * Pole radius factor
     */
    private double poleRadius;
    /**
     * Cone length factor
     */
    private double coneLength;
    /**
     * Cone tip radius factor
     */
    private double coneRadius;
    /**
     * Flag that shows whether the cone bottom has to be filed
     */
    private boolean fillConeBottom;
    /**
     * Number of points used to build the pole and the cone
     */
    private int pointCount;

    private MinMaxValues keyRange;            /* Minimal and maximal X values */
    private MinMaxValues valueRange;            /* Minimal and maximal Y values */
    private MinMaxValues extentRange;            /* Minimal and maximal Z values */

    /**
     * Constructor
     */
    public Vector3DStrategy() {
        super();
        this.poleRadius = 0.01;
        this.coneLength = 0.3;
        this.coneRadius = 0.014;
        this.fillConeBottom = true;
        this.pointCount = 3;
        this.keyRange = null;
        this.valueRange = null;
        this.extentRange = null;
    }

    @Override
    public void draw(AbstractGraphics graphics, Projector projector, PlaneMapper3D planeMapper, HotSpotMap map, boolean showNullValues, Style style, Object baseValue, Vector3DSeries series) {
        series.getChart().container().getChartObjectsMap().clearChartObject(series,SeriesPaintTags.DEFAULT);
        super.draw(graphics, projector, planeMapper, map, showNullValues, style, baseValue, series);

        keyRange = super.minMaxValues.get(DataColumnType.KEY);
        valueRange = super.minMaxValues.get(DataColumnType.VALUE);
        extentRange = super.minMaxValues.get(DataColumnType.EXTENT);

        fixStyles();

        Pole3D pole = new Pole3D();
        Cone3D cone = new Cone3D();

        pole.setPointsCount(pointCount);
        cone.setPointsCount(pointCount);

        cone.setDrawBottom(fillConeBottom);

        if (fillConeBottom) {
            pole.setBounds(-poleRadius / 2, 0, -poleRadius / 2, poleRadius / 2, 1 - coneLength, poleRadius / 2);
            cone.setBounds(-coneRadius / 2, 1 - coneLength, -coneRadius / 2, coneRadius / 2, 1, coneRadius / 2);
        } else {
            double r = (coneRadius != 0) ? coneRadius : poleRadius;
            pole.setBounds(-poleRadius / 2, 0, -poleRadius / 2, poleRadius / 2, 1 - poleRadius * coneLength / r, poleRadius / 2);
            cone.setBounds(-coneRadius / 2, 1 - coneLength, -coneRadius / 2, coneRadius / 2, 1, coneRadius / 2);
        }

        for (int i = 0; i < model.getPointCount(); i++) {
            drawPrimitive(graphics, i, (Projector3D) projector, map, showNullValues, baseValue, series, pole, cone);
        }
    }

    /**
     * Method draws single vector
     *
     * @param graphics         Graphics to paint on
     * @param i                Source point index
     * @param projector        3D to 2D projector
     * @param map              HotSpot map
     * @param showNullValues   Whether null values are shown
     * @param baseValue        Base value of the series
     * @param series           Series to draw
     * @param cone0            Cone
     * @param pole0            Pole
     */
    public void drawPrimitive(AbstractGraphics graphics, int i, Projector3D projector, HotSpotMap map,
                              boolean showNullValues, Object baseValue, Vector3DSeries series, Pole3D pole0, Cone3D cone0) {
        ChartObjectsMap chartObjectsMap = series.getChart().container().getChartObjectsMap();
        double x1 = xMapper.map(model.getValueAt(DataColumnType.KEY, i));
        double y1 = yMapper.map(model.getValueAt(DataColumnType.VALUE, i));
        double z1 = zMapper.map(model.getValueAt(DataColumnType.EXTENT, i));
        double x2 = xMapper.map(model.getValueAt(DataColumnType.EXTRA, i));
        double y2 = yMapper.map(model.getValueAt(DataColumnType.EXTRA2, i));
        double z2 = zMapper.map(model.getValueAt(DataColumnType.EXTRA3, i));

        keyRange.setMinMax(x1);
        valueRange.setMinMax(y1);
        extentRange.setMinMax(z1);
        keyRange.setMinMax(x2);
        valueRange.setMinMax(y2);
        extentRange.setMinMax(z2);

        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;

        Matrix4x4 trans = directionMatrix(dx, dy, dz);
        trans.setValue(0, 3, x1);
        trans.setValue(1, 3, y1);
        trans.setValue(2, 3, z1);

        Transformation3D transformation = new Transformation3D(trans.get());

        float offsetX = 0;
        float offsetY = 0;
        float offsetZ = 0;

        pole0.setDrawTransformation(transformation, offsetX, offsetY, offsetZ);
        cone0.setDrawTransformation(transformation, offsetX, offsetY, offsetZ);

        Object styles = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
        Style st;
        if (styles != null) {
            st = ((AbstractStyles) styles).getStyle();
        } else {
            st = this.style;
        }

        Area area = new Area();

        if (!(DoubleComparator.equals(pole0.getBounds().z2, 0) || DoubleComparator.equals(cone0.getBounds().y2 - cone0.getBounds().y, 1))) {
            List<?> polygons = pole0.draw(i, graphics, projector, mapper, VectorPaintTags.POLE, st, series.getPaintMode());
            if (polygons != null) {
                for (Object polygon : polygons) {
                    List<Polygon2D> l = ((Polygon3D) polygon).transformTo2DTriangles(series.getChart().getX(), series.getChart().getY());
                    for (Polygon2D pg : l) {
                        area.add(new Area(pg));
                    }
                }
            }
        }
        if (!(DoubleComparator.equals(cone0.getBounds().z2, 0) || DoubleComparator.equals(cone0.getBounds().y2 - cone0.getBounds().y, 0))) {
            List<?> polygons = cone0.draw(i, graphics, projector, mapper, VectorPaintTags.CONE, st, series.getPaintMode());
            if (polygons != null) {
                for (Object polygon : polygons) {
                    List<Polygon2D> l = ((Polygon3D) polygon).transformTo2DTriangles(series.getChart().getX(), series.getChart().getY());
                    for (Polygon2D pg : l) {
                        area.add(new Area(pg));
                    }
                }
            }
        }
        if (!area.isEmpty()) {
            chartObjectsMap.mapChartObject(series,SeriesPaintTags.DEFAULT, area);
            map.mapEntity(new IndexedChartElementEntity(series, metaModel, model, i), area);
        }
    }

    /**
     * Method calculates the vector cross product
     *
     * @param v0 first vector
     * @param v1 second vector
     * @return the cross product of vectors
     */
    private Vector3d crossProduct(Vector3d v0, Vector3d v1) {
        double x = v0.y * v1.z - v0.z * v1.y;
        double y = v0.z * v1.x - v0.x * v1.z;
        double z = v0.x * v1.y - v0.y * v1.x;
        return new Vector3d(x, y, z);
    }

    /**
     * Method calculates a matrix that turns the Y axis to the given direction
     * and stretches it to the direction length
     *
     * @param dx difference between X coordinates
     * @param dy difference between Y coordinates
     * @param dz difference between Z coordinates
     * @return rotation and scale matrix
     */
    private Matrix4x4 directionMatrix(double dx, double dy, double dz) {
        Vector3d up = new Vector3d(0, 1, 0);
        Vector3d vec = new Vector3d(dx, dy, dz);
        Vector3d direction = new Vector3d(vec.x, vec.y, vec.z);
        direction.normalize();
        double ang = StrictMath.acos(Vector3d.dot(up, direction));
        Vector3d crossProduct = crossProduct(up, direction);
        crossProduct.normalize();
        Point3D p = new Point3D(crossProduct.x, crossProduct.y, crossProduct.z);
        Matrix4x4 rotation = axisRotationMatrix(p, ang);
        double sx = 2;
        double sy = vec.length() / up.length();
        double sz = 2;
        Point3D scale = new Point3D(sx, sy, sz);
        return Matrix4x4.mul_m4_m4(rotation, Matrix4x4.scaleMatrix(scale));
    }

    /**
     * This method calculates rotation for the axis and the angle
     *
     * @param direction axis direction
     * @param angle rotation angle
     * @return rotation matrix
     */
    private Matrix4x4 axisRotationMatrix(Point3D direction, double angle) {
        Matrix4x4 m = new Matrix4x4();
        double x = direction.x;
        double y = direction.y;
        double z = direction.z;

        double sin = StrictMath.sin(angle);
        double cos = StrictMath.cos(angle);

        double xcos = x * x;
        double ycos = y * y;
        double zcos = z * z;
        double xy = x * y;
        double xz = x * z;
        double yz = y * z;

        double[][] m4_dat = m.get();

        m4_dat[0][0] = xcos + cos * (1 - xcos);
        m4_dat[1][0] = xy - cos * xy + sin * z;
        m4_dat[2][0] = xz - cos * xz - sin * y;
        m4_dat[3][0] = 0;
        m4_dat[0][1] = xy - cos * xy - sin * z;
        m4_dat[1][1] = ycos + cos * (1 - ycos);
        m4_dat[2][1] = yz - cos * yz + sin * x;
        m4_dat[3][1] = 0;
        m4_dat[0][2] = xz - cos * xz + sin * y;
        m4_dat[1][2] = yz - cos * yz - sin * x;
        m4_dat[2][2] = zcos + cos * (1 - zcos);
        m4_dat[3][2] = 0;
        m4_dat[0][3] = 0;
        m4_dat[1][3] = 0;
        m4_dat[2][3] = 0;
        m4_dat[3][3] = 1;

        return m;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        if (dirty) {
            xMapper = null;
            yMapper = null;
            zMapper = null;
            mapper = null;
            metaModel = null;
            model = null;
            style = null;
            dirty = false;
        }
    }

    /**
     * If styling is null then method sets a pole and cone background to white color
     */
    protected void fixStyles() {

        // Fix style
        if (style.getBackground(".") == null && style.getBackground("cone") == null && style.getBackground("pole") == null) {
            style.setBackground(Color.WHITE);
            style.setComposite(VectorPaintTags.DEFAULT.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
        }

        // Fix cone style
        if (style.getBackground("cone") == null) {
            style.setBackground(Color.WHITE);
            style.setComposite(VectorPaintTags.CONE.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
        }

        // Fix pole style
        if (style.getBackground("pole") == null) {
            style.setBackground(Color.WHITE);
            style.setComposite(VectorPaintTags.POLE.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
        }

        // Fix per-point styles
        for (int i = 0; i < model.castToArray().getPointCount(); i++) {
            Object ped = SeriesHelper.getMetaData(metaModel, model, DataColumnType.STYLE, i);
            Style st;
            if (ped != null) {
                st = (((AbstractStyles) ped).getStyle());
                if (st.getBackground(".") == null && st.getBackground("cone") == null && st.getBackground("pole") == null) {
                    st.setBackground(Color.WHITE);
                    st.setComposite(VectorPaintTags.DEFAULT.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
                }

                if (st.getBackground("cone") == null) {
                    st.setBackground(Color.WHITE);
                    st.setComposite(VectorPaintTags.CONE.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
                }

                if (st.getBackground("pole") == null) {
                    st.setBackground(Color.WHITE);
                    st.setComposite(VectorPaintTags.POLE.getTag(), AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
                }
            }
        }
    }

    /**
     * Method returns Pole radius factor
     *
     * @return Pole radius factor
     */
    public double getPoleRadius() {
        return poleRadius;
    }

    /**
     * Method sets pole radius factor
     *
     * @param poleRadius Pole radius factor
     */
    public void setPoleRadius(double poleRadius) {
        if (Double.isNaN(poleRadius) || Double.isInfinite(poleRadius) || poleRadius < 0)
            throw new IllegalArgumentException("The value can't be NaN, Infinite or Negative");
        this.poleRadius = poleRadius;
    }

    /**
     * Method returns Cone length
     *
     * @return Cone length
     */
    public double getConeLength() {
        return coneLength;
    }

    /**
     * Method sets cone length
     *
     * @param coneLength Cone length
     */
    public void setConeLength(double coneLength) {
        if (Double.isNaN(coneLength) || Double.isInfinite(coneLength)) {
            throw new IllegalArgumentException("The value can't be NaN or Infinite.");
        }
        if ((coneLength < 0) || coneLength > 1) {
            throw new IllegalArgumentException("The value must be in range [0, 1].");
        }
        this.coneLength = coneLength;
    }

    /**
     * Method returns cone radius factor
     *
     * @return cone radius factor
     */
    public double getConeRadius() {
        return coneRadius;
    }

    /**
     * Method sets cone radius factor
     *
     * @param coneRadius cone radius factor
     */
    public void setConeRadius(double coneRadius) {
        if (Double.isNaN(coneRadius) || Double.isInfinite(coneRadius) || coneRadius < 0)
            throw new IllegalArgumentException("The value can't be NaN, Infinite or Negative");
        this.coneRadius = coneRadius;
    }

    /**
     * Method returns true if the cone bottom has to be filed in.
     *
     * @return true if the cone bottom has to be filed in, false - otherwise.
     */
    public boolean isFillConeBottom() {
        return fillConeBottom;
    }

    /**
     * Method sets sets the cone bottom fill in flag
     *
     * @param fillConeBottom sets the cone bottom fill in flag
     */
    public void setFillConeBottom(boolean fillConeBottom) {
        this.fillConeBottom = fillConeBottom;
    }

    /**
     * Method returns a number of points used to build the pole and the cone.
     *
     * @return a number of points used to build the pole and the cone.
     */
    public int getPointCount() {
        return pointCount;
    }

    /**
     * Method sets number of points used to build the pole and the cone.
     *
     * @param pointCount number of points used to build the pole and the cone.
     */
    public void setPointCount(int pointCount) {
        if (pointCount < 1) {
            throw new IllegalArgumentException("The value must be > 0");
        }
        this.pointCount = pointCount;
    }
}
