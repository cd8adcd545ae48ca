/*
 * Describes how a surface is painted: a packed colour, transparency and reflectivity kept within
 * 0..255 by their setters, a double-sided flag and a flat shading flag. getCopy returns a separate
 * Material with the same values. The fields are public, so direct writes skip the range limits.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.GeomMath;

public final class Material {
	public boolean isDoubleSide = true;
	public int color = 0;
	public int transparency = 0;
	public int reflectivity = 255;
	public boolean flatShading = true;

	public Material() {
	}

	public Material(int color) {
		setColor(color);		
	}

  public Material(int color, int transparency) {
    setColor(color);
    setAlpha(transparency);
  }

  public void setColor(int color){
    this.color = color;
  }

	/**
	 * Alpha is stored in transparency after GeomMath.crop limits it to 0..255.
	 */
	public void setAlpha(int alpha) {
		transparency = GeomMath.crop(alpha, 0, 255);
	}

	public void setReflectivity(int reflectivity) {
		this.reflectivity = GeomMath.crop(reflectivity, 0, 255);
	}

	public void setDoubleSide(boolean isDoubleSide) {
		this.isDoubleSide = isDoubleSide;
	}
	
	public int getColor() {
		return color;
	}

	public int getTransparency() {
		return transparency;
	}

	public int getReflectivity() {
		return reflectivity;
	}

	public boolean isDoubleSide() {
		return isDoubleSide;
	}

	public Material getCopy() {
		Material mat = new Material();
		mat.color = color;
		mat.isDoubleSide = isDoubleSide;
		mat.reflectivity = reflectivity;
		mat.transparency = transparency;
		mat.flatShading = flatShading;
		return mat;
	}
}
