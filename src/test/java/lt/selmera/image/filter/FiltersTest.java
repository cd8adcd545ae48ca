package lt.selmera.image.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;

import org.junit.jupiter.api.Test;

import lt.selmera.image.AbstractFrameFilter;
import lt.selmera.image.MaskBitmap;
import lt.selmera.image.RGBBitmap;
import lt.selmera.image.VectorMap;

/** Job 47: each filter of lt.selmera.image.filter moves or recolours the pixels it should. */
class FiltersTest {

	/** 40 x 40 opaque bitmap whose red is 6x and green 6y, so a pixel tells where it came from. */
	static RGBBitmap gradient() {
		RGBBitmap b = new RGBBitmap(40, 40);
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++)
				b.setARGB(x, y, 255, 6 * x, 6 * y, 0);
		return b;
	}

	static RGBBitmap apply(AbstractFrameFilter f, RGBBitmap src) {
		RGBBitmap dst = f.initialize(src);
		f.filterFrame(src, dst);
		return dst;
	}

	static void assertNear(int expected, int actual, int tol) {
		assertTrue(Math.abs(expected - actual) <= tol, "expected " + expected + " but was " + actual);
	}

	@Test
	void transformRotatesAroundCentre() {
		TransformFilter f = new TransformFilter();
		f.center = new Point(20, 20);
		f.rotationAngle = (float) (Math.PI / 2);
		RGBBitmap src = gradient(), dst = apply(f, src);
		assertEquals(src.get(20, 15), dst.get(25, 20)); // (25,20) shows the point 5 px above the centre
		assertEquals(src.get(20, 20), dst.get(20, 20));
		f.rotationAngle = 0;
		f.shiftX = 5;
		dst = apply(f, src);
		assertEquals(src.get(20, 20), dst.get(25, 20));
		assertEquals(0, dst.get(2, 20)); // shifted in from outside: transparent
	}

	@Test
	void warpConcaveAndDistortionMoveNearbyPixels() {
		RGBBitmap src = gradient();
		WarpFilter warp = new WarpFilter();
		warp.center = new Point(20, 20);
		warp.externalRadius = 15;
		warp.angle = (float) Math.PI / 2;
		RGBBitmap dst = apply(warp, src);
		// 5 px right of the centre the angle is PI/2 * 10/15 = PI/3: source (22.5, 15.67)
		assertNear(135, dst.red(25, 20), 2);
		assertNear(94, dst.green(25, 20), 2);
		assertEquals(src.get(0, 0), dst.get(0, 0));

		ConcaveFilter concave = new ConcaveFilter();
		concave.center = new Point(20, 20);
		concave.externalRadius = 10;
		dst = apply(concave, src);
		// 4 px out: f = 3.5 - 2.5 * 0.4 = 2.5, source x = 20 + 4 / 2.5 = 21.6
		assertNear(129, dst.red(24, 20), 2);
		assertEquals(src.get(35, 20), dst.get(35, 20));

		VectorMap shift = new VectorMap(10, 10);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				shift.set(x, y, 3, 0);
		DistortionFilter.bumpMap = shift;
		DistortionFilter distortion = new DistortionFilter();
		distortion.xBumpOffset = distortion.yBumpOffset = 5;
		dst = apply(distortion, src);
		assertEquals(src.get(10, 7), dst.get(7, 7));
		assertEquals(src.get(20, 20), dst.get(20, 20));
	}

	@Test
	void dripWaveAndFocus() {
		RGBBitmap src = gradient();
		DripFilter drip = new DripFilter();
		drip.center = new Point(20, 20);
		drip.externalRadius = 12;
		drip.frequency = 1;
		drip.phase = 1;
		RGBBitmap dst = apply(drip, src);
		assertEquals(src.get(2, 2), dst.get(2, 2));
		int changed = 0;
		for (int y = 12; y < 28; y++)
			for (int x = 12; x < 28; x++)
				if (dst.get(x, y) != src.get(x, y)) changed++;
		assertTrue(changed > 100, "ripple moved " + changed + " pixels");

		WaveFilter wave = new WaveFilter();
		wave.yStop = 20;
		dst = apply(wave, src);
		// row 10: a = 10/20 * sin(150) = -0.357, source row 10 + 10 * a = 6.4 -> 6
		assertEquals(src.get(3, 6), dst.get(3, 10));
		assertEquals(src.get(3, 30), dst.get(3, 30));

		FocusFilter focus = new FocusFilter();
		focus.center = new Point(20, 20);
		focus.magnitude = 11; // ten samples at 1.0, 1.1, ... 1.9 times the distance
		dst = apply(focus, src);
		assertEquals(src.get(20, 20), dst.get(20, 20));
		assertNear(6 * 34, dst.red(30, 20), 3); // mean of x = 30..39
		assertEquals(src.get(39, 20), dst.get(39, 20)); // at the border only the pixel itself is inside
	}

	@Test
	void polarWrapsTheBitmapRoundTheCentre() {
		PolarFilter polar = new PolarFilter();
		polar.center = new Point(20, 20);
		polar.radius = 10;
		polar.startAngle = 4.1887903f + 0.1f;
		RGBBitmap dst = apply(polar, gradient());
		// (35,20): 15 px out -> source row 40 - 5 = 35; angle 0.1 -> column 0.1 * 49 / PI * 2 = 3.12
		assertNear(210, dst.green(35, 20), 3);
		assertNear(19, dst.red(35, 20), 3);
		assertEquals(0, dst.get(20, 20)); // the hole in the middle stays empty
	}

	@Test
	void bumpmapLightsACircle() {
		BumpmapFilter bump = new BumpmapFilter();
		bump.bumpmap = new MaskBitmap(40, 40);
		bump.center = new Point(20, 20);
		bump.externalRadius = 10;
		RGBBitmap src = gradient(), dst = apply(bump, src);
		// full light at the centre: (255 - 120) * 127 / 128 + 120 = 253
		assertNear(253, dst.red(20, 20), 1);
		assertEquals(src.get(25, 20), dst.get(25, 20)); // half way out the light is neutral
		assertEquals(0xFF000000, dst.get(35, 20));
	}

	@Test
	void shadowUnderAFigure() {
		RGBBitmap src = new RGBBitmap(10, 10);
		for (int y = 2; y <= 6; y++)
			for (int x = 2; x <= 6; x++)
				src.setARGB(x, y, 255, 255, 0, 0);
		ShadowFilter shadow = new ShadowFilter(2, 3);
		RGBBitmap dst = apply(shadow, src);
		assertEquals(15, dst.width());
		// (9,9): the square moved by 3, blurred over 5 x 5: 9/25 of 255, at 60 % intensity
		assertNear(55, dst.alpha(9, 9), 2);
		assertEquals(0, dst.get(9, 9) & 0xFFFFFF);
		assertEquals(0, dst.alpha(1, 1));
		assertNear(255, dst.red(4, 4), 1);

		shadow.baseColor = Color.white;
		dst = apply(shadow, src);
		assertNear(200, dst.green(9, 9), 3); // white darkened by (256 - 55) / 256
		assertEquals(254, dst.green(0, 0)); // overlay weighs the base by 255/256
	}

	@Test
	void maskTransitionAndEngrave() {
		RGBBitmap src = gradient(), base = new RGBBitmap(40, 40);
		java.util.Arrays.fill(base.pixels(), 0xFFFFFFFF);
		MaskTransitionFilter t = new MaskTransitionFilter();
		t.baseFrame = base;
		t.mask = new MaskBitmap(40, 40);
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++)
				t.mask.set(x, y, x < 20 ? (y < 30 ? 100 : 50) : 200);
		t.transitionFrom = 100;
		t.softEdge = false;
		RGBBitmap dst = apply(t, src);
		assertEquals(src.get(30, 5), dst.get(30, 5)); // past the band: the frame itself
		// at the band's start: 40/41 of the base frame, pulled towards blue
		assertNear(255, dst.blue(5, 5), 1);
		assertNear((int) (40 / 41f * 255 + 1 / 41f * 30 - 80 * 40 / 41f), dst.red(5, 5), 2);
		assertEquals(base.get(5, 35), dst.get(5, 35)); // before the band: the base frame

		MaskBitmap relief = new MaskBitmap(10, 10);
		for (int y = 0; y < 10; y++)
			for (int x = 5; x < 10; x++)
				relief.set(x, y, 200);
		RGBBitmap engraved = new SimpleEngraveFilter().filterFrame(relief);
		assertEquals(0xC8C0C0C0, engraved.get(7, 5)); // flat: light grey, alpha from the relief
		assertEquals(0xC85C5C5C, engraved.get(5, 5)); // rising edge: 192 - 100
		assertNotEquals(engraved.get(5, 5), engraved.get(4, 5));
	}
}
