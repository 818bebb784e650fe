/*
 * A selectable entry: an icon-and-text item with a selected flag that setSelected sets and toggle
 * flips.
 */
import javax.microedition.lcdui.Image;

/**
 * An entry of a ChoiceGroup.
 */
public class ChoiceItem extends IconTextItem
{
	public boolean selected;

	public ChoiceItem(String text, Image image, int type, ResourceTable style) {
		super(text, image, style);
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void toggle() {
		selected = !selected;
	}
}
