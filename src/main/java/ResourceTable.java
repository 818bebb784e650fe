import javax.microedition.lcdui.Font;

/**
 * Fixed layout values plus a small key/value list searched in order; the first matching key wins.
 */
public class ResourceTable {
    private final short[] keys;
    private final Object[] values;

    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public final int borderWidth;
    public final int depth;
    public final int mode;
    public final int spacing;
    public final int padding;
    public final int gap;
    public final int flags;
    public final int columns;
    public final Font font;
    public final Decoration decoration;
    public final Theme theme;
    public static final Boolean TRUE_VALUE = new Boolean(true);
    public static final Boolean FALSE_VALUE = new Boolean(false);

    public ResourceTable(int x, int y, int width, int height, int borderWidth, int depth, int mode, int spacing, int padding, int gap, int flags, int columns, Font font, Decoration decoration, Theme theme, short[] keys, Object[] values) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.borderWidth = borderWidth;
        this.depth = depth;
        this.mode = mode;
        this.spacing = spacing;
        this.padding = padding;
        this.gap = gap;
        this.flags = flags;
        this.columns = columns;
        this.font = font;
        this.decoration = decoration;
        this.theme = theme;
        this.values = values;
        this.keys = keys;
    }

    /**
     * Returns null when the key is absent or there are no keys; callers that parse the result must
     * handle null.
     */
    public String getString(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return values[i].toString();
            }
        }
        return null;
    }

    public Object getObject(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                return values[i];
            }
        }
        return null;
    }

    public Integer getInteger(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                // Throws ClassCastException if the stored value is not an Integer.
                return (Integer) values[i];
            }
        }
        return null;
    }

    public Boolean getBoolean(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
                // Throws ClassCastException if the stored value is not a Boolean.
                return (Boolean) values[i];
            }
        }
        return null;
    }
}
