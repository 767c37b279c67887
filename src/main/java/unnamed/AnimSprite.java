package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays one action of an animation set at a position, and reports its events (bit 4: the action
 * has ended).
 */
public class AnimSprite {
  public int x;
  public int y;
  public int frame;
  public int direction = 1;
  public int state;

  public AnimSprite(SpriteSheet sheet, int x, int y, int anim) {
    this.x = x;
    this.y = y;
    this.frame = anim;
  }

  public void setFrame(int anim) {
    frame = anim;
  }

  public void update() {
  }

  public void draw(Graphics graphics) {
  }

  public void draw(Graphics graphics, short[] clip) {
    draw(graphics);
  }

  public boolean pressed(int bit) {
    return false;
  }

  public void set(int bit) {
  }

  public void clear(int bit) {
  }

  public void release() {
  }
}
