import javax.microedition.lcdui.Graphics;

/**
 * A form screen: its items stand in an ItemContainer that takes the screen's style, in the order
 * they were added; up and down move the focus, and the items report changes to the listener.
 */
public class Menu extends Component
{
	public ItemContainer container;
	public ChangeListener listener;

	public Menu(String title, ResourceTable style) {
		// The container shares the screen's style, including its background.
		this(title, style, new ItemContainer(true, style));
	}

	public Menu(String title, ResourceTable style, ItemContainer container) {
		super(title, style, true);
		this.container = container;
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	public void addText(String text, ResourceTable style) {
		container.addItem(new Label(null, text, style));
	}

	public void addItem(Item item) {
		container.addItem(item);
	}

	public void addItem(Item item, ResourceTable style) {
		// The style is applied before the item joins the container.
		item.applyStyle(style);
		container.addItem(item);
	}

	public Item getItem(int index) {
		return container.getItem(index);
	}

	public Item getFocusedItem() {
		return container.focusedItem;
	}

	/** The container has the screen's style, whose background the screen has drawn already. */
	public void paintMenu(Graphics g) {
		// The cached layout is reused, so a new width only takes effect after an invalidate.
		container.setBounds(width, width);
		int left = originX + container.insetLeft;
		// paint rather than render is called, so the container's background and border are not
		// drawn over the screen's.
		container.paint(left, originY + container.insetTop, left, originX + width - container.insetRight, g);
	}

	public boolean pressKey(int keyCode, int gameAction) {
		// The container's result decides whether the screen repaints.
		return container.handleKey(keyCode, gameAction);
	}

	public boolean advanceAnimation() {
		return container.tick();
	}

	public void showNotify() {
		// super runs first, so the style is applied and the timer started before the container is
		// shown.
		super.showNotify();
		container.show();
	}
}
