/*
 * Splits strings on a character and wraps text into lines that fit pixel widths measured with a
 * Font, letting the first line have its own width. wrapText handles the quick cases and splits on
 * newlines, passing each too-wide piece to wrapLine, which breaks at the last space or tab or,
 * failing that, between characters. Lines are collected in an ItemVector and returned as a String
 * array.
 */
import javax.microedition.lcdui.Font;

public final class TextUtil {
    /**
     * Keeps empty pieces: "a,,b" gives a, an empty string and b, and "a," gives a and an empty
     * string. Text with no delimiter comes back as a one-element array holding the same string.
     */
    public static String[] split(String text, char delimiter) {
        char[] chars = text.toCharArray();
        int lastValid = 0;
        ItemVector list = null;
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == delimiter) {
                if (list == null) {
                    list = new ItemVector();
                }
                list.add(new String(chars, lastValid, i - lastValid));
                lastValid = i + 1;
            }
        }
        if (list == null) {
            return new String[]{text};
        }
        list.add(new String(chars, lastValid, chars.length - lastValid));
        return (String[]) list.toArray(new String[list.size()]);
    }

    public static String[] wrapText(String text, Font font, int firstLine, int subsequentLines) {
        // A non-positive width turns wrapping off and returns the text as one line.
        if (firstLine <= 0 || subsequentLines <= 0) {
            return new String[]{text};
        }
        boolean hasNewline = text.indexOf('\n') != -1;
        int width = font.stringWidth(text);
        // Text that fits the first line and has no newline, or has at most one character, is
        // returned unchanged.
        if (width <= firstLine && !hasNewline || text.length() <= 1) {
            return new String[]{text};
        }
        ItemVector result = new ItemVector();
        if (!hasNewline) {
            wrapLine(text, font, width, firstLine, subsequentLines, result);
        } else {
            char[] chars = text.toCharArray();
            int start = 0;
            for (int i = 0; i < chars.length; i++) {
                // A piece ends at each newline or at the last character; a trailing newline closes
                // the last piece without adding an empty line after it.
                if (chars[i] == '\n' || i == chars.length - 1) {
                    String part = null;
                    if (chars[i] != '\n') {
                        part = new String(chars, start, (i + 1) - start);
                    } else {
                        part = new String(chars, start, i - start);
                    }
                    width = font.stringWidth(part);
                    if (width <= firstLine) {
                        result.add(part);
                    } else {
                        wrapLine(part, font, width, firstLine, subsequentLines, result);
                    }
                    start = i + 1;
                    // Only the first piece is measured against firstLine; later pieces, and later
                    // lines within any piece, use subsequentLines.
                    firstLine = subsequentLines;
                }
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    /**
     * Breaks at the last space or tab since the line start, dropping that character and
     * subtracting the width counted up to it. A line is cut once its width reaches the limit, not
     * only when it passes it.
     */
    public static void wrapLine(String text, Font font, int width, int firstLine, int subsequentLines, ItemVector output) {
        char[] chars = text.toCharArray();
        int start = 0;
        int lastSpace = -1;
        int lastSpaceWidth = 0;
        int currentWidth = 0;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            currentWidth += font.charWidth(c);
            if (c == '\n') {
                output.add(new String(chars, start, i - start));
                start = i + 1;
                lastSpace = -1;
                currentWidth = 0;
                firstLine = subsequentLines;
                i = start - 1; // the loop's step moves on to start
            } else if (currentWidth >= firstLine && i > start) {
                // With no space to break at, the line is cut before the current character and that
                // character starts the next line, where its width is counted again. A character
                // wider than the whole line stands on a line of its own.
                if (lastSpace == -1) {
                    output.add(new String(chars, start, i - start));
                    start = i;
                    currentWidth = 0;
                    i--;
                } else {
                    // Example: limit 30, glyphs 8 wide, text "ab cd": the width reaches 32 at c,
                    // so "ab" is emitted, the space is dropped, and the new line starts at c with
                    // 8 counted.
                    currentWidth -= lastSpaceWidth;
                    output.add(new String(chars, start, lastSpace - start));
                    start = lastSpace + 1;
                    lastSpace = -1;
                }
                firstLine = subsequentLines;
            } else if (c == ' ' || c == '\t') {
                lastSpace = i;
                lastSpaceWidth = currentWidth;
            }
        }
        output.add(new String(chars, start, chars.length - start));
    }
}
