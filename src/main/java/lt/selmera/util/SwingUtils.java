/*
 * Loads an image resource through a class's getResourceAsStream, defaulting to SwingUtils, and
 * wraps it in an ImageIcon, returning null on IOException.
 */
package lt.selmera.util;

import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class SwingUtils {

	public static ImageIcon readImageIconFromResource(String imagePath) {
		return readImageIconFromResource(imagePath, SwingUtils.class);
	}

	public static ImageIcon readImageIconFromResource(String imagePath, Class<?> clazz) {
		try (InputStream in = clazz.getResourceAsStream(imagePath)) {
			return new ImageIcon(ImageIO.read(in));
		} catch (IOException ignore) {
			return null;
		}
	}
}
