package unnamed;

/**
 * Fixed game tables.
 */
public class Tables {
  public static short[][] table;

  public static void init() {
    table = new short[2][6];
  }
}
