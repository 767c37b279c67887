package unnamed;

/**
 * Which music track plays where: track 0 is the menu's, and the maps take turns on tracks 1..3.
 */
public class MusicIds {
  /** map -1 is the main menu. */
  public static int trackFor(int map) {
    // For example, map 4 plays track 2 and map 5 plays track 3.
    return map < 0 ? 0 : 1 + map % 3;
  }
}
