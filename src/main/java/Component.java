import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;

/**
 * A screen: a Canvas that paints its style's background and a title, then its content
 * (paintMenu) in the area under the title. Keys go to pressKey, and while the screen is shown
 * advanceAnimation is stepped every 50 ms; a true result of either repaints. The screen stays out
 * of full-screen mode whatever the third argument says, since only then do the soft keys show its
 * commands.
 */
public class Component extends Canvas
{
	public ResourceTable style;
	/** The content area under the title. */
	public int originX, originY, width, height;
	private Label title;
	private CommandListener commandListener;
	private boolean styled;
	private Timer timer;

	public Component(String title, ResourceTable style, boolean fullScreen) {
		this.style = style;
		if (title != null)
			this.title = new Label(null, title, ImageLoader.titleStyle);
	}

	/** Applied once, when the screen is first shown, so subclass fields are initialised. */
	public void applyStyle(ResourceTable style) {
		this.style = style;
	}

	public void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		if (style.decoration != null) {
			// The decoration covers the whole canvas. Without one, white is filled so the last
			// frame does not show through.
			style.decoration.draw(0, 0, w, h, g);
		} else {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, w, h);
		}
		// This is reset on every paint, so a screen without a title starts its content at the top.
		originY = 0;
		if (title != null) {
			// The title gets the full canvas width as both its first-line and available width.
			title.setBounds(w, w);
			title.render(0, 0, 0, w, g);
			originY = title.height;
		}
		width = w;
		// The content area is whatever is left under the title.
		height = h - originY;
		paintMenu(g);
	}

	public void paintMenu(Graphics g) {
	}

	public boolean pressKey(int keyCode, int gameAction) {
		return false;
	}

	public void keyPressed(int keyCode) {
		if (pressKey(keyCode, getGameAction(keyCode)))
			repaint();
	}

	/** One animation step; true when a repaint is due. */
	public boolean advanceAnimation() {
		return false;
	}

	public void showNotify() {
		// Item.getParent returns this field, so items reach the screen that was shown last.
		ImageLoader.currentScreen = this;
		if (!styled) {
			styled = true;
			// This runs on the first show only, after every subclass constructor has finished.
			applyStyle(style);
		}
		// A new Timer is created on every show and hideNotify cancels it, so one timer runs while
		// the screen is shown. advanceAnimation runs on that timer's thread.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				if (advanceAnimation())
					repaint();
			}
		}, 50, 50);
	}

	public void hideNotify() {
		if (timer != null)
			timer.cancel();
	}

	public void setCommandListener(CommandListener listener) {
		super.setCommandListener(listener);
		// The listener is kept here because Displayable offers no getter for it.
		commandListener = listener;
	}

	/** Passes a command to the screen's listener, as a soft key would. */
	public void handleCommand(Command command) {
		if (commandListener != null)
			commandListener.commandAction(command, this);
	}

	public void onFocusGained(Item item) {
	}

	public void onFocusLost(Item item) {
	}
}
