package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A framework class that wraps text into pages of lines within a bounded width.
public final class WrappedText {
	// -- Layout fields --
	String[] lines;
	int color;
	int width;
	private int wrapWidth;
	int lineSpacing;
	int drawX;
	int drawY;
	byte alignment;
	Font font;
	public static int linesPerPage;
	private static int pageSize;
	public static int pageCount;
	private static int defaultPageCount;
	public static int currentPage;
	private static int defaultCurrentPage;
	
	// -- Animation/decoration --
	int styleMode;
	int styleParam;
	int drawCount;
	boolean hidden;

	/**
	 * Constructor. Wraps the given text into lines within the specified width.
	 * @param text full text string
	 * @param width wrap width in pixels
	 * @param lineSpacing vertical space between lines
	 * @param linesPerPage number of lines per visible page
	 * @param font font to use
	 * @param flag unused
	 * @param extra unused
	 */
	public WrappedText(String text, int width, int lineSpacing, int linesPerPage, Font font, boolean flag, byte extra) {
		color = 0xffffff;
		hidden = false;
		this.width = width;
		wrapWidth = width;
		this.lineSpacing = lineSpacing;
		// Page state is static, so building any instance resets paging shared by all instances.
		WrappedText.linesPerPage = linesPerPage;
		this.font=font;
		int len = text.length();
		int start = 0;
		int end = 0;
		Vector lineVec = new Vector();
		// Splits on newline, '~' and '^'; a separator as the last character adds a trailing empty
		// line, and consecutive separators yield empty lines.
		while( end < len )
		{
			String charStr = text.substring(end, end + 1);
			if (charStr.equals("\n") || charStr.equals("~") || charStr.equals("^"))
			{
				lineVec.addElement(text.substring(start, end));
				if (end == len - 1) {
					lineVec.addElement("");
				}
				start = end + 1;
				++end;
			}
			else if (++end >= len)
			{
				lineVec.addElement(text.substring(start, end));
			}
		}
		Vector wrappedLines = new Vector();
		String[] rawLines = new String[lineVec.size()];
		lineVec.copyInto(rawLines);
		// Empty lines skip measuring and are kept as they are, so blank lines survive into the
		// layout.
		for (int i = 0; i < rawLines.length; ++i) {
			if (rawLines[i].length() != 0) {
				String[] parts = wrapLines(rawLines[i], width, this.font);
				for (int j = 0; j < parts.length; ++j) {
					wrappedLines.addElement(parts[j]);
				}
			} else {
				wrappedLines.addElement(rawLines[i]);
			}
		}
		this.lines = new String[wrappedLines.size()];
		wrappedLines.copyInto(this.lines);
		// Rounds up, so 17 lines at 8 per page give 3 pages; linesPerPage of zero throws
		// ArithmeticException.
		pageCount = this.lines.length / linesPerPage;
		if (this.lines.length % linesPerPage != 0) {
			++pageCount;
		}
		currentPage = 0;
	}


	/**
	 * This form pages by a fixed 17 lines into the separate default page fields, and stores the
	 * width in wrapWidth for alignment.
	 */
	public WrappedText(String text, int width, int lineSpacing,
			int linesPerPage, Font font, boolean flag) {
		color = 0xffffff;
		hidden = false;
		wrapWidth = width;
		this.lineSpacing = lineSpacing;
		pageSize = 17;
		this.font=font;
		int len = text.length();
		int start = 0;
		int end = 0;
		Vector lineVec = new Vector();
		while( end < len )
		{
			String charStr = text.substring(end, end + 1);
			if (charStr.equals("\n") || charStr.equals("~") || charStr.equals("^"))
			{
				lineVec.addElement(text.substring(start, end));
				if (end == len - 1) {
					lineVec.addElement("");
				}
				start = end + 1;
				++end;
			}
			else if (++end >= len)
			{
				lineVec.addElement(text.substring(start, end));
			}
		}
		Vector wrappedLines = new Vector();
		String[] rawLines = new String[lineVec.size()];
		lineVec.copyInto(rawLines);
		for (int i = 0; i < rawLines.length; ++i) {
			if (rawLines[i].length() != 0) {
				String[] parts = wrapLines(rawLines[i], width, this.font);
				for (int j = 0; j < parts.length; ++j) {
					wrappedLines.addElement(parts[j]);
				}
			} else {
				wrappedLines.addElement(rawLines[i]);
			}
		}
		this.lines = new String[wrappedLines.size()];
		wrappedLines.copyInto(this.lines);
		defaultPageCount = this.lines.length / pageSize;
		if (this.lines.length % pageSize != 0) {
			++defaultPageCount;
		}
		defaultCurrentPage = 0;
	}

	/**
	 * Sets the text alignment, color, and decoration style.
	 */
	public final void setStyle(byte alignment, int effectMode, int color, int effectParam) {
		this.alignment = alignment;
		this.color = color;
		styleMode = effectMode;
		styleParam = effectParam;
	}
	
