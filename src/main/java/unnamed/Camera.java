package unnamed;

/**
 * The view onto the map: its top-left corner in pixels and the box it covers. The target is the
 * point the view centres on; moveToTarget moves the view there each frame. A camera zone sets
 * locked to hold the view inside savedBox.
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
  private static boolean smooth;

  public static void setTarget(int x, int y) {
    targetX = x;
    targetY = y;
  }

  /**
   * Moves the view to the target for this frame. While following (true) after setSmooth(true),
   * it goes a quarter of the way.
   */
  public static void moveToTarget(boolean following) {
    // 120 and 160 are half of the 240 by 320 view, so the target lands in its centre.
    int dx = targetX - 120 - x;
    int dy = targetY - 160 - y;
    boolean ease = following && smooth;
    // dx / 4 rounds toward zero, so within 3 pixels the eased view does not move.
    setView(ease ? x + dx / 4 : x + dx, ease ? y + dy / 4 : y + dy);
  }

  public static void setSmooth(boolean on) {
    smooth = on;
  }

  /** Centres the view on the target, kept inside the map (or savedBox while locked). */
  public static void clamp() {
    setView(targetX - 120, targetY - 160);
  }

  private static void setView(int left, int top) {
    int right = GameCanvas.sceneMap.width;
    int bottom = GameCanvas.sceneMap.height;
    int minX = 0;
    int minY = 0;
    if (locked) {
      minX = savedBox[0];
      minY = savedBox[1];
      right = savedBox[2];
      bottom = savedBox[3];
    }
    // The max comes last, so on a map narrower than 240, say 200 pixels, left ends at minX.
    left = Math.max(minX, Math.min(left, right - 240));
    top = Math.max(minY, Math.min(top, bottom - 320));
    // Here moved is only set, never cleared, so it gathers changes across frames.
    moved |= left != x || top != y;
    x = left;
    y = top;
    view[0] = (short) x;
    view[1] = (short) y;
    view[2] = (short) (x + 240);
    view[3] = (short) (y + 320);
  }
}
