/*
 * Holds child items and shows them either as a vertical list or as a grid of columns, tracks which
 * child has focus, and scrolls the content so the focused child stays inside a viewport. Adding,
 * inserting or removing a child clears laidOut and invalidates. layout() then snapshots the
 * children into visibleItems and measures them, and paint() and focus moves work from that
 * snapshot. Focus asked for before measuring is parked in pendingIndex and given during layout()
 * to the first focusable child at or after it. handleKey() offers keys to the focused child before
 * moving focus, and tick() eases scrollOffset toward targetScroll.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class ItemContainer extends Item
{
	public ItemVector items;
	/**
	 * Snapshot taken by layout(). paint, moveFocus and, while laid out, getItems read it instead
	 * of the live vector.
	 */
	public Item [] visibleItems;
	public boolean layoutPending = false; 		// true while focus waits to be assigned at the next measure
	public int pendingIndex = 0;	// index to take focus once the items are measured
	/**
	 * Style returned by the focused child's resolveStyle, handed back to that child's
	 * releaseFocus.
	 */
	public ResourceTable focusStyle;
	public Item focusedItem;
	public int focusIndex = -1;
	/**
	 * 0 is the vertical list and 1 to 3 are grid modes. applyStyle sets 2 when a column count is
	 * given and 0 otherwise.
	 */
	private int layoutMode = 0;
	private int columns;
	private int [] columnWidths;
	private int [] rowHeights;
	private int rows;
	/**
	 * On only when a viewport was given (viewtop not -1). Without it, focus moves never scroll.
	 */
	private boolean autoScroll;
	public boolean wrapEnabled = true;
	public int viewTop;
	public int viewBottom;
	/**
	 * Vertical shift applied in paint; it goes negative as later children are scrolled into view.
	 */
	public int scrollOffset;
	private int scrollPadding;	// the padding when scrolling
	public boolean smoothScroll = true;
	public int targetScroll; // scroll position that smooth scrolling moves toward
	
	public ItemContainer(boolean hasfocus) {
		this (null, hasfocus, null, -1, -1);
	}
	public ItemContainer( boolean hasfocus, ResourceTable style) {
		this (null, hasfocus, style, -1, -1);
	}
	/**
	 * hasfocus arms pending focus, so the first focusable child takes focus at the first measure.
	 * scrollPadding sums the default style's top margin, top padding and any theme and decoration
	 * margins, and setFocus adds it when scrolling back up. The style is then replaced by the
	 * default style.
	 */
	public ItemContainer( String label, boolean hasfocus, ResourceTable style, int viewtop, int viewbottom) {
		super (label, 0, 3, style);
		items = new ItemVector();
		layoutPending = hasfocus;
		scrollPadding = ImageLoader.defaultStyle.marginTop + ImageLoader.defaultStyle.paddingTop;
		if (ImageLoader.defaultStyle.theme != null)
			scrollPadding += ImageLoader.defaultStyle.theme.margin;
		if (ImageLoader.defaultStyle.decoration != null)
			scrollPadding += ImageLoader.defaultStyle.decoration.margin;
		this.style = ImageLoader.defaultStyle; 
		setViewport(viewtop, viewbottom);
		flags |= 0x100;
	}
	public void setViewport(int viewtop, int viewbottom) {
		// The bounds are pulled inward by the container's padding, e.g. viewtop 20 with paddingTop
		// 4 gives viewTop 24.
		viewTop = viewtop + paddingTop;
		viewBottom = viewbottom - paddingBottom;
		autoScroll = (viewtop != -1);
	}

	public void addItem(Item item) {
		// positions will be set or updated at measure time
		item.bottom = 0;
		item.top = 0;
		// A markerLeft of -9999 makes setFocus and handleKey treat the child as having no marker
		// of its own.
		item.markerLeft = -9999; // unused state
		item.parent = this;
		items.addElement(item);
		// The flag is cleared before invalidate, so a batch of adds requests only one invalidation
		// until laidOut is set again.
		if (laidOut) {
			laidOut = false;
			invalidate();
		}
	}
	public void insertItem(int pos, Item item) {
		// positions will be set or updated at measure time
		item.bottom = 0;
		item.top = 0;
		item.markerLeft = -9999; // unused state
		item.parent = this;
		items.insertElementAt(pos, item);
		if (laidOut) {
			laidOut = false;
			invalidate();
		}
	}
	public Item getItem(int index) {
		return (Item) items.elementAt(index);
	}

	/**
	 * Every remaining child loses its measured position. If the removed child had focus, focus
	 * goes to the first focusable child, or pending focus is re-armed when there is none. Removing
	 * a child above the focused one lowers focusIndex so it still names the same child. Scrolling
	 * returns to the top.
	 */
	public Item removeItem(int position) {
		Item removedItem = (Item) items.removeElementAt(position);
		Item [] all = (Item []) items.toArray(new Item[items.size()]);
		int n;
		Item item;
		for (n = 0;  n < all.length; n++) {
			item = all[n];
			item.markerLeft = -9999;
			item.bottom = item.top = 0;
		}
		if (position == focusIndex) {
			// focus the first focusable item
			boolean focused = false;
			for (n = 0; n < all.length; n++) {
				item = all[n];
				if (item.focusMode != 0) {
					setFocus (n, item);
					focused = true;
					break;
				}
			}
			if (!focused) {
				focusIndex = -1;
				focusedItem = null;
				layoutPending = true;
			}
		} else if (position < focusIndex) {
			focusIndex--;
		}
		scrollOffset = 0;
		targetScroll = 0;
		if (laidOut) {
			laidOut = false;
			invalidate();
		}
		return removedItem;
	}

	public void clear() {
		items.removeAllElements();
		// The snapshot is emptied too, so paint and moveFocus see no children before the next
		// layout.
		visibleItems = new Item [] {};
		if (focusIndex != -1) {
		    focusIndex = -1;
			focusedItem = null;
			layoutPending = true; 
		}
		scrollOffset = 0;
		targetScroll = 0;
		if (laidOut) {
			laidOut = false;
			invalidate();
		}
	}

	public int size() {
		return items.size();
	}
	public Item[] getItems() {
		// While laid out, the last measured snapshot is returned rather than a fresh copy of the live
		// vector.
		return (laidOut) ? visibleItems : (Item[]) items.toArray(new Item[items.size()]);
	}

	/**
	 * Each child reports its preferred size. While focus is pending, the first focusable child at
	 * or after pendingIndex receives focus and is measured again, because its focused style can
	 * change its size.
	 */
	public void layout(int firstWidth, int availWidth) {
		int i;
		Item item;
		Item [] all = (Item []) items.toArray(new Item[items.size()]);
		visibleItems = all;
		if (layoutPending && pendingIndex >= all.length)
			pendingIndex = 0;
		// A single child uses the list branch, matching the test in paint.
		if (layoutMode != 0 && all.length > 1) {
			boolean quadTile = (layoutMode == 2);
			if (layoutMode == 3) {
				// a column marked -1 takes the remaining width
				int e, width = 0;
				int fillTile = -1;
				for (e = 0; e < columns; e++) {
					if (columnWidths[e] == -1) {
						fillTile = e;
					} else {
						width += columnWidths[e];
					}
				}
				if (fillTile != -1) {
					columnWidths[fillTile] = availWidth - width;
				}
			} else {
				// Mode 2 first gives every column the full width, so each child reports its
				// natural width. Mode 1 splits the width evenly, e.g. 240 wide with 3 columns and
				// gap 6 gives (240-12)/3 = 76.
				int width;
				if (quadTile) 
					width = availWidth - (columns - 1) * columnGap;
				else
					width = (availWidth - (columns - 1) * columnGap) / columns;
				columnWidths = new int [columns];
				for (i = 0; i < columns; i++)
					columnWidths[i] = width; // Equal columns
			}
			// Rows round up: 7 children in 3 columns make 3 rows.
			rows = (all.length + columns - 1) / columns;
			rowHeights = new int [rows];
			int rowHeight = 0;
			int c = 0;
			int r = 0;
			int width = 0;
			int itemWidth;
			int itemHeight;
			int totalHeight = 0;
			int narrowWidth, shareWidth, totalWidth;
			int [] columnMaxWidths = null;
			if (quadTile)
				columnMaxWidths = new int [columns]; // widest item of each column
			int maxWidth = 0;
			for (i = 0; i < all.length; i++) {
				item = all[i];
				itemWidth = columnWidths[c];
				width = item.preferredWidth(itemWidth, itemWidth);
				itemHeight = item.preferredHeight(itemWidth, itemWidth);
				if (layoutPending && i >= pendingIndex &&  item.focusMode != 0) {
					layoutPending = false;
					setFocus(i, item);
					itemHeight = item.preferredHeight(itemWidth, itemWidth);
					width = item.preferredWidth(itemWidth, itemWidth);
				} 
				if (itemHeight > rowHeight)
					rowHeight = itemHeight;
				if (quadTile && width > columnMaxWidths[c])
					columnMaxWidths [c] = width;
				if (width > maxWidth)
					maxWidth = width;
				c++;
				// The last item closes the row too, so an incomplete last row is counted.
				if (c == columns || i == all.length - 1) {
					c = 0;
					rowHeights[r] = rowHeight;
					totalHeight += rowHeight + itemGap;
					rowHeight = 0;
					r++;
				}
			}
			// A column is narrow when its widest child fits an even share. If all natural widths
			// fit, they become the column widths. Otherwise the wide columns split what the narrow
			// ones leave: with width 240, 2 columns, no gap and widest children 80 and 200, the
			// second column gets (240-80)/1 = 160. c is above zero there, because narrow columns
			// alone sum to at most the width.
			if (quadTile) {
				width = availWidth - (columns - 1) * columnGap;
				shareWidth = width / columns;
				narrowWidth = 0;
				c = columns;
				totalWidth = 0;
				for (i = 0; i < columnMaxWidths.length; i++) {
					if (columnMaxWidths[i] <= shareWidth) {
						narrowWidth += columnMaxWidths[i];
						c--;
					}
					totalWidth += columnMaxWidths[i];
				}
				// now check for overflows
				if (totalWidth <= width) {
					columnWidths = columnMaxWidths;
				} else {
					// the wide columns share what the narrow ones leave
					width = (width - narrowWidth) / c;
					int [] newWidths = new int [columns];
					// Row heights are recomputed because narrowed children may have grown taller.
					totalHeight = 0;
					r = 0;
					c = 0;
					rowHeight = 0;
					for (i = 0; i < all.length; i++) {
						item = all[i];
						itemWidth = item.width;
						itemHeight = item.height;
						if (columnMaxWidths[c] <= shareWidth) {
							newWidths[c] = columnMaxWidths[c];
						} else {
							if (itemWidth > width) {
								// The child's laidOut is cleared before it is asked again at the
								// narrower width.
								item.laidOut = false;
								itemWidth = item.preferredWidth(width, width);
								itemHeight = item.preferredHeight(width, width);
							}
							if (itemWidth > newWidths[c])	// keep the widest
								newWidths[c] = itemWidth;
						}
						if (itemHeight > rowHeight)
							rowHeight = itemHeight;
						c++;
						if (c == columns || i == all.length - 1) {
							c = 0;
							rowHeights[r] = rowHeight;
							totalHeight += rowHeight + itemGap;
							rowHeight = 0;
							r++;
						}
					}
					columnWidths = newWidths;
				}
			} else if (layoutMode == 1 && !fillColumns) {
				for (i = 0; i < columnWidths.length; i++)  // define columns all the same width
					columnWidths [i] = maxWidth ;
			}
			// A gap is counted after every column, including the last.
			totalWidth = 0;
			for (c = 0; c < columnWidths.length; c++) {
				totalWidth += columnWidths[c] + columnGap;
			}
			measuredWidth = totalWidth;
			measuredHeight = totalHeight;
		} else {
			int totalHeight = 0;
			int maxWidth = 0;
			boolean isFocusable = false;
			int height, width;
			for (i = 0; i < all.length; i++) {
				item = all[i];
				width = item.preferredWidth(firstWidth, availWidth);
				height = item.preferredHeight(firstWidth, availWidth);
				if (item.focusMode != 0)
					isFocusable = true;
				if (layoutPending && i >= pendingIndex &&  item.focusMode != 0) {
					layoutPending = false;
					setFocus(i, item);
					height = item.preferredHeight(firstWidth, availWidth);
					width = item.preferredWidth(firstWidth, availWidth);
				} 
				if (width > maxWidth)
					maxWidth = width;
				totalHeight += height + itemGap;
			}
			// The container is focusable (mode 3) only if some child is.
			if (!isFocusable)
				focusMode = 0;
			else
				focusMode = 3;
			measuredHeight = totalHeight;
			measuredWidth = maxWidth;
		}
	}

	/**
	 * The focused child is skipped in the loop and only its height is refreshed, so the positions
	 * below it still advance. It is then drawn last at the remembered position.
	 */
	public void paint(int x, int y, int left, int right, Graphics g) {
		y += scrollOffset;
		Item [] all;
		synchronized (items) {
			all = visibleItems;
		}
		int focusX = x;
		int focusY = 0;
		int focusRight = right;
		if (layoutMode == 0 || all.length == 1) {
			if (!fixed && !stretch)
				right = left + measuredWidth;
			int c;
			Item item;
			for (c = 0; c < all.length; c++) {
				item = all[c];
				if (c == focusIndex) {
					focusY = y;
					item.preferredHeight(right - x, right - left);
				} else {
					item.render(x, y, left, right, g);
				}
				y += item.height + itemGap;
			}
		} else {
			int columnLeft = left;
			int col = 0;
			int row = 0;
			int width;
			Item item;
			for (int c = 0; c < all.length; c++) {
				item = all[c];
				width = columnWidths[col];
				if (c == focusIndex) {
					focusY = y;
					focusX = columnLeft;
					focusRight = columnLeft + width;
					item.preferredHeight(width, width);
				} else {
					item.render(columnLeft, y, columnLeft, columnLeft + width, g);
				}
				columnLeft += width + columnGap;
				col++;
				if (col == columns) {
					col = 0;
					// An incomplete last row never reaches columns, and no child follows it.
					y += rowHeights[row] + itemGap;
					columnLeft = left;
					row++;
				}
			}
		}
		if (focusedItem != null)
			focusedItem.render(focusX, focusY, focusX, focusRight, g); // the focused item is drawn last, on top of the others
	}

	public boolean handleKey(int keyCode, int gameAction) {
		if (items.size () == 0) {
			return false;
		}

		if (focusedItem != null) {
			Item mfocusedItem = focusedItem;
			if (mfocusedItem.handleKey(keyCode, gameAction)) {
				// If the focused child consumed the key and reports a marker, the view scrolls
				// just enough to bring that marker back between viewTop and viewBottom.
				if (autoScroll && mfocusedItem.markerLeft != -9999) {
				     if (mfocusedItem.baseTop + mfocusedItem.markerTop + mfocusedItem.markerHeight > viewBottom) {
						if (smoothScroll == false) {
							scrollOffset -= (mfocusedItem.baseTop + mfocusedItem.markerTop + mfocusedItem.markerHeight - viewBottom);
						} else {
							targetScroll -= (mfocusedItem.baseTop + mfocusedItem.markerTop + mfocusedItem.markerHeight - viewBottom);
						}
					} else if (mfocusedItem.baseTop + mfocusedItem.markerTop < viewTop) {
						if (smoothScroll == false) {
							scrollOffset += (viewTop - (mfocusedItem.baseTop + mfocusedItem.markerTop));
						} else {
							targetScroll += (viewTop - (mfocusedItem.baseTop + mfocusedItem.markerTop));
						}
					}
				}
				return true;
			}
		}
		boolean dirtied = false;
		// Number keys mapped to directions are excluded. In a grid, DOWN first jumps columns - 1
		// ahead because moveFocus steps once more: with 3 columns, focus 1 starts at 3 and lands
		// on 4, the child below. If focus cannot move, the view scrolls 10 pixels while content
		// lies below viewBottom.
		if (gameAction == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6
			|| gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
			if (gameAction == Canvas.DOWN && layoutMode != 0 &&  (focusIndex / columns < rows - 1)) {
				dirtied = moveFocus(true, (columns - 1));
			}
			if (!dirtied) {
				dirtied = moveFocus(true, 0);
			}
			if (!dirtied && autoScroll && bottom + targetScroll > viewBottom) {
				targetScroll -= 10;
				dirtied = true;
			}
		} else if (gameAction == Canvas.LEFT && keyCode != Canvas.KEY_NUM4
			|| gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
			// UP mirrors this, e.g. with 3 columns focus 4 starts at 2 and lands on 1. Scrolling
			// back up stops at targetScroll 0.
			if (gameAction == Canvas.UP && layoutMode != 0 && (focusIndex / columns > 0)) {
				dirtied = moveFocus(false, -1 * (columns - 1));
			}
			if (!dirtied) {
				dirtied = moveFocus(false, 0);
			}
			if (!dirtied && autoScroll && targetScroll < 0) {
				targetScroll += 10;
				if (targetScroll > 0)
					targetScroll = 0;
				dirtied = true;
			}
		}
		return dirtied;
	}

	/**
	 * Steps from focusIndex + switchRows, one child at a time, skipping children whose focusMode
	 * is 0. Crossing an end wraps at most once, and only with auto scrolling on and the view
	 * already at that end. Returns false when no new child was focused.
	 */
	private boolean moveFocus(boolean downwards, int switchRows) {
		int newFocusIndex;
		if (visibleItems == null) return false;
		newFocusIndex = focusIndex + switchRows;
		// The start index is clamped to the array before the loop steps once more; with no focus,
		// the first step lands on the first item either way.
		if (newFocusIndex > visibleItems.length) {
			newFocusIndex = visibleItems.length - 2;
		}
		if (newFocusIndex < 0) {
			newFocusIndex = downwards ? -1 : 1;
		}
		Item item = null;
		boolean wrap = (autoScroll && wrapEnabled);
		if (wrap) {
			if (smoothScroll == false) {
				if (downwards == true) {
					wrap = scrollOffset + height <= viewBottom;
				}  else {
					wrap = scrollOffset == 0;
				}
			} else {
				if (downwards == true) {
					wrap = targetScroll + height <= viewBottom;
				}  else {
					wrap = (targetScroll == 0);
				}
			}
		}
		do {
			if (downwards) {
				newFocusIndex++;
				if (newFocusIndex >= visibleItems.length) {
					if (wrap) {
						wrap = false;
						newFocusIndex = 0;
					} else {
						break;
					}
				}
			} else {
				newFocusIndex--;
				if (newFocusIndex < 0) {
					if (wrap) {
						wrap = false;
						newFocusIndex = visibleItems.length - 1;
					} else {
						break;
					}
				}
			}
			item = visibleItems[newFocusIndex];
		} while (item.focusMode == 0);
		// The loop can break on a non-focusable child, or before any child was read.
		if (item == null || item.focusMode == 0 || item == focusedItem) {
			return false;
		}
		setFocus(newFocusIndex, item);
		return true;
	}

	public void applyStyle(ResourceTable resources) {
		applyStyle(resources, false);
	}
	/**
	 * animate resets the inherited animator, scroller and scrollPos. Integer key 4 gives the
	 * column count and selects grid mode 2. Key 85 set to 1 enables smooth scrolling and any other
	 * value disables it.
	 */
	public void applyStyle(ResourceTable resources, boolean animate) {
		super.applyStyle(resources);
		if (animate) {
			animator = null;
			scroller = null;
			scrollPos = 0;
		}
		scrollPadding = style.marginTop + style.paddingTop;
		if (style.theme != null)
			scrollPadding += style.theme.margin;
		if (style.decoration != null)
			scrollPadding += style.decoration.margin;
		layoutMode = 0;
		Integer i = resources.getInteger(4);
		if (i != null)  {
			columns = i.intValue();
			layoutMode = 2;
		}
		i = resources.getInteger(85);
		if (i != null) {
			smoothScroll = i.intValue() == 1; // smoothscroll="1"
		}
	}
	/**
	 * Passes the container's focus on to its focused child, or to the first focusable child, and
	 * returns that child's style. With no children or no focusable child, the container resolves
	 * its own style instead. The parent screen is told only when the child has no owner but the
	 * container has one.
	 */
	public ResourceTable resolveStyle(ResourceTable resources) {
		if (items.size() == 0) {
			return super.resolveStyle(style);
		}
		if (style != null)
			resources = style;
		active = true;
		if (focusIndex == -1) {
			Item [] all = getItems();
			int i;
			Item candidate;
			for (i = 0; i < all.length; i++) {
				candidate = all[i];
				if (candidate.focusMode != 0) {
					focusIndex = i;
					break;
				}
			}
			if (focusIndex == -1)
				return super.resolveStyle(style);
		}
		Item item = (Item) items.elementAt(focusIndex);
		setFocus (focusIndex, item) ;
		if (item.owner == null && owner != null) {
			Component screen = getParent();
			if (screen != null)
				screen.onFocusGained(this);
		}
		return item.style;
	}
	/**
	 * focusIndex is kept, so the same child gets focus back on the next resolveStyle.
	 */
	public void releaseFocus(ResourceTable blur) {
		if (items.size() == 0 || focusIndex == -1) {
			super.releaseFocus(blur);
			return;
		}		
		active = false;
		Item item =  (Item) items.elementAt(focusIndex);
		item.releaseFocus(focusStyle);
		active = false;
		if (item.owner == null && owner != null) {
			Component screen = getParent();
			if (screen != null)
				screen.onFocusLost(this);
		}
	}

	/**
	 * While focus is pending and the container is not laid out, only pendingIndex is recorded.
	 * Otherwise the previous child is released, and once the container has a height (top !=
	 * bottom) the new child's marker is copied into container coordinates and the view scrolls.
	 */
	public void setFocus(int newIndex, Item item) {
		if (layoutPending && !laidOut) {
			pendingIndex = newIndex;
			return;
		} 
		// Check if item is already focused
		if (newIndex == focusIndex && item.active ) {
			return;
		}
		if (focusedItem != null) {
			if (focusStyle != null) {
				focusedItem.releaseFocus(focusStyle);
			} else {
				focusedItem.releaseFocus(ImageLoader.fallbackStyle);
			}
		}
		focusStyle = item.resolveStyle(style);
		boolean downwards = newIndex > focusIndex;
		focusIndex = newIndex;
		focusedItem = item;
		if (top != bottom) { // only once this container has been measured
			if (item.markerLeft != -9999) {  // use the cached marker position
				markerLeft = item.baseLeft - baseLeft + item.markerLeft;
				markerWidth = item.markerWidth; 
				markerTop = item.baseTop - baseTop + item.markerTop;
				markerHeight = item.markerHeight;
			} else {
				markerLeft = item.left - baseLeft;
				markerWidth = item.width ;
				markerTop = item.top - baseTop;
				markerHeight = item.height;
			}
			if (autoScroll) {
				Item n;
				if (downwards && newIndex < items.size() - 1) {
					n = (Item) items.elementAt(newIndex + 1);
				} else if (!downwards && newIndex > 0) {
					n = (Item) items.elementAt(newIndex - 1);
				} else {
					n = item;
				}
				// The span covers the child and its neighbour in the moving direction. A span
				// ending below viewBottom scrolls up by the overshoot, limited by markerTop: with
				// viewBottom 300, span 280..340 and markerTop 250, -40 becomes 250-280+10 = -20. A
				// span starting above viewTop returns the first row to offset 0, and any other row
				// scrolls so its start sits scrollPadding below viewTop.
				int start = downwards ? item.top : n.top;
				int end = downwards ? n.bottom : item.bottom;
				/* Pixels to scroll so that the item and its neighbour in the moving direction are visible */
				int scroll;
				scroll = 0;
				if (start != end) {
					if (end > viewBottom) {
						scroll = viewBottom - end;
						if (start + scroll < markerTop) {
							scroll = (markerTop - start) + 10;
						}
					} else if (start < viewTop) {
						if (newIndex == 0 || newIndex < columns) {
							scroll = (-1 * scrollOffset);
						} else {
							scroll = (viewTop - start) + scrollPadding;
						}
					}
				}
				if (smoothScroll==false) {
					scrollOffset += scroll;
				} else {
					targetScroll = scrollOffset + scroll;
				}
			}
		}
		laidOut = false;
	}
	
	/**
	 * Each tick covers a third of the remaining distance plus one pixel and stops at the target,
	 * e.g. 0 toward -90 goes to -31 and then -51. Returns true if the scroll, the animator or the
	 * focused child changed.
	 */
	public boolean tick() {
		boolean updated = false; 
		if (smoothScroll == true && targetScroll != scrollOffset) {
			int incr = (targetScroll - scrollOffset) / 3; 
			incr += targetScroll > scrollOffset ? 1 : -1;
			scrollOffset += incr;
			if (incr > 0 && scrollOffset > targetScroll)
				scrollOffset = targetScroll;
			else if (incr < 0 && scrollOffset  < targetScroll )
				scrollOffset = targetScroll;
			updated = true;
		}
		if (animator != null) {
			updated |= animator.update();
		}
		if (focusedItem != null) {
			return updated |= focusedItem.tick();
		}
		return updated;
	}
	
	/**
	 * Children come from getItems, which is the snapshot while the container is laid out.
	 */
	public void show() {
		super.show();
		Item [] models = getItems();
		for (int i = 0; i < models.length; i++) {
			models[i].show();
		}
	}
	public void hide() {
		Item [] models = getItems();
		for (int i = 0; i < models.length; i++) {
			models[i].hide();
		}
	}
}
