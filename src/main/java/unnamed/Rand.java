package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared helpers: random numbers, angles, boxes, text and images, short arrays in streams.
 */
public class Rand {
  private static Random random = new Random();

  public static int range(int low, int high) {
    return low + Math.abs(random.nextInt()) % (high - low + 1);
  }

  /**
   * Direction of (dx, dy) in whole degrees, 0..359, with y growing downwards: 0 is right, 90 is
   * down. CLDC has no atan2, so the degree whose unit vector points most along (dx, dy) is taken.
   */
  public static int angleTo(int dx, int dy) {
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
    return (int) (length * Math.cos(Math.toRadians(angle)));
  }

  /** The y part of a step of the given length in the given direction, in the length's units. */
  public static int sinStep(int length, int angle) {
    return (int) (length * Math.sin(Math.toRadians(angle)));
  }

  public static int dist(int dx, int dy) {
    return (int) Math.sqrt((double) dx * dx + (double) dy * dy);
  }

  public static boolean overlap(short[] a, short[] b) {
    return a[0] <= b[2] && b[0] <= a[2] && a[1] <= b[3] && b[1] <= a[3];
  }

  public static boolean contains(short[] outer, short[] inner) {
    return inner[0] >= outer[0] && inner[2] <= outer[2] && inner[1] >= outer[1] && inner[3] <= outer[3];
  }

  public static boolean isInside(int x, int y, short[] rect) {
    return x >= rect[0] && x < rect[2] && y >= rect[1] && y < rect[3];
  }

  public static Image loadImage(String name) {
    return null;
  }

  public static void drawText(Graphics graphics, String text, int x, int y, int anchor, int color, int outline) {
  }

  public static void drawTextMode(Graphics graphics, String text, int x, int y, int width, int height, int color, int outline) {
  }

  public static void drawSoftKeys(Graphics graphics, String message, String left, String right, int color, int outline) {
  }

  public static String[] splitText(String text, Font font, int width) {
    return new String[] {text};
  }

  public static void drawLines(String[] lines, int x, int y, int color, int outline, int anchor) {
  }

  public static void fillTranslucent(Graphics graphics, int x, int y, int width, int height, int argb) {
  }

  /** Writes a count, then the values; null is written as an empty array. */
  public static void writeShorts(short[] values, DataOutputStream out) throws IOException {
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
