package unnamed;

/**
 * Story data saved with the game record.
 */
public class SaveData {
  public static short[] stats = new short[0];
  public static short[] inventory = new short[0];
  public static short[] flags = new short[0];
}
