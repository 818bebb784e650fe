import javax.microedition.lcdui.Graphics;

/** A progress bar that fills up over a configured duration. */
public class ProgressBar extends Item
{
	private int minHeight, borderColor, fillColor;
	private int durationMs;

	private int filledWidth;
	private long startTime;
	private boolean animating;

	public ProgressBar(String value, ResourceTable style) {
		super (value, 0, 3, style);
	}
	public ProgressBar(String value) {
		this (value, null);
	}

	/**
	 * Finished means started (startTime set by show or by the first layout) and the animation has
	 * stopped.
	 */
	public boolean isFinished() {
		return  (animating == false) && (startTime != 0);

	}
	public void applyStyle(ResourceTable style) {
		super.applyStyle(style);
		// A value that fails to parse keeps the previous setting.
		try {
			borderColor = Integer.parseInt(style.getString(1023));
		} catch (NumberFormatException nfe) {
		}
		try {
			fillColor = Integer.parseInt(style.getString(1024));
		} catch (NumberFormatException nfe) {
		}
		try {
			durationMs = Integer.parseInt(style.getString(1016));
		} catch (NumberFormatException nfe) {
		}
		try {
			minHeight = Integer.parseInt(style.getString(20));
		} catch (NumberFormatException nfe) {
		}
	}

	public void layout(int width, int availableWidth) {
		measuredWidth = availableWidth;
		measuredHeight = minHeight;
		// A positive duration starts the fill when measuring, once: a later layout neither restarts
		// a finished fill nor counts from a start time of zero. show() resets the start time.
		if (durationMs > 0 && startTime == 0) {
			startTime = System.currentTimeMillis();
			animating = true;
		}
	}

	public void paint(int x, int y, int left, int right, Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY(); 
		g.translate(left, y);
		g.clipRect(0, 0, measuredWidth, measuredHeight);
		// Draw the border
		g.setColor(borderColor);
		g.drawRect(0, 0, measuredWidth - 1, measuredHeight - 1);
		// Draw the fill 
		g.setColor(fillColor);
		// The fill is clamped to stay inside the 1-pixel border.
		g.fillRect(1, 1, Math.min(filledWidth, measuredWidth - 2), measuredHeight - 2);
		// The translation is undone as a difference because Graphics only offers relative
		// translate.
		g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY()); // Reset transformation
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public boolean tick()
	{
		boolean updated = super.tick();
		if (animating) {
			// For example, width 100, duration 2000 ms and 500 ms elapsed give a fill of 25.
			int elapsed = (int) (System.currentTimeMillis() - startTime);
			if (durationMs != 0)
				filledWidth = (measuredWidth * elapsed ) / ( durationMs);
			else 
				filledWidth = measuredWidth;
			animating = elapsed < durationMs;
			if (!animating) {
				finish();
			}
			updated = true;
		}
		return updated; 
	}
	
	public void show() {
		super.show();
		// Every show restarts the fill from empty.
		startTime = System.currentTimeMillis();
		animating = true;
	}
}
