import javax.microedition.lcdui.Font;

public final class Fonts {

	public static final Font smallFont;
	public static final Font normalFont;
	public static final Font boldFont;
	public static final int[] colorTable;

	public static final int fontHeight;
	public static final int charWidth;
	private static final int baseline;
	public static final int labelOffset;

	static {

		// MIDP arguments are face, style, size: system plain small, system bold medium, and
		// proportional bold large.
		smallFont  = Font.getFont(0, 0, 8);
		normalFont = Font.getFont(0, 1, 0);
		boldFont   = Font.getFont(64, 1, 16);
		colorTable = new int[] { 0, 0, 0, 176, 220 };
		fontHeight = smallFont.getHeight();
		charWidth = smallFont.stringWidth("宽");
		
		int normal = normalFont.getHeight();
		int cwidth = normalFont.stringWidth("宽");
		normal = boldFont.getHeight();
		cwidth = boldFont.stringWidth("宽");

		baseline = smallFont.getBaselinePosition();
		// Baseline minus half the height: baseline 10 and height 12 give 4.
		labelOffset = baseline - (fontHeight >> 1);
	}
}
