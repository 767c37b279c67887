package unnamed;

/**
 * Checks and log lines for the actor pool. enabled turns on the pool's bookkeeping and its log.
 */
public class Debug {
  public static boolean enabled;
  public static boolean verbose;
  public static int activeCount;

  /** An assertion: a false condition is a bug in the pool's use. */
  public static void check(boolean ok, String message) {
    if (!ok) {
      // The exception is unchecked, so callers need not declare it.
      throw new IllegalStateException(message);
    }
  }

  public static void log(String message) {
    System.out.println(message);
  }

  /** Checks that the active list's links agree both ways. */
  public static void validate() {
    if (enabled) {
      for (int i = GameCanvas.activeHead; i >= 0; i = GameCanvas.nextActor[i]) {
        int next = GameCanvas.nextActor[i];
        // Each next slot must point back to i. The walk stops at the first negative link, and the
        // head's prev is not checked.
        check(next < 0 || GameCanvas.prevActor[next] == i, "actor list broken at slot " + i);
      }
    }
  }
}
