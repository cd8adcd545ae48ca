/*
 * Follows frames from an AWT image source through the frame classes and back out as an
 * ImageProducer. SingleFrameGrabber.grab reads one RGBBitmap; FrameGrabber feeds
 * FilteredFrameProducer, which runs a TransformFilter, and FramedImageProducer hands the result to
 * PixelGrabber consumers. A separate test checks that EmptyImageProducer still serves a consumer
 * whose earlier callback threw.
 */
package lt.selmera.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

import lt.selmera.image.filter.TransformFilter;

/** Job 47: frames grabbed from an image, filtered, and handed back as an AWT image producer. */
class FramePipelineTest {

	static BufferedImage image() {
		// Red 12x and green 25y stay within a byte (at most 228 and 225), so nearby pixels differ
		// and show where they came from.
		BufferedImage img = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 20; x++)
				img.setRGB(x, y, 0xFF000000 | (x * 12) << 16 | (y * 25) << 8);
		return img;
	}

	@Test
	void emptyProducerServesAConsumerAgainAfterItsCallbackThrew() {
		EmptyImageProducer producer = new EmptyImageProducer(3, 2);
		List<Integer> statuses = new ArrayList<>();
		ImageConsumer consumer = new ImageConsumer() {
			// Set on the first setDimensions call, so only the first delivery throws.
			boolean failed;
			public void setDimensions(int width, int height) {
				if (!failed) {
					failed = true;
					throw new IllegalStateException("first delivery fails");
				}
			}
			public void setProperties(Hashtable<?, ?> props) {}
			public void setColorModel(ColorModel model) {}
			public void setHints(int hints) {}
			public void setPixels(int x, int y, int w, int h, ColorModel m, byte[] p, int off, int scan) {}
			public void setPixels(int x, int y, int w, int h, ColorModel m, int[] p, int off, int scan) {}
			public void imageComplete(int status) { statuses.add(status); }
		};
		// The first run hits the exception; the second, with the same consumer, must still deliver
		// a complete image.
		producer.startProduction(consumer);
		producer.startProduction(consumer);
		assertEquals(ImageConsumer.IMAGEERROR, statuses.get(0));
		assertTrue(statuses.contains(ImageConsumer.STATICIMAGEDONE), statuses.toString());
	}

	@Test
	void grabFilterAndProduce() throws Exception {
		BufferedImage img = image();
		RGBBitmap frame = SingleFrameGrabber.grab(img.getSource());
		assertEquals(20, frame.width());
		assertArrayEquals(img.getRGB(0, 0, 20, 10, null, 0, 20), frame.pixels());

		TransformFilter shift = new TransformFilter();
		shift.center = new Point(10, 5);
		shift.shiftX = 3;
		FramedImageProducer producer = new FramedImageProducer(
				new FilteredFrameProducer(new FrameGrabber(img.getSource()), shift));
		int[] out = new int[20 * 10];
		// grabPixels returns true only if every pixel arrived within 1000 ms.
		assertTrue(new PixelGrabber(producer, 0, 0, 20, 10, out, 0, 20).grabPixels(1000));
		// The index is y * 20 + x, so out[4 * 20 + 8] is (8,4), which shows source pixel (5,4).
		assertEquals(img.getRGB(5, 4), out[4 * 20 + 8]); // moved 3 px right
		// (1,4) would come from x = -2, outside the image, so it stays 0.
		assertEquals(0, out[4 * 20 + 1]); // nothing shifted in from the left

		// a second consumer of the same static frame gets it at once
		int[] again = new int[20 * 10];
		assertTrue(new PixelGrabber(producer, 0, 0, 20, 10, again, 0, 20).grabPixels(1000));
		assertArrayEquals(out, again);
	}
}
