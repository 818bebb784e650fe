import javax.microedition.lcdui.Graphics;

/**
 * A border of one colour and the given width.
 */
public class ColorScheme extends Theme
{
	private final int color;

	public ColorScheme(int color, int width) {
		this.color = color;
		margin = width;
	}

	public void draw(int x, int y, int w, int h, Graphics g) {
		g.setColor(color);
		// Each pass draws a one-pixel outline one pixel further in, so a width of 0 draws nothing.
		for (int i = 0; i < margin; i++)
			g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
	}
}
