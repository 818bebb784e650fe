/*
 * Lays out and draws text from a bitmap font, each glyph being an x-range of one image found by
 * its offset and width. The constructor turns glyph indices into per-character widths and offsets
 * and measures lines split only at hard breaks. layout can then rewrap the same characters by
 * marking chosen marker characters as soft breaks, updating line widths, the widest line and the
 * total height. draw walks the widths, starting a new line at each negative entry and placing it
 * by the alignment layout stored.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextLayout {
    /**
     * Glyph index per character; -1 is skipped and -2 is a hard line break.
     */
    private final int[] charIndices;
    /**
     * Per character, the glyph's x position within the font image.
     */
    private final short[] xOffsets;
    // per character width; -2 marks a hard line break, -3 a soft break at the marker character
    private final byte[] widths;
    private final byte[] charWidthTable;
    /**
     * Glyph index of the character that layout may turn into a soft break.
     */
    private final int marker;
    private final int lineHeight;
    private int maxLineWidth;
    private int height;
    private final Image image;
    /**
     * Width of each line, grown by 10 entries when full; only the first lineCount entries are
     * current.
     */
    private short[] lineWidths;
    private int lineCount;
    private int spacing;
    private int alignment;

    public TextLayout(Image image, int[] charIndices, short[] xOffsets, byte[] charWidthTable, int lineHeight, int marker, int spacing) {
        this.image = image;
        this.charIndices = charIndices;
        this.charWidthTable = charWidthTable;
        this.marker = marker;
        lineWidths = new short[20];
        this.spacing = spacing;
        this.xOffsets = new short[charIndices.length];
        widths = new byte[charIndices.length];
        short lineWidth = 0;
        short maxWidth = 0;
        short lineCount = 0;
        for (int i = 0; i < charIndices.length; i++) {
            int ch = charIndices[i];
            // A -1 entry keeps width 0, so draw skips it and it adds nothing to a line.
            if (ch != -1) {
                if (ch == -2) {
                    if (lineWidth > maxWidth) {
                        maxWidth = lineWidth;
                    }
                    lineWidths[lineCount] = lineWidth;
                    lineWidth = 0;
                    widths[i] = -2;
                    lineCount++;
                    // Grow before the next write so lineWidths[lineCount] always has room.
                    if (lineCount >= lineWidths.length) {
                        lineWidths = growArray(lineWidths, (byte) 10);
                    }
                } else {
                    // Read by glyph index from the caller's table and stored by character index in
                    // this.xOffsets.
                    this.xOffsets[i] = xOffsets[ch];
                    byte w = charWidthTable[ch];
                    widths[i] = w;
                    lineWidth = (short) (lineWidth + w);
                }
            }
        }
        lineWidths[lineCount] = lineWidth;
        if (lineWidth > maxWidth) {
            maxWidth = lineWidth;
        }
        this.lineCount = lineCount + 1;
        // Spacing falls only between lines: 3 lines of height 10 with spacing 2 give 3 * 12 - 2 =
        // 34.
        height = this.lineCount * (lineHeight + spacing) - spacing;
        maxLineWidth = maxWidth;
        this.lineHeight = lineHeight;
    }

    public void draw(int x, int y, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int maxX = clipX + clipW;
        int startX = x;
        // The x argument is the anchor: centred lines start half their width to its left,
        // right-aligned ones their full width, and any other alignment starts at x.
        boolean rightAlign = alignment == Graphics.RIGHT;
        boolean centerAlign = alignment == Graphics.HCENTER;
        if (centerAlign) {
            x = startX - lineWidths[0] / 2;
        } else if (rightAlign) {
            x = startX - lineWidths[0];
        }
        int line = 0;
        for (int i = 0; i < xOffsets.length; i++) {
            byte w = widths[i];
            // A zero width skips the character; a negative one, -2 or -3, moves to the next line,
            // so a soft-break marker is never drawn.
            if (w != 0) {
                if (w < 0) {
                    line++;
                    if (centerAlign) {
                        x = startX - lineWidths[line] / 2;
                    } else if (rightAlign) {
                        x = startX - lineWidths[line];
                    } else {
                        x = startX;
                    }
                    y += lineHeight + spacing;
                } else if (x < maxX) {
                    // Clip to this glyph's cell and draw the whole image shifted left by the
                    // glyph's offset, so only that glyph shows; the caller's clip is then
                    // restored.
                    g.clipRect(x, y, w, lineHeight);
                    int drawX = x - xOffsets[i];
                    g.drawImage(image, drawX, y, Graphics.TOP | Graphics.LEFT);
                    x += w;
                    g.setClip(clipX, clipY, clipW, clipH);
                }
            }
        }
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Rewraps from scratch: soft breaks from an earlier call get their glyph widths back, hard
     * breaks stay, and a line that passes the limit is broken at the last marker since the line's
     * start. A line with no such marker is left wider than the limit. Spacing and alignment are
     * kept for draw, and lineCount, maxLineWidth and height are recomputed.
     */
    public void layout(int maxWidth, int width2, int spacing, int alignment) {
        this.alignment = alignment;
        this.spacing = spacing;
        int lineIndex = 0;
        short lineWidth = 0;
        short maxWidthN = 0;
        int spaceIndex = -1;
        short wordWidth = 0;
        int wordStart = 0;
        for (int i = 0; i < widths.length; i++) {
            byte w = widths[i];
            if (w == -3) {
                widths[i] = w = charWidthTable[charIndices[i]];
            } else if (w == -2) {
                lineWidths[lineIndex] = lineWidth;
                if (lineWidth > maxWidthN) {
                    maxWidthN = lineWidth;
                }
                wordStart = i + 1;
                lineIndex++;
                if (lineIndex >= lineWidths.length) {
                    lineWidths = growArray(lineWidths, (byte) 10);
                }
                lineWidth = 0;
                continue;
            }
            // wordWidth is the line width before the marker, i.e. the width the line would have if
            // broken here.
            if (charIndices[i] == marker) {
                spaceIndex = i;
                wordWidth = lineWidth;
            }
            lineWidth = (short) (lineWidth + w);
            // spaceIndex > wordStart means the marker lies after the line's first character, so a
            // marker at a line's very start never breaks and a marker from an earlier line is
            // ignored.
            if (lineWidth > maxWidth && spaceIndex > wordStart) {
                widths[spaceIndex] = -3;
                wordStart = spaceIndex + 1;
                lineWidths[lineIndex] = (short) wordWidth;
                if (wordWidth > maxWidthN) {
                    maxWidthN = (short) wordWidth;
                }
                // The new line carries only the characters after the marker. Example: four glyphs
                // of 10, a marker of 5, then glyphs of 10, limit 50: at 55 the line breaks with
                // width 40 and 10 carries over.
                lineWidth = (short) (lineWidth - (wordWidth + charWidthTable[marker]));
                lineIndex++;
                if (lineIndex >= lineWidths.length) {
                    lineWidths = growArray(lineWidths, (byte) 10);
                }
            }
            maxWidth = width2;
        }
        lineWidths[lineIndex] = lineWidth;
        if (lineWidth > maxWidthN) {
            maxWidthN = lineWidth;
        }
        lineCount = lineIndex + 1;
        maxLineWidth = maxWidthN;
        height = lineCount * (lineHeight + spacing) - spacing;
    }

    public int getLineHeight() {
        return lineHeight;
    }

    /**
     * Copies source into a new array grow entries longer; the added tail is zero.
     */
    private short[] growArray(short[] source, byte grow) {
        short[] result = new short[source.length + grow];
        System.arraycopy(source, 0, result, 0, source.length);
        return result;
    }
}
