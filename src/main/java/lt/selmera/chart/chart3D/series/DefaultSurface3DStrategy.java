/*
 * Turns a matrix data model into a grid of 3D points and then into a triangle mesh for a surface
 * chart. pointer first runs calculateMinMax, which records the model in data and widens the min
 * and max fields. It then places one point per cell, spacing rows along x and columns along z, and
 * widens the per-axis min/max ranges. triangxxx splits each grid cell into two triangles and
 * keeps, for each triangle, its row, column and a colour value. Non-finite cell values are drawn
 * at height 0.
 */
package lt.selmera.chart.chart3D.series;

import lt.selmera.chart.engine.Projector;
import lt.selmera.chart.mapper.AxisMapper;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.models.MatrixDataModel;
import lt.selmera.chart.models.MatrixDimensions;
import lt.selmera.chart.util.MinMaxValues;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon3D;

/**
 * Default strategy computing the points and triangles of a 3D surface
 * 
 * @param <P>
 *            any kind of projector implementing default interface {@link Projector}
 */

public class DefaultSurface3DStrategy<P extends Projector> extends AbstractSurface3DStrategy {

	private static final long	serialVersionUID	= 593564513345499839L;

	@Override
	protected void pointer() {
	
		calculateMinMax(this.data, yMapper);
		MinMaxValues x = minMaxValues.get(DataColumnType.KEY);
		MinMaxValues y = minMaxValues.get(DataColumnType.VALUE);
		MinMaxValues z = minMaxValues.get(DataColumnType.EXTENT);
	
		
		//calculate segment lengths
		double segmentLengthX = ((double)xMapper.mapBack(1.0)-(double)xMapper.mapBack(0.0))/(rows - 1);
		double segmentLengthZ = ((double)zMapper.mapBack(1.0)-(double)zMapper.mapBack(0.0))/(columns - 1);
		//offsets depending on viewport
		double offsetX = xMapper.map(xMapper.getProjectionRange().getMinimum());
		double offsetZ = zMapper.map(zMapper.getProjectionRange().getMinimum());
		
		boolean canSkip = false;
		
		for (int row = 0; row < points.length; row++) {
			
			for (int column = 0; column < points[row].length; column++) {
				Double value = getMatrixData(row, column);
				double positionX = xMapper.map(row * segmentLengthX) - offsetX;
				double positionZ = zMapper.map(column * segmentLengthZ) - offsetZ;

				// NaN and infinite cells get height 0, and min is lowered to 0 so the flat point
				// stays within the value range.
				canSkip = Double.isNaN(value) || (Double.isInfinite(value.doubleValue()));

				if (canSkip) {
					points[row][column] = new Point3D(positionX, 0, positionZ);
					//where is bottom? Should we have selectable base value?
					if (min > 0) {
						min = 0;
					}
				} else {
					points[row][column] = new Point3D(positionX, yMapper.map(value), positionZ);
				}
				
				// Records every placed point's coordinates per axis for later range calculations.
				x.setMinMax(points[row][column].x);
				y.setMinMax(points[row][column].y);
				z.setMinMax(points[row][column].z);
			}
		}
	
	}

	@Override
	protected void triangxxx() {
		// Two triangles per grid cell. For example, 3 rows and 4 columns give 2 * 3 * 2 = 12
		// triangles. This count relies on points having rows by columns entries.
		this.triangles = new Polygon3D[(columns - 1) * (rows - 1) * 2];
		colorsValue = new Double[triangles.length];
		columnList = new Integer[triangles.length];
		rowList = new Integer[triangles.length];
		int index = -1;
		
		for (int r = 0, rr = points.length - 1; r < rr; r++) {
			for (int c = 0, cc = points[r].length - 1; c < cc; c++) {				
				triangles[++index] = new Polygon3D();
				// The colour value is the mean height of the first triangle's three corners. The
				// second triangle reuses it, so both halves of a cell share one colour.
				colorsValue[index] = (points[r][c].y + points[r][c + 1].y + points[r + 1][c + 1].y)/ 3;
				rowList[index] = r;
				columnList[index] = c;
				
				// The first triangle covers the corners (r,c), (r,c+1) and (r+1,c+1), above the
				// cell's diagonal.
				triangles[index].addPoint(points[r][c]);
				triangles[index].addPoint(points[r][c+1]);	
				triangles[index].addPoint(points[r+1][c+1]);

				triangles[++index] = new Polygon3D();
				rowList[index] = r;
				columnList[index] = c;	
				colorsValue[index] = colorsValue[index - 1];

				// The second triangle shares the diagonal from (r,c) to (r+1,c+1) and closes the
				// cell through (r+1,c).
				triangles[index].addPoint(points[r][c]);
				triangles[index].addPoint(points[r+1][c]);
				triangles[index].addPoint(points[r+1][c+1]);				
			}
		}
			
	}

	@Override
	protected void calculateMinMax(MatrixDataModel model, AxisMapper axx) {
		
		// Keeps the model in data for the later point pass.
		this.data = model;
	
		boolean canSkip = false;
		
		for (int row = 0; row < model.getPointCount(MatrixDimensions.ROWS); row++) {
			for (int column = 0; column < model.getPointCount(MatrixDimensions.COLUMNS); column++) {
				
				Double value = getMatrixData(row, column);

				canSkip = Double.isNaN(value) || (Double.isInfinite(value.doubleValue()));
				// Non-finite values count as 0. Others are compared after mapping, so min and max
				// are in axis coordinates and are only widened here, never reset.
				value = canSkip ? 0.0 : axx.map(value);

				if (value < min) {
					min = value;
				}
				if (value > max) {
					max = value;
				}
			}
		}
	}
	
}
