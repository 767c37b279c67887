package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Lays text out inside rectangles.
 */
public class TextPainter {
  /** The text's lines from the rect's top-left corner, cut off at its edges. */
  public static void drawRect(Graphics graphics, String text, Rect rect, int color, int outline) {
    // Anchor 20 is Graphics.TOP | Graphics.LEFT, with no scroll.
    drawScrolling(graphics, text, 0, rect.x, rect.y, rect.width, rect.height, 20, color, outline);
  }

  /**
   * Draws the text's lines, wrapped to the width, from y + scroll and clipped to the rect, and
   * returns the height of all lines. HCENTER in the anchor centres each line in the rect.
   */
  public static int drawScrolling(Graphics graphics, String text, int scroll, int x, int y, int width, int height, int anchor, int color, int outline) {
    String[] lines = Rand.splitText(text, graphics.getFont(), width);
    int lineHeight = graphics.getFont().getHeight();
    // Centred lines anchor on the rect's middle: x 10 and width 200 put them at 110.
    int lineX = (anchor & Graphics.HCENTER) != 0 ? x + width / 2 : x;
    graphics.setClip(x, y, width, height);
    for (int i = 0; i < lines.length; ++i) {
      Rand.drawText(graphics, lines[i], lineX, y + scroll + i * lineHeight, anchor, color, outline);
    }
    // The clip is reset to the whole 240x320 screen, not to whatever clip the caller had set.
    graphics.setClip(0, 0, 240, 320);
    // The returned height lets callers bound the scroll: 3 lines of 16 pixels give 48.
    return lines.length * lineHeight;
  }
}
