// Stand-in for the engine's image helper: loads an image that ships in the images resources.
package images;

import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class ImageHelper {

	public static ImageIcon loadImage(String _name) {
		try {
			return new ImageIcon(ImageIO.read(ImageHelper.class.getResource(_name)));
		} catch (IOException | IllegalArgumentException e) {
			throw new IllegalStateException("cannot load image " + _name, e);
		}
	}
}
