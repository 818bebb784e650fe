import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

public class ChoiceGroup extends ItemContainer {
    private int selectedIndex;
    private boolean multiple;
    private int choiceType;
    private boolean implicit;
    private Command selectCommand;

    /**
     * Optional images must line up one for one with options.
     */
    public ChoiceGroup(String label, int type, String[] options, Image[] images, ResourceTable table, boolean visible) {
        this(label, type, createItems(options, images, type, table), table, visible);
    }

    /**
     * EXCLUSIVE and MULTIPLE are accepted, and IMPLICIT only when expanded is true; any other
     * type throws.
     */
    public ChoiceGroup(String label, int type, ChoiceItem[] items, ResourceTable table, boolean expanded) {
        super(label, false, table, -1, -1);
        if (type != Choice.EXCLUSIVE) {
            if (type == Choice.MULTIPLE) {
                multiple = true;
            } else if (type == Choice.IMPLICIT && expanded) {
                implicit = true;
                layoutPending = true;
            } else {
                throw new IllegalArgumentException();
            }
        }
        choiceType = type;
        for (int i = 0; i < items.length; i++) {
            addItem(items[i]);
        }
    }

    private static ChoiceItem[] createItems(String[] options, Image[] images, int type, ResourceTable table) {
        if (images != null && images.length != options.length) {
            throw new IllegalArgumentException();
        }
        ChoiceItem[] items = new ChoiceItem[options.length];
        for (int i = 0; i < options.length; i++) {
            Image image = null;
            if (images != null) {
                image = images[i];
            }
            items[i] = new ChoiceItem(options[i], image, type, table);
        }
        return items;
    }

    public int appendItem(ChoiceItem item) {
        return appendItem(item, null);
    }

    public int appendItem(ChoiceItem item, ResourceTable table) {
        addItem(item);
        if (table != null) {
            item.applyStyle(table);
        }
        // New items always go at the end, so the returned index is the last position.
        return items.size() - 1;
    }

    public void clearSelection() {
        clear();
        // -1 means nothing is selected; getSelectedIndex also reports -1 when the group is
        // MULTIPLE or has no items.
        selectedIndex = -1;
    }

    public int getSelectedIndex() {
        if (!multiple && items.size() != 0) {
            if (implicit) {
                // In an implicit list the focused row is reported as the selection.
                return focusIndex;
            }
            return selectedIndex;
        }
        return -1;
    }

    public void setSelected(int index, boolean selected) {
        // MULTIPLE items are set on their own; single selection below clears the old choice and
        // ignores requests to deselect.
        if (multiple) {
            ((ChoiceItem) items.get(index)).setSelected(selected);
        } else {
            if (!selected) {
                return;
            }
            if (selectedIndex != -1) {
                ((ChoiceItem) items.get(selectedIndex)).setSelected(false);
            }
            ChoiceItem item = (ChoiceItem) items.get(index);
            item.setSelected(true);
            selectedIndex = index;
            if (shown) {
                if (laidOut || !layoutPending) {
                    setFocus(index, item);
                } else {
                    // Focus cannot move before the layout that assigns it, so the index is stored
                    // and applied then. Once focus is assigned it moves at once, as with the arrows.
                    layoutPending = true;
                    pendingIndex = index;
                }
            }
        }
        // Any selection change forces a fresh layout so the drawn state matches.
        if (laidOut) {
            laidOut = false;
            invalidate();
        }
    }

    public boolean handleKey(int keyCode, int gameAction) {
        if (items.size() == 0) {
            return false;
        }
        int index = 0;
        boolean handled = super.handleKey(keyCode, gameAction);
        if (!handled) {
            // FIRE toggles or selects the focused row, the same way a number key selects.
            if (gameAction == Canvas.FIRE && focusIndex != -1) {
                if (multiple) {
                    ((ChoiceItem) focusedItem).toggle();
                } else {
                    setSelected(focusIndex, true);
                }
                // Inside a Menu a single choice closes the menu; an IMPLICIT list stays open.
                if (choiceType != Choice.IMPLICIT && getParent() instanceof Menu) {
                    dismiss();
                }
                if (implicit) {
                    Component parent = getParent();
                    if (parent != null) {
                        Command cmd = selectCommand;
                        // When no command has been set, the parent gets the shared select command.
                        if (cmd == null) {
                            cmd = Commands.select;
                        }
                        parent.handleCommand(cmd);
                    }
                }
                return true;
            }
            // number keys 1-9 pick an option directly
            if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                // Keys 1 to 9 map to indices 0 to 8; items past the ninth cannot be picked this way.
                index = keyCode - Canvas.KEY_NUM1;
                if (index < items.size()) {
                    setSelected(index, true);
                    if (choiceType != Choice.IMPLICIT && getParent() instanceof Menu) {
                        dismiss();
                    }
                    if (implicit) {
                        Component parent = getParent();
                        if (parent != null) {
                            Command cmd = selectCommand;
                            if (cmd == null) {
                                cmd = Commands.select;
                            }
                            parent.handleCommand(cmd);
                        }
                    }
                    return true;
                }
            }
        }
        return handled;
    }

    public void setSelectCommand(Command command) {
        selectCommand = command;
    }
}
