/*
 * Holds an AWT image under a style Key so that an Entry carrying a picture can go through Java
 * serialization. The image is written as PNG or JPEG bytes through ImageIO on serialization and
 * decoded back by ImageIO on deserialization. Each constructor chains to the key constructor, then
 * stores the image with setImage.
 */
package lt.selmera.chart.util;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.imageio.stream.MemoryCacheImageInputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import lt.selmera.chart.style.Entry;
import lt.selmera.chart.style.Key;

/**
 * Used to wrap a BufferedImage to make it Serializable.
 * Uses ImageIO for I/O.
 *
 * @see Entry
 */
public class BufferedImageWrapper extends Entry implements Serializable {

  private java.awt.Image image = null;

  public BufferedImageWrapper(Key key) {
    super(key);
  }

  public BufferedImageWrapper(Key key, java.awt.Image image) {
    this(key);
    setImage(image);
  }

  public BufferedImageWrapper(java.awt.Image image) {
    // A bare image gets a Key built from "image" and an empty string.
    this(new Key("image", ""), image);
  }

  public java.awt.Image getImage() {
    return this.image;
  }

  public void setImage(java.awt.Image image) {
    this.image = image;
  }

  private void writeObject(java.io.ObjectOutputStream oOut) throws IOException {
    java.awt.Image img = getImage();
    // Images other than BufferedImage are painted into a new ARGB BufferedImage through an
    // ImageIcon. If the icon reports a zero or negative width or height, the image stays
    // unconverted and nothing is written.
    if(img != null && !(img instanceof BufferedImage)) {
      javax.swing.ImageIcon icon = new javax.swing.ImageIcon(img);
      if(icon.getIconWidth() > 0 && icon.getIconHeight() > 0) {
        img = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics g = img.getGraphics();
        icon.paintIcon(null, g, 0, 0);
        g.dispose();
      }
    }
    if(img instanceof BufferedImage) {
      BufferedImage bImage = (BufferedImage)img;
      // Images with alpha go to PNG so transparency survives, and opaque ones go to JPEG.
      String format = bImage.getColorModel().hasAlpha() ? "png" : "jpg";
      // ImageIO.write returns false when no writer exists for the format, and that case becomes an
      // IOException.
      if(!ImageIO.write(bImage, format, new MemoryCacheImageOutputStream(oOut))) {
        throw new IOException("No image writer for format " + format);
      }
    }
  }

  private void readObject(java.io.ObjectInputStream oIn)  throws IOException {
    setImage(ImageIO.read(new MemoryCacheImageInputStream(oIn)));
  }

  public void dispose() {
    // Both the image and the key are cleared, so the entry cannot be used after dispose.
    this.image = null;
    this.key = null;
  }
}
