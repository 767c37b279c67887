package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Actor type tables and the current map's actor records, scripts and choices. The type tables
 * come from /bin/types.bin in three sections, one for each of loadTypes, loadAnimSets and
 * loadLevels; the actor records of a map from /bin/scene.bin.
 */
public class ActorTypes {
  public static short[] classIds = new short[0];
  public static int[] props = new int[0];
  /** Per type: its animation set and draw order. */
  public static short[] animSets;
  public static short[] drawOrders;
  /** Per map: the animation sets it loads. */
  public static int[][] mapAnims;
  public static int flags;
  public static int animCount;
  public static SpriteSheet[] animations = new SpriteSheet[0];
  public static Effect[] animPool = new Effect[20];
  public static short portraitSet = -1;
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

  /** Opens a data file of the game's resources. */
  static DataInputStream open(String path) {
    return new DataInputStream(ActorTypes.class.getResourceAsStream(path));
  }

  private static int typeCount;

  /**
   * Opens types.bin at a section: 0 = per type short classId, short props; 1 = short animCount,
   * short portrait set, per type short animSet, short drawOrder; 2 = short mapCount, per map
   * short n and n set numbers. The file starts with short typeCount.
   */
  private static DataInputStream section(int section) throws IOException {
    DataInputStream in = open("/bin/types.bin");
    typeCount = in.readShort();
    // The leading typeCount short is already read. Section 0 is typeCount*4 bytes and section 1
    // has two shorts more. With 10 types, section 1 starts 40 bytes in and section 2 starts 84
    // bytes in.
    in.skipBytes(section == 0 ? 0 : section == 1 ? typeCount * 4 : 4 + typeCount * 8);
    return in;
  }

  public void loadTypes() {
    try {
      DataInputStream in = section(0);
      classIds = new short[typeCount];
      props = new int[typeCount];
      for (int i = 0; i < typeCount; i++) {
        classIds[i] = in.readShort();
        // The short is sign-extended into the int.
        props[i] = in.readShort();
      }
      in.close();
    } catch (IOException e) {
      // On a read error, the arrays made so far stay, partly filled.
      e.printStackTrace();
    }
  }

  public void loadAnimSets() {
    try {
      DataInputStream in = section(1);
      animCount = in.readShort();
      animations = new SpriteSheet[animCount];
      portraitSet = in.readShort();
      animSets = new short[typeCount];
      drawOrders = new short[typeCount];
      for (int i = 0; i < typeCount; i++) {
        animSets[i] = in.readShort();
        drawOrders[i] = in.readShort();
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void loadLevels() {
    try {
      DataInputStream in = section(2);
      mapAnims = new int[in.readShort()][];
      for (int map = 0; map < mapAnims.length; map++) {
        mapAnims[map] = new int[in.readShort()];
        for (int i = 0; i < mapAnims[map].length; i++) {
          mapAnims[map][i] = in.readShort();
        }
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads the map's actor records from scene.bin: short mapCount, then per map short flags, short
   * record count, and per record short length and its fields; GameCanvas gets the map's actor
   * slot and mask tables. Script tables are Stage's.
   */
  public void loadScene(int map) {
    try {
      DataInputStream in = open("/bin/scene.bin");
      in.readShort();
      // Earlier maps are skipped: their flags, their count, and each length-prefixed record of
      // length*2 bytes.
      for (int m = 0; m < map; m++) {
        in.readShort();
        for (int i = in.readShort(); i > 0; i--) {
          in.skipBytes(in.readShort() * 2);
        }
      }
      flags = in.readShort();
      actorCount = in.readShort();
      actorOffsets = new int[actorCount];
      // Made new for each map, so the previous map's slot and mask tables are dropped here.
      GameCanvas.actorSlot = new short[actorCount];
      GameCanvas.actorMask = new long[actorCount];
      short[][] records = new short[actorCount][];
      int total = 0;
      for (int i = 0; i < actorCount; i++) {
        records[i] = Rand.readShorts(in);
        // Records are packed back to back. With lengths 10 and 12, the offsets are 0 and 10 and
        // the total is 22.
        actorOffsets[i] = total;
        total += records[i].length;
      }
      actorData = new short[total];
      for (int i = 0; i < actorCount; i++) {
        System.arraycopy(records[i], 0, actorData, actorOffsets[i], records[i].length);
      }
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
