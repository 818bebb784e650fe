/*
 * Draws a framed chart whose three bar images rise from the plot's bottom edge over a set time,
 * above a row of three labels, one per third of the width. applyStyle reads the color, grid
 * counts, bar image and duration from style keys. showNotify stamps the start time and turns
 * animation on. Each advanceAnimation call then recomputes the three bar offsets from the elapsed
 * time, and paint draws the frame, grid, labels and bars from those offsets. The plot size is
 * worked out inside paint, so offsets scale by the barHeight of the last paint.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class AnimatedBarChart extends Component {
    private Image barImage;
    private Label leftLabel, midLabel, rightLabel;
    private int color;
    /**
     * Pixel offset of each bar image's top from the plot's bottom edge, set by advanceAnimation; a
     * positive percent gives a negative offset, which raises the bar.
     */
    private int[] barOffsets = new int[3];
    /**
     * Target percent per bar; it must hold at least three entries, since indices 0 to 2 are read.
     */
    private int[] percents;
    private int gridCols;
    private int gridRows;
    private int durationMs;
    private long startTime;
    private boolean animating;
    private int barWidth;
    private int barHeight;
    private int layoutPass;

    public AnimatedBarChart(String title, int[] percents, ResourceTable style) {
        super(title, style, true);
        leftLabel = new Label(null, Texts.get(36), ImageLoader.defaultStyle);
        midLabel = new Label(null, Texts.get(17), ImageLoader.defaultStyle);
        rightLabel = new Label(null, Texts.get(0), ImageLoader.defaultStyle);
        this.percents = percents;
    }

    public void paint(Graphics g) {
        super.paint(g);
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        // While layoutPass is 0 the plot size is recomputed on each paint: the component size less
        // margins, less the label row height. Example: height 100, top margin 5, bottom margin 10,
        // label height 12 gives barHeight 73.
        if (layoutPass == 0) {
            barWidth = width - style.marginLeft - style.marginRight;
            barHeight = height - style.marginTop - style.marginBottom;
            int segmentWidth = barWidth / 3;
            // These calls must come before leftLabel.height is read below.
            leftLabel.setBounds(segmentWidth, segmentWidth);
            midLabel.setBounds(segmentWidth, segmentWidth);
            rightLabel.setBounds(segmentWidth, segmentWidth);
            barHeight -= leftLabel.height;
        }
        g.setColor(color);
        // Frame around the plot, then one extra line just inside its left edge and one just above
        // its bottom edge, each loop running once, to thicken the axes.
        g.drawRect(originX + style.marginLeft, originY + style.marginTop, barWidth, barHeight);
        for (int i = 0; i < 1; i++) {
            g.drawLine(originX + style.marginLeft + i + 1, originY + style.marginTop, originX + style.marginLeft + i + 1, barHeight + originY + style.marginTop);
        }
        for (int i = 0; i < 1; i++) {
            g.drawLine(originX + style.marginLeft, barHeight + originY + style.marginTop - i - 1, barWidth + originX + style.marginLeft, barHeight + originY + style.marginTop - i - 1);
        }
        for (int i = originX + style.marginLeft; i < barWidth + originX + style.marginLeft; i += barWidth / gridCols) {
            g.drawLine(i, originY + style.marginTop, i, barHeight + originY + style.marginTop);
        }
        // Horizontal grid lines every barHeight / gridRows pixels from the top, under the same
        // step rule.
        for (int i = originY + style.marginTop; i < barHeight + originY + style.marginTop; i += barHeight / gridRows) {
            g.drawLine(originX + style.marginLeft, i, barWidth + originX + style.marginLeft, i);
        }
        // Labels sit below the plot, each given the x-range of one third; all three rows use
        // leftLabel's height.
        leftLabel.render(originX + style.marginLeft, originY + height - style.marginBottom / 2 - leftLabel.height, originX + style.marginLeft, originX + style.marginLeft + barWidth / 3, g);
        midLabel.render(originX + style.marginLeft + barWidth / 3, originY + height - style.marginBottom / 2 - leftLabel.height, originX + style.marginLeft + barWidth / 3, originX + style.marginLeft + 2 * barWidth / 3, g);
        rightLabel.render(originX + style.marginLeft + 2 * barWidth / 3, originY + height - style.marginBottom / 2 - leftLabel.height, originX + style.marginLeft + 2 * barWidth / 3, originX + style.marginLeft + barWidth, g);
        // Narrow the clip to the plot interior, inside the frame and the extra left line, so a bar
        // taller than the plot is cut off at the frame.
        g.clipRect(originX + style.marginLeft + 2, originY + style.marginTop + 1, barWidth - 2, barHeight - 2);
        for (int i = 0; i < 3; i++) {
            // Each bar image is centred in its third of the width and its top sits at the bottom
            // edge plus a negative offset.
            g.drawImage(barImage, i * barWidth / 3 + barWidth / 6 + originX + style.marginLeft + 2, barOffsets[i] + barHeight + originY + style.marginTop + 1, Graphics.HCENTER | Graphics.TOP);
        }
        // Put back the clip saved at the start, since clipRect above narrowed the shared Graphics.
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    /**
     * Each value is parsed on its own, so a missing or malformed key leaves only that field at its
     * earlier value; Integer.parseInt throws NumberFormatException for null as well as for bad
     * text.
     */
    public void applyStyle(ResourceTable table) {
        super.applyStyle(table);
        try {
            // The color must be written in decimal; a hex form such as 0xFF0000 fails to parse.
            color = Integer.parseInt(table.getString(1012));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            gridCols = Integer.parseInt(table.getString(1013));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            gridRows = Integer.parseInt(table.getString(1014));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // An IOException while loading leaves barImage as it was.
            barImage = ImageLoader.loadImage(table.getString(1015), this, false);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            durationMs = Integer.parseInt(table.getString(1016));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * A true result means the offsets were recomputed on this call; false means the animation has
     * ended and nothing changed.
     */
    public boolean advanceAnimation() {
        if (animating) {
            // Taken no further than durationMs, so a late last step does not overshoot.
            int elapsed = (int) Math.min(System.currentTimeMillis() - startTime, durationMs);
            for (int i = 0; i < 3; i++) {
                if (durationMs != 0) {
                    // Offset grows linearly to -barHeight * percent / 100, so 100 % raises the bar
                    // by the full plot height. Example: barHeight 80, 50 %, elapsed
                    // 500 of 1000 gives -20.
                    barOffsets[i] = -barHeight * percents[i] * elapsed / (100 * durationMs);
                } else {
                    // With zero duration the bars go straight to their final height, which also
                    // keeps the division above from running with a zero divisor.
                    barOffsets[i] = -barHeight * percents[i] / 100;
                }
            }
            // Stays true until elapsed reaches durationMs; the call that reaches it still returns
            // true, so its final offsets get painted.
            animating = elapsed < durationMs;
            return true;
        }
        return false;
    }

    public void showNotify() {
        super.showNotify();
        // Each showing restarts the rise from zero elapsed time on the next advanceAnimation.
        startTime = System.currentTimeMillis();
        animating = true;
    }
}
