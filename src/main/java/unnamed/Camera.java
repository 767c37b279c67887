package unnamed;

/**
 * The view onto the map: its top-left corner in pixels and the box it covers.
 */
public class Camera {
  public static int x;
  public static int y;
  public static short[] view = new short[4];
  public static short[] savedBox = new short[4];
  public static Actor focus;
  public static boolean follow;
  public static boolean locked;
  public static boolean moved;
  public static int targetX;
  public static int targetY;

  public static void setTarget(int x, int y) {
    targetX = x;
    targetY = y;
  }

  public static void setLocked(boolean locked) {
  }

  public static void setSmooth(boolean smooth) {
  }

  public static void clamp() {
  }
}
