import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Chart of three bars that grow upward from the bottom edge of a gridded frame, animated over
 * durationMs after showNotify.
 */
public class AnimatedBarChart extends Component {
    private Image barImage;
    private Label leftBar, midBar, rightBar;
    private int color;
    private int[] barOffsets = new int[3];
    private int[] speeds;
    private int gridCols;
    private int gridRows;
    private int durationMs;
    private long startTime;
    private boolean animating;
    private int barWidth;
    private int barHeight;
    private int layoutPass;

    public AnimatedBarChart(String key, int[] values, ResourceTable table) {
        super(key, table, true);
        leftBar = new Label(null, StringTable.get(36), ImageLoader.defaultStyle);
        midBar = new Label(null, StringTable.get(17), ImageLoader.defaultStyle);
        rightBar = new Label(null, StringTable.get(0), ImageLoader.defaultStyle);
        speeds = values;
    }

    public void paint(Graphics g) {
        super.paint(g);
        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();
        // Sizes are only computed while layoutPass is 0, so barWidth and barHeight keep whatever
        // the first pass produced.
        if (layoutPass == 0) {
            barWidth = width - resources.x - resources.y;
            barHeight = height - resources.width - resources.height;
            int segmentWidth = barWidth / 3;
            leftBar.setWidthRange(segmentWidth, segmentWidth);
            midBar.setWidthRange(segmentWidth, segmentWidth);
            rightBar.setWidthRange(segmentWidth, segmentWidth);
            // The label row sits under the frame, so the plot area loses one text line of height.
            barHeight -= leftBar.textHeight;
        }
        g.setColor(color);
        g.drawRect(x + resources.x, y + resources.width, barWidth, barHeight);
        for (int i = 0; i < 1; i++) {
            g.drawLine(x + resources.x + i + 1, y + resources.width, x + resources.x + i + 1, barHeight + y + resources.width);
        }
        for (int i = 0; i < 1; i++) {
            g.drawLine(x + resources.x, barHeight + y + resources.width - i - 1, barWidth + x + resources.x, barHeight + y + resources.width - i - 1);
        }
        // Grid step is barWidth / gridCols; a gridCols of 0 throws ArithmeticException, and a step
        // of 0 (gridCols wider than barWidth) never ends the loop.
        for (int i = x + resources.x; i < barWidth + x + resources.x; i += barWidth / gridCols) {
            g.drawLine(i, y + resources.width, i, barHeight + y + resources.width);
        }
        // Same rule for rows: gridRows must be at least 1 and no more than barHeight.
        for (int i = y + resources.width; i < barHeight + y + resources.width; i += barHeight / gridRows) {
            g.drawLine(x + resources.x, i, barWidth + x + resources.x, i);
        }
        leftBar.drawAt(x + resources.x, y + height - resources.height / 2 - leftBar.textHeight, x + resources.x, x + resources.x + barWidth / 3, g);
        midBar.drawAt(x + resources.x + barWidth / 3, y + height - resources.height / 2 - leftBar.textHeight, x + resources.x + barWidth / 3, x + resources.x + 2 * barWidth / 3, g);
        rightBar.drawAt(x + resources.x + 2 * barWidth / 3, y + height - resources.height / 2 - leftBar.textHeight, x + resources.x + 2 * barWidth / 3, x + resources.x + barWidth, g);
        // Clip to the inside of the frame so bars pushed below the bottom edge by a positive
        // offset stay hidden.
        g.clipRect(x + resources.x + 2, y + resources.width + 1, barWidth - 2, barHeight - 2);
        for (int i = 0; i < 3; i++) {
            // Anchor 17 is HCENTER|TOP; each bar image is centred in its third of the width and
            // its top sits at the bottom edge plus a negative offset.
            g.drawImage(barImage, i * barWidth / 3 + barWidth / 6 + x + resources.x + 2, barOffsets[i] + barHeight + y + resources.width + 1, 17);
        }
        g.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
    }

    public void applyAttributes(ResourceTable table) {
        super.applyAttributes(table);
        try {
            // Each attribute is parsed on its own, so one bad value leaves that field at its
            // previous value and the rest still load.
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
            barImage = ImageLoader.load(table.getString(1015), this, false);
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
     * Returns true while the bars are moving so the caller repaints; the last call made with
     * elapsed at or past durationMs still returns true and leaves the bars at their full height.
     */
    public boolean advanceAnimation() {
        if (animating) {
            int elapsed = (int) (System.currentTimeMillis() - startTime);
            for (int i = 0; i < 3; i++) {
                if (durationMs != 0) {
                    // Offset grows linearly to -barHeight * speed / 100, so a speed of 100 raises
                    // the bar by the full plot height. Example: barHeight 80, speed 50, elapsed
                    // 500 of 1000 gives -20.
                    barOffsets[i] = -barHeight * speeds[i] * elapsed / (100 * durationMs);
                } else {
                    // With no duration the bars jump straight to their final height.
                    barOffsets[i] = -barHeight * speeds[i] / 100;
                }
            }
            // Keeps animating for one more step once elapsed reaches the duration, so the final
            // frame is drawn.
            animating = elapsed < durationMs;
            return true;
        }
        return false;
    }

    public void showNotify() {
        super.showNotify();
        // Each time the chart is shown the animation restarts from zero height.
        startTime = System.currentTimeMillis();
        animating = true;
    }
}
