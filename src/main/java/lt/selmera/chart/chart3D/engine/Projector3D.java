/*
 * Abstract Projector base that holds rotation and elevation angles for subclasses. clone makes a
 * field-by-field copy through Object.clone and returns null when cloning is not supported.
 */
package lt.selmera.chart.chart3D.engine;

import lt.selmera.chart.engine.Projector;

public abstract class Projector3D implements Projector {

  protected double rotation = 0;
  protected double elevation = 0;

  public static int guardFlag = 0;
  

  public Projector3D() {
    super();
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException ex) {
      return null;
    }
  }

  public void setRotationAngle(double angle){
    this.rotation = angle;
  }

  public double getRotationAngle(){
    return this.rotation;
  }

  public void setElevationAngle(double angle){
    this.elevation = angle;
  }

  public double getElevationAngle(){
    return this.elevation;
  }
}
