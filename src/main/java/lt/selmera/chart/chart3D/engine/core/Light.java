/*
 * Holds a light's direction, copied and normalized so the caller's vector is left unchanged,
 * together with packed 0xRRGGBB diffuse and specular colours and the sheen and spread values that
 * Lightmap.prepare reads; fields a constructor does not set stay 0.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public class Light {
	public Vector3d v = null;
	public Vector3d v2;
	
	public int diffuse = 0x000000;
	public int specular = 0x000000;
	public int highlightSheen = 0x000000;
	public int highlightSpread = 0x000000;

	public Light(Vector3d direction) {
		this.v = direction.getCopy();
		this.v.normalize();
	}

	public Light(Vector3d direction, int diffuse) {
		this.v = direction.getCopy();
		this.v.normalize();
		this.diffuse = diffuse;
	}

	/**
	 * Without a separate specular colour, the highlight uses the diffuse colour.
	 */
	public Light(Vector3d direction, int diffuse, int highlightSheen,
			int highlightSpread) {
		this.v = direction.getCopy();
		this.v.normalize();
		this.diffuse = diffuse;
		this.specular = diffuse;
		this.highlightSheen = highlightSheen;
		this.highlightSpread = highlightSpread;
	}

	public Light(Vector3d direction, int diffuse, int specular,
			int highlightSheen, int highlightSpread) {
		this.v = direction.getCopy();
		this.v.normalize();
		this.diffuse = diffuse;
		this.specular = specular;
		this.highlightSheen = highlightSheen;
		this.highlightSpread = highlightSpread;
	}
}
