package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The keypad: maps MIDP key codes to the game's key bits.
 *
 * Bits: 1 up (or 2), 2 down (or 8), 4 left (or 4), 8 right (or 6), 16 key 1, 32 key 3,
 * 64 key 7, 128 key 9, 4096 left soft key, 8192 right soft key, 16384 fire (or 5).
 * Touch sends the positive codes 3 left, 4 right, 5 fire, 6 left soft, 7 right soft.
 *
 * state holds the keys now down (GameCanvas writes it). isPressed tells the keys that went down
 * since the last frame: poll takes them at the start of each frame.
 */
public class Keys {
  public static int state;
  // Keys that went down since the last poll
  private static int hits;
  // state as last seen
  private static int held;
  // Keys pressed for this frame
  private static int pressed;

  public static int mapKey(int keyCode) {
    switch (keyCode) {
      case Canvas.KEY_NUM2:
      // Negative codes are device keys. KEY_NUM codes are the digit characters 48 to 57, so they
      // never meet the touch codes 3 to 7.
      case -1:
        return 1;
      case Canvas.KEY_NUM8:
      case -2:
        return 2;
      case Canvas.KEY_NUM4:
      case -3:
      case 3:
        return 4;
      case Canvas.KEY_NUM6:
      case -4:
      case 4:
        return 8;
      case Canvas.KEY_NUM1:
        return 16;
      case Canvas.KEY_NUM3:
        return 32;
      case Canvas.KEY_NUM7:
        return 64;
      case Canvas.KEY_NUM9:
        return 128;
      case -6:
      case 6:
        return 4096;
      case -7:
      case 7:
        return 8192;
      case Canvas.KEY_NUM5:
      case -5:
      case 5:
        return 16384;
      default:
        return 0;
    }
  }

  public static void setKeys(int keys) {
    // Only keys that were up at the last call count: held 4 and now 12 adds only 8. A held key
    // does not repeat.
    hits |= keys & ~held;
    held = keys;
  }

  /**
   * Once per frame, before the screen update. A bit put into state directly (the dialog's auto
   * advance) counts as a press here.
   */
  public static void poll() {
    setKeys(state);
    // Each press is reported for exactly one frame.
    pressed = hits;
    hits = 0;
  }

  /** True if any bit of the mask was pressed since the last frame. */
  public static boolean isPressed(int mask) {
    return (pressed & mask) != 0;
  }

  public static boolean anyKey() {
    return pressed != 0;
  }

  /**
   * Drops the keys held and those of this frame. A press not yet polled stays, so that a tap
   * whose pointer is released before the next frame still counts.
   */
  public static void clear() {
    state = 0;
    // With held cleared, a key still down shows up as a new press once state reports it again.
    held = 0;
    pressed = 0;
  }
}
