/*
 * Declares what a label layouter offers: setting the visible range, sparse mode and title area,
 * measuring or laying out a label array, and reporting the maximum level and preferred size.
 */
package lt.selmera.chart.chart2D.axis.layouters;

import lt.selmera.chart.text.AbstractAxisLabel;
import lt.selmera.math.geom.Area;

public interface LinearLabelLayouter extends Cloneable {
	
	void setVisibleRange(double start, double stop);
	
	void setSparseMode(boolean sparseMode);
	
	void layout(AbstractAxisLabel[] labels);
	
	int getMaxLevel();
	
	Object clone();
	
	void setTitleArea(Area titleArea);
	
	void dispose();
	
	void prepare(AbstractAxisLabel[] labels);

	double getPreferredHeight();
	
	double getPreferredWidth();
}
