import javax.microedition.lcdui.Canvas;

/**
 * A gender toggle: shows one of the two gender signs and switches between them on FIRE, left or
 * right. getValue is 0 for the first sign, 1 for the second.
 */
public class ValueField extends IconTextItem
{
	private static final String SIGNS = "\u2642\u2640";
	private byte value;

	public ValueField(String label, byte value) {
		// value must be 0 or 1. It selects the first or second sign.
		super(SIGNS.substring(value, value + 1), null, null);
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	public boolean handleKey(int keyCode, int gameAction) {
		// With only two values, FIRE, left and right all mean the same flip.
		if (gameAction != Canvas.FIRE && gameAction != Canvas.LEFT && gameAction != Canvas.RIGHT)
			return false;
		// 1 - value maps 0 to 1 and 1 to 0.
		value = (byte) (1 - value);
		setText(SIGNS.substring(value, value + 1));
		return true;
	}
}
