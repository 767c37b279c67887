package unnamed;

/**
 * First step of the game's static start-up.
 */
public class Bootstrap {
  public static void init() {
  }
}
