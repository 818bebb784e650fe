import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

/**
 * A one-line text field: a typed character goes in at the caret, up to maxSize characters;
 * left and right move the caret. Each change of the text is reported with finish().
 */
public class TextInputField extends IconTextItem
{
	private final int maxSize;
	private final int constraints;
	public int caret;

	public TextInputField(String label, String text, int maxSize, int constraints, ResourceTable style) {
		super(text, null, style);
		this.maxSize = maxSize;
		this.constraints = constraints;
		// The caret starts after the last character.
		caret = text.length();
	}

	public int getCaretPosition() {
		return caret;
	}

	public void deleteChars(int offset, int length) {
		// offset + length must lie within the text. The caret moves to where the deletion was
		// made.
		setText(text.substring(0, offset) + text.substring(offset + length));
		caret = offset;
		finish();
	}

	public boolean handleKey(int keyCode, int gameAction) {
		// Codes of 32 and up are characters. Negative game keys and control codes fall through to
		// the caret moves.
		if (keyCode >= 32) {
			if (text.length() < maxSize) {
				char c = (char) keyCode;
				// INITIAL_CAPS_WORD: the first letter of each word is a capital
				if ((constraints & TextField.INITIAL_CAPS_WORD) != 0 && (caret == 0 || text.charAt(caret - 1) == ' '))
					c = Character.toUpperCase(c);
				// The character goes in at the caret, and the caret moves past it.
				setText(text.substring(0, caret) + c + text.substring(caret));
				caret++;
				finish();
			}
			// A full field still consumes the key, so focus does not move on.
			return true;
		}
		if (gameAction == Canvas.LEFT && caret > 0)
			caret--;
		else if (gameAction == Canvas.RIGHT && caret < text.length())
			caret++;
		else
			return false;
		// A caret move also re-lays out, though the text is unchanged.
		invalidate();
		return true;
	}

	/** The text, and the caret while the field has the focus. */
	public void paint(int x, int y, int left, int right, Graphics g) {
		super.paint(x, y, left, right, g);
		if (active) {
			String before = text.substring(0, caret);
			// This follows the item's own alignment. Left 0, right 100 and a measured width of 60
			// start the text at 20.
			int cx = centerX ? left + (right - left - measuredWidth) / 2 : rightX ? right - measuredWidth : x;
			// The caret sits after the width of the text before it.
			cx += richFont != null ? richFont.glyphsFor(before).getMaxLineWidth() : font.stringWidth(before);
			g.setColor(color);
			// The caret line spans the content height.
			g.drawLine(cx, y, cx, y + measuredHeight - 1);
		}
	}
}
