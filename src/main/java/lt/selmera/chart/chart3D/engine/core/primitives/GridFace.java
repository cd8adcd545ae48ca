/*
 * Quad face grouping the grid lines, sub-faces and axis lines drawn on one chart wall. Reading the
 * lines removes every grid line that matches an axis line. That pruning runs once and runs again
 * only after setLines or setAxisLines replaces a list.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

import java.util.ArrayList;
import java.util.List;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class GridFace extends Face {

	private List<LineEx> lines = new ArrayList<LineEx>();

	private List<Face> faces = new ArrayList<Face>();

	private List<AxisLine> axisLines = new ArrayList<AxisLine>();

	private Vector3d chartCenter = null;

	private boolean merged = false;

	public GridFace() {
		super(4);
	}

	public void setLines(List<LineEx> lines) {
		this.lines = lines;
		this.merged = false;
	}

	public List<LineEx> getLines() {
		mergeSameGridAndAxisLines();
		return this.lines;
	}

	public List<Face> getFaces() {
		return this.faces;
	}

	public List<AxisLine> getAxisLines() {
		return axisLines;
	}

	public void setAxisLines(List<AxisLine> axisLines) {
		this.axisLines = axisLines;
		this.merged = false;
	}

	public void setChartCenter(Vector3d center) {
		this.chartCenter = center;
	}

	public Vector3d getChartCenter() {
		return this.chartCenter;
	}

	/**
	 * Walks lines backwards so that removing by index does not skip the entries still to visit.
	 * Matching uses Line.equals, which ignores endpoint order, and the stored lines list must
	 * support remove.
	 */
	public void mergeSameGridAndAxisLines() {
		if (!merged && !axisLines.isEmpty()) {
			for (int i = lines.size() - 1; i >= 0; i--) {
				Line line = lines.get(i);
				if (Face.checkFlag != 0) {
					break;
				}
				for (Line al : axisLines) {
					if (line.equals(al)) {
						lines.remove(i);
						break;
					}
				}
			}
			merged = true;
		}
	}
}
