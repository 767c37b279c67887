package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lays text out inside rectangles.
 */
public class TextPainter {
  public static void drawRect(Graphics graphics, String text, Rect rect, int color, int outline) {
  }

  public static int drawScrolling(Graphics graphics, String text, int scroll, int x, int y, int width, int height, int anchor, int color, int outline) {
    return 0;
  }
}
