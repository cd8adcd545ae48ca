/*
 * Draws a 3D spline series that leaves gaps at points whose key, value or extent is null. For each
 * segment from buildSeriesPolygons it smooths the top and bottom outlines with calculateSpline. It
 * builds one list of flags from the model that marks each valid point and each run of nulls after
 * it. Using that list, it cuts both splines into matching pieces. Pieces between valid points are
 * drawn as normal, and pieces that bridge a gap are drawn with the null flag set.
 */
package lt.selmera.chart.chart3D.series;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.engine.AbstractGraphics;
import lt.selmera.chart.engine.ChartObjectsMap;
import lt.selmera.chart.engine.HotSpotMap;
import lt.selmera.chart.models.DataColumnType;
import lt.selmera.chart.style.tags.SeriesPaintTags;
import lt.selmera.math.geom.Polygon3D;

public class NullSpline3DStrategy extends Spline3DStrategy {

	@Override
	protected void drawLine(AbstractGraphics g, Line3DSeries s, HotSpotMap hotspots) {
		// The default, null and focus chart objects of this series are cleared before anything
		// else, so stale entries go even when the model is empty and the method returns early.
		ChartObjectsMap map = s.getChart().container().getChartObjectsMap();
		map.clearChartObject(s,SeriesPaintTags.DEFAULT);
		map.clearChartObject(s,SeriesPaintTags.NULL);
		map.clearChartObject(s,SeriesPaintTags.FOCUS);
		
		int count = model.getPointCount();
		if(count ==0)
			return;
		
		boolean showNullPoints = showNullPoints();
		
		initDrawing();
		int segments = buildSeriesPolygons(polygon, firstX, lastX, bottomPolygon, showNullPoints);
		
		for (int i = 0; i < segments; i++) {
			if(this.polygon[i].size()==0)continue;
			Polygon3D p = calculateSpline(polygon[i]); 
			Polygon3D bp = calculateSpline(bottomPolygon[i]);
		
			// nulls gets TRUE for each valid point and one FALSE for each run of nulls that
			// follows a valid point; leading nulls and a null last point add nothing, e.g. values
			// [1, null, null, 4] give [TRUE, FALSE, TRUE].
			boolean nullPoint = true;
			List nulls = new ArrayList(count);
			for (int j = 0; j < count; j++) {
				if ((model.getValueAt(DataColumnType.KEY, j)==null) ||
					(model.getValueAt(DataColumnType.VALUE, j)==null) ||
					(model.getValueAt(DataColumnType.EXTENT, j)==null)) {			
					if (!nullPoint && (j+1)!=count) {
						nulls.add(Boolean.FALSE);
						nullPoint = true;
					}
				} else {
					nulls.add(Boolean.TRUE);
					nullPoint = false;
				}
			}
			
			List splittedOne = new ArrayList();
			List splittedOneNulls = new ArrayList();
			List splittedTwo = new ArrayList();
			List splittedTwoNulls = new ArrayList();
			List curve = splittedOne; List nullCurve = splittedOneNulls;
			splitSegments(p,nulls,curve,nullCurve);
		
				
			curve = splittedTwo; nullCurve = splittedTwoNulls;
			splitSegments(bp,nulls,curve,nullCurve);
			
			// Top and bottom pieces are paired by position, so both splines must split into the
			// same number of pieces.
			for (int j = 0; j < splittedOne.size(); j++) {
				this.drawAndFill(g, (Polygon3D)splittedOne.get(j), (Polygon3D)splittedTwo.get(j), false, s, map, hotspots, i);
			}
			for (int j = 0; j < splittedOneNulls.size(); j++) {
				this.drawAndFill(g, (Polygon3D)splittedOneNulls.get(j),(Polygon3D)splittedTwoNulls.get(j), true, s, map, hotspots, i);
			}
		}
		
	}

	/**
	 * Walks the spline and, at every step-th point, checks the flag of the matching data point;
	 * index counts the FALSE markers already passed, so i/step+index stays aligned with nulls.
	 * When a valid point is followed by a FALSE marker, the current piece ends there and goes to
	 * curve, and a null sequence opens. At the next checked point the bridging piece goes to
	 * nullCurve, and a new piece starts on that same point, so neighbouring pieces share their end
	 * points.
	 */
	private void splitSegments(Polygon3D p, List nulls, List curve, List nullCurve) {
		Polygon3D l = new Polygon3D();
		boolean nullSequence = false;
		int index = 0;
		for(int i=0;i<p.size();i++) {	
			l.addPoint(p.getPoint(i));
			if(i%step==0) {
				if (nullSequence) {
					nullCurve.add(l);
					l = new Polygon3D();
					l.addPoint(p.getPoint(i));
					nullSequence = false;
				}
				boolean seriesTwostate = ((p.size() == i+1) || nulls.get(i/step+index+1).equals(Boolean.TRUE));
				if (!nulls.get(i/step+index).equals(seriesTwostate)) {							
					curve.add(l);
					l = new Polygon3D();
					l.addPoint(p.getPoint(i));
					nullSequence = true;
					index++;
				}
			}
		}
		// Whatever is left after the last checked point becomes the final normal piece, so curve
		// always gets at least one entry.
		curve.add(l);
	}
}
