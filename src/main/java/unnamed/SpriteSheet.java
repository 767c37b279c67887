package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One animation set: its actions, their frames, durations and boxes. Art is missing, so a frame
 * is drawn as its body box outlined in the set's colour.
 */
public class SpriteSheet {
  /** Shorts per frame: duration in ticks, body box l,t,r,b, spawn box l,t,r,b, step in pixels. */
  public static final int FRAME = 10;

  public int color;
  /** [action][frame * FRAME + field]; boxes are relative to the anchor, facing right. */
  public short[][] actions;

  /** Reads one set: int colour, short action count, per action short frame count then frames. */
  public void read(DataInputStream in) throws IOException {
    color = in.readInt();
    // Counts are read as shorts. A negative count throws NegativeArraySizeException, and nothing
    // after it is read.
    actions = new short[in.readShort()][];
    for (int a = 0; a < actions.length; a++) {
      // Each frame takes FRAME shorts, so an action of 3 frames reads 30 shorts.
      actions[a] = new short[in.readShort() * FRAME];
      for (int i = 0; i < actions[a].length; i++) {
        actions[a][i] = in.readShort();
      }
    }
  }

  /**
   * Only the frames are dropped. The colour stays, and actions must be read again before drawing.
   */
  public void release() {
    actions = null;
  }
}
