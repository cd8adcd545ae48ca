package lt.selmera.chart.engine;

import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

public interface Projector
	extends Cloneable
{

	public void setProjectionArea (Rectangle2D area);

	public Rectangle2D  getProjectionArea ();

	/**
	 * Projects Pointed In-Space(source) to Pointed On-Screen(source)
	 * @param source Pointed InSpace
	 * @return Pointed OnScreen
	 */
	public GeneralPoint project(GeneralPoint source);

	/**
	 * Projects Standartized Pointed In-Space(source) to Pointed On-Screen(target). Use when you need to keep original coordinates.
	 * @param source Pointed InSpace
	 * @param target Pointed On Screen
	 */
	public GeneralPoint project(GeneralPoint source, GeneralPoint target);

	public Polygon2D project(Rectangle2D rect);

	public void prepare ();
	
	public Object clone();
}
