/*
 * Runs a vertical text menu held entirely in static fields. init takes indices into
 * GameCanvas.texts, the starting selection and an optional heading, then works out how many items
 * fit, the visible window and a vertically centered start y. update is called once per frame: its
 * first call only moves to the listening state, and later calls draw the background and items,
 * move the selection with wrap-around while sliding the window one item at a time, and return true
 * once the confirm key puts the menu in state 2.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuSelector {

	/*
	 
	0: Enter the menu setting arrows
	1: Listening keys arrows (end: state = 2)*/
	
	public static int state;
	/**
	 * Set to true when update runs in state 3.
	 */
	public static boolean finished = false;
	/**
	 * Extra vertical margin added on both ends of listHeight.
	 */
	public static int padding;
	
	/**
	 * Indices into GameCanvas.texts, in display order.
	 */
	public static int[] items;
	public static int selected;
	public static int maxVisible;
	public static boolean scrolling;
	public static int pageSize;
	public static int firstVisible;
	public static int lastVisible;
	public static int arrowOffset;
	/**
	 * listY is the y at which item 0 would be drawn; scrolling shifts it by itemSpacing, and
	 * listStartY keeps the unscrolled value.
	 */
	public static int listY, listStartY, listHeight;
	/**
	 * Twice the height of font 0, so TextRenderer.fontHeights must be set before this class
	 * initializes.
	 */
	public static final int itemSpacing;
	public static int hiddenCount;
	public static int headingIndex; // index of the text drawn above the items
	/**
	 * Set on each selection change and cleared at the start of the next listening update.
	 */
	public static boolean moved;
	
	static {
		state = 0;
		padding = 10;
		maxVisible = 6;
		itemSpacing = TextRenderer.fontHeights[0] << 1;
	}
	
	// scrolling = true if the menu cannot show every option in one screen
	// pageSize = how many items fit on the screen 
	
	public static void init(int[] items, int selected, int headingIndex) {
		MenuSelector.items = items;
		MenuSelector.selected = selected;
		MenuSelector.scrolling = maxVisible < MenuSelector.items.length;
		// With 8 items, the menu scrolls, pageSize is 6, lastVisible is 5 and hiddenCount is 2.
		MenuSelector.pageSize = maxVisible < MenuSelector.items.length ? maxVisible : MenuSelector.items.length;
		MenuSelector.firstVisible = 0;
		MenuSelector.lastVisible = MenuSelector.pageSize - 1;
		// With an itemSpacing of 20 and 6 visible items, listHeight is 120 + 20 = 140.
		MenuSelector.listHeight = MenuSelector.pageSize * MenuSelector.itemSpacing + (MenuSelector.padding << 1 );
		MenuSelector.headingIndex = headingIndex;
		MenuSelector.listY = 0;
		// The result simplifies to screenHeight/2 - listHeight/2 + padding; for screenHeight 208
		// and listHeight 140, that is 104 - 70 + 10 = 44.
		MenuSelector.listY = MenuSelector.listY + (ScreenLayout.screenHeight - MenuSelector.listY >> 1) - (MenuSelector.listHeight >> 1) + MenuSelector.padding;
		MenuSelector.listStartY = MenuSelector.listY;
		MenuSelector.hiddenCount = maxVisible < items.length ? items.length - maxVisible : 0;
		// Half of the text width plus 10, which puts each arrow 5 px outside the centered text; a
		// width of 50 gives 30.
		MenuSelector.arrowOffset = TextRenderer.textWidth(GameCanvas.texts[items[MenuSelector.selected]]) + 10 >> 1;
		finished = false;
		MenuSelector.state = 0;
	}
	
	public static boolean update(Graphics g) {
		
		switch (MenuSelector.state) {
		
		case 0:
			MenuSelector.state = 1;
			break;
		case 1:

            if (MenuSelector.moved) {
                MenuSelector.moved = false;
            }

            drawFrame(g);
            drawItems(g);
			
			if (GameCanvas.isKeyDown(8448)) {
				// Key mask 8448 moves down and wraps from the last item to 0.
				MenuSelector.selected = MenuSelector.selected < MenuSelector.items.length - 1 ? MenuSelector.selected + 1 : 0;
				
				if (scrolling) {
					
	                if (selected == 0) {
	                	// Wrapping to the top restores the unscrolled window.
	                	firstVisible = 0;
	                	lastVisible = pageSize - 1;		                	
	                	listY = listStartY;
		                	
	                } else if (selected > lastVisible) {
	                	// Moving one item past the window slides it by one; with pageSize 6,
	                	// selecting item 6 shows items 1 to 6, and listY rises by one spacing so
	                	// that item 1 takes item 0's place.
	                	lastVisible = selected;
	                	firstVisible = lastVisible - pageSize + 1;
	                	listY -= itemSpacing;
	                }    
				}

				MenuSelector.arrowOffset = TextRenderer.textWidth(GameCanvas.texts[MenuSelector.items[MenuSelector.selected]]) + 10 >> 1;
				MenuSelector.moved = true;
				
			} else if (GameCanvas.isKeyDown(4100)) {
				// Key mask 4100 moves up and wraps from 0 to the last item.
				selected = selected > 0 ? selected - 1
						: items.length - 1;
				
				if (scrolling) {
					
					if (selected == items.length - 1) {
						// Wrapping to the bottom shows the last pageSize items; with 8 items,
						// firstVisible becomes 2 and listY = listStartY - 2 * itemSpacing.
						lastVisible = items.length - 1;
						firstVisible = lastVisible - pageSize + 1;
						listY = listStartY - hiddenCount * itemSpacing;
						
					} else if (selected < firstVisible) {
						firstVisible = selected;
						lastVisible = firstVisible + pageSize - 1;
						listY += itemSpacing;
					}
				}
				
				arrowOffset = TextRenderer.textWidth(GameCanvas.texts[items[selected]]) + 10 >> 1;
				moved = true;
				
			} else if (GameCanvas.isKeyDown(196640)) {
				// Key mask 196640 confirms; the next call returns true.
				MenuSelector.state = 2;
			}
			
            if (GameCanvas.redrawPending) {
                GameCanvas.redrawPending = false;
            }
			break;
			
		case 2:
		case 3:
			
			// State 2 keeps returning true on every call until init resets the menu.
			if (MenuSelector.state == 2) {
				return true;
			}
			
			finished = true;
			break;
		}

		return false;
	}
	
	private static void drawFrame(Graphics g) {
		GameCanvas.drawBackground(g);
	}

	/**
	 * Dibuja las opciones del menú 
	 * 
	 * @param g
	 */
	private static void drawItems(Graphics g) {
		int offsetY;
		
		// The heading is drawn only for menus of 4 or fewer items, wrapped into the space above
		// listY.
		if (headingIndex != -1 && items.length <= 4) {
			TextRenderer.setFont(1);
			TextRenderer.drawWrapped(g, GameCanvas.texts[headingIndex], 5, 0, ScreenLayout.screenWidth - 10, listY, 1);
		}

		offsetY = listY;
		
		for (int j = firstVisible; j <= lastVisible; j++) {
			TextRenderer.setFont(j == selected ? 1 : 0);
			// The y uses the absolute index j, which is why scrolling moves listY instead of
			// renumbering rows.
			TextRenderer.drawText(g, GameCanvas.texts[items[j]], ScreenLayout.centerX, offsetY + itemSpacing * j, 3);
			
			if (j == selected) {
				
				// Arrow frame 0 is drawn to the right of the selected text and frame 1 to the
				// left.
				GameCanvas.arrowSprite.draw(g, 0, ScreenLayout.centerX + arrowOffset, offsetY + itemSpacing * j, 0);
				GameCanvas.arrowSprite.draw(g, 1, ScreenLayout.centerX - arrowOffset, offsetY + itemSpacing * j, 0);
			}
		}
	}
	
	
	
}
