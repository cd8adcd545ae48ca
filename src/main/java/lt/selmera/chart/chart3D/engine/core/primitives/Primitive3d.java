/*
 * Contract shared by faces and lines: maxZ reports their largest vertex z coordinate.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

public interface Primitive3d {
	public double maxZ();
}
