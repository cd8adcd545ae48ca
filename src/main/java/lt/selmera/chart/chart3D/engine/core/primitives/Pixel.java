/*
 * A screen position carrying a colour, a separate alpha, a depth value z and an int of user data.
 * The no-argument constructor leaves the fields declared here at zero.
 */
package lt.selmera.chart.chart3D.engine.core.primitives;

import lt.selmera.chart.chart3D.engine.core.Point2i;

public class Pixel extends Point2i {
	public int color;

	public int alpha;

	private double z;

	private int userData = 0;

	public Pixel() {
	}

	public Pixel(int x, int y, double z, int color, int alpha, int userData) {
		super(x, y);
		this.color = color;
		this.alpha = alpha;
		this.z = z;
		this.userData = userData;
	}

	public int getColor() {
		return this.color;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getAlpha() {
		return this.alpha;
	}

	public void setZ(double z) {
		this.z = z;
	}

	public double getZ() {
		return this.z;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public void setUserData(int data) {
		userData = data;
	}

	public int getUserData() {
		return this.userData;
	}
}
