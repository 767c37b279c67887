package unnamed;

/**
 * Checks and log lines for the actor pool.
 */
public class Debug {
  public static boolean enabled;
  public static boolean verbose;
  public static int activeCount;

  public static void check(boolean ok, String message) {
  }

  public static void log(String message) {
  }

  public static void validate() {
  }
}
