/*
 * Paints a framed panel in layers: the bar color over the whole area, then a fill-colored column
 * as wide as the center image between the top and bottom bands. It then draws the center image
 * anchored above the bottom band, the tile image repeated along the top edge, and an optional
 * inset border. The constructor reads the image sizes that draw relies on.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BarBackground
    extends Decoration
{

    private int fillColor;
    private int barColor;
    private int borderColor;
    private int tileWidth;
    private int topHeight;
    private int bottomHeight;
    private Image centerImage;
    private Image tileImage;
    /**
     * The default 3 is always replaced by the constructor's tileYOffset.
     */
    private int inset = 3;
    
    public BarBackground(String centerResource, String tileResource, String bottomResource,
            int fillColor, int barColor, int borderColor, int tileYOffset) {
        this.fillColor = fillColor;
        this.barColor = barColor;
        this.borderColor = borderColor;
        this.inset = tileYOffset;
        // Each image loads separately. A failure leaves that image null or its size 0, and
        // draw then throws when it uses a null image.
        try {
        	tileImage = ImageLoader.loadImage(tileResource, this, false);
        	topHeight = tileImage.getHeight();
        	tileWidth = tileImage.getWidth();
        } catch (IOException e) {}
        try {
        	bottomHeight = ImageLoader.loadImage(bottomResource, this, false).getHeight();
        } catch (IOException e) {}
        try {
        	centerImage = ImageLoader.loadImage(centerResource, this, false);
        } catch (IOException e) {}
    }

    public void draw(int x, int y, int width, int height, Graphics g) {
        int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
        g.setColor(barColor);
        g.fillRect(x, y, width, height);
        g.setColor(fillColor);
        // Centers the column: with width 200 and a 160-wide center image it starts at x + 20.
        g.fillRect(x + (width - centerImage.getWidth()) / 2, y + topHeight,
        		centerImage.getWidth(), height - topHeight - bottomHeight);
        g.drawImage(centerImage, x + width / 2, 
        		y + height - bottomHeight - inset, Graphics.BOTTOM | Graphics.HCENTER);
        // Tiles start at x and step by tileWidth, so the last one may extend past x + width.
        for (int i = x; i < x + width; i += tileWidth) {
        	g.drawImage(tileImage, i, y, Graphics.LEFT | Graphics.TOP);
        }
        // A border color of -1 turns the border off.
        if (borderColor != -1) {
        	g.setColor(borderColor);
            g.drawRect(x + (width - centerImage.getWidth()) / 2 + inset, y + topHeight + inset, 
            		centerImage.getWidth() - 2 * inset, height - topHeight - bottomHeight - 2 * inset);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

}
