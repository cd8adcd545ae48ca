/*
 * Precomputes two 256x256 lookup tables that give, for each normal direction, a diffuse colour and
 * a specular highlight colour, so shading reduces to a table lookup. The constructor fills normalZ
 * first, and prepare must then be called with one or more lights to fill diffuseMap and
 * specularMap. Each cell's normal is built from its x and y scaled to about -1..1 plus its normalZ
 * entry. Every loop stops as soon as Rasterizer.interrupted is nonzero, which can leave the tables
 * only partly written.
 */
package lt.selmera.chart.chart3D.engine.core;

import lt.selmera.chart.chart3D.engine.vecmath.FastColor;
import lt.selmera.chart.chart3D.engine.vecmath.Vector3d;

public final class Lightmap {
	public final static int RED = 0xff0000;
	public final static int GREEN = 0xff00;
	public final static int BLUE = 0xff;

	// maps are 256 x 256 pixels, x and y coordinates vary from -128 to +127

	// diffuse colour for each normal direction
	int[] diffuseMap = new int[65536];

	// highlight (specular) colour for each normal direction
	int[] specularMap = new int[65536];

	private float[] normalZ = new float[65536];

	private int ambientColor = 0x999999;
	private int currentIndex;

	public Lightmap() {
		initNormalZ();
	}

	private void initNormalZ() {
		float halfDim = 128.0f;
		float invHalfDim = 1 / halfDim;
		for (int y = -128; y < 128; y++) {
			float yf = y * invHalfDim;
			float yf2 = yf * yf;
			for (int x = -128; x < 128; x++) {
				// Cells are row-major on the offset coordinates: x=0, y=0 lands at 128 + 128*256 =
				// 32896.
				int i = (x + 128) + ((y + 128) << 8);
				float xf = x * invHalfDim;
				// z falls linearly with distance from the centre: x=64, y=0 gives 0.5, and cells
				// beyond radius 1 are clamped to 0 below.
				float len = (float) (1 - Math.sqrt(xf * xf + yf2));
				if (Rasterizer.interrupted!=0){
					return;
				}
				normalZ[i] = len > 0 ? len : 0f;
			}
			if (Rasterizer.interrupted!=0){
				return;
			}
		}
	}

	public void prepare(Light light) {
		int diffuseColor = light.diffuse;
		int specularColor = light.specular;
		// process light color
		
		float highlightFactor = (light.highlightSheen / 255.0f); // sheen, 0-255
		// Spread 4096 gives focus 1.0; any spread under about 41 is floored to 0.01, which caps
		// the highlight exponent at 0.2/0.01 = 20.
		float highlightFocus = light.highlightSpread / 4096.0f; // spread, 0 - 4096
		if (highlightFocus < 0.01f) {
			highlightFocus = 0.01f;
		}
		for (int y = -128; y < 128; y++) {
			float v = y / 128.0f;
			for (int x = -128; x < 128; x++) {
				currentIndex = (x + 128)
						+ ((y + 128) << 8);
				float u = x / 128.0f;
				// set base layer to ambience
				int bR = 0;
				int bG = 0;
				int bB = 0;
				int hR = 0;
				int hG = 0;
				int hB = 0;

				bR = FastColor.getRed(ambientColor);
				bG = FastColor.getGreen(ambientColor);
				bB = FastColor.getBlue(ambientColor);

				// The Vector3d.angle result between the light and this cell's normal is multiplied
				// by 255 and truncated to int; negatives become 0 below.
				int angle = (int) (255 * Vector3d.angle(light.v,
						new Vector3d(u, v, normalZ[currentIndex])));

				if (Rasterizer.interrupted!=0){
					return;
				}

				if (angle < 0) {
					angle = 0;
				}

				// Each channel adds lightChannel*angle/256 to the ambient 0x99: red 255 at angle
				// 255 adds 254, so sums can pass 255 before getCropColor packs them.
				bR += ((diffuseColor & RED) >> 16) * angle >> 8;
				bG += ((diffuseColor & GREEN) >> 8) * angle >> 8;
				bB += (diffuseColor & BLUE) * angle >> 8;

				float selAngle = angle / 255f;
				// Highlight is sheen/255 times selAngle raised to 0.2/focus; with sheen 255,
				// spread 4096 and selAngle 0.5 that is 0.5^0.2, about 0.87.
				float highlight = highlightFactor
						* (float) StrictMath.pow(selAngle,
								0.2 / highlightFocus);

				hR += ((specularColor & RED) >> 16) * highlight;
				hG += ((specularColor & GREEN) >> 8) * highlight;
				hB += (specularColor & BLUE) * highlight;
				// finish light color
				diffuseMap[currentIndex] = FastColor.getCropColor(bR, bG, bB);
				specularMap[currentIndex] = FastColor.getCropColor(hR, hG, hB);
			}
			if (Rasterizer.interrupted!=0){
				return;
			}
		}

	}

	/**
	 * Same table fill as the single-light version, but ambient is added once and each light's
	 * diffuse and highlight are summed per cell; here the highlight exponent is 1/focus rather
	 * than 0.2/focus.
	 */
	public void prepare(Light[] lights) {
		// process light color

		// calculate for each pixel, each light color channel
		for (int y = -128; y < 128; y++) {
			float v = y / 128.0f;
			for (int x = -128; x < 128; x++) {
				currentIndex = (x + 128)
						+ ((y + 128) << 8);
				float u = x / 128.0f;

				int bR = 0;
				int bG = 0;
				int bB = 0;

				int hR = 0;
				int hG = 0;
				int hB = 0;

				// ambience
				bR = FastColor.getRed(ambientColor);
				bG = FastColor.getGreen(ambientColor);
				bB = FastColor.getBlue(ambientColor);

				for (Light light : lights) {
					int diffuseColor = light.diffuse;
					int specularColor = light.specular;

					float highlightFactor = (light.highlightSheen / 255.0f); // sheen, 0-255
					float highlightFocus = light.highlightSpread / 4096.0f; // spread, 0 - 4096
					if (highlightFocus < 0.01f) {
						highlightFocus = 0.01f;
					}

					int angle = (int) (255 * Vector3d.angle(light.v,
							new Vector3d(u, v, normalZ[currentIndex])));
					if (Rasterizer.interrupted!=0){
						return;
					}
					if (angle < 0) {
						angle = 0;
					}
					bR += ((diffuseColor & RED) >> 16) * angle >> 8;
					bG += ((diffuseColor & GREEN) >> 8) * angle >> 8;
					bB += (diffuseColor & BLUE) * angle >> 8;

					float selAngle = angle / 255f;

					float highlight = highlightFactor
							* (float) StrictMath.pow(selAngle,
									1.0f / highlightFocus);
					hR += ((specularColor & RED) >> 16) * highlight;
					hG += ((specularColor & GREEN) >> 8) * highlight;
					hB += (specularColor & BLUE) * highlight;
				}
				// finish light color
				diffuseMap[currentIndex] = FastColor.getCropColor(bR, bG, bB);
				specularMap[currentIndex] = FastColor.getCropColor(hR, hG, hB);
			}
			if (Rasterizer.interrupted!=0){
				return;
			}
		}

	}

}
