/*
 * Orthographic projection through one 4x4 matrix that prepare builds from the projection area, the
 * chart and view scales, the inherited rotation and elevation, a 2D translation and a y-axis flip
 * to screen space. project multiplies each point by that cached matrix. setProjectionArea must
 * come before prepare, and prepare before project. A change to any setting only takes effect at
 * the next prepare.
 */
package lt.selmera.chart.chart3D.engine;

import java.io.Serializable;

import lt.selmera.chart.chart3D.engine.vecmath.Matrix4x4;
import lt.selmera.math.geom.GeneralPoint;
import lt.selmera.math.geom.Point2D;
import lt.selmera.math.geom.Point3D;
import lt.selmera.math.geom.Polygon2D;
import lt.selmera.math.geom.Rectangle2D;

/**
 * A simple projector that transform and orthographic project given vertices into view plane.
 */
public class SimpleProjector3D
        extends    Projector3D
        implements Serializable
{
  /**
   * Null until setProjectionArea; prepare and getProjectionArea dereference it.
   */
  protected Rectangle2D area;
  /**
   * View scales are fractions of the smaller area side: for a 400x300 area, 0.75 gives 225 pixels.
   */
  protected double      viewScaleX = .75;
  protected double      viewScaleY = .75;
  protected double      viewScaleZ = .75;
  protected double      chartScaleX = 1;
  protected double      chartScaleY = 1;
  protected double      chartScaleZ = 1;
  protected double 	transX;
  protected double 	transY;

  /**
   * Stays null until prepare runs, so project needs prepare first.
   */
  private Matrix4x4 projectionMatrix = null;
  /**
   * Starts as the unit matrix; prepare writes the same flip entries on each call, so calling it
   * again gives the same result.
   */
  private Matrix4x4 screenMatrix = null;
  private boolean rotateAndFlip = false;

  public SimpleProjector3D()
  {
    screenMatrix = Matrix4x4.unitMatrix();
  }

  public void setProjectionArea(Rectangle2D rect)
  {
    area = rect;
  }

  public Rectangle2D getProjectionArea()
  {
    return new Rectangle2D(area);
  }

  public GeneralPoint project(GeneralPoint p)
  {
    return project(p, new Point3D());
  }

  /**
   * p and projection must both be Point3D, or the casts throw. The result is written into
   * projection, which is also returned, so a caller can reuse one point.
   */
  public GeneralPoint project(GeneralPoint p, GeneralPoint projection)
  {
    Point3D proj = Matrix4x4.mul_m4_v3(projectionMatrix, (Point3D) p);
    ((Point3D)projection).setX(proj.x);
    ((Point3D)projection).setY(proj.y);
    ((Point3D)projection).setZ(proj.z);

    return projection;
  }

  public Polygon2D project(Rectangle2D r)
  {
    return null;
  }

  /**
   * Builds the projection matrix from chart scale, view scale, rotation,
   * elevation and 2D translation, ending with a flip of the y axis to screen space.
   */
  public void prepare()
  {
    // The int cast truncates: a side of 300.7 becomes 300.
    int am = (int) Math.min(area.height, area.width);
    Point3D chartScale = new Point3D(chartScaleX, chartScaleY, chartScaleZ);
    Point3D viewScale = new Point3D(am * viewScaleX, am * viewScaleY,am * viewScaleZ);
    // Example: a 400x300 area with translation (10, 20) gives the center (210, 130); the later
    // screen flip turns y into 300 - 130 = 170.
    Point3D centerAxis = new Point3D(area.width * 0.5 + transX,
                          area.height * 0.5 - transY, 0.0);

    // Maps y to area.height - y, turning a y-up axis into a y-down screen axis.
    screenMatrix.get()[1][1] = -1.0;
    screenMatrix.get()[1][3] = area.height;

    // Moves the point (0.5, 0.5, 0.5) to the origin, so the scaling and rotations below work
    // around it.
    projectionMatrix = Matrix4x4.translationMatrix(new Point3D(-.5, -.5, -.5));

    Matrix4x4 rotationZ = null;
    Matrix4x4 flipMatrix = null;
    if (rotateAndFlip)
    {
      rotationZ = Matrix4x4.rotationAboutZ(Math.PI / 2);
      flipMatrix = Matrix4x4.flipAboutY();
    }

    // Rotation is negated for the y turn, while elevation is used as given for the x tilt.
    Matrix4x4 rotationY = Matrix4x4.rotationAboutY( -rotation);
    Matrix4x4 rotationX = Matrix4x4.rotationAboutX(elevation);
    Matrix4x4 mScaleC = Matrix4x4.scaleMatrix(chartScale);
    Matrix4x4 mScaleV = Matrix4x4.scaleMatrix(viewScale);
    Matrix4x4 translationView = Matrix4x4.translationMatrix(centerAxis);

    // Each step multiplies the new matrix on the left of the product. The chain runs: centering,
    // chart scale, optional rotate and flip, view scale, y rotation, x tilt, move to the area
    // center, screen flip.
    projectionMatrix = Matrix4x4.mul_m4_m4(mScaleC, projectionMatrix);

    if (rotateAndFlip)
    {
      projectionMatrix = Matrix4x4.mul_m4_m4(rotationZ, projectionMatrix);
      projectionMatrix = Matrix4x4.mul_m4_m4(flipMatrix, projectionMatrix);
    }

    projectionMatrix = Matrix4x4.mul_m4_m4(mScaleV, projectionMatrix);
    projectionMatrix = Matrix4x4.mul_m4_m4(rotationY, projectionMatrix);
    projectionMatrix = Matrix4x4.mul_m4_m4(rotationX, projectionMatrix);
    projectionMatrix = Matrix4x4.mul_m4_m4(translationView, projectionMatrix);
    projectionMatrix = Matrix4x4.mul_m4_m4(screenMatrix, projectionMatrix);

  }

  public double getChartScaleX()
  {
	 return chartScaleX;
  }

  public double getViewScaleX()
  {
	 return viewScaleX;
  }

	public double getChartScaleY()
	{
		return chartScaleY;
	}

	public double getViewScaleY()
	{
		return viewScaleY;
	}

	public double getChartScaleZ()
	{
		return chartScaleZ;
	}

	public double getViewScaleZ()
	{
		return viewScaleZ;
	}

	/**
	 * Setters change fields only; the cached matrix is unchanged until prepare runs again.
	 */
	public void setChartXScaling(double f)
	{
		this.chartScaleX = f;
	}

	public void setChartYScaling(double f)
	{
		this.chartScaleY = f;
	}

	public void setChartZScaling(double f)
	{
		this.chartScaleZ = f;
	}

	public void setViewScaling(double x, double y, double z)
	{
		this.viewScaleX = x;
		this.viewScaleY = y;
		this.viewScaleZ = z;
	}

  /**
   * When set, prepare adds a quarter turn about z and a flip about y after the chart scale.
   */
  public void setRotateAndFlip(boolean b)
  {
    rotateAndFlip = b;
  }

  public Point2D get2DTranslation()
  {
		return new Point2D(transX,transY);
  }

  public void set2DTranslation(double x, double y)
  {
		this.transX = x;
		this.transY = y;
  }

  /**
   * Returns a new origin point on each call, whatever the settings.
   */
  public Point3D getCenter()
  {
	return new Point3D(0, 0, 0);
  }

}
