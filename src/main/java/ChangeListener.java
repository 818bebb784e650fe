/**
 * Single-method callback: implementers receive an Item through onChange.
 */
public interface ChangeListener {
    void onChange(Item item);
}
