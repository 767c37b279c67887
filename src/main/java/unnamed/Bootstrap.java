package unnamed;

/**
 * First step of the game's static start-up: frees what it can before the tables load.
 */
public class Bootstrap {
  public static void init() {
    // Collects first, so the logged free memory excludes unreachable objects.
    System.gc();
    if (Debug.enabled) {
      Debug.log("Free Mem  :" + Runtime.getRuntime().freeMemory() / 1024L + "k");
    }
  }
}
