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

  public static int angleTo(int dx, int dy) {
    return 0;
  }

  public static int cosStep(int length, int angle) {
    return 0;
  }

  public static int sinStep(int length, int angle) {
    return 0;
  }

  public static int dist(int dx, int dy) {
    return 0;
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

  public static void writeShorts(short[] values, DataOutputStream out) throws IOException {
  }

  public static short[] readShorts(DataInputStream in) throws IOException {
    return new short[0];
  }
}
