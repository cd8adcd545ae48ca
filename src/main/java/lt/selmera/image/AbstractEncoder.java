/*
 * Base for image encoders that write an AWT Image to an output stream and report the matching
 * content type. Subclasses implement encode and getContentType. The image field passes through
 * serialization inside a BufferedImageWrapper: writeObject writes it after the default fields, and
 * readObject reads it back in that same position and unwraps it.
 */
package lt.selmera.image;

import java.awt.Image;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import lt.selmera.chart.style.Key;
import lt.selmera.chart.util.BufferedImageWrapper;

public abstract class AbstractEncoder implements Serializable {
    protected transient Image image;

    /**
     * Encodes the image.
     *
     * @param image  the image to be encoded.
     * @param out    OutputStream to which the image is encoded.
     *
     * @throws IOException if an I/O error occurs during writing.
     * @throws InterruptedException if the thread is interrupted during encoding.
     */
    public abstract void encode(Image image, OutputStream out) throws IOException,
        InterruptedException;

    public abstract String getContentType();

    private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		out.writeObject(new BufferedImageWrapper(
			new Key("","") , image));
  	 }

    private void readObject(ObjectInputStream in) throws IOException,
        ClassNotFoundException {
		in.defaultReadObject();
		BufferedImageWrapper wrapper = (BufferedImageWrapper) in.readObject();
		image = wrapper.getImage();
  	}

}
