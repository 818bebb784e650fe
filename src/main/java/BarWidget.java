import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A colour fill (-1 for none) with an image anchored at the top left corner plus the offsets.
 */
public class BarWidget extends Decoration
{
	/**
	 * A value of -1 means no fill, so whatever was drawn under the area stays visible.
	 */
	private final int color;
	private Image image;
	private final int anchor, xOffset, yOffset;

	public BarWidget(int color, String image, int repeat, int anchor, int xOffset, int yOffset, boolean overlap) {
		this.color = color;
		this.anchor = anchor;
		this.xOffset = xOffset;
		this.yOffset = yOffset;
		try {
			this.image = ImageLoader.loadImage(image, this, false);
		} catch (IOException e) {}
	}

	public void draw(int x, int y, int w, int h, Graphics g) {
		if (color != -1) {
			g.setColor(color);
			g.fillRect(x, y, w, h);
		}
		// The anchor decides which point of the image lands on the area's top left corner plus the
		// offsets.
		g.drawImage(image, x + xOffset, y + yOffset, anchor);
	}
}
