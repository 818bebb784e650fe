import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bar from three images: the left and right ends, and the middle repeated between them.
 */
public class GradientSkin extends Decoration
{
	private Image left, right, middle;

	public GradientSkin(String left, String right, String middle) {
		// As in BarBackground, an image that fails to load stays null and draw then throws.
		try {
			this.left = ImageLoader.loadImage(left, this, false);
			this.right = ImageLoader.loadImage(right, this, false);
			this.middle = ImageLoader.loadImage(middle, this, false);
		} catch (IOException e) {}
	}

	public void draw(int x, int y, int w, int h, Graphics g) {
		// The middle tiles run from the end of the left image. The last tile may reach under the
		// right end.
		for (int i = x + left.getWidth(); i < x + w - right.getWidth(); i += middle.getWidth())
			g.drawImage(middle, i, y, Graphics.TOP | Graphics.LEFT);
		// The ends are drawn after the middle so they cover any tile that overhangs.
		g.drawImage(left, x, y, Graphics.TOP | Graphics.LEFT);
		// RIGHT anchoring puts the image's right edge at x + w.
		g.drawImage(right, x + w, y, Graphics.TOP | Graphics.RIGHT);
	}
}
