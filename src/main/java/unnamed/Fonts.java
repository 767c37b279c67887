package unnamed;

import javax.microedition.lcdui.Font;

/**
 * The fonts, soft-key labels and text colours of the game.
 */
public class Fonts {
  public static Font smallFont = Font.getFont(0, 0, 8);
  public static Font mediumFont = Font.getFont(0, 0, 0);
  public static Font largeFont = Font.getFont(0, 0, 16);
  public static Font titleFont = Font.getFont(0, 1, 16);
  public static int lineHeight = smallFont.getHeight();
  public static String[] softKeyLabels = {"\u786e\u5b9a", "\u8fd4\u56de"};
  public static int[] signColors = {16777215, 16711680, 65280, 255, 16776960};
  public static int[] altColors = {20, 16, 24};
}
