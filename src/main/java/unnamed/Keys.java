package unnamed;

/**
 * The keypad: maps MIDP key codes to the game's key bits.
 */
public class Keys {
  public static int state;

  public static int mapKey(int keyCode) {
    return 0;
  }

  public static void setKeys(int keys) {
  }

  public static void poll() {
  }

  public static boolean isPressed(int mask) {
    return false;
  }

  public static boolean anyKey() {
    return false;
  }

  public static void clear() {
  }
}
