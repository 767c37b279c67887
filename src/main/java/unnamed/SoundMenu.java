package unnamed;

/**
 * The items of the sound settings screen.
 */
public class SoundMenu {
  /**
   * Order matters: the settings screen's index 0 turns music on and index 1 turns it off.
   */
  public static String[] items = {"\u5f00", "\u5173"};
}
