/*
 * Draws a start screen in two stages. While a splash image is set, the screen is filled with the
 * background colour and the splash image is centred on it. Once advanceAnimation has waited two
 * seconds and cleared the splash, the screen shows the background image anchored at the top or
 * bottom, an optional footer image and a blinking title. Key and pointer presses send the one
 * registered command to the listener, but only after the splash stage is over.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Start screen showing a background image, an optional splash image and a
 * blinking title.
 */
public class SplashScreen extends Component
{
	private String titleText;
	private Image backgroundImage;
	private Image splashImage;
	private int anchor = Graphics.BOTTOM;
	private FontFactory titleFont;
	private TextLayout titleLayout;
	private int backgroundColor;
	private Image footerImage;
	private int footerY;
	private CommandListener commandListener;
	private Command command;


	public SplashScreen(String title, ResourceTable style) {
		super (null, style, true);
		this.titleText = title;
	}

	public void setCommandListener(CommandListener listener) {
		commandListener = listener;
	}

	public void addCommand(Command c) {
		command = c;
	}

	/**
	 * Each setting is read only when its key is present. A failed background or splash load is
	 * printed and the remaining settings still load. A failed footer load jumps to the outer catch
	 * and skips footerY. The colour is parsed as hex, e.g. "FF0000" gives 0xFF0000.
	 */
	public void applyStyle(ResourceTable style) {
		super.applyStyle(style);

		try
		{
			String imageName = style.getString(1017);
			if (imageName != null) {
				// Like the splash image below, a missing background leaves the other settings
				// loading.
				try {
					backgroundImage = ImageLoader.loadImage("/" + imageName, this, false);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			final String anchorName = style.getString(1018);
			if (anchorName != null) {
				if ("top".equals(anchorName.trim().toLowerCase()))
					anchor = Graphics.TOP;
			}
			String splashImageName = style.getString(1019);
			if (splashImageName != null) {
				try {
					splashImage = ImageLoader.loadImage(splashImageName, this, false);
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			String fontName = style.getString(38);
			if (fontName != null) {
				titleFont = FontFactory.forPath(fontName);
			}
			final String colorName = style.getString(1020);
			if (colorName != null) {
				backgroundColor = Integer.parseInt(colorName, 16);
			}
			final String footerImageName = style.getString(1021);
			if (footerImageName != null)
				footerImage = ImageLoader.loadImage("/" + footerImageName, this, false);
			final String y = style.getString(1022);
			if (y != null) {
				try {
					footerY = Integer.parseInt(y);
				} catch (final NumberFormatException ex) {
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	public void paint(Graphics g) {
		try {
			super.paint(g);
			if (splashImage == null) {
				if (backgroundImage != null) {
					// With the bottom anchor, the image's bottom edge sits at the clip height.
					int y = (anchor == Graphics.TOP) ? 0 : g.getClipHeight();
					g.drawImage(backgroundImage, 0, y, anchor | Graphics.LEFT);
				}
				if (footerImage != null) {
					// The exception ends painting through the catch below, so the title is
					// skipped.
					if (anchor != Graphics.TOP) {
						throw new IllegalArgumentException ("anchor not top at the startscreen");
					}
					g.drawImage(footerImage, 0, footerY, Graphics.TOP | Graphics.LEFT);
				}
				// The title layout is built once, centred on the clip width of the first paint.
				if (titleFont != null && titleLayout == null) {
					titleLayout = titleFont.glyphsFor (titleText);
					if (titleLayout != null) titleLayout.layout(g.getClipWidth(), g.getClipWidth(), 0, Graphics.HCENTER) ;
				}
				if (titleLayout != null) {
					// The title shows during the second half of each 1.2 second cycle, at the edge
					// opposite the background anchor.
					if ((System.currentTimeMillis() % 1200) > 600) {
						int y;
						if (anchor == Graphics.TOP) {
							y = g.getClipHeight() - style.marginBottom - titleLayout.getHeight();
						} else {
							y = style.marginTop;
						}
						titleLayout.draw(g.getClipWidth() / 2, y, g) ;
					}
				}
			} else {
				g.setColor(backgroundColor);
				g.setClip(0, 0, g.getClipWidth() + 100, g.getClipHeight() + 100);
				g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
				g.setClip(0, 0, g.getClipWidth() - 100 , g.getClipHeight() - 100);
				g.drawImage(splashImage , g.getClipWidth() / 2, g.getClipHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
			}
		} catch (Exception e) {
			
		}
	}

	public void keyPressed(int keyCode) {
		if (commandListener != null && splashImage == null) { 
			commandListener.commandAction(command, this);
			backgroundImage= null;
		}
	}
	/**
	 * Blocks the calling thread for two seconds while a splash image is set, then clears the image
	 * so paint switches stages.
	 */
	public boolean advanceAnimation() {
		if (splashImage != null) {
		try
		{
			Thread.sleep(2000);
		} catch (InterruptedException e1)
		{
			e1.printStackTrace();
		} 
		splashImage = null;
		}
		return true;
	}

	public void pointerPressed(int x, int y) {
		super.pointerPressed(x, y);
		keyPressed (0);
	}
}
