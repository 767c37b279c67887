package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The attribute menu (screen 20).
 */
public class Shop {
  public static Player player;
  public static int page;
  public static SpriteSheet cache;

  public static void setPage(int page) {
  }

  public static void update() {
  }

  public static void draw(Graphics graphics) {
  }

  public static void hit(int x, int y) {
  }

  public static int hitIndex(int x, int y, short[][] zones) {
    return -1;
  }
}
