import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

/**
 * A date field shown as dd.mm.yyyy: a digit key replaces the digit at the caret and moves on,
 * left and right move the caret between the digits.
 */
public class DatePicker extends TextInputField
{
	private final Calendar calendar = Calendar.getInstance();

	public DatePicker(String label, int mode, ResourceTable style) {
		// Ten characters for dd.mm.yyyy. getDate and the keys expect the text that setDate writes.
		super(label, "", 10, 0, style);
	}

	public void setDate(Date date) {
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_MONTH), month = calendar.get(Calendar.MONTH) + 1;
		// Day and month are padded to two digits. For example, day 5 and month 3 give "05.03."
		// followed by the year.
		setText((day < 10 ? "0" : "") + day + (month < 10 ? ".0" : ".") + month + "." + calendar.get(Calendar.YEAR));
		// The caret starts on the first day digit.
		caret = 0;
	}

	public Date getDate() {
		// The year is everything from index 6 onwards. Calendar months count from 0, hence the -1
		// below.
		calendar.set(Calendar.YEAR, Integer.parseInt(text.substring(6)));
		calendar.set(Calendar.MONTH, Integer.parseInt(text.substring(3, 5)) - 1);
		calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(0, 2)));
		return calendar.getTime();
	}

	public boolean handleKey(int keyCode, int gameAction) {
		if (keyCode >= '0' && keyCode <= '9') {
			// The digit replaces the character under the caret, so the length stays 10.
			setText(text.substring(0, caret) + (char) keyCode + text.substring(caret + 1));
			step(1);
		} else if (gameAction == Canvas.LEFT) {
			step(-1);
		} else if (gameAction == Canvas.RIGHT) {
			step(1);
		} else {
			return false;
		}
		return true;
	}

	/** Moves the caret to the next digit in the given direction, round the end. */
	private void step(int direction) {
		// Adding the length keeps the index non-negative. With length 10, caret 0 and direction
		// -1, the caret goes to 9.
		do
			caret = (caret + direction + text.length()) % text.length();
		while (text.charAt(caret) == '.');
		invalidate();
	}
}
