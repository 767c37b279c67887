package unnamed;

/**
 * One animation set: its actions, their frames, durations and boxes.
 */
public class SpriteSheet {
  public void release() {
  }
}
