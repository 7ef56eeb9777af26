/*
 * Builds three shared fonts and derives text metrics from the small one once, in the static
 * initializer, so all fields are set before any other class reads them.
 */
import javax.microedition.lcdui.Font;

public final class Fonts {

	public static final Font smallFont;
	public static final Font normalFont;
	public static final Font boldFont;
	public static final int[] screenRect;

	public static final int fontHeight;
	public static final int charWidth;
	private static final int baseline;
	public static final int labelOffset;

	static {

		smallFont  = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		boldFont   = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
		screenRect = new int[] { 0, 0, 0, 176, 220 };
		fontHeight = smallFont.getHeight();
		// Measured on one full-width CJK character, giving the width of such a glyph.
		charWidth = smallFont.stringWidth("宽");
		
		// Kept only to derive labelOffset.
		baseline = smallFont.getBaselinePosition();
		// For example, baseline 12 and height 16 give 12 - 8 = 4.
		labelOffset = baseline - (fontHeight >> 1);
	}
}