	/**
	 * Draws the text page at the given position.
	 */
	public final void draw(Graphics graphics, int x, int y) {
		drawX = x;
		drawY = y;
		if (hidden) {
			return;
		}
		++drawCount;
		if (lines == null) {
			return;
		}
		graphics.setFont(font);
		// Only the first constructor sets width: its text pages by linesPerPage and currentPage,
		// the other form's by pageSize and defaultCurrentPage.
		int rows = width > 0 ? linesPerPage : pageSize;
		int page = width > 0 ? currentPage : defaultCurrentPage;
		for (int i = 0; i < rows; ++i) {
			int lineIndex = page * rows + i;
			if (lineIndex < lines.length) {
				int lineX;
				switch (alignment) {
				// Alignment 1 right-aligns within wrapWidth, 3 centres, and any other value draws
				// flush left.
				case 1: {
					lineX = drawX + wrapWidth - font.stringWidth(lines[lineIndex]);
					break;
				}
				case 3: {
					// The shift halves the leftover space, so a 40-pixel line in a 100-pixel width
					// starts 30 pixels in.
					lineX = drawX + (wrapWidth - font.stringWidth(lines[lineIndex]) >> 1);
					break;
				}
				default: {
					lineX = drawX;
					break;
				}
				}
				// Line y steps by lineSpacing only, so callers must pass a spacing at least the
				// font height to avoid overlap.
				drawStyledText(graphics, lines[lineIndex], lineX, drawY + lineSpacing * i, color, styleMode, styleParam);
			}
		}
	}

	private static void drawLine(Graphics g, String text, int x, int y, int color) {
		g.setColor(color);
		g.drawString(text, x, y, 0);
	}

	/**
	 * Wraps a string into multiple lines that fit the given pixel width.
	 * @param text the input text to wrap
	 * @param maxWidth the maximum line width in pixels
	 * @param font font used to measure the text
	 * @return array of wrapped line strings
	 */
	private static String[] wrapLines(String text, int maxWidth, Font font) {
		// Breaks when the measured run reaches maxWidth; it prefers the last space inside the
		// line, otherwise it cuts before the current character.
		int len = text.length();
		int start = 0;
		int cut = 0;
		int lastSpace = 0;
		Vector lineVec = new Vector();
		for (int i = 0; i < len; ++i) {
			boolean strike = false;
			char ch = text.charAt(i);
			// The final character always closes the last line without being measured, so the last
			// line can exceed maxWidth by one character.
			if (i != len - 1) {
				if (ch == ' ') {
					lastSpace = i;
				}
				if (font.substringWidth(text, start, i - start + 1) >= maxWidth) {
					if (ch != ' ') {
						if (lastSpace <= start) {
							// no space to break at: cut before the current character
							cut = i;
						} else {
							cut = lastSpace + 1;
						}
					} else {
						// A breaking space stays at the end of the line it closes.
						cut = i + 1;
					}
					strike = true;
				}
			} else {
				cut = i + 1;
				strike = true;
			}
			if (strike) {
				lineVec.addElement(text.substring(start, cut));
				start = cut;
			}
		}
		String[] arr = new String[lineVec.size()];
		lineVec.copyInto(arr);
		return arr;
	}

	/**
	 * Draws styled text with optional outline or wave animation.
	 *
	 * @param graphics graphics context
	 * @param text string to draw
	 * @param x x-coordinate
	 * @param y y-coordinate
	 * @param color main text color
	 * @param effectMode outline color for the outline style; negative draws no outline
	 * @param effectParam 0=outline, 1=plain, other=wave amplitude
	 */
	public static void drawStyledText(Graphics graphics, String text, int x, int y, int color, int effectMode, int effectParam) {
		// effectParam 0 draws an outline in effectMode's colour at all eight one-pixel neighbours
		// before the main text.
		if (effectParam == 0) {
			if (effectMode >= 0) {
				graphics.setColor(effectMode);
				graphics.drawString(text, x - 1, y - 1, 0);
				graphics.drawString(text, x, y - 1, 0);
				graphics.drawString(text, x + 1, y - 1, 0);
				graphics.drawString(text, x - 1, y, 0);
				graphics.drawString(text, x + 1, y, 0);
				graphics.drawString(text, x - 1, y + 1, 0);
				graphics.drawString(text, x, y + 1, 0);
				graphics.drawString(text, x + 1, y + 1, 0);
			}
			graphics.setColor(color);
			graphics.drawString(text, x, y, 0);
		} else if (effectParam == 1) {
			drawLine(graphics, text, x, y, color);
		} else {
			// Characters bob in a four-step cycle, for amplitude 2 giving offsets -2, 0, 2, 0.
			int[] offsets = { -effectParam, 0, effectParam, 0 };
			for (int i = 0, len = text.length(); i < len; ++i) {
				// Advances are measured with the font the text is drawn in.
				int advance = graphics.getFont().substringWidth(text, 0, i);
				String ch = text.substring(i, i + 1);
				drawLine(graphics, ch, x + advance, y + offsets[i & 3], color);
			}
		}
	}
}
