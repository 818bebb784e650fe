import javax.microedition.lcdui.Graphics;

/**
 * A border drawn around an item; margin is its width.
 */
public abstract class Theme
{
	/**
	 * This width counts into every item's insets on all four sides.
	 */
	public int margin;

	public abstract void draw(int x, int y, int w, int h, Graphics g);
}
