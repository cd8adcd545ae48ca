package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

/**
 * Class defining strategy for drawing surfaces with holes.
 * 
 * 
 */
public class Surface3DWithHolesStrategy<ChartProjector extends Projector> extends AbstractSurface3DStrategy {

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

                if (Double.isNaN(value) || Double.isInfinite(value)) {
                    points[i][j] = null;
                }
                else {

                    double x = xMapper.map(i * xStep) - chartMinX;
                    double z = zMapper.map(j * zStep) - chartMinZ;
                    points[i][j] = new Point3D(x, yMapper.map(value), z);

                    xMM.setMinMax(points[i][j].x);
                    yMM.setMinMax(points[i][j].y);
                    zMM.setMinMax(points[i][j].z);
                }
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

                if (points[i][j] == null || points[i][j + 1] == null || points[i + 1][j + 1] == null
                        || points[i + 1][j] == null) {
                    triangles[l] = null;
                    rowList[l] = i;
                    columnList[l] = j;
                    l++;
                    triangles[l] = null;
                    rowList[l] = i;
                    columnList[l] = j;
                    l++;
                }
                else {
                    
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
    }
}
