package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: random numbers, angles, boxes, text and images, short arrays in streams.
 */
public class Rand {
  private static Random random = new Random();

  public static int range(int low, int high) {
    // >>> 1 keeps the value non-negative so the modulo stays in range. Both ends are included, and
    // high must be at least low: range(2, 4) gives 2, 3 or 4.
    return low + (random.nextInt() >>> 1) % (high - low + 1);
  }

  /**
   * Direction of (dx, dy) in whole degrees, 0..359, with y growing downwards: 0 is right, 90 is
   * down. CLDC has no atan2, so the degree whose unit vector points most along (dx, dy) is taken.
   */
  public static int angleTo(int dx, int dy) {
    // This takes 360 trig steps a call. (0, 0) gives 0, since only a strictly larger dot replaces
    // the best.
    int best = 0;
    double bestDot = -Double.MAX_VALUE;
    for (int angle = 0; angle < 360; angle++) {
      double radians = Math.toRadians(angle);
      double dot = dx * Math.cos(radians) + dy * Math.sin(radians);
      if (dot > bestDot) {
        bestDot = dot;
        best = angle;
      }
    }
    return best;
  }

  /** The x part of a step of the given length in the given direction, in the length's units. */
  public static int cosStep(int length, int angle) {
    // The result is truncated toward zero: cosStep(10, 60) is 5 and sinStep(10, 60) is 8.
    return (int) (length * Math.cos(Math.toRadians(angle)));
  }

  /** The y part of a step of the given length in the given direction, in the length's units. */
  public static int sinStep(int length, int angle) {
    return (int) (length * Math.sin(Math.toRadians(angle)));
  }

  public static int dist(int dx, int dy) {
    // Doubles keep the squares from overflowing int.
    return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
  }

  public static boolean overlap(short[] a, short[] b) {
    // Boxes are {left, top, right, bottom} with every edge inclusive, so boxes that only touch
    // still overlap.
    return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
  }

  public static boolean contains(short[] outer, short[] inner) {
    return inner[0] >= outer[0] && inner[2] <= outer[2] && inner[1] >= outer[1] && inner[3] <= outer[3];
  }

  public static boolean isInside(int x, int y, short[] rect) {
    // Right and bottom are exclusive here, unlike in overlap.
    return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3];
  }

  /** Loads "/img/" + name + ".png"; null if it can't be read. */
  public static Image loadImage(String name) {
    try {
      return Image.createImage("/img/" + name + ".png");
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Draws text in the current font. A non-negative outline colour is drawn first as four copies
   * shifted by one pixel, so the text stays on top.
   */
  public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int color, int outline) {
    if (outline >= 0) {
      graphics.setColor(outline);
      graphics.drawString(text, x + 1, y, anchor);
      graphics.drawString(text, x - 1, y, anchor);
      graphics.drawString(text, x, y + 1, anchor);
      graphics.drawString(text, x, y - 1, anchor);
    }

    graphics.setColor(color);
    graphics.drawString(text, x, y, anchor);
  }

  /** Text laid out inside the box (x, y, width, height). */
  public static void drawTextBox(Graphics graphics, String text, int x, int y, int width, int height, int color, int outline) {
    TextPainter.drawRect(graphics, text, new Rect(x, y, width, height), color, outline);
  }

  /**
   * A prompt box in the middle of the screen: the message on top, the soft-key labels (either may
   * be null) in its bottom corners, over the touch zones of the prompt buttons.
   */
  public static void drawPrompt(Graphics graphics, String message, String left, String right, int color, int outline) {
    graphics.setClip(0, 0, 240, 320);
    graphics.setColor(0);
    graphics.fillRect(10, 94, 220, 116);
    graphics.setColor(color);
    graphics.drawRect(10, 94, 219, 115);
    drawText(graphics, message, 120, 120, Graphics.TOP | Graphics.HCENTER, color, outline);
    if (left != null) {
      drawText(graphics, left, 14, 206, Graphics.BOTTOM | Graphics.LEFT, color, outline);
    }

    if (right != null) {
      drawText(graphics, right, 226, 206, Graphics.BOTTOM | Graphics.RIGHT, color, outline);
    }
  }

  /**
   * Breaks text into lines no wider than width: '|' starts a new line, and a line too wide is
   * broken between characters (the text is Chinese, with no spaces to break at).
   */
  public static String[] splitText(String text, Font font, int width) {
    Vector lines = new Vector();
    int start = 0;
    // i runs to length so the last line is added. Empty text gives one empty line, and a trailing
    // '|' gives an empty last line.
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == '|') {
        lines.addElement(text.substring(start, i));
        start = i + 1;
      } else if (i > start && font.substringWidth(text, start, i + 1 - start) > width) {
        lines.addElement(text.substring(start, i));
        start = i;
      }
    }

    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  /** Draws lines 25 px apart on the screen being painted. */
  public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor) {
    for (int i = 0; i < lines.length; i++) {
      drawText(GameCanvas.screenGraphics, lines[i], x, y + 25 * i, anchor, color, outline);
    }
  }

  /** Blends an ARGB colour over the box, one row at a time. */
  public static void fillTranslucent(Graphics graphics, int x, int y, int width, int height, int argb) {
    // One row buffer is drawn height times, and drawRGB's alpha flag blends it.
    int[] row = new int[width];
    for (int i = 0; i < width; i++) {
      row[i] = argb;
    }

    for (int i = 0; i < height; i++) {
      graphics.drawRGB(row, 0, width, x, y + i, width, 1, true);
    }
  }

  /** Writes a count, then the values; null is written as an empty array. */
  public static void writeShorts(short[] values, DataOutputStream out) throws IOException {
    // Since the count is written for null too, readShorts gives back an empty array, never null.
    int count = values == null ? 0 : values.length;
    out.writeShort(count);
    for (int i = 0; i < count; i++) {
      out.writeShort(values[i]);
    }
  }

  public static short[] readShorts(DataInputStream in) throws IOException {
    short[] values = new short[in.readShort()];
    for (int i = 0; i < values.length; i++) {
      values[i] = in.readShort();
    }
    return values;
  }
}
