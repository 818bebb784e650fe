/*
 * Hands out one cached font object per path and reads its glyph data lazily on first use. forPath
 * inserts a language suffix before the extension, except for the gender signs font, and caches the
 * instance under the path it was given. glyphsFor first loads a header, a capitals flag, a
 * character map and one width per glyph, then the glyph image. It then maps each character of the
 * text to a glyph index for a TextLayout.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads, caches and creates bitmap fonts.
 */
public final class FontFactory {

    private static Hashtable fontCache = new Hashtable();

    private String resourcePath;

    private FontFactory(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    private boolean hasCapitals;
    private Image glyphImage;
    private byte glyphWidths[];
    private short glyphOffsets[];
    private int glyphHeight;
    private String charMap;
    private int spaceIndex;

    public TextLayout glyphsFor(String text) {
        // A non-null glyphImage marks a finished load; an IO failure returns null, and a later
        // call tries again.
        if (glyphImage == null) {
            InputStream is = null;
            try {
                is = getClass().getResourceAsStream(resourcePath);
                if (is == null) return null;
                DataInputStream dis = new DataInputStream(is);
                hasCapitals = dis.readBoolean();
                charMap = dis.readUTF();
                spaceIndex = this.charMap.indexOf(' ');
                int numGlyphs = charMap.length();
                glyphWidths = new byte[numGlyphs];
                glyphOffsets = new short[numGlyphs];
                byte b;
                short f = 0;
                for (int i = 0; i < numGlyphs; ++i) {
                    b = dis.readByte();
                    glyphWidths[i] = b;
                	// Offsets are running sums of the widths: widths 3, 5, 4 give offsets 0, 3, 8.
                	glyphOffsets[i] = f;
                    f += b;
                }
                InputStream separate = getClass().getResourceAsStream(resourcePath + 'i');
                if (separate != null) {
                	separate.close();
                	glyphImage = Image.createImage(resourcePath + 'i');
                } else {
                	// Without a separate resource named path plus 'i', the image data is read from
                	// the same stream after the width table.
                	glyphImage = Image.createImage(is);
                }
                glyphHeight = glyphImage.getHeight();
                resourcePath = null;
            } catch (IOException e) {
                return null;
            } finally {
                try {
                    if (is != null) is.close();
                } catch (IOException e) {}
            }
        }
        // Fonts without capitals lowercase the text so that lookups find the lowercase glyphs.
        if (!hasCapitals) text = text.toLowerCase();
        int textLength = text.length();
        int glyphIndexes[] = new int[textLength];
		char ch;
        for (int i = textLength - 1; i >= 0; --i) {
			ch = text.charAt(i);
			if (ch == '\n') { // newline support
				glyphIndexes[i] = -2;
			} else {
				// Characters missing from charMap get -1 from indexOf, while newlines are marked
				// -2.
				glyphIndexes[i] = charMap.indexOf(ch);
			}
        }
        return new TextLayout(glyphImage, glyphIndexes, glyphOffsets, glyphWidths, 
                glyphHeight, spaceIndex, 1);
    }

    public static FontFactory forPath(String path) {
        FontFactory font = (FontFactory) fontCache.get(path);
        if (font == null) {
            String localizedPath;
            // the gender signs font has no localized variant
            if (!path.endsWith("gendersigns-font.bmf")) {
	            // For "/title-font.bmf" this yields "/title-font_de_en_es_fr_it.bmf".
	            int start = path.lastIndexOf('.');
				localizedPath = path.substring(0, start) 
	                		+ "_de_en_es_fr_it"
	                		+ path.substring(start);
            } else {
            	localizedPath = path;
            }
            font = new FontFactory(localizedPath);
            fontCache.put(path, font);
        }
        return font;
    }
}
