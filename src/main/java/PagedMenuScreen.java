/*
 * Runs a question bank as a sequence of screens, switching between a hint page (mode 1) and an
 * answer list (mode 2). Both share a scrolling caption and two footer labels. The constructor
 * builds the children, then calls commandAction with nulls to show the first question. Each OK in
 * list mode records the selected index, advances the bank and shows the hint or the list; once the
 * bank is exhausted, OK passes to the outer listener. Layout is recomputed lazily at paint after
 * each switch. Keys go to the base screen, the caption, digit shortcuts and the list, in that
 * order.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * A screen containing menu items with a scrolling caption at top.
 * The menu can be toggled between captions text page and item list page
 * using a page command.
 */
public class PagedMenuScreen
        extends Component
        implements CommandListener
{

    /**
     * Starting in list mode makes the first commandAction(null, null) advance to the first
     * question without recording a score.
     */
    private byte mode = 2;
    private boolean layoutDone;

    private ScrollingText titleField;
    private ChoiceGroup itemList;
    private Label leftLabel;
    private Label rightLabel;
    private QuestionBank pages;
    private Command okCommand;
    private Command pageCommand;
    private CommandListener listener;
    private int highlightColor;
    private int bgWidth;

    public void applyStyle(ResourceTable style) {
        super.applyStyle(style);
        try {
            // A non-numeric or null string throws NumberFormatException, which leaves
            // highlightColor unchanged.
            highlightColor = Integer.parseInt(style.getString(1025));
        } catch (NumberFormatException e) {
        }
    }

    public PagedMenuScreen(String title, Command okCommand, Command pageCommand, QuestionBank pages, ResourceTable style) {
        super(title, style, true);
        // The base screen always reports commands here; the setCommandListener override below only
        // stores the outer listener, so callers cannot replace this one.
        super.setCommandListener(this);
        super.addCommand(okCommand);
        this.okCommand = okCommand;
        this.pageCommand = pageCommand;
        this.pages = pages;
        initComponents();
    }

    public void setCommandListener(CommandListener l) {
        this.listener = l;
    }

    private void initComponents() {
    	try {
    		bgWidth = ImageLoader.loadImage("/bgMenu.png", this, false).getWidth();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        this.titleField = new ScrollingText("", ImageLoader.listStyle);
        leftLabel = new Label(null, "left", ImageLoader.leftStyle);
        rightLabel = new Label(null, "right", ImageLoader.rightStyle);
        ResourceTable style = resolveStyle(ImageLoader.itemStyle);
        itemList = new ChoiceGroup(null, Choice.IMPLICIT, new ChoiceItem[0], style, true);
        // Needs nextQuestion to succeed at this point, because listener is only set after
        // construction.
        commandAction(null, null);
    }

    private ResourceTable resolveStyle(ResourceTable style) {
    	return style;
	}

	public void commandAction(Command cmd, Displayable dpl) {
    	if (cmd == null || cmd == okCommand || cmd == ImageLoader.okCommand) {
            if (cmd != null && mode == 2) {
                // Only a real command scores; the null call from initComponents skips this step.
                pages.addScore(itemList.getSelectedIndex());
            }
            if (mode == 2) {
                if (pages.nextQuestion()) {
                    if (pages.hasHint()) {
                        showPage();
                    } else {
                        showList();
                    }
                } else {
                    // listener must have been set through setCommandListener before the bank runs
                    // out.
                    listener.commandAction(okCommand, this);
                }
            } else if (mode == 1) {
                showList();
            }
        } else if (cmd == pageCommand) {
            showPage();
        }
    }

    private void showPage() {
        titleField.setText(pages.getHint());
        leftLabel.setText(pages.getCategoryName());
        // Shows a one-based position: index 0 of 10 reads 1/10.
        rightLabel.setText("" + (pages.getQuestionIndex() + 1) + '/' + pages.getQuestionCount());
        super.removeCommand(pageCommand);
        mode = 1;
        layoutDone = false;
    }

    private void showList() {
        titleField.setText(pages.getQuestion());
        leftLabel.setText(pages.getCategoryName());
        rightLabel.setText("" + (pages.getQuestionIndex() + 1) + '/' + pages.getQuestionCount());
        itemList.clearSelection();
        String items[] = pages.getOptions();
        for (int i = 0; i < items.length; ++i) {
            ChoiceItem item = new ChoiceItem(items[i], null, Choice.IMPLICIT, ImageLoader.tagStyle);
            itemList.appendItem(item);
        }
        super.removeCommand(pageCommand);
        // The page command is removed first and re-added only when a hint exists, so it is never
        // listed twice.
        if (pages.hasHint()) {
            super.addCommand(pageCommand);
        }
        mode = 2;
        layoutDone = false;
    }

    public void paintMenu(Graphics g)
    {
    	super.paintMenu(g);
        // Layout depends on width and height, so it waits until paint; showPage and showList force
        // a redo.
        if (!layoutDone) {
            if (mode == 2) {
                layoutList();
            } else if (mode == 1) {
                layoutPage();
            }
        }
        if (mode == 2) {
            paintList(g);
        } else if (mode == 1) {
            paintPage(g);
        }
    }

    // Sizes the caption to a whole number of text rows above the labels.
    private void layoutPage()
    {
        leftLabel.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        rightLabel.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        int maxHeight = height - style.marginTop - style.marginBottom - Math.max(leftLabel.height, rightLabel.height);
        titleField.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        // Rounds to whole text rows as in SliderItem. With 120 left, margins 2+2 and rows of 14:
        // 116/14 = 8 rows, 112+4 = 116.
        titleField.setHeight(
                (maxHeight - titleField.style.marginTop - titleField.style.marginBottom)
                	/ titleField.getItemHeight() * titleField.getItemHeight()
                	+ (titleField.style.marginTop + titleField.style.marginBottom));
        titleField.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        layoutDone = true;
    }

    private void layoutList()
    {
        leftLabel.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        rightLabel.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        itemList.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight - 1);                
        // The caption takes whatever height the list and the taller label leave.
        titleField.setHeight(height - style.marginTop - style.marginBottom
        		- itemList.height - Math.max(leftLabel.height, rightLabel.height));
        titleField.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        layoutDone = true;
    }

    private void paintPage(Graphics g)
    {
        titleField.paint(originX + style.marginLeft, 
        		originY + style.marginTop,
                originX + style.marginLeft, 
                originX + width - style.marginRight, g);
        leftLabel.paint(originX + style.marginLeft, originY + height - style.marginBottom - leftLabel.height, 
                originX + style.marginLeft, originX + width - style.marginRight - 1, g);
        rightLabel.paint(originX + style.marginLeft, originY + height - style.marginBottom - rightLabel.height,
                originX + style.marginLeft, originX + width - style.marginRight - 1, g);
        g.setColor(highlightColor);
        // The divider spans the background image width, centered, at the labels' top edge. With
        // width 240 and bgWidth 200, it runs from originX + 21 to originX + 218.
        g.drawLine(originX + (width - bgWidth) / 2 + 1, originY + height - style.marginBottom - leftLabel.height,
        	originX + width - (width - bgWidth) / 2 - 2, originY + height - style.marginBottom - leftLabel.height);
    }

    private void paintList(Graphics g)
    {
        // The list is drawn after the page content, above the labels in the lower part of the
        // screen.
        paintPage(g);
        itemList.paint(originX + style.marginLeft, originY + height - style.marginBottom 
                		- itemList.height - Math.max(leftLabel.height, rightLabel.height),
                originX + style.marginLeft, originX + width - style.marginRight - 1, g);
    }

    public void showNotify() {
        super.showNotify();
        itemList.show();
    }

    public boolean pressKey(int keyCode, int gameAction) {
    	boolean consumed = super.pressKey(keyCode, gameAction);
    	if (!consumed) consumed = titleField.scroll(keyCode, gameAction);
    	// Digit keys pick items directly: '1' selects index 0, so with four options keys '1' to
    	// '4' work. This check runs in both modes.
    	if (!consumed && keyCode - '1' >= 0 && keyCode - '1' < itemList.getItems().length) {
			itemList.setSelected(keyCode - '1', true);
			consumed = true;
    	}
    	if (!consumed && mode == 2) {
        	consumed = itemList.handleKey(keyCode, gameAction);
        	// FIRE confirms the selection as OK even when the list already consumed the key.
        	if (gameAction == Canvas.FIRE) {
        		commandAction(okCommand, this);
        		consumed = true;
        	}
        }
    	return consumed;
    }

}
