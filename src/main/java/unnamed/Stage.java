package unnamed;

/**
 * Map scripts, story flags and dialog text. Stage.focus is the script step being waited on.
 */
public class Stage {
  public static boolean ready;
  public static int slowTime;
  public static int freezeTime;
  public static Stage focus;
  public static short[] flags = new short[0];
  public static short[] counters = new short[0];
  public static byte[] states = new byte[0];
  public static String[] textLines;
  public static short[][] textSigns;
  public static byte[][][] mapCells;
  public static byte[][][] mapFlags;

  public boolean done;

  public static void init() {
  }

  public static void setLevel(int map) {
  }

  public static void tickTimer() {
  }

  public static boolean advanceA() {
    return false;
  }

  public static boolean advanceB() {
    return false;
  }

  /**
   * Called by the player every frame in play with its position in pixels: starts the script or
   * door whose trigger holds that point.
   */
  public static void check(int x, int y) {
  }

  public static Actor findActor(short id) {
    return null;
  }
}
