/*
 * Encodes small known images with the PNG, JPEG, TIFF and WBMP encoders into byte arrays and
 * decodes them again, mostly with ImageIO, to check pixels, stored density and raw header bytes.
 * sample() supplies the usual pattern, encode() runs any AbstractEncoder into memory, and
 * assertPixels compares the decoded result channel by channel within a tolerance. The PNG density
 * check borrows the pHYs reader from ImageWriterTest. The last two tests cover failure paths: a
 * pixel source that reports an error must not leave PNG encoding waiting, and the JPEG encoder
 * refuses an image that is not a BufferedImage.
 */
package lt.selmera.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.ImageReader;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import lt.selmera.image.jpeg.JPEGEncoder;
import lt.selmera.image.png.PNGEncoder;
import lt.selmera.image.tiff.TIFFEncoder;
import lt.selmera.image.tiff.TIFFType;
import lt.selmera.image.wbmp.WBMPEncoder;

/** Job 31: each encoder's bytes decode back to the image that was encoded. */
class EncodersTest {

	/** 10 x 3 image: left half red, right half white, bottom row black. */
	static BufferedImage sample() {
		// The ARGB type lets a test give a pixel partial alpha later.
		BufferedImage img = new BufferedImage(10, 3, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 3; y++)
			for (int x = 0; x < 10; x++)
				img.setRGB(x, y, y == 2 ? 0xFF000000 : x < 5 ? 0xFFFF0000 : 0xFFFFFFFF);
		return img;
	}

	static byte[] encode(AbstractEncoder enc, java.awt.Image img) throws Exception {
		// The whole output is kept in memory so callers can check exact lengths and byte offsets.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		enc.encode(img, out);
		return out.toByteArray();
	}

