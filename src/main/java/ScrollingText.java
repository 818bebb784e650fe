/*
 * Shows a block of text inside an item, with a scroll bar drawn from images when the text is
 * taller than the space. applyStyle reads spacing, alignment, font and bar images from a resource
 * table. layout builds the text layout from the font, sizes the content area, and shows the bar
 * only when the text overflows and a bar image exists, narrowing the text to make room. paint
 * draws the bar and the scrolled text under a clip and restores the Graphics state afterwards,
 * while scroll moves the offset one line per call while the bar is shown.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollingText extends Item
{
	/**
	 * Extra pixels between lines, also added to each scroll step.
	 */
	private int spacing;
	private int horizontalAlign;
	private int verticalAlign;
	private FontFactory font;
	private TextLayout layout;
	/**
	 * Pixels of text scrolled above the content top; layout resets it to 0.
	 */
	private int scrollOffset;
	private String text;
	private Image topImage;
	private Image bottomImage;
	private Image middleImage;
	private Image thumbImage;
	private Image markerImage;
	private Image lowerMarkerImage;
	/**
	 * Width reserved for the scroll bar: the widest bar image loaded in applyStyle.
	 */
	private int sideWidth;
	private int contentWidth;
	private int contentHeight;
	/**
	 * True when the last layout found the text taller than the content area and a bar width was
	 * available.
	 */
	private boolean sideVisible;
	
	public ScrollingText(String text, ResourceTable resources)
	{
		super(resources);
		horizontalAlign = Graphics.HCENTER;
		verticalAlign = Graphics.VCENTER;
		this.text = text;
	}

	public void applyStyle(ResourceTable resources)
	{
		super.applyStyle(resources);

		String str = resources.getString(1026);
		
		if (str != null)
		{
			// A missing string keeps the previous spacing.
			spacing = Integer.parseInt(str);
		}

		// Flag bits 0x3 set horizontal alignment: both bits center, 0x2 alone right, anything else
		// left; bits 0x30 do the same for vertical alignment with bottom and top.
		if ((resources.flags & 3) == 3)
		{
			horizontalAlign = Graphics.HCENTER;
		}
		else if ((resources.flags & 2) == 2)
		{
			horizontalAlign = Graphics.RIGHT;
		}
		else
		{
			horizontalAlign = Graphics.LEFT;
		}

		if ((resources.flags & 0x30) == 0x30)
		{
			verticalAlign = Graphics.VCENTER;
		}
		else if ((resources.flags & 0x20) == 0x20)
		{
			verticalAlign = Graphics.BOTTOM;
		}
		else
		{
			verticalAlign = Graphics.TOP;
		}

		String textStyleStr = resources.getString(38);

		if (textStyleStr != null)
		{
			font = FontFactory.forPath(textStyleStr);
		}
		else
		{
			// Without a text style the layout is dropped too, so no text is drawn and scrolling is
			// off.
			font = null;
			layout = null;
		}

		// Recomputed from the images named in this style.
		sideWidth = 0;
		str = resources.getString(1027);

		if (str != null)
		{
			try
			{
				topImage = ImageLoader.loadImage(str, this, false);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			if (topImage != null)
			{
				sideWidth = Math.max(sideWidth, topImage.getWidth());
			}
		}

		str = resources.getString(1028);

		if (str != null)
		{
			try
			{
				bottomImage = ImageLoader.loadImage(str, this, false);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (bottomImage != null)
			{
				sideWidth = Math.max(sideWidth, bottomImage.getWidth());
			}
		}
		
		str = resources.getString(1029);

		if (str != null)
		{
			try
			{
				middleImage = ImageLoader.loadImage(str, this, false);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (middleImage != null)
			{
				sideWidth = Math.max(sideWidth, middleImage.getWidth());
			}
		}

		str = resources.getString(1030);

		if (str != null)
		{
			try
			{
				markerImage = ImageLoader.loadImage(str, this, false);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if (markerImage != null)
			{
				sideWidth = Math.max(sideWidth, markerImage.getWidth());
			}
		}
	}

	public void setHeight(int height)
	{
		// Stores the height without the top and bottom margins, then calls invalidate.
		measuredHeight = height - style.marginTop - style.marginBottom;
		invalidate();
	}

	public int getItemHeight()
	{
		// Needs a layout, so it works only after layout has run with a font.
		return layout.getLineHeight() + spacing;
	}

	public void setText(String str)
	{
		text = str;
		invalidate();
	}

	/**
	 * Reads measuredHeight, so contentHeight is right only if setHeight was called before.
	 */
	public void layout(int firstWidth, int availWidth)
	{
		measuredWidth = availWidth;
		scrollOffset = 0;
		
		if (font != null)
		{
			layout = font.glyphsFor(text);
		}
		
		// The content area is the item minus the horizontal gap on both sides and the vertical gap
		// at top and bottom. For example, a width of 100 with a horizontal gap of 4 leaves 92.
		contentWidth = measuredWidth - (2 * style.horizontalGap);
		contentHeight = measuredHeight - (2 * style.verticalGap);
		
		if (layout != null)
		{
			layout.layout(contentWidth, contentWidth, spacing, horizontalAlign);
		
			// Text taller than the item: make room for the scroll bar and lay out again
			if ((layout.getHeight() > contentHeight) && (sideWidth > 0))
			{
				sideVisible = true;
				contentWidth -= sideWidth;
				layout.layout(contentWidth, contentWidth, spacing, horizontalAlign);
			}
			else
			{
				sideVisible = false;
			}
		}
	}

	public void paint(int x, int y, int left, int right, Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();

		// Moves the origin to the item's left edge at y and clips drawing to the item.
		g.translate(left, y);
		g.clipRect(0, 0, measuredWidth, measuredHeight);

		if (sideVisible)
		{
			paintSideImages(g);
		}
		
		if (layout != null)
		{
			g.clipRect(style.horizontalGap, style.verticalGap, contentWidth, contentHeight);
			// Subtracting scrollOffset shifts the text up so the scrolled part falls above the
			// clip.
			g.translate(style.horizontalGap, -scrollOffset + style.verticalGap);

			// Moves the origin to the center or right edge of the content, matching the alignment
			// passed to layout.
			if (horizontalAlign == Graphics.HCENTER)
			{
				g.translate(contentWidth / 2, 0);
			}
			else if (horizontalAlign == Graphics.RIGHT)
			{
				g.translate(contentWidth, 0);
			}

			// Vertical alignment applies only without the bar; with it, text starts at the top and
			// scrolls.
			if (!sideVisible)
			{
				if (verticalAlign == Graphics.VCENTER)
				{
					g.translate(0, (contentHeight - layout.getHeight()) / 2);
				}
				else if (verticalAlign == Graphics.BOTTOM)
				{
					g.translate(0, contentHeight - layout.getHeight());
				}
			}

			layout.draw(0, 0, g);
		}

		// Undoes all translations by their net difference and restores the saved clip.
		g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	/**
	 * Draws the scroll bar along the right edge of the item.
	 */
	private void paintSideImages(Graphics g)
	{
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		int translateX = g.getTranslateX();
		int translateY = g.getTranslateY();
		// trackEnd is the track's upper edge and trackStart its lower edge; the top and bottom cap
		// images move them inward.
		int trackStart = measuredHeight;
		int trackEnd = 0;
		int thumbTop = 0;
		int thumbLength = 0;
		int markerSpaceStart = 0;
		int markerSpaceEnd = 0;

		g.translate(measuredWidth - sideWidth, 0);
		g.clipRect(0, 0, sideWidth, measuredHeight);

		if (topImage != null)
		{
			trackEnd = topImage.getHeight();
			g.drawImage(topImage, sideWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
		}

		if (bottomImage != null)
		{
			trackStart = measuredHeight - bottomImage.getHeight();
			g.drawImage(bottomImage, sideWidth / 2, measuredHeight - bottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
		}

		// Middle images tile down from the top cap, clipped to the track so they leave the bottom
		// cap uncovered.
		g.clipRect(0, trackEnd, sideWidth, trackStart - trackEnd);
		
		if (middleImage != null)
		{
			for (int y = trackEnd; y < measuredHeight; y += middleImage.getHeight())
			{
				g.drawImage(middleImage, sideWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
		}
		
		g.setClip(0, 0, sideWidth, measuredHeight);
		// Thumb length is the visible fraction of the text applied to the track, plus 2: a
		// 100-pixel track showing 50 of 200 text pixels gives 100*50/200 + 2 = 27, and
		// scrollOffset 100 puts its top 100*100/200 = 50 below the track top.
		thumbLength = (trackStart - trackEnd) * contentHeight / layout.getHeight() + 2;
		thumbTop = trackEnd + (trackStart - trackEnd) * scrollOffset / layout.getHeight();
		markerSpaceStart = thumbTop;
		markerSpaceEnd = thumbTop + thumbLength;

		if (thumbImage != null)
		{
			g.drawImage(thumbImage, sideWidth / 2, thumbTop, Graphics.TOP | Graphics.HCENTER);
			markerSpaceStart += thumbImage.getHeight();
		}

		if (lowerMarkerImage != null)
		{
			g.drawImage(lowerMarkerImage, sideWidth / 2, thumbTop + thumbLength, Graphics.BOTTOM | Graphics.HCENTER);
			markerSpaceEnd -= lowerMarkerImage.getHeight();
		}
		
		// Marker images tile between the thumb's top and lower images, clipped to that space.
		if (markerImage != null)
		{
			g.clipRect(0, markerSpaceStart, sideWidth, markerSpaceEnd - markerSpaceStart + 1);
			
			for (int y = markerSpaceStart; y <= markerSpaceEnd; y += markerImage.getHeight())
			{
				g.drawImage(markerImage, sideWidth / 2, y, Graphics.TOP | Graphics.HCENTER);
			}
		}

		g.translate(translateX - g.getTranslateX(), translateY - g.getTranslateY());
		g.setClip(clipX, clipY, clipWidth, clipHeight);

	}
	
	public boolean scroll(int keyCode, int direction)
	{
		boolean modified = false;
		
		// Scrolling does nothing unless the bar is shown; invalidate runs even when the offset
		// does not change.
		if ((layout != null) && sideVisible)
		{
			if (direction == Canvas.UP)
			{
				// Clamped at 0 so scrolling up stops at the first line.
				int newScrollOffset = Math.max(scrollOffset - (layout.getLineHeight() + spacing), 0);

				if (newScrollOffset != scrollOffset)
				{
					modified = true;
				}
				
				scrollOffset = newScrollOffset;
				invalidate();
			}
			else if (direction == Canvas.DOWN)
			{
				// The offset is clamped to max(text height, measuredHeight - 2*verticalGap) -
				// measuredHeight + 2*verticalGap, so the last line ends at the content's bottom. The
				// method returns true only when the offset changed.
				int newScrollOffset = Math.min(scrollOffset + (layout.getLineHeight() + spacing),
						Math.max(layout.getHeight(), measuredHeight - (2 * style.verticalGap)) - measuredHeight + (2 * style.verticalGap));

				if (newScrollOffset != scrollOffset)
				{
					modified = true;
				}
				
				scrollOffset = newScrollOffset;
				invalidate();
			}
		}
		
		return modified;
	}
}
