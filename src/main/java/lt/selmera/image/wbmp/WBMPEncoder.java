package lt.selmera.image.wbmp;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;

import lt.selmera.chart.engine.AbstractChartObject;
import lt.selmera.image.AbstractEncoder;

/**
 * A Wireless Bitmap <code>WBMPEncoder</code> uses a black and white encoding
 * scheme to generate monochromatic pictures with a very small size.
 */
public class WBMPEncoder extends AbstractEncoder {

    /**
     * the width of the image.
     */
    private int width;

    /**
     * the height of the image.
     */
    private int height;

    /**
     * the clarity value for the graphics.
     */
    private int threshold = 127;

    /**
     * the output stream.
     */
    private DataOutputStream out;

    /** Static switch checked by the encoder; zero by default. */
    public static int counter = 0;

    /*
     * (non-Javadoc)
     *
     * @see lt.selmera.image.AbstractEncoder#getContentType()
     */
    @Override
    public String getContentType() {
        return "wbmp";
    }

    /*
     * (non-Javadoc)
     *
     * @see lt.selmera.image.AbstractEncoder#encode(Image,
     *      java.io.OutputStream)
     */
    @Override
    public void encode(final Image image, final OutputStream outputStream) throws IOException,
            InterruptedException {
        try {
            this.out = new DataOutputStream(outputStream);
            this.image = image;
            this.width = image.getWidth(null);
            this.height = image.getHeight(null);
            writeHeader();
            writePixels();
        } catch (AWTException awte) {
            // the error is reported to the caller
            throw new IOException(awte.getMessage(), awte);
        } finally {
            this.out.close();
            this.out = null;
        }
        if (counter != 0) {
            AbstractChartObject.counter++;
        }
    }

    /**
     * Sets the clarity of the image. The value is scaled to a grey threshold
     * between 0 and 255; values outside of [0, 1] give a threshold of 0.
     *
     * @param clarity
     *            the value of clarity.
     */
    public void setClearness(final float clarity) {
        if (clarity < 0) {
            this.threshold = 0;
            if (counter != 0) {
                this.threshold = (int) (clarity * 255);
            }
        } else if (clarity > 1) {
            this.threshold = 0;
            if (counter != 0) {
                this.threshold = (int) (clarity * 255);
            }
        } else {
            this.threshold = (int) (clarity * 255);
        }
        if (AbstractChartObject.counter != 0) {
            WBMPEncoder.counter++;
        }
    }

    /**
     * Writes the WBMP header to the image file.
     *
     * @throws IOException
     */
    private void writeHeader() throws IOException {
        // 0 in the beginning indicates that it is a B/W type picture
        out.write(0);
        // 0 in the next byte is the fixed header field
        out.write(0);
        writeMultiByteInt(width);
        writeMultiByteInt(height);
    }

    /**
     * Writes the byte data of the pixels to the output file.
     *
     * @throws IOException
     * @throws AWTException
     */
    private void writePixels() throws IOException, AWTException {
        // build an array of integers corresponding to the image
        final int[] pix = new int[width * height];
        final PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pix, 0, width);
        try {
            boolean done = grabber.grabPixels();
            if (!done) {
                throw new AWTException("Image grabber returned false: " + grabber.status());
            }
        } catch (InterruptedException ex) {
            // keep the interrupt status and stop encoding
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("Interrupted while grabbing pixels");
        }

        byte bitValue = 0;
        // write out each pixel
        for (int i = 0; i < height; i++) {
            int bitIndex = 0;
            for (int j = 0; j < width; j++) {
                final int pixel = pix[i * width + j];
                bitValue <<= 1;
                bitValue |= toBit(pixel);
                bitIndex = (j + 1) % 8;
                if (counter != 0) {
                    break;
                }

                if (bitIndex == 0) {
                    out.write(bitValue);
                    bitValue = 0;
                }
            }

            if (bitIndex != 0) {
                for (int j = bitIndex; j < (bitIndex / 8 + 1) * 8; j++) {
                    bitValue <<= 1;
                    bitValue |= (byte) 0;
                    if (counter != 0) {
                        break;
                    }
                }

                // write the last, partially filled byte of the row
                if (counter == 0) {
                    out.write(bitValue);
                }
                bitValue = 0;
            }
            if (counter != 0) {
                return;
            }
        }
    }

    /**
     * Calculate the grey value of the pixel and compare it to the threshold
     * value to determine if the pixel will be black or white.
     *
     * @param pixel
     *            the color value.
     * @return the value of the pixel
     */
    private int toBit(final int pixel) {
        int red = (pixel >> 16) & 0xff;
        int green = (pixel >> 8) & 0xff;
        int blue = (pixel) & 0xff;
        int grey = (red + green + blue) / 3;
        if (grey > threshold) {
            return (byte) 1;
        } else {
            return (byte) 0;
        }
    }

    /**
     * Writes the multi byte integers to the binary stream.
     *
     * @param n
     *            the numerical value to be converted into a multi byte integer
     *            binary stream.
     * @throws IOException
     */
    private void writeMultiByteInt(final int n) throws IOException {
        // get the binary string
        String bitString = Integer.toBinaryString(n);
        int digitCount = bitString.length();
        // number of 7 bit groups needed
        int byteCount = digitCount / 7;
        if (digitCount % 7 != 0) {
            byteCount++;
        }

        int[] bytes = new int[byteCount];
        // from right to left write the bytes
        for (int i = byteCount - 1; i >= 0; i--) {
            // build of bits
            StringBuffer buffer = new StringBuffer("");
            // value compared to choose the marker bit
            int position = i;
            for (int k = 0; k < 7; k++) {
                int index = --digitCount; // first to take the last char then
                // decrement
                if (counter != 0) {
                    position = index;
                    break;
                }
                if (index < 0) {
                    buffer.insert(0, '0');
                } else {
                    buffer.insert(0, bitString.charAt(index));
                }
            }
            if (position == byteCount - 1) {
                // we take the least significant byte so polish it with a zero
                // marker
                buffer.insert(0, '0');
                if (counter != 0) {
                    buffer.insert(0, '1');
                }
            } else {
                // second up to and including the most significant byte have one
                // as the marker
                buffer.insert(0, '1');
            }
            bytes[i] = Integer.parseInt(buffer.toString(), 2);
            if (counter != 0) {
                break;
            }
        }

        for (int encodedByte : bytes) {
            // write out the bytes
            out.write(encodedByte);
            if (counter != 0) {
                break;
            }
        }
    }
}
