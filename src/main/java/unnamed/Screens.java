package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The popup windows that dialog and choice screens draw in. Each window is a Screens object: it
 * opens from its middle line over `speed` frames, stays open, and closes the same way when hidden.
 * A script's map script may also show letterbox bars (setMode 0 slides them in, 3 out).
 */
public class Screens {
  public static Screens textWindow;
  public static Screens optionsWindow;
  // {fill, border}: the fill is ARGB, drawn translucent.
  public static int[] palette = {0xc0001830, 0xe0c080};
  // True once every window has opened.
  public static boolean ready;
  public static boolean fast;
  public static int scrollX;
  // Height of the letterbox bars.
  public static int barHeight;
  public static Displayable displayable;
  private static Vector windows = new Vector();
  private static int mode = 3;

  private int x;
  private int y;
  private int width;
  private int height;
  private int speed;
  private int[] colors;
  private int border;
  // Frames opened so far, 0..speed; a closing window counts down and goes at 0.
  private int shown;
  private boolean closing;

  public static Screens newPopup(int x, int y, int width, int height, int speed, int[] colors, int border) {
    Screens popup = new Screens();
    popup.x = x;
    popup.y = y;
    popup.width = width;
    popup.height = height;
    popup.speed = speed;
    popup.colors = colors;
    popup.border = border;
    // A new window starts at shown 0, so ready stays false until update has opened it over speed
    // frames.
    windows.addElement(popup);
    ready = false;
    return popup;
  }

  /** Closes the window; it is drawn closing for a few frames, then removed. */
  public static void hide(Screens popup) {
    if (popup != null) {
      popup.closing = true;
    }
    // ready is cleared even when popup is null.
    ready = false;
  }

  /** Removes the window at once. */
  public static void destroy(Screens popup) {
    windows.removeElement(popup);
    ready = false;
  }

  public static void reset() {
    dispose();
    fast = false;
    mode = 3;
    barHeight = 0;
  }

  /**
   * Runs once a frame before drawing: moves every window one frame on, and the letterbox bars
   * 5 px toward their mode.
   */
  public static void update() {
    boolean open = windows.size() > 0;
    // The loop runs backwards so removeElementAt does not skip the next window.
    for (int i = windows.size() - 1; i >= 0; --i) {
      Screens popup = (Screens) windows.elementAt(i);
      if (popup.closing) {
        if (--popup.shown <= 0) {
          windows.removeElementAt(i);
        }
        // A closing window keeps ready false until it is gone.
        open = false;
      } else if (popup.shown < popup.speed) {
        ++popup.shown;
        open = false;
      }
    }
    ready = open;
    // At 5 px a frame the bars take 5 frames to reach 25. Modes other than 0 and 3 leave them
    // where they are.
    if (mode == 0 && barHeight < 25) {
      barHeight += 5;
    } else if (mode == 3 && barHeight > 0) {
      barHeight -= 5;
    }
  }

  public static void setMode(int value) {
    mode = value;
  }

  public static void drawPopups(Graphics graphics) {
    // The map title banner leaves its strip as the clip.
    graphics.setClip(0, 0, 240, 320);
    for (int i = 0; i < windows.size(); ++i) {
      ((Screens) windows.elementAt(i)).draw(graphics);
    }
  }

  // The window grows from its middle line; corners are the border image in four turns.
  private void draw(Graphics graphics) {
    // speed must be above 0. With height 100, speed 4 and shown 1, h is 25 and top is y + 37.
    int h = height * shown / speed;
    int top = y + (height - h) / 2;
    Rand.fillTranslucent(graphics, x, top, width, h, colors[0]);
    graphics.setColor(colors[1]);
    for (int i = 0; i < border; ++i) {
      // Each border line is inset one more pixel.
      graphics.drawRect(x + i, top + i, width - 1 - 2 * i, h - 1 - 2 * i);
    }
    // Corners are drawn only on a fully open window.
    if (shown == speed && GameCanvas.borderImages != null && GameCanvas.borderImages[0] != null) {
      graphics.drawImage(GameCanvas.borderImages[0], x, y, Graphics.TOP | Graphics.LEFT);
      graphics.drawImage(GameCanvas.borderImages[2], x + width, y, Graphics.TOP | Graphics.RIGHT);
      graphics.drawImage(GameCanvas.borderImages[1], x, y + height, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawImage(GameCanvas.borderImages[3], x + width, y + height, Graphics.BOTTOM | Graphics.RIGHT);
    }
  }

  /** Draws the letterbox bars over the scene and the windows. */
  public static void drawLetterbox(Graphics graphics) {
    if (barHeight > 0) {
      GameCanvas.drawBars(graphics, barHeight);
    }
  }

  /** Drops every window. */
  public static void dispose() {
    windows.removeAllElements();
    textWindow = null;
    optionsWindow = null;
    ready = false;
  }

  public static Displayable findDisplayable() {
    return GameCanvas.instance;
  }
}
