package unnamed;

/**
 * Reads one map's tile layers from the map file.
 */
public class MapLoader {
  public static MapLoader cache;

  public static MapLoader get() {
    if (cache == null) {
      cache = new MapLoader();
    }
    return cache;
  }

  public void load(int map, String path) {
  }
}
