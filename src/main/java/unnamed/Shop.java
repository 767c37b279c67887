package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The attribute menu (screen 20): what the player holds, on four pages, laid out by the cells of
 * uiform.bin. Group 0 is the frame of every page: 0 title, 1-4 page tabs, 5/6 left/right arrows,
 * 7 back, 8 hint, 9 coins. Group 1 is the status page: 0-2 bars, 3 attack. Group 2 is the list
 * of the other pages.
 */
public class Shop {
  public static Player player;
  public static int page;
  /** Draws the tab icons; kept between frames and released with the map. */
  public static AnimSprite cache;
  /** Touch zones of group 0 in screen pixels: {left, top, right, bottom, cell}. */
  private static short[][] zones;
  /** The current page's list, one name per line ('|' breaks the line for Rand.splitText). */
  static String list;
  private static final String[] titles = {"\u72b6\u6001", "\u7269\u54c1", "\u9053\u5177", "\u88c5\u5907"};
  private static final String[] barNames = {"\u751f\u547d", "\u9b54\u6cd5", "\u6012\u6c14"};

  /**
   * Opens a page: the list of pages 1-3 is gathered here, not on every frame, and the coin ticker
   * starts again.
   */
  public static void setPage(int index) {
    page = index;
    StringBuffer names = new StringBuffer();
    if (index == 1) {
      addNames(names, player.itemsByKey);
    } else if (index == 2) {
      addNames(names, player.keyItems);
    } else if (index == 3) {
      for (int i = 0; i < player.equipped.length; ++i) {
        if (player.equipped[i] != null) {
          addName(names, player.equipped[i]);
        }
      }
    }
    // An empty list reads "无" (none).
    list = names.length() == 0 ? "\u65e0" : names.toString();
    UiResources.setMode(index);
  }

  private static void addNames(StringBuffer names, Hashtable items) {
    for (Enumeration e = items.elements(); e.hasMoreElements(); ) {
      addName(names, (Item) e.nextElement());
    }
  }

  private static void addName(StringBuffer names, Item item) {
    // Names are joined with '|', with none before the first.
    names.append(names.length() == 0 ? "" : "|").append(item.getName());
  }

  /**
   * Left and right turn the pages round; the right soft key returns to play and its music, which
   * opening this screen stopped.
   */
  public static void update() {
    if (Keys.isPressed(4)) {
      // (page + 3) % 4 steps back with wrap, so page 0 goes to 3.
      setPage((page + 3) % 4);
    } else if (Keys.isPressed(8)) {
      setPage((page + 1) % 4);
    } else if (Keys.isPressed(8192)) {
      GameCanvas.setScreen(4);
      Sound.play(MusicIds.trackFor(GameCanvas.currentMap), -1);
      // Clearing the keys keeps the soft-key press from reaching play.
      Keys.clear();
    }
  }

  public static void draw(Graphics graphics) {
    GameCanvas.clearScreen(graphics, 0);
    for (int i = 0; i < 10; ++i) {
      UiResources.drawCell(graphics, 0, i);
    }
    UiResources.drawEffect(graphics, 0, 1 + page, null);
    if (cache == null) {
      cache = new AnimSprite(UiResources.sprites[0], 0, 0, 0);
    }
    for (int i = 0; i < 4; ++i) {
      // The tab's icon is drawn at the centre of its cell.
      short[] rect = UiResources.getCellRect(0, 1 + i);
      // Cell rects are {x, y, width, height} in layout coordinates, shifted to the screen by
      // offsetX/offsetY.
      cache.x = rect[0] + rect[2] / 2 - UiResources.offsetX;
      cache.y = rect[1] + rect[3] / 2 - UiResources.offsetY;
      cache.setFrame(UiResources.getCellIcon(0, 1 + i));
      cache.draw(graphics);
      UiResources.drawTextMode(graphics, titles[i], 0, 1 + i, Graphics.TOP | Graphics.HCENTER, i == page ? 16777215 : 16764672, 0, 0);
    }
    UiResources.drawTextMode(graphics, titles[page], 0, 0, Graphics.TOP | Graphics.HCENTER, 16777215, 9262607, 0);
    UiResources.drawTextMode(graphics, "<", 0, 5, Graphics.TOP | Graphics.HCENTER, 16764672, 0, 0);
    UiResources.drawTextMode(graphics, ">", 0, 6, Graphics.TOP | Graphics.HCENTER, 16764672, 0, 0);
    UiResources.drawTextMode(graphics, Fonts.softKeyLabels[1], 0, 7, Graphics.TOP | Graphics.HCENTER, 16764672, 0, 0);
    // "左右键翻页，右软键返回": left/right turn the page, the right soft key returns.
    UiResources.drawTextMode(graphics, "\u5de6\u53f3\u952e\u7ffb\u9875\uff0c\u53f3\u8f6f\u952e\u8fd4\u56de", 0, 8, Graphics.TOP | Graphics.LEFT, 13421772, -1, 0);
    short[] rect = UiResources.getCellRect(0, 9);
    UiResources.drawScrollText(graphics, "\u91d1\u5e01\uff1a" + Player.bonusCount, new Rect(rect[0] - UiResources.offsetX, rect[1] - UiResources.offsetY, rect[2], rect[3]), 16764672, 9262607, page);
    // The full clip is restored after the drawing above, and again after the page body.
    graphics.setClip(0, 0, 240, 320);
    if (page == 0) {
      drawStatus(graphics);
    } else {
      UiResources.drawTextMode(graphics, list, 2, 0, Graphics.TOP | Graphics.LEFT, 16777215, 0, page);
    }
    graphics.setClip(0, 0, 240, 320);
  }