	/**
	 * Sizes must match exactly; after that only red, green and blue are compared, each within the
	 * tolerance, so alpha has to be checked separately where it matters.
	 */
	static void assertPixels(BufferedImage expected, BufferedImage actual, int tolerance) {
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++) {
				Color e = new Color(expected.getRGB(x, y), true), a = new Color(actual.getRGB(x, y), true);
				assertTrue(Math.abs(e.getRed() - a.getRed()) <= tolerance && Math.abs(e.getGreen() - a.getGreen()) <= tolerance
						&& Math.abs(e.getBlue() - a.getBlue()) <= tolerance, "pixel " + x + "," + y + ": " + e + " vs " + a);
			}
	}

	@Test
	void pngKeepsPixelsAlphaAndDensity() throws Exception {
		BufferedImage img = sample();
		// Half-transparent blue at (0,0); with tolerance 0 its colour channels must also come back
		// unchanged.
		img.setRGB(0, 0, 0x800000FF);
		PNGEncoder enc = new PNGEncoder();
		enc.setPhysicalDimension(300, 300);
		byte[] png = encode(enc, img);
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(png));
		assertPixels(img, back, 0);
		assertEquals(0x80, back.getRGB(0, 0) >>> 24);
		// 300 dpi / 0.0254 m per inch = 11811.02, stored as 11811 pixels per metre.
		assertEquals(11811, ImageWriterTest.pngPixelsPerMetre(png));
	}

	@Test
	void jpegDecodesWithDensity() throws Exception {
		// The colour edge at x = 16 falls on an 8-pixel block boundary, and the probes at x = 4
		// and x = 28 lie 12 pixels from it; the loose thresholds leave room for lossy colour
		// error.
		BufferedImage img = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 32; x++)
				img.setRGB(x, y, x < 16 ? 0xFF0000 : 0x0000FF);
		JPEGEncoder enc = new JPEGEncoder();
		enc.setQuality(0.95f);
		enc.setPhysicalDimension(150, 150);
		byte[] jpg = encode(enc, img);
		// A reader is used instead of ImageIO.read because the image metadata is needed as well as
		// the pixels.
		ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(jpg))) {
			reader.setInput(in);
			BufferedImage back = reader.read(0);
			assertTrue(new Color(back.getRGB(4, 8)).getRed() > 230 && new Color(back.getRGB(4, 8)).getBlue() < 25);
			assertTrue(new Color(back.getRGB(28, 8)).getBlue() > 230 && new Color(back.getRGB(28, 8)).getRed() < 25);
			IIOMetadata meta = reader.getImageMetadata(0);
			// In the native JPEG metadata tree the density sits on the app0JFIF node; resUnits 1
			// means dots per inch.
			Element jfif = (Element) ((Element) meta.getAsTree("javax_imageio_jpeg_image_1.0"))
					.getElementsByTagName("app0JFIF").item(0);
			assertEquals("150", jfif.getAttribute("Xdensity"));
			assertEquals("1", jfif.getAttribute("resUnits"));
		}
	}

	@Test
	void tiffRgbAndCmykDecode() throws Exception {
		BufferedImage img = sample();
		assertPixels(img, ImageIO.read(new ByteArrayInputStream(encode(new TIFFEncoder(), img))), 0);
		byte[] cmyk = encode(new TIFFEncoder(TIFFType.CMYK), img);
		// photometric interpretation 5 (separated) and four samples per pixel; red is C=0 M=255 Y=255 K=0
		assertEquals(10 * 3 * 4 + 512, cmyk.length);
		// Pixel data takes 10 x 3 x 4 = 120 bytes, so everything before it takes 512 bytes and
		// pixel (0,0) starts at offset 512.
		assertArrayEquals(new byte[] { 0, (byte) 255, (byte) 255, 0 }, java.util.Arrays.copyOfRange(cmyk, 512, 516));
		// Offset 80 = 2 rows x 10 pixels x 4 bytes, which is pixel (0,2) in the black bottom row,
		// so only K is full.
		assertArrayEquals(new byte[] { 0, 0, 0, (byte) 255 }, java.util.Arrays.copyOfRange(cmyk, 512 + 80, 516 + 80));
		// Tolerance 1 allows rounding when the reader converts CMYK back to RGB.
		assertPixels(img, ImageIO.read(new ByteArrayInputStream(cmyk)), 1);
	}

	@Test
	void wbmpThresholdsToBlackAndWhite() throws Exception {
		BufferedImage img = sample();
		byte[] wbmp = encode(new WBMPEncoder(), img);
		// type 0, fixed header 0, width 10, height 3, then two bytes per row
		assertArrayEquals(new byte[] { 0, 0, 10, 3 }, java.util.Arrays.copyOf(wbmp, 4));
		// Each 10-pixel row packs into 2 bytes at one bit per pixel, so 3 rows add 6 bytes to the
		// 4-byte header.
		assertEquals(4 + 3 * 2, wbmp.length);
		BufferedImage back = ImageIO.read(new ByteArrayInputStream(wbmp));
		assertEquals(0xFF000000, back.getRGB(1, 0)); // red is darker than the threshold
		assertEquals(0xFFFFFFFF, back.getRGB(7, 1));
		assertEquals(0xFF000000, back.getRGB(9, 2));
		BufferedImage wide = new BufferedImage(200, 1, BufferedImage.TYPE_INT_RGB);
		// A new TYPE_INT_RGB image is all zero, so the 200-pixel row is black; the fifth byte is
		// the height 1.
		byte[] w = encode(new WBMPEncoder(), wide);
		// multi-byte width: 200 = 0b1_1001000 -> 0x81 0x48
		assertArrayEquals(new byte[] { 0, 0, (byte) 0x81, 0x48, 1 }, java.util.Arrays.copyOf(w, 5));
		// clearness moves the grey threshold; out of range it falls to 0
		BufferedImage grey = new BufferedImage(8, 1, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 8; x++)
			grey.setRGB(x, 0, 0xC8C8C8);
		WBMPEncoder enc = new WBMPEncoder();
		// The 8 grey pixels of one row pack into the single byte after the header; 0xFF means all
		// eight are white at the default threshold.
		assertEquals((byte) 0xFF, encode(enc, grey)[4]);
		enc.setClearness(0.9f);
		// At clearness 0.9 the same grey falls on the dark side and every bit is 0.
		assertEquals(0, encode(enc, grey)[4]);
		enc.setClearness(5f);
		assertEquals((byte) 0xFF, encode(enc, grey)[4]);
		// an encoder serializes with the image it last encoded
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
			out.writeObject(enc);
		}
		WBMPEncoder copy = (WBMPEncoder) new java.io.ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// The deserialized copy still holds the 8-pixel grey image in its image field.
		assertEquals(8, copy.image.getWidth(null));
		// The copy encodes the grey row as white, as the original did after clearness 5.
		assertEquals((byte) 0xFF, encode(copy, grey)[4]);
	}

	@Test
	void pngEncodingEndsWhenTheImageSourceFails() {
		// Reports a size and then IMAGEERROR without sending any pixels.
		ImageProducer failing = new EmptyImageProducer(2, 2) {
			@Override
			public void startProduction(ImageConsumer c) {
				c.setDimensions(2, 2);
				c.imageComplete(ImageConsumer.IMAGEERROR);
			}
		};
		// Only the size and getSource matter, so the encoder has to read pixels through the
		// failing producer.
		java.awt.Image img = new java.awt.Image() {
			public int getWidth(ImageObserver o) { return 2; }
			public int getHeight(ImageObserver o) { return 2; }
			public ImageProducer getSource() { return failing; }
			public Graphics getGraphics() { return null; }
			public Object getProperty(String name, ImageObserver o) { return null; }
		};
		// Encoding runs in another thread and is abandoned after ten seconds, so an endless wait
		// for pixels fails the test instead of hanging it.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> encode(new PNGEncoder(), img));
	}

	@Test
	void jpegTakesOnlyBufferedImages() {
		// getScaledInstance returns an Image that is not a BufferedImage.
		java.awt.Image scaled = sample().getScaledInstance(5, 3, java.awt.Image.SCALE_FAST);
		assertThrows(InterruptedException.class, () -> encode(new JPEGEncoder(), scaled));
	}
}
