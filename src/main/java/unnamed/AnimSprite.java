package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one action of an animation set at a screen position, and reports its events: bit 4 the
 * action has ended (its frames loop on, the bit stays until the next setFrame), bit 8 hurt.
 */
public class AnimSprite {
  public SpriteSheet sheet;
  public int x;
  public int y;
  /** The action being played. */
  public int frame;
  public int direction = 1;
  public int state;
  /** Frame of the action, and ticks spent in it. */
  public int index;
  public int tick;
  /** True on the tick a frame has ended. */
  public boolean changed;
  private int events;

  public AnimSprite(SpriteSheet sheet, int x, int y, int anim) {
    this.sheet = sheet;
    this.x = x;
    this.y = y;
    setFrame(anim);
  }

  public void setFrame(int anim) {
    frame = anim;
    index = 0;
    tick = 0;
    changed = false;
    // Only the end bit is cleared; the hurt bit (8) survives a new action.
    events &= ~4;
  }

  /** Advances one tick; past the last frame the action starts over and bit 4 is set. */
  public void update() {
    short[] data = sheet.actions[frame];
    // The frame's first short is its length in ticks. A length of 3 changes on every third update;
    // 0 or 1 changes on every update.
    changed = ++tick >= data[index * SpriteSheet.FRAME];
    if (changed) {
      tick = 0;
      // Past the last frame, index wraps to 0.
      if (++index * SpriteSheet.FRAME >= data.length) {
        index = 0;
        events |= 4;
      }
    }
  }

  /** Outlines the frame's body box, mirrored when direction is -1. */
  public void draw(Graphics graphics) {
    short[] data = sheet.actions[frame];
    int at = index * SpriteSheet.FRAME;
    // Mirrored about the anchor: a box of -4..6 draws as -6..4.
    int left = direction < 0 ? -data[at + 3] : data[at + 1];
    int right = direction < 0 ? -data[at + 1] : data[at + 3];
    graphics.setColor(sheet.color);
    graphics.drawRect(x + left, y + data[at + 2], right - left, data[at + 4] - data[at + 2]);
  }

  public void draw(Graphics graphics, short[] clip) {
    draw(graphics);
  }

  public boolean pressed(int bit) {
    return (events & bit) != 0;
  }

  public void set(int bit) {
    events |= bit;
  }

  public void clear(int bit) {
    events &= ~bit;
  }

  public void release() {
    sheet = null;
  }
}
