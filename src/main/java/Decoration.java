/*
 * Base for rectangle painters; margin starts at zero and isTransparent defaults to false.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Decoration {
    public int margin;

    public abstract void draw(int x, int y, int w, int h, Graphics g);

    public Decoration() {
        margin = 0;
    }

    public boolean isTransparent() {
        return false;
    }
}
