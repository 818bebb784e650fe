/*
 * Paints a rectangle as a run of bands, each a linear blend between two packed 0xRRGGBB colors,
 * with rows near the fill's two ends pulled inward to round its corners. Band sizes are fixed
 * pixels or percents of the space left after the fixed ones. draw recomputes them only when the
 * size along the stacking axis changes, then hands each band to drawBand with the fill's start and
 * length, so corner insets follow the whole fill rather than each band. An optional inner
 * decoration is drawn last, on top.
 */
import javax.microedition.lcdui.Graphics;

public class GradientFill extends Decoration {
    /**
     * Per band, index 0 is the start color and index 1 the end color.
     */
    private int[][] colorStops;
    private int[] sizes;
    /**
     * True where the matching size is a percent rather than pixels.
     */
    private boolean[] percentSizes;
    private int[] bandHeights;
    /**
     * Height, then width, that band sizes were last computed for, for horizontal and vertical
     * stacking respectively.
     */
    private int lastPosition;
    private int lastSize;
    /**
     * Sum of the pixel-sized bands; -1 means it has not been summed yet.
     */
    private int fixedTotal = -1;
    private Decoration inner;
    private boolean vertical;
    private byte[] curveOffsets;

    public GradientFill(int[][] colorStops, int[] sizes, boolean[] percentFlags, Decoration inner, byte curveDepth, boolean vertical) {
        this.colorStops = colorStops;
        this.sizes = sizes;
        percentSizes = percentFlags;
        this.inner = inner;
        this.vertical = vertical;
        curveOffsets = new byte[curveDepth];
        for (int i = 0; i < curveOffsets.length; i++) {
            // Inset per distance from an edge, read from the end of the array, following a circle
            // of radius curveDepth. Example: curveDepth 4 gives 0, 0, 1, 2, so the outermost row
            // is inset 2 pixels, the next 1, and the next two 0.
            curveOffsets[i] = (byte) (curveDepth - integerSqrt(curveDepth * curveDepth - i * (i + 1)));
        }
    }

    /**
     * Linear step from 'from' toward 'to'; value equal to max returns 'to'. Callers pass row i +
     * 1, so blending 0 to 100 over 4 rows gives 25, 50, 75 and 100.
     */
    private int interpolate(int from, int to, int value, int max) {
        if (from != to) {
            from += (to - from) * value / max;
        }
        return from;
    }

    public void draw(int x, int y, int w, int h, Graphics g) {
        // A new height re-splits the bands; the same height reuses the stored sizes.
        if (!vertical && lastPosition != h) {
            computeBandSizes(h);
            lastPosition = h;
        }
        if (vertical && lastSize != w) {
            computeBandSizes(w);
            lastSize = w;
        }
        if (!vertical) {
            int startY = y;
            for (int i = 0; i < bandHeights.length; i++) {
                // Each band is placed at its running offset but given the fill's origin and
                // length, so its insets depend on distance from the fill's ends.
                drawBand(x, startY, w, bandHeights[i], colorStops[i][0], colorStops[i][1], y, h, g, curveOffsets, vertical);
                startY += bandHeights[i];
            }
        } else {
            int startX = x;
            for (int i = 0; i < bandHeights.length; i++) {
                drawBand(startX, y, bandHeights[i], h, colorStops[i][0], colorStops[i][1], x, w, g, curveOffsets, vertical);
                startX += bandHeights[i];
            }
        }
        if (inner != null) {
            inner.draw(x, y, w, h, g);
        }
    }

    public void drawBand(int startX, int startY, int width, int height, int color1, int color2, int bandPos, int totalSize, Graphics g, byte[] curveOffsets, boolean vertical) {
        // Split both colors into 8-bit red, green and blue channels so each blends separately.
        int r1 = (color1 >>> 16) & 255;
        int gr1 = (color1 >>> 8) & 255;
        int b1 = color1 & 255;
        int r2 = (color2 >>> 16) & 255;
        int gr2 = (color2 >>> 8) & 255;
        int b2 = color2 & 255;
        if (!vertical) {
            for (int i = 0; i < height; i++) {
                g.setColor(interpolate(r1, r2, i + 1, height), interpolate(gr1, gr2, i + 1, height), interpolate(b1, b2, i + 1, height));
                int x = startX;
                int maxX = startX + width - 1;
                // Rows within curveDepth of the fill's first edge are shortened at both ends by
                // the inset for their distance.
                if (i + startY - bandPos < curveOffsets.length) {
                    byte offset = curveOffsets[curveOffsets.length - (i + startY - bandPos) - 1];
                    x += offset;
                    maxX -= offset;
                } else if (totalSize - (i + startY - bandPos) - 1 < curveOffsets.length) {
                    byte offset = curveOffsets[curveOffsets.length - (totalSize - (i + startY - bandPos) - 1) - 1];
                    x += offset;
                    maxX -= offset;
                }
                g.drawLine(x, i + startY, maxX, i + startY);
            }
        } else {
            for (int i = 0; i < width; i++) {
                g.setColor(interpolate(r1, r2, i + 1, width), interpolate(gr1, gr2, i + 1, width), interpolate(b1, b2, i + 1, width));
                int y = startY;
                int maxY = startY + height - 1;
                if (i + startX - bandPos < curveOffsets.length) {
                    byte offset = curveOffsets[curveOffsets.length - (i + startX - bandPos) - 1];
                    y += offset;
                    maxY -= offset;
                } else if (totalSize - (i + startX - bandPos) - 1 < curveOffsets.length) {
                    byte offset = curveOffsets[curveOffsets.length - (totalSize - (i + startX - bandPos) - 1) - 1];
                    y += offset;
                    maxY -= offset;
                }
                g.drawLine(i + startX, y, i + startX, maxY);
            }
        }
    }

    /**
     * Pixel bands keep their size; percent bands share what is left, and the rounding loss goes to
     * the last percent band so all bands add up to totalSize. Example: totalSize 100, one 10-pixel
     * band, bands of 33 % and 67 %: 90 remain, giving 29 and 60, and the last gets the missing 1
     * for 61.
     */
    public void computeBandSizes(int totalSize) {
        if (bandHeights == null) {
            bandHeights = new int[sizes.length];
        }
        // Fixed sizes never change, so they are summed and copied only once.
        if (fixedTotal == -1) {
            fixedTotal = 0;
            for (int i = 0; i < sizes.length; i++) {
                if (!percentSizes[i]) {
                    fixedTotal += sizes[i];
                    bandHeights[i] = sizes[i];
                }
            }
        }
        int available = totalSize - fixedTotal;
        int used = 0;
        int lastPercent = -1;
        for (int i = 0; i < sizes.length; i++) {
            if (percentSizes[i]) {
                bandHeights[i] = available * sizes[i] / 100;
                used += bandHeights[i];
                lastPercent = i;
            }
        }
        if (lastPercent != -1 && used != available) {
            bandHeights[lastPercent] += available - used;
        }
    }

    /**
     * Square root rounded to the nearest integer, e.g. 10 gives 3 and 14 gives 4.
     */
    private int integerSqrt(int n) {
        return (int) Math.floor(Math.sqrt(n) + 0.5);
    }
}
