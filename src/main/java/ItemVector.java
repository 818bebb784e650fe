import java.util.Vector;

/**
 * The growable list of the widgets, on CLDC's Vector.
 */
public class ItemVector
{
	private final Vector elements = new Vector();

	public void add(Object element) {
		elements.addElement(element);
	}

	public void addElement(Object element) {
		elements.addElement(element);
	}

	public void insertElementAt(int index, Object element) {
		// Vector takes the element first, so the arguments are swapped here.
		elements.insertElementAt(element, index);
	}

	public Object elementAt(int index) {
		return elements.elementAt(index);
	}

	public Object get(int index) {
		return elements.elementAt(index);
	}

	public Object removeElementAt(int index) {
		// The element is read before removal so it can be returned, which Vector's removeElementAt
		// does not do.
		Object element = elements.elementAt(index);
		elements.removeElementAt(index);
		return element;
	}

	public void removeAllElements() {
		elements.removeAllElements();
	}

	public int size() {
		return elements.size();
	}

	/** Copies the elements into target, which must be large enough, and returns it. */
	public Object[] toArray(Object[] target) {
		// Slots of target past size() keep what they held.
		elements.copyInto(target);
		return target;
	}
}
