package unnamed;

import javax.microedition.lcdui.Font;

// Text font helper with measured character/line dimensions.
public final class Fonts {
	//font
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	//FONT OVER
	
	public static final int sampleCharWidth = font.stringWidth("哈");
	/**
	 * Both values are measured once when the class loads, from the shared small plain system font.
	 */
	public static final int fontHeight = font.getHeight();
}
