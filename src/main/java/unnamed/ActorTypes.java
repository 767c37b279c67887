package unnamed;

/**
 * Actor type tables and the current map's actor records, scripts and choices.
 */
public class ActorTypes {
  public static short[] classIds = new short[0];
  public static int[] props = new int[0];
  public static int flags;
  public static int animCount;
  public static SpriteSheet[] animations = new SpriteSheet[0];
  public static Effect[] animPool = new Effect[0];
  public static short pendingIndex = -1;
  public static int actorCount;
  public static short[] actorData;
  public static int[] actorOffsets;
  public static int areaCount;
  public static int[] actorCounts;
  public static short[][] actorSlots;
  public static int[] stepCounts;
  public static byte[][][] cellData;
  public static String[] titles = new String[0];
  public static String[][] choiceTexts = new String[0][];
  public static short[][] choiceSigns = new short[0][];
  public static int[] choiceSelections = new int[0];
  public static short[][] signStyles = new short[][] {{0, 0}};

  public static ActorTypes load() {
    return new ActorTypes();
  }

  public void loadTypes() {
  }

  public void loadIcons() {
  }

  public void loadLevels() {
  }

  public void loadScene(int map) {
  }
}
