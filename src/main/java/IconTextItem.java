/*
 * Shows a text label with an optional image placed left of, right of, above or below the text, or
 * centred behind it, as chosen by setAlign. layout measures the icon and lets Label lay out the
 * text in the space that remains. It then grows measuredWidth and measuredHeight to hold both.
 * paint draws the icon and then shifts the origin or edges it passes to Label so the text avoids
 * the icon. The sizes and offset that paint reads are computed in layout, so both setters clear
 * laidOut.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IconTextItem
  extends Label
{
  public Image icon;
  private int align = Graphics.LEFT;
  /**
   * Set by layout and read by paint. iconWidth includes columnGap for side icons and iconHeight
   * includes itemGap for stacked icons. iconOffset is how far the text is pushed down against a
   * taller side icon.
   */
  private int iconHeight, iconWidth, iconOffset;


  public IconTextItem(String text, Image icon, ResourceTable style) {
    super(null, text, Graphics.HCENTER, style);
    if(icon != null)
      setIcon(icon);
  }

  public void layout(int firstWidth, int availWidth) {

    // No icon ? Handle like a normal Label
    if(icon == null) {
      super.layout(firstWidth, availWidth);
      return;
    }

    iconWidth = icon.getWidth();
    iconHeight = icon.getHeight();

    if(align == Graphics.LEFT || align == Graphics.RIGHT) {
      iconWidth += columnGap;
      // The text is wrapped in the width left after the icon and its gap.
      super.layout(firstWidth - iconWidth, availWidth - iconWidth);
      // Set the height as maximum of the icon and text height
      if(iconHeight > this.measuredHeight) {
        // Only the vertical anchor bits of flags matter. Both or neither set centres the text: an
        // icon 30 high beside text 20 high gives offset 5, BOTTOM gives 10 and TOP gives 0.
        int centeredYOffset = flags & (Graphics.TOP | Graphics.BOTTOM);
        if(centeredYOffset == (Graphics.TOP | Graphics.BOTTOM) || centeredYOffset == 0)
          iconOffset = (iconHeight - this.measuredHeight) / 2;
        else if(centeredYOffset == Graphics.BOTTOM)
          iconOffset = iconHeight - this.measuredHeight;
        else
          iconOffset = 0;
        this.measuredHeight = iconHeight;
      }
      else
        iconOffset = 0;

      // Calculate full width if justified
      if(this.fillWidth && this.align == Graphics.RIGHT)
        this.measuredWidth = firstWidth - iconWidth;
      // Add the width of the icon
      this.measuredWidth += iconWidth;
    }

    else {
      // The gap is folded into iconHeight so paint can step the text down by this one value.
      iconHeight += itemGap;
      super.layout(firstWidth, availWidth);
      this.measuredHeight += iconHeight;
      if(iconWidth > this.measuredWidth)
        this.measuredWidth = iconWidth;
    }
  }

  public void paint(int x, int y, int left, int right, Graphics g) {
    if(icon != null) {
      if(align == Graphics.LEFT) {
        g.drawImage(icon, x, y, Graphics.TOP | Graphics.LEFT);
        // iconWidth already includes columnGap, so the text starts one gap past the icon.
        x += iconWidth;
        left += iconWidth;
        y += iconOffset;
      }
      else if(align == Graphics.RIGHT) {
        // The measured width includes the icon, so anchoring its right edge there puts it at the
        // far end of the item's box.
        g.drawImage(icon, x + this.measuredWidth, y, Graphics.TOP | Graphics.RIGHT);
        right -= iconWidth;
        y += iconOffset;
      }
      else if(align == Graphics.TOP) {
		// Icon on top of the text
        int xi = left + (right - left) / 2;
        g.drawImage(icon, xi, y, Graphics.TOP | Graphics.HCENTER);
        y += iconHeight;
      }
      else if(align == Graphics.BOTTOM) {
	  // Icon below the text
        int xi = left + (right - left) / 2;
        int yi = y + this.measuredHeight;
        g.drawImage(icon, xi, yi, Graphics.BOTTOM | Graphics.HCENTER);
      }
      else {
	  // Center image behind the text
        int xi = left + (right - left) / 2;
        int yi = y + this.measuredHeight / 2;
        // This is drawn before super.paint, so the text lands on top of the image.
        g.drawImage(icon, xi, yi, Graphics.VCENTER | Graphics.HCENTER);
      }
    }

    super.paint(x, y, left, right, g);
  }

  public void applyStyle(ResourceTable s) {
    super.applyStyle(s);
  }

  public void setIcon(Image icon) {
    // Clearing laidOut makes the next layout recompute sizes with the icon.
    laidOut = false;
    this.icon = icon;
  }

  public void setAlign(int align) {
    this.align = align;
    laidOut = false;
  }

}
