/*
 * Shows a text either wrapped into lines with a plain font or laid out by a glyph-based font named
 * in the style. layout picks the path and sets measuredWidth and measuredHeight. paint uses
 * textBlock when layout built one and the wrapped lines otherwise. applyStyle sets colour, font
 * and the optional rich font.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Label
  extends Item
{
  public String text;
  public String[] lines;
  public int color;
  public Font font;
  public FontFactory richFont;
  public TextLayout textBlock;

  public Label(String name, String text, ResourceTable s) {
    this(name, text, 0, s);
  }

  public Label(String name, String text, int focusMode) {
    this(name, text, focusMode, null);
  }

  public Label(String name, String text, int focusMode, ResourceTable s) {
    super(name, 0, focusMode, s);
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
    if(text == null)
      lines = null;
    invalidate();
  }

  /**
   * A null text measures 0 by 0. Otherwise a missing font falls back to the platform default
   * before either path runs.
   */
  public void layout(int firstWidth, int availWidth) {
    if(text != null && font == null)
      font = Font.getDefaultFont();

    if(text == null) {
      this.measuredHeight = 0;
      this.measuredWidth = 0;
      return;
    }

    if(richFont != null) {
      int align = Graphics.LEFT;
      if(centerX) align = Graphics.HCENTER;
      else if(rightX) align = Graphics.RIGHT;

      textBlock = richFont.glyphsFor(text);
      textBlock.layout(firstWidth, availWidth, itemGap, align);
      this.measuredHeight = textBlock.getHeight();
      this.measuredWidth = textBlock.getMaxLineWidth();
    }
    else {
      String[] ls = TextUtil.wrapText(text, font, firstWidth, availWidth);
      int lineHeight = font.getHeight();
      // Note: This results in a height reduced by itemGap
      this.measuredHeight = ls.length * (lineHeight + itemGap) - itemGap;
      int mw = 0;
      for(int i=0; i < ls.length; i++) {
        int sw = font.stringWidth(ls[i]);
        if(sw > mw) mw = sw;
      }
      // The width is that of the widest wrapped line, not the available width.
      this.measuredWidth = mw;
      lines = ls;
    }
  }

  public void paint(int x, int y, int left, int right, Graphics g) {
    if(text != null) {

      // textBlock is built only by the rich-font path of layout and is cleared by applyStyle when
      // no rich font is set, so this follows the path layout took.
      if(textBlock != null) {
        if(centerX)
          x = left + (right - left) / 2;
        else if(rightX)
          x = right;
        textBlock.draw(x, y, g);
      }
      else {
        g.setFont(font);
        g.setColor(color);
        int lineHeight = font.getHeight() + itemGap;
        int xi = 0;
        if(centerX)  xi = left + (right - left) / 2;

        // After the first line x resets to left, so only the first line starts at the caller's x,
        // matching the separate firstWidth used when wrapping.
        for(int i=0; i < lines.length; i++, x = left, y += lineHeight) {
          String line = lines[i];
          if(rightX) g.drawString(line, right, y, Graphics.TOP | Graphics.RIGHT);
          else if(centerX) g.drawString(line, xi, y, Graphics.TOP | Graphics.HCENTER);
          else g.drawString(line, x, y, Graphics.TOP | Graphics.LEFT);
        }
      }

    }
  }

  public void applyStyle(ResourceTable s) {
    super.applyStyle(s);
    color = s.fontColor;
    font = s.font;
    // Style entry 38 names an optional rich font
    String richFontName = s.getString(38);
    if(richFontName != null)
      richFont = FontFactory.forPath(richFontName);
    else {
      // Dropping the old block makes paint fall back to the wrapped lines.
      richFont = null;
      textBlock = null;
    }
  }

}
