import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws text with two bitmap fonts: font 0 from image 2 and font 1, the highlighted one, from
 * image 3. Each font image is a grid of equal cells, columns cells a row, one cell for each
 * character of glyphs in that order. A space, or a character the table lacks, only advances.
 */
public final class TextRenderer {

	// Every character that the text files, the name keyboard and the code's own strings use.
	private static final String glyphs = "!',-./0123456789:;<?ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz¡¿ÀÜáãäçèéêìíñóõöúûü";
	private static final int columns = 16;
	private static final int[] fontImages = {2, 3};
	private static final int[] glyphWidths = {6, 7};

	public static final int[] fontHeights = {10, 12};
	/**
	 * Distance from the top of one line to the top of the next.
	 */
	public static final int[] advances = {12, 14};
	/**
	 * Gap between two glyphs of a line.
	 */
	public static final int[] spacings = {1, 1};
	/**
	 * The font that the drawing calls use, chosen by setFont.
	 */
	public static int fontIndex;

	public static void load(int font) {
		GameCanvas.loadImage(fontImages[font]);
	}

	public static void setFont(int font) {
		fontIndex = font;
	}

	public static int textWidth(String s) {
		return s.length() * (glyphWidths[fontIndex] + spacings[fontIndex]);
	}

	/**
	 * Draws one line placed by the Graphics anchor bits: the horizontal ones place the whole line,
	 * the vertical ones each glyph.
	 */
	public static void drawText(Graphics g, String s, int x, int y, int anchor) {
		int w = glyphWidths[fontIndex];
		int h = fontHeights[fontIndex];

		if ((anchor & Graphics.RIGHT) != 0) {
			x -= textWidth(s);
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= textWidth(s) >> 1;
		}

		for (int i = 0; i < s.length(); i++) {
			int cell = glyphs.indexOf(s.charAt(i));

			if (cell >= 0) {
				GameCanvas.drawImageAligned(g, GameCanvas.images[fontImages[fontIndex]], cell % columns * w, cell / columns * h, w, h, x, y, anchor & ~(Graphics.RIGHT | Graphics.HCENTER));
			}

			x += w + spacings[fontIndex];
		}
	}

	/**
	 * Breaks the text at spaces into lines that fit w and centres the block of lines vertically in
	 * the box x, y, w, h; align places each line horizontally (1 centres it).
	 */
	public static void drawWrapped(Graphics g, String s, int x, int y, int w, int h, int align) {
		Vector lines = new Vector();
		String line = "";

		for (int i = 0; i <= s.length(); ) {
			int end = s.indexOf(' ', i);

			if (end < 0) {
				end = s.length();
			}

			String word = s.substring(i, end);

			if (line.length() > 0 && textWidth(line + " " + word) > w) {
				lines.addElement(line);
				line = word;
			} else {
				line = line.length() > 0 ? line + " " + word : word;
			}

			i = end + 1;
		}

		lines.addElement(line);

		int top = y + ((h - lines.size() * advances[fontIndex]) >> 1);
		int lineX = (align & Graphics.HCENTER) != 0 ? x + (w >> 1) : (align & Graphics.RIGHT) != 0 ? x + w : x;

		for (int n = 0; n < lines.size(); n++) {
			drawText(g, (String) lines.elementAt(n), lineX, top + n * advances[fontIndex], align & (Graphics.HCENTER | Graphics.RIGHT) | Graphics.TOP);
		}
	}
}