  /**
   * The bars of vars 0/1, 2/3 and 35 (63 at most, as on the map's HUD), each filled to its ratio
   * with its value on top, then the attack value vars[4].
   */
  private static void drawStatus(Graphics graphics) {
    short[] vars = player.vars;
    int[] values = {vars[0], vars[2], vars[35]};
    // The third bar's maximum is fixed at 63.
    int[] maxima = {vars[1], vars[3], 63};
    for (int i = 0; i < 3; ++i) {
      short[] rect = UiResources.getCellRect(1, i);
      int x = rect[0] - UiResources.offsetX;
      int y = rect[1] - UiResources.offsetY;
      graphics.setColor(6697728);
      // min caps the fill at full width, and each maximum must be above 0. Width 100 at 30/60
      // fills 50.
      graphics.fillRect(x, y, rect[2] * Math.min(values[i], maxima[i]) / maxima[i], rect[3]);
      graphics.setColor(16764672);
      graphics.drawRect(x, y, rect[2] - 1, rect[3] - 1);
      UiResources.drawTextMode(graphics, barNames[i] + " " + values[i] + "/" + maxima[i], 1, i, Graphics.TOP | Graphics.LEFT, 16777215, 0, 0);
    }
    UiResources.drawTextMode(graphics, "\u653b\u51fb " + vars[4], 1, 3, Graphics.TOP | Graphics.LEFT, 16777215, 0, 0);
  }

  /**
   * A tap on a tab opens its page; the arrows and back press the keys they stand for.
   */
  public static void hit(int x, int y) {
    // Zones are built on the first tap and then kept. Only cells 0-7 are included, so the hint and
    // coins take no taps.
    if (zones == null) {
      zones = new short[8][];
      for (int i = 0; i < 8; ++i) {
        short[] rect = UiResources.getCellRect(0, i);
        int left = rect[0] - UiResources.offsetX;
        int top = rect[1] - UiResources.offsetY;
        // The last field is the cell index that hitIndex returns. Cell 0, the title, does nothing.
        zones[i] = new short[] {(short) left, (short) top, (short) (left + rect[2]), (short) (top + rect[3]), (short) i};
      }
    }
    int cell = hitIndex(x, y, zones);
    if (cell >= 1 && cell <= 4) {
      setPage(cell - 1);
    } else if (cell >= 5) {
      // The same key codes as GameCanvas.handleTouch: 3 left, 4 right, 7 back.
      GameCanvas.instance.keyPressed(new int[] {3, 4, 7}[cell - 5]);
    }
  }

  /** The last field of the first zone holding (x, y), or -1. */
  public static int hitIndex(int x, int y, short[][] zones) {
    for (int i = 0; i < zones.length; ++i) {
      if (Rand.isInside(x, y, zones[i])) {
        // When zones overlap, the first match wins.
        return zones[i][4];
      }
    }
    return -1;
  }
}
