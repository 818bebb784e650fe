/*
 * Fills the rectangle with one color, w + 1 by h + 1 pixels, the area Graphics.drawRect outlines.
 */
import javax.microedition.lcdui.Graphics;

public class SolidFill extends Decoration {
    private final int color;

    public SolidFill(int color) {
        this.color = color;
    }

    public void draw(int x, int y, int w, int h, Graphics g) {
        g.setColor(color);
        g.fillRect(x, y, w + 1, h + 1);
    }
}
