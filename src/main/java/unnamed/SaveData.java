package unnamed;

/**
 * Story data saved with the game record: stats are Stage.counters and flags are Stage.flags, the
 * same arrays (Player.enter joins them on every map entry; after a load, the loaded ones win).
 */
public class SaveData {
  /**
   * These are empty until Player.enter joins them with Stage's arrays.
   */
  public static short[] stats = new short[0];
  public static short[] inventory = new short[0];
  public static short[] flags = new short[0];
}
