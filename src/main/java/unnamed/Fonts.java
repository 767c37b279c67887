/*
 * Static fonts, soft-key labels and colour tables, all created once when the class loads;
 * lineHeight is derived from the small font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts, soft-key labels and text colours of the game.
 */
public class Fonts {
  public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static Font mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
  public static Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
  /**
   * Static fields initialise in source order, so smallFont is already set here; this is the small
   * font's height, not the medium or large one's.
   */
  public static int lineHeight = smallFont.getHeight();
  public static String[] softKeyLabels = {"\u786e\u5b9a", "\u8fd4\u56de"};
  public static int[] signColors = {16777215, 16711680, 65280, 255, 16776960};
  public static int[] altColors = {20, 16, 24};
}
