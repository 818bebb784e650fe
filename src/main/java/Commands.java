import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A list screen: its entries stand in a ChoiceGroup; FIRE or a digit on an entry sends the select
 * command to the screen's listener.
 */
public class Commands extends Menu
{
	/** The select command a ChoiceGroup sends when none was set. */
	public static final Command select = List.SELECT_COMMAND;
	private ChoiceGroup group;
	private int type;

	public Commands(String title, int type, ResourceTable style) {
		// The list starts with no entries; addEntry appends them one by one.
		super(title, style, new ChoiceGroup(null, type, new ChoiceItem[0], style, true));
		// The group is the container that Menu keeps, cast back so ChoiceGroup methods can be
		// reached.
		group = (ChoiceGroup) container;
		this.type = type;
	}

	public void addEntry(String text, Image image, ResourceTable style) {
		// Every entry gets the list type that was fixed in the constructor.
		group.appendItem(new ChoiceItem(text, image, type, style));
	}

	public void setSelectCommand(Command command) {
		group.setSelectCommand(command);
	}

	/** Before the list is laid out, the entry is also the one to take the focus. */
	public void setSelected(int index, boolean selected) {
		// The pending index is set before the mark is changed.
		group.pendingIndex = index;
		group.setSelected(index, selected);
	}

	public int getSelectedIndex() {
		return group.getSelectedIndex();
	}
}
