import javax.microedition.lcdui.Graphics;

/**
 * A screen showing a single scrolling text.
 */
public class SliderItem extends Component {

    /**
     * The item's content: only this scrolling text is laid out, painted and given keys.
     */
    private ScrollingText slider;
    private boolean layoutDone;

    public SliderItem(String label, ScrollingText slider, ResourceTable style) {
        super(label, style, true);
        this.slider = slider;
    }

    // Sizes the slider to a whole number of item rows within the available height.
    private void layoutSlider() {
        // The slider gets the item's height less style.marginTop and style.marginBottom.
        int sliderHeight = height - style.marginTop - style.marginBottom; 
        this.slider.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        // Rounds the space inside the slider's own margins down to whole item rows, then adds the
        // margins back. With 100 available, margins 4+4 and rows of 15: 92/15 = 6 rows, 90+8 = 98.
        this.slider.setHeight(
                (sliderHeight - slider.style.marginTop - slider.style.marginBottom)
                	/ slider.getItemHeight() * slider.getItemHeight()
                	+ (slider.style.marginTop + slider.style.marginBottom));
        this.slider.setBounds(width - style.marginLeft - style.marginRight, width - style.marginLeft - style.marginRight);
        layoutDone = true;
    }

    public void paint(Graphics g) {
        super.paint(g);
        // Layout waits for paint so it uses the current size; showNotify clears the flag so the
        // next paint lays out again.
        if (!layoutDone) layoutSlider();
        slider.paint(originX + style.marginLeft, 
        		originY + style.marginTop,
                originX + style.marginLeft, 
                originX + width - style.marginRight, g);
    }

    public boolean pressKey(int keyCode, int gameAction) {
        super.pressKey(keyCode, gameAction);
        // Only the slider's result says whether the key was consumed; the base class's return
        // value is dropped.
        return slider.scroll(keyCode, gameAction);
    }

    public void showNotify() {
        super.showNotify();
        layoutDone = false;
    }
}
