package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one map's tile layers from the map file: short mapCount, then per map short columns,
 * short rows, the drawn tiles (one byte a cell, row by row) and the collision tiles the same way.
 */
public class MapLoader {
  public static MapLoader cache;

  public int columns;
  public int rows;
  public byte[] tiles;
  public byte[] collision;

  public static MapLoader get() {
    if (cache == null) {
      cache = new MapLoader();
    }
    return cache;
  }

  public void load(int map, String path) {
    try {
      DataInputStream in = ActorTypes.open(path);
      // The map count is read past and never checked against map.
      in.readShort();
      for (int m = 0; m <= map; m++) {
        columns = in.readShort();
        rows = in.readShort();
        if (m < map) {
          // Each earlier map holds two layers of columns*rows bytes, so a 20 x 15 map skips 600
          // bytes.
          in.skipBytes(2 * columns * rows);
        }
      }
      tiles = new byte[columns * rows];
      collision = new byte[columns * rows];
      in.readFully(tiles);
      in.readFully(collision);
      in.close();
    } catch (IOException e) {
      // A failed read only prints the trace, and columns and rows may already hold the new map's
      // size.
      e.printStackTrace();
    }
  }
}
