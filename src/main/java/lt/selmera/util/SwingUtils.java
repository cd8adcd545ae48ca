package lt.selmera.util;

import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class SwingUtils {

	public static ImageIcon readImageIconFromResource(String imagePath) {
		return readImageIconFromResource(imagePath, SwingUtils.class);
	}

	public static ImageIcon readImageIconFromResource(String imagePath, Class<?> clazz) {
		try {
			return new ImageIcon(ImageIO.read(clazz.getResourceAsStream(imagePath)));
		} catch (IOException ignore) {
			return null;
		}
	}
}
