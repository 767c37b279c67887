package unnamed;

/**
 * Loads animation sets and keeps the pool of running effects.
 */
public class AnimLoader {
  public static int[] loadSeq(int map) {
    return new int[0];
  }

  public static void loadAnim(int[] seq, SpriteSheet[] sheets, Effect[] pool) {
  }

  public static int[] loadMapAnim(int map) {
    return new int[0];
  }

  public static void loadFile(String path, int[] ids, SpriteSheet[] sheets, Effect[] pool) {
  }

  public static void releaseAll(Effect[] pool) {
  }
}
