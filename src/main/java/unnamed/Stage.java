package unnamed;

import java.io.DataInputStream;

/**
 * Map scripts, story flags and dialog text. Stage.focus is the script step being waited on.
 */
public class Stage {
  public static boolean ready;
  public static int slowTime;
  public static int freezeTime;
  public static Stage focus;
  // Story flags and counters: SaveData.flags and SaveData.stats save them (Player.enter joins them).
  public static short[] flags = new short[0];
  public static short[] counters = new short[0];
  // One per flag: a flag whose state is 2 is cleared every time a map is entered.
  public static short[] states = new short[0];
  public static String[] textLines;
  public static short[][] textSigns;
  public static byte[][][] mapCells;
  public static byte[][][] mapFlags;
  // Per trigger {left, top, right, bottom, script, flag} in pixels. A trigger starts its script
  // only while its flag (if not -1) is 0.
  private static short[][] triggers;
  // Steps of six shorts each: the step type and five arguments.
  private static short[][] scripts;
  private static short[] script;
  private static int step;

  public boolean done;

  /**
   * Reads the head of /bin/script.bin: the flag states and the number of counters.
   */
  public static void init() {
    // If the file fails to open or read, flags, counters and states keep their earlier arrays,
    // which start empty.
    try {
      DataInputStream in = ActorTypes.open("/bin/script.bin");
      states = Rand.readShorts(in);
      flags = new short[states.length];
      counters = new short[in.readShort()];
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Loads the map's text, choices, map scripts, triggers and scripts. Maps are stored one after
   * another, each behind its length in bytes.
   */
  public static void setLevel(int map) {
    script = null;
    focus = null;
    try {
      DataInputStream in = ActorTypes.open("/bin/script.bin");
      // Skips the same head that init reads (states table, then counter count) to reach the first
      // map block.
      Rand.readShorts(in);
      in.readShort();
      for (int i = 0; i < map; ++i) {
        // Each map block starts with its own int length, so skipping map blocks costs one read and
        // one skip each.
        in.skipBytes(in.readInt());
      }

      // The current map's own length is read and not needed.
      in.readInt();
      textLines = readTexts(in);
      textSigns = readTable(in);
      ActorTypes.signStyles = readTable(in);
      ActorTypes.titles = readTexts(in);
      ActorTypes.choiceSigns = readTable(in);
      ActorTypes.choiceTexts = new String[in.readShort()][];
      for (int i = 0; i < ActorTypes.choiceTexts.length; ++i) {
        ActorTypes.choiceTexts[i] = readTexts(in);
      }

      // One pick per title, indexed by choice id as step types 2 and 9 use it.
      ActorTypes.choiceSelections = new int[ActorTypes.titles.length];
      short[] steps = Rand.readShorts(in);
      ActorTypes.areaCount = steps.length;
      ActorTypes.stepCounts = new int[steps.length];
      ActorTypes.actorCounts = new int[steps.length];
      ActorTypes.actorSlots = readTable(in);
      // actorSlots needs at least one row per entry of steps, or this loop throws and the map is
      // left half loaded.
      for (int i = 0; i < steps.length; ++i) {
        ActorTypes.stepCounts[i] = steps[i];
        ActorTypes.actorCounts[i] = ActorTypes.actorSlots[i].length;
      }

      triggers = readTable(in);
      scripts = readTable(in);
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static String[] readTexts(DataInputStream in) throws Exception {
    String[] texts = new String[in.readShort()];
    for (int i = 0; i < texts.length; ++i) {
      texts[i] = in.readUTF();
    }
    return texts;
  }

  private static short[][] readTable(DataInputStream in) throws Exception {
    short[][] table = new short[in.readShort()][];
    for (int i = 0; i < table.length; ++i) {
      table[i] = Rand.readShorts(in);
    }
    return table;
  }

  /**
   * Screen 16: runs the script's steps until one opens another screen, waits in play, or ends the
   * script. The screen that was opened comes back here when it is done.
   */
  public static void runScript() {
    focus = null;
    while (script != null) {
      // step counts steps, not shorts, so a jump target c is a step index: c = 3 resumes at short
      // 18.
      int at = step++ * 6;
      int a = script[at + 1];
      int b = script[at + 2];
      int c = script[at + 3];
      int d = script[at + 4];
      // Types that break instead of returning run straight on to the next step in the same call.
      switch (script[at]) {
        case 0:
          // End: back to play.
          script = null;
          GameCanvas.setScreen(4);
          return;
        case 1:
          // Dialog: line a in text mode b, said by actor c (-1 none), style d, portrait (-1 none).
          GameCanvas.dialogIndex = (short) a;
          GameCanvas.textMode = (short) b;
          GameCanvas.dialogActorId = (short) c;
          GameCanvas.dialogStyle = (short) d;
          GameCanvas.dialogPortrait = script[at + 5];
          GameCanvas.setScreen(15);
          return;
        case 2:
          // Choice a; its pick lands in ActorTypes.choiceSelections[a].
          GameCanvas.choiceId = (byte) a;
          GameCanvas.setScreen(18);
          return;
        case 3:
          // Camera pan to the view centre (a, b) in pixels.
          GameCanvas.targetX = a << 8;
          GameCanvas.targetY = b << 8;
          GameCanvas.setScreen(17);
          return;
        case 4:
          // Map script a, the camera on actor b, fast if c. With d the script waits on screen 19;
          // without, the map script runs in play and this script goes on at once.
          GameCanvas.activeMapIndex = a;
          GameCanvas.followSlot = b;
          GameCanvas.followActor = GameCanvas.getActor(b);
          Screens.fast = c != 0;
          if (d != 0) {
            GameCanvas.setScreen(19);
            return;
          }
          break;
        case 5:
        case 6:
          // Frozen (5) or slow (6) time for b frames, in play, with actor a moving through it.
          focus = new Stage();
          if (script[at] == 5) {
            GameCanvas.getActor(a).canFreeze = true;
            freezeTime = b;
          } else {
            GameCanvas.getActor(a).canSlow = true;
            slowTime = b;
          }
          // Play runs the frozen or slow time. The script does not go on in this call.
          GameCanvas.setScreen(4);
          return;
        case 7:
          flags[a] = (short) b;
          break;
        case 8:
          counters[a] += b;
          break;
        case 9:
          // Jumps to step c when choice a picked option b.
          if (ActorTypes.choiceSelections[a] == b) {
            // Jumps are taken after step was already advanced, so a failed test simply falls
            // through to the next step.
            step = c;
          }
          break;
        case 10:
          if (flags[a] == b) {
            step = c;
          }
          break;
        case 11:
          if (counters[a] >= b) {
            step = c;
          }
          break;
        case 12:
          // Door: to map a at (b, c) facing d.
          script = null;
          // The script is cleared before the door, so check can fire again on the new map.
          GameCanvas.saveActorStates(a, b, c, d, false);
          return;
        case 13:
          GameCanvas.flashTimer = a;
          break;
        default:
          break;
      }
    }
  }

  /** One frame of frozen time; false once it is over, and the step waited on is then done. */
  public static boolean tickFreeze() {
    // The short-circuit calls end only when time runs out: freezeTime 3 gives true, true, then
    // false.
    return --freezeTime > 0 || end();
  }

  /** One frame of slow time; false once it is over. */
  public static boolean tickSlow() {
    return --slowTime > 0 || end();
  }

  private static boolean end() {
    if (focus != null) {
      focus.done = true;
    }
    return false;
  }

  /**
   * Called by the player every frame in play with its position in pixels: starts the script or
   * door whose trigger holds that point. Nothing starts while a script or map script runs.
   */
  public static void check(int x, int y) {
    // Before the first setLevel triggers is null. An active map script counts as busy, like a
    // running script.
    if (script != null || GameCanvas.activeMapIndex >= 0 || triggers == null) {
      return;
    }

    for (int i = 0; i < triggers.length; ++i) {
      short[] trigger = triggers[i];
      // Triggers are tried in table order and only the first that holds the point starts.
      // trigger[5] -1 means no flag.
      if (Rand.isInside(x, y, trigger) && (trigger[5] < 0 || flags[trigger[5]] == 0)) {
        script = scripts[trigger[4]];
        // Every script starts at its first step, whatever step an earlier script reached.
        step = 0;
        GameCanvas.setScreen(16);
        return;
      }
    }
  }

  /** The live actor of an actor record (activated if need be), or null for -1. */
  public static Actor findActor(short id) {
    return id < 0 ? null : GameCanvas.getActor(id);
  }
}
