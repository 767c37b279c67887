package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The current map: the drawn tile layer and the collision layer.
 */
public class TileMap {
  public static boolean needsRedraw;
  public TileMap tiles;
  public TileMap collision;
  public int width;
  public int height;

  public TileMap(MapLoader loader) {
    tiles = this;
    collision = this;
  }

  public static void init() {
  }

  public static void load(int map) {
  }

  public int tileAt(int column, int row) {
    return 0;
  }

  public void update(int cameraX, int cameraY, boolean redraw) {
  }

  public void draw(Graphics graphics, int cameraX, int cameraY) {
  }

  public void release(boolean all) {
  }
}
