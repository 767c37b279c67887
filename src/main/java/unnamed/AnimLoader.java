package unnamed;

import java.io.DataInputStream;

/**
 * Loads animation sets and keeps the pool of running effects. A set file (animation.bin,
 * uires.bin) holds short setCount, then the sets in order (SpriteSheet.read).
 */
public class AnimLoader {
  /** The animation sets a map uses (ActorTypes.loadLevels). */
  public static int[] loadSeq(int map) {
    return loadMapAnim(map);
  }

  /** Releases the listed sets (the map being left) and the pool, for stage 59 to load afresh. */
  public static void releaseSets(int[] ids, SpriteSheet[] sheets, Effect[] pool) {
    // Only the listed sets are freed; the sets of other maps stay loaded.
    for (int i = 0; i < ids.length; i++) {
      if (sheets[ids[i]] != null) {
        sheets[ids[i]].release();
        sheets[ids[i]] = null;
      }
    }
    for (int i = 0; i < pool.length; i++) {
      pool[i] = null;
    }
  }

  public static int[] loadMapAnim(int map) {
    return ActorTypes.mapAnims[map];
  }

  /** Loads the sets listed in ids that are not loaded yet into sheets, by set number. */
  public static void loadFile(String path, int[] ids, SpriteSheet[] sheets, Effect[] pool) {
    try {
      DataInputStream in = ActorTypes.open(path);
      int count = in.readShort();
      // Sets lie back to back, so every set is read, wanted or not.
      for (int set = 0; set < count; set++) {
        SpriteSheet sheet = new SpriteSheet();
        sheet.read(in);
        for (int i = 0; i < ids.length; i++) {
          // A set already loaded keeps its sheet, and a repeated id loads it only once.
          if (ids[i] == set && sheets[set] == null) {
            sheets[set] = sheet;
          }
        }
      }
      in.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Runs once per frame: plays the pool's effects and frees those that have ended. */
  public static void updateEffects(Effect[] pool) {
    for (int i = 0; i < pool.length; i++) {
      if (pool[i] != null) {
        pool[i].update();
        // Bit 4 comes when the action runs past its last frame, so an effect plays one full cycle.
        if (pool[i].pressed(4)) {
          pool[i].release();
          pool[i] = null;
        }
      }
    }
  }
}
