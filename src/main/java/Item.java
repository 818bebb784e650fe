import javax.microedition.lcdui.Graphics;

/**
 * Base of all widgets: a content area sized by layout and drawn by paint, inside the margins,
 * background, border and padding of a ResourceTable style.
 */
public class Item
{
	/** A running animation of the item. */
	public interface Animation {
		boolean update();
	}

	public ResourceTable style;
	public int flags;
	public int focusMode;
	/** Whole size: content plus the style's insets. */
	public int width, height;
	/** Content size, set by layout. */
	public int measuredWidth, measuredHeight;
	/** Where render last put the item, and its content. */
	public int top, bottom, left, baseTop, baseLeft;
	/** Focus marker inside the item; -9999 means none. */
	public int markerLeft = -9999, markerTop, markerWidth, markerHeight;
	public Item parent;
	public boolean active, shown;
	/** True while the layout is valid. */
	public boolean laidOut;
	public int itemGap, columnGap, paddingLeft, paddingTop, paddingBottom;
	public boolean fixed, stretch, fillColumns;
	public boolean centerX, rightX, fillWidth;
	public Object owner;
	public Animation animator;
	public Object scroller;
	public int scrollPos;

	/** The constructor's style, applied before the first layout. */
	private ResourceTable initialStyle;
	/** Margin, border and padding on each side, from the applied style. */
	int insetLeft, insetRight, insetTop, insetBottom;

	public Item(String label, int flags, int focusMode, ResourceTable style) {
		this.flags = flags;
		this.focusMode = focusMode;
		// The insets stay 0 until applyInitialStyle applies this style at the first layout or
		// focus.
		this.style = initialStyle = style;
	}

	public Item(ResourceTable style) {
		this(null, 0, 0, style);
	}

	private void applyInitialStyle() {
		if (initialStyle != null) {
			ResourceTable s = initialStyle;
			// The field is cleared before applying, so the constructor style is applied at most
			// once and cannot override a later focus style.
			initialStyle = null;
			applyStyle(s);
		}
	}

	public void applyStyle(ResourceTable s) {
		style = s;
		flags = s.flags;
		itemGap = s.verticalGap;
		columnGap = s.horizontalGap;
		paddingLeft = s.paddingLeft;
		paddingTop = s.paddingTop;
		paddingBottom = s.paddingBottom;
		// The border width from the theme counts on all four sides, between margin and padding.
		int border = s.theme == null ? 0 : s.theme.margin;
		insetLeft = s.marginLeft + border + s.paddingLeft;
		insetRight = s.marginRight + border + s.paddingRight;
		insetTop = s.marginTop + border + s.paddingTop;
		insetBottom = s.marginBottom + border + s.paddingBottom;
		// The low two flag bits set alignment: 3 centres, 2 aligns right, anything else stays at
		// the given x. 0x800 fills the width.
		centerX = (flags & 3) == 3;
		rightX = (flags & 3) == 2;
		fillWidth = (flags & 0x800) != 0;
		// Any style change forces a new layout, because the insets may have changed.
		laidOut = false;
	}

	/** Sizes the content for the given widths; sets measuredWidth and measuredHeight. */
	public void layout(int firstWidth, int availWidth) {
	}

	/** Paints the content only. */
	public void paint(int x, int y, int left, int right, Graphics g) {
	}

	public void setBounds(int firstWidth, int availWidth) {
		applyInitialStyle();
		// Layout runs only while invalid, so later calls keep the earlier size even when the
		// widths differ.
		if (!laidOut) {
			int insets = insetLeft + insetRight;
			// Layout gets the widths without the insets. For example, margin 2, border 1 and
			// padding 3 on each side leave 176 - 12 = 164.
			layout(firstWidth - insets, availWidth - insets);
			// A fill-width item takes the whole available width whatever its content measures.
			width = fillWidth ? availWidth : measuredWidth + insets;
			height = measuredHeight + insetTop + insetBottom;
			laidOut = true;
		}
	}

	public int preferredWidth(int firstWidth, int availWidth) {
		setBounds(firstWidth, availWidth);
		return width;
	}

	public int preferredHeight(int firstWidth, int availWidth) {
		setBounds(firstWidth, availWidth);
		return height;
	}

	/**
	 * Paints background, border and content between left and right, laying the item out first when
	 * its layout is not valid, and records the position.
	 */
	public void render(int x, int y, int left, int right, Graphics g) {
		// The span is passed as both widths. A laid-out item keeps its size until it is
		// invalidated.
		setBounds(right - left, right - left);
		// The given x is ignored when centred or right aligned. Left 0, right 176 and width 100
		// centre at x 38.
		if (centerX)
			x = left + (right - left - width) / 2;
		else if (rightX)
			x = right - width;
		this.left = x;
		top = y;
		bottom = y + height;
		if (style != null) {
			// Background and border are drawn inside the margins. The theme comes after the
			// decoration so the border lies on top.
			int bx = x + style.marginLeft, by = y + style.marginTop;
			int bw = width - style.marginLeft - style.marginRight, bh = height - style.marginTop - style.marginBottom;
			if (style.decoration != null)
				style.decoration.draw(bx, by, bw, bh, g);
			if (style.theme != null)
				style.theme.draw(bx, by, bw, bh, g);
		}
		baseLeft = x + insetLeft;
		baseTop = y + insetTop;
		// The content is clipped by its right edge, not by the item's outer edge.
		paint(baseLeft, baseTop, baseLeft, x + width - insetRight, g);
	}

	public boolean handleKey(int keyCode, int gameAction) {
		return false;
	}

	/** One animation step; true when a repaint is due. */
	public boolean tick() {
		return false;
	}

	public void show() {
		shown = true;
	}

	public void hide() {
		shown = false;
	}

	/** Asks for a new layout and a repaint; the content stays as it is until then. */
	public void invalidate() {
		// Every ancestor is marked for layout. Only the topmost item asks the screen to repaint.
		laidOut = false;
		if (parent != null)
			parent.invalidate();
		else if (getParent() != null)
			getParent().repaint();
	}

	/**
	 * Takes the focus and applies the focused style: key 1 of the item's own style, else key 1 of
	 * the given style. Returns the style the item had.
	 */
	public ResourceTable resolveStyle(ResourceTable focusStyle) {
		applyInitialStyle();
		ResourceTable old = style;
		// Key 1 of a style holds its focused variant.
		ResourceTable focused = old == null ? null : (ResourceTable) old.getObject(1);
		if (focused == null && focusStyle != null)
			focused = (ResourceTable) focusStyle.getObject(1);
		active = true;
		// applyStyle also clears laidOut, so the focused style may change the item's size.
		if (focused != null)
			applyStyle(focused);
		// The caller keeps this and hands it back to releaseFocus to restore the look.
		return old;
	}

	public void releaseFocus(ResourceTable style) {
		active = false;
		// With null, the focused style stays applied and only the active flag drops.
		if (style != null)
			applyStyle(style);
	}

	/** The screen the item is on. */
	public Component getParent() {
		// This is the screen shown last, not necessarily one that holds this item.
		return ImageLoader.currentScreen;
	}

	/** Closes the choice: the screen's listener hears that the item changed. */
	public void dismiss() {
		finish();
	}

	/** Tells the screen's ChangeListener that the item changed. */
	public void finish() {
		Component screen = getParent();
		// Only Menu screens with a listener hear of changes. Other screens ignore them.
		if (screen instanceof Menu && ((Menu) screen).listener != null)
			((Menu) screen).listener.onChange(this);
	}
}
