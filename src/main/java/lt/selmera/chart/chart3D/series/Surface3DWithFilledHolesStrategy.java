package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

/**
 * 3D surface with NaN inside. Matrix model of surface holes (NaNs) will be filled with data
 * interpolated from closest neighbors.
 * 
 * 
 */
public class Surface3DWithFilledHolesStrategy<ChartProjector extends Projector> extends AbstractSurface3DStrategy {

    protected boolean[][] interpolated;
    /*
     * (non-Javadoc)
     * 
     * @see lt.selmera.chart.chart3D.series.AbstractSurface3DStrategy#preDraw()
     */
    @Override
    protected boolean preDraw() {

        interpolated = new boolean[rows][columns];

        return fillHoles();
    }

    /*
     * (non-Javadoc)
     * 
     * @see lt.selmera.chart.chart3D.series.AbstractSurface3DStrategy#pointer()
     */
    @Override
    protected void pointer() {

        calculateMinMax(data, yMapper);

        MinMaxValues xMM = minMaxValues.get(DataColumnType.KEY);
        MinMaxValues yMM = minMaxValues.get(DataColumnType.VALUE);
        MinMaxValues zMM = minMaxValues.get(DataColumnType.EXTENT);
        double xStep = ((Double) xMapper.mapBack(1.0d) - (Double) xMapper.mapBack(0.0d)) / (rows - 1);
        double zStep = ((Double) zMapper.mapBack(1.0d) - (Double) zMapper.mapBack(0.0d)) / (columns - 1);
        double chartMinX = xMapper.map(xMapper.getProjectionRange().getMinimum());
        double chartMinZ = zMapper.map(zMapper.getProjectionRange().getMinimum());
        for (int i = 0; i < points.length; i++) {
            for (int j = 0; j < points[i].length; j++) {
                Double value = getMatrixData(i, j);
                double x = xMapper.map(i * xStep) - chartMinX;
                double z = zMapper.map(j * zStep) - chartMinZ;
                // Holes keep their position but get a NaN height to be filled later
                if (Double.isNaN(value) || Double.isInfinite(value)) {
                    points[i][j] = new Point3D(x, Double.NaN, z);
                }
                else {
                    points[i][j] = new Point3D(x, yMapper.map(value), z);
                }

                xMM.setMinMax(points[i][j].x);
                yMM.setMinMax(points[i][j].y);
                zMM.setMinMax(points[i][j].z);
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see lt.selmera.chart.chart3D.series.AbstractSurface3DStrategy#triangxxx()
     */
    @Override
    protected void triangxxx() {

        int l = 0;
        triangles = new Polygon3D[(columns - 1) * (rows - 1) * 2];
        
        colorsValue = new Double[(columns - 1) * (rows - 1) * 2];
        columnList = new Integer[(columns - 1) * (rows - 1) * 2];
        rowList = new Integer[(columns - 1) * (rows - 1) * 2];
        for (int i = 0; i < points.length - 1; i++) {
            for (int j = 0; j < points[i].length - 1; j++) {
                triangles[l] = new Polygon3D();
               
                colorsValue[l] = (points[i][j].y + points[i][j + 1].y + points[i + 1][j + 1].y) / 3;
                rowList[l] = i;
                columnList[l] = j;
                triangles[l].addPoint(points[i][j]);
                triangles[l].addPoint(points[i][j + 1]);
                triangles[l++].addPoint(points[i + 1][j + 1]);
                
                triangles[l] = new Polygon3D();
                rowList[l] = i;
                columnList[l] = j;
                colorsValue[l] = (points[i][j].y + points[i][j + 1].y + points[i + 1][j + 1].y) / 3;
                triangles[l].addPoint(points[i][j]);
                triangles[l].addPoint(points[i + 1][j]);
                triangles[l++].addPoint(points[i + 1][j + 1]);
            }
        }
    }

    /**
     * Fills discs of holes made by NaN in the surface, repeating until no hole remains or no
     * hole can be filled.
     * 
     * @return false if every point is a hole, otherwise true
     */
    protected boolean fillHoles() {

        boolean completed = false;
        boolean hole = false;
        boolean allHoles = true;
        while (!completed) {
            for (int i = 0; i < points.length; i++) {
                for (int j = 0; j < points[i].length; j++) {
                    if (Double.isNaN(points[i][j].y)) {
                        interpolateHole(i, j);
                    }
                    if (Double.isNaN(points[i][j].y)) {
                        hole = true;
                    }
                    else {
                        allHoles = false;
                    }
                }
            }
            if (!hole || allHoles) {
                completed = true;
            }
            hole = false;
        }
        return !allHoles;
    }

    private void interpolateHole(int i, int j) {
        int count = 0;
        double[] area = new double[8];
        if (i - 1 >= 0) {
            if (!Double.isNaN(points[i - 1][j].y)) {
                area[count++] = points[i - 1][j].y;
            }
        }
        if (i - 1 >= 0 && j - 1 >= 0) {
            if (!Double.isNaN(points[i - 1][j - 1].y)) {
                area[count++] = points[i - 1][j - 1].y;
            }
        }
        if (j - 1 >= 0) {
            if (!Double.isNaN(points[i][j - 1].y)) {
                area[count++] = points[i][j - 1].y;
            }
        }
        if (i + 1 < rows && j - 1 >= 0) {
            if (!Double.isNaN(points[i + 1][j - 1].y)) {
                area[count++] = points[i + 1][j - 1].y;
            }
        }
        if (i + 1 < rows) {
            if (!Double.isNaN(points[i + 1][j].y)) {
                area[count++] = points[i + 1][j].y;
            }
        }
        if (i + 1 < rows && j + 1 < columns) {
            if (!Double.isNaN(points[i + 1][j + 1].y)) {
                area[count++] = points[i + 1][j + 1].y;
            }
        }
        if (j + 1 < columns) {
            if (!Double.isNaN(points[i][j + 1].y)) {
                area[count++] = points[i][j + 1].y;
            }
        }
        if (i - 1 >= 0 && j + 1 < columns) {
            if (!Double.isNaN(points[i - 1][j + 1].y)) {
                area[count++] = points[i - 1][j + 1].y;
            }
        }
        if (count < 1) {
            return;
        }
        double sum = 0;
        for (int h = 0; h < count; h++) {
            sum += area[h];
        }
        points[i][j].y = sum / count;
        interpolated[i][j] = true;
    }
}
