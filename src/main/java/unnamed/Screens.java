package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The popup windows that dialog and choice screens draw in. Each window is a Screens object.
 */
public class Screens {
  public static Screens popupA;
  public static Screens popupB;
  public static int[] palette = {0, 16777215};
  public static boolean ready;
  public static boolean fast;
  public static int scrollX;
  public static int scrollY;
  public static Displayable displayable;

  public static Screens newPopup(int x, int y, int width, int height, int speed, int[] colors, int border) {
    return new Screens();
  }

  public static void hide(Screens popup) {
  }

  public static void destroy(Screens popup) {
  }

  public static void reset() {
  }

  public static void update() {
  }

  public static void setMode(int mode) {
  }

  public static void drawPopups(Graphics graphics) {
  }

  public static void drawAll(Graphics graphics) {
  }

  public static void dispose() {
  }

  public static Displayable findDisplayable() {
    return GameCanvas.instance;
  }
}
