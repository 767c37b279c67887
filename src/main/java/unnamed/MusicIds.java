package unnamed;

/**
 * Which music track plays where.
 */
public class MusicIds {
  public static int trackFor(int map) {
    return 0;
  }
}
