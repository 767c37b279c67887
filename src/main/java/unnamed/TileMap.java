package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current map: the drawn tile layer and the collision layer, 16-pixel tiles. The tiles are
 * painted into a screen-sized buffer when the camera moves, and the buffer is drawn each frame.
 * Art is missing, so a tile is a block of its colour.
 */
public class TileMap {
  public static boolean needsRedraw;
  /** Colours of drawn tiles 0 (sky), 1 (ground), 2 (ledge), 3 (wall). */
  private static final int[] COLORS = {0x203050, 0x806040, 0x50a050, 0x707070};
  private static Image buffer;
  /**
   * -1 differs from any camera position of 0 or more, so the first update always paints.
   */
  private static int lastX = -1;
  private static int lastY = -1;

  public TileMap tiles;
  public TileMap collision;
  /** Size in pixels. */
  public int width;
  public int height;
  private int columns;
  private int rows;
  private byte[] drawn;
  private byte[] solid;

  public TileMap(MapLoader loader) {
    // One object serves as both layers, so tiles and collision always answer the same way.
    tiles = this;
    collision = this;
    columns = loader.columns;
    rows = loader.rows;
    drawn = loader.tiles;
    solid = loader.collision;
    width = columns * 16;
    height = rows * 16;
  }

  public static void init() {
    buffer = Image.createImage(240, 320);
  }

  /** Called once the new map's scene is loaded: its tiles are painted in full on next update. */
  public static void load(int map) {
    // The map number is not used. Only the full repaint is requested.
    needsRedraw = true;
  }

  /** Collision tile: 0 free, 1 solid, 2 ledge (solid from above). Outside the map is solid. */
  public int tileAt(int column, int row) {
    // Rows above the map count as free, so things can leave through the top. The other three sides
    // are solid.
    if (row < 0) {
      return 0;
    }
    if (column < 0 || column >= columns || row >= rows) {
      return 1;
    }
    // Rows are stored one after another, row-major.
    return solid[row * columns + column];
  }

  public void update(int cameraX, int cameraY, boolean redraw) {
    if (buffer == null) {
      // release(true) drops the buffer, so it is made again here on the next update.
      init();
    }
    // Painting is skipped while the camera stays put and no redraw is asked for. Only the buffer
    // is drawn then.
    if (redraw || needsRedraw || cameraX != lastX || cameraY != lastY) {
      Graphics graphics = buffer.getGraphics();
      // + binds tighter than >>, so the last row is the one under screen row 319: cameraY 8 paints
      // rows 0 to 20.
      for (int row = cameraY >> 4; row <= cameraY + 319 >> 4; row++) {
        for (int column = cameraX >> 4; column <= cameraX + 239 >> 4; column++) {
          // Tiles past the right or bottom edge are painted with colour 0.
          int tile = column < columns && row < rows ? drawn[row * columns + column] : 0;
          graphics.setColor(COLORS[tile]);
          // Tile position minus camera: column 3 with cameraX 40 lands at x 8.
          graphics.fillRect((column << 4) - cameraX, (row << 4) - cameraY, 16, 16);
        }
      }
      lastX = cameraX;
      lastY = cameraY;
      needsRedraw = false;
    }
  }

  public void draw(Graphics graphics, int cameraX, int cameraY) {
    graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /** Frees the map's tiles; with all, the screen buffer too. */
  public void release(boolean all) {
    drawn = null;
    solid = null;
    if (all) {
      buffer = null;
    }
  }
}
