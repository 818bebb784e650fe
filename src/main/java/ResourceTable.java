/*
 * Holds an element's margins, paddings, gaps, flags, font color, font, decoration and theme as
 * fixed fields, plus extra properties in two parallel arrays where keys[i] names values[i]. The
 * getters scan the keys in order and return the first match, or null when the key is absent or no
 * key array was given. They differ only in how the value is returned: as its string form, as is,
 * or cast.
 */
import javax.microedition.lcdui.Font;

public class ResourceTable {
    /**
     * Ids are compared to the int key after widening, so a key outside the short range never
     * matches.
     */
    private final short[] keys;
    private final Object[] values;

    public final int marginLeft;
    public final int marginRight;
    public final int marginTop;
    public final int marginBottom;
    public final int paddingLeft;
    public final int paddingRight;
    public final int paddingTop;
    public final int paddingBottom;
    public final int verticalGap;
    public final int horizontalGap;
    public final int flags;
    public final int fontColor;
    public final Font font;
    public final Decoration decoration;
    public final Theme theme;
    public static final Boolean TRUE_VALUE = new Boolean(true);
    public static final Boolean FALSE_VALUE = new Boolean(false);

    public ResourceTable(int marginLeft, int marginRight, int marginTop, int marginBottom, int paddingLeft, int paddingRight, int paddingTop, int paddingBottom, int verticalGap, int horizontalGap, int flags, int fontColor, Font font, Decoration decoration, Theme theme, short[] keys, Object[] values) {
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.verticalGap = verticalGap;
        this.horizontalGap = horizontalGap;
        this.flags = flags;
        this.fontColor = fontColor;
        this.font = font;
        this.decoration = decoration;
        this.theme = theme;
        this.values = values;
        this.keys = keys;
    }

    /**
     * Returns the value's toString form, so an Integer stored here comes back as decimal text that
     * Integer.parseInt can read.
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

    /**
     * The stored value must be an Integer or the cast throws ClassCastException; getBoolean keeps
     * the same rule for Boolean.
     */
    public Integer getInteger(int key) {
        if (keys == null) {
            return null;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == key) {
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
                return (Boolean) values[i];
            }
        }
        return null;
    }
}
